/*
 * Base for JS objects that _create keeps per name across page loads, notified on each new page.
 */
package com.nornenex.wx;

public class WxPersistentJsInterface extends WxAbstractJsInterface {

	public WxPersistentJsInterface(WxWebView v){
		setWebView(v);
	}
	/**
	 * _create reaches this constructor through Class.newInstance, then sets the view itself.
	 */
	public WxPersistentJsInterface(){
	}
	/**
	 * 需要覆盖
	 * */
	protected void onPageInitialized() {
		
	}
	
	@Override
	public final int cate() {
		return CATE_PERSISTENT;
	}

}

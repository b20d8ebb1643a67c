/*
 * Lets page script open the host activity's options menu while the web view and its activity still
 * exist.
 */
package com.nornenex.wx.js;

import com.nornenex.wx.WxAbstractJsInterface;
import com.nornenex.wx.WxActivity;
import com.nornenex.wx.WxWebView;

public class SystemMenu extends WxAbstractJsInterface {

	public void showMenu(){
		WxWebView v = this.view.get();
		if(v!=null){
			WxActivity activity = v.activity;
			if(activity!=null){
				activity.openOptionsMenu();
			}
		}
	}
	
}

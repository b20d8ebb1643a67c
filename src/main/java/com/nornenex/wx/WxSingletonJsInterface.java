/*
 * Base for JS objects kept one per name, replacing the previous.
 */
package com.nornenex.wx;

public class WxSingletonJsInterface extends WxAbstractJsInterface {
	
	@Override
	public final int cate() {
		return CATE_SINGLETON;
	}

}

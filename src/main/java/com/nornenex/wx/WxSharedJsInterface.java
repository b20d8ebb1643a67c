/*
 * Base for JS objects that _create neither pools nor reuses.
 */
package com.nornenex.wx;

public class WxSharedJsInterface extends WxAbstractJsInterface {

	@Override
	public final int cate() {
		return CATE_SHARED;
	}

}

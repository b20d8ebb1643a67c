package com.nornenex.wx;

import android.util.Log;

import java.lang.ref.SoftReference;

/**
 * The most abstract class extended for other forms of java bridge
 * object: each object is corresponded to a js object and gets its own
 * object id.
 */
public abstract class WxAbstractJsInterface {
	private static final String TAG = WxAbstractJsInterface.class.getSimpleName();

	/**
	 * Shared by all subclasses and only increases, so ids start at 1 and are not reused.
	 */
	private static int totalObjectCount = 1;

	/**
	 * Fixed at construction; the js side reaches this object as wxm[objectId].
	 */
	protected int objectId = totalObjectCount++;
	/**
	 * A soft reference, so this object does not keep the web view alive.
	 */
	protected SoftReference<WxWebView> view;

	/*
	 * the class name without the com.nornenex.wx.js. package prefix.
	 */
	protected String JsInterfaceName;

	public int cate() {
		return CATE_GENERAL;
	}

	/* how the class be treat */
	public static final int CATE_GENERAL = 0;
	public static final int CATE_SINGLETON = 1;
	public static final int CATE_PERSISTENT = 2;
	public static final int CATE_SHARED = 3;

	public int getObjectId() {
		return objectId;
	}

	protected WxAbstractJsInterface() {
		// Example: com.nornenex.wx.js.Foo becomes Foo, while classes outside that package keep
		// their full name.
		JsInterfaceName = this.getClass().getName().replaceAll("com.nornenex.wx.js.", "");
		Log.v(TAG, "Class is " + JsInterfaceName);
	}

	protected void setWebView(WxWebView v) {
		view = new SoftReference<WxWebView>(v);
	}

	public String getJsInterfaceName() {
		return JsInterfaceName;
	}

	/**
	 * releases the web view reference and the interface name.
	 */
	public void destory() {
		// Afterwards getJsInterfaceName returns null.
		view = null;
		JsInterfaceName = null;
	}

	/**
	 * finalize will be called by system(therefore really hard to test)
	 */
	protected void finalize() throws Throwable {
		destory();
		super.finalize();
	}

}

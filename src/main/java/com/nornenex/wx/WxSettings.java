package com.nornenex.wx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Settings shared by every WxActivity and WxWebView of the process.
 */
public class WxSettings {

	public static enum BackAction {
		EXIT, EXIT_LAST, CONFIRM, SKIP
	}

	public static enum ResReleaseAction {
		KEEP, CLEARALL
	}

	private static WxSettings settings = null;

	public static synchronized WxSettings s() {
		if (settings == null) {
			settings = new WxSettings();
		}
		return settings;
	}

	public BackAction backAction = BackAction.CONFIRM;
	/** CLEARALL ends the process when an activity is destroyed. */
	public ResReleaseAction resReleaseAction = ResReleaseAction.KEEP;
	public boolean btnEnterToOK = false;
	public boolean btnDelToBack = false;
	public long maxCacheSize = 8 * 1024 * 1024;
	public long maxDbSize = 8 * 1024 * 1024;
	/** no new window is opened once this many web views exist. */
	public int maxViewCount = 5;
	public String alertTitle = "提示";
	public String confirmTitle = "确认";
	/** run the init script while resources load instead of when the page has finished. */
	public boolean loadJsOnLoading = false;
	/** script name to script text; "_encoded_pageinit" holds wxm_init.js already encoded. */
	public HashMap<String, String> preloadScripts = new HashMap<String, String>();

	private WxSettings() {
		preloadScripts.put("_encoded_pageinit",
				encodeURIComponent(JsUtils.getJsCode("/com/nornenex/wx/wxm_init.js")));
	}

	/**
	 * UTF-8 percent-encoding that decodeURIComponent undoes; spaces become %20 and quotes are
	 * always encoded.
	 */
	public static String encodeURIComponent(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}

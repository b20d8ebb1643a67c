/*
 * Exposes app-wide values to page script: an author id from the application, and a version name
 * and key/value arguments from the argument store of the hosting MainActivity.
 */
package com.nornenex.wx.js;

import com.nornenex.LotteryAnalyser.LotteryApplication;
import com.nornenex.LotteryAnalyser.MainActivity;
import com.nornenex.lottery.X.IArguments;
import com.nornenex.wx.WxActivity;
import com.nornenex.wx.WxPersistentJsInterface;
import com.nornenex.wx.WxWebView;

public class GlobalArgument extends WxPersistentJsInterface {

	private IArguments args;
	
	@Override
	protected void setWebView(WxWebView v) {
		WxActivity activity = v.activity;
		if(activity!=null && activity instanceof MainActivity){
			// The store is captured only here; with any other host activity args stays null, so
			// the getters return "" and putArgument is ignored.
			args = ((MainActivity) activity).getArgument();
		}
		
		super.setWebView(v);
	}
	
	public String getAuthorCode(){
		WxWebView v = view.get();
		if(v!=null)
			return ((LotteryApplication)v.activity.getApplication()).getAuthorTools().getAuthId();
		return "";
	}


	public String getVersionName() {
		return args!=null ? args.getVersionName() : "";
	}

	
	
	public void putArgument(String key,String val){
		if(args!=null){
			args.putArgument(key, val);
		}
	}
	public String getArgument(String key){
		return args!=null ? args.getArgument(key) : "";
	}
	
	
}

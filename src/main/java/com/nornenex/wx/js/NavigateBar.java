/*
 * Lets page script build and toggle the host's navigation bar. init fetches the bar from a
 * MainActivity host and creates it from a preset, 0 by default; addNavButton and showBar do
 * nothing unless a bar was found.
 */
package com.nornenex.wx.js;

import com.nornenex.LotteryAnalyser.MainActivity;
import com.nornenex.lottery.X.INavigateBar;
import com.nornenex.wx.WxAbstractJsInterface;
import com.nornenex.wx.WxActivity;
import com.nornenex.wx.WxWebView;

public class NavigateBar extends WxAbstractJsInterface {
	
	private static final String TAG = NavigateBar.class.getSimpleName();
	
	INavigateBar nav;
	
	WxActivity activity;
	
	boolean enable = false;
	
	public boolean init(){
		return init(0);
	}
	
	
	public boolean init(int presetId) {
		WxWebView v = view.get();
		if(v!=null){
			activity = v.activity;
			if(activity instanceof MainActivity){
				nav = ((MainActivity)activity).getNavigateBar();
				// init still returns true when the host has no bar, so its result does not tell
				// whether buttons will appear.
				enable = nav!=null;
				if(enable){
					nav.createNavigateBar(presetId);
				}
				return true;
			}
		}
		return false;
	}
	
	public void addNavButton(String title,String action){
		if(enable){
			WxWebView v = view.get();
			nav.addButton(v,title, action);
		}
	}
	
	public void showBar(boolean show){
		if(enable){
			nav.showBar(show);
		}
	}
	
	
	@Override
	public void destory() {
		super.destory();
	}

}

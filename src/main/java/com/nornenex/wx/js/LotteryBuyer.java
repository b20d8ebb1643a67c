/*
 * Lets page script open the purchase screen for a lottery id, passed as the "lot_id" extra, while
 * the web view is still available.
 */
package com.nornenex.wx.js;

import android.content.Intent;

import com.nornenex.LotteryAnalyser.BuyLotActivity;
import com.nornenex.wx.WxPersistentJsInterface;
import com.nornenex.wx.WxWebView;

/**
 * Lottery buyer
 */
public class LotteryBuyer extends WxPersistentJsInterface {
	
	public void gotoBuyPage(int lottery){
		WxWebView v = view.get();
		if(v!=null){
			Intent it = new Intent();
			it.putExtra("lot_id", lottery);
			it.setClass(v.activity, BuyLotActivity.class);
			v.activity.startActivity(it);
		}
	}
}

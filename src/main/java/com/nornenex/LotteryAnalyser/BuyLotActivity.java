/*
 * Maps a lottery id from the intent to a web page and opens that page in a web view, finishing at
 * once when the id has no page.
 */
package com.nornenex.LotteryAnalyser;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.nornenex.wx.WxActivity;

/**
 * Opens the official page of the lottery given by the "lot_id" extra; another id finishes.
 */
public class BuyLotActivity extends WxActivity {
	/**
	 * Index 0 is null so that the valid ids, 1 to 8, index their entries directly.
	 */
	private static final String[] LOTTERY_PAGES = { null,
			"http://www.zhcw.com/ssq/",
			"http://www.zhcw.com/3d/",
			"http://www.zhcw.com/qlc/",
			"http://www.lottery.gov.cn/lottery/dlt/",
			"http://www.lottery.gov.cn/lottery/pls/",
			"http://www.lottery.gov.cn/lottery/plw/",
			"http://www.lottery.gov.cn/lottery/qxc/",
			"http://www.lottery.gov.cn/lottery/eexw/" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = getIntent().getIntExtra("lot_id", 0);
		// A missing extra reads as 0; with nine entries, an id of 9 or more also finishes.
		if (id <= 0 || id >= LOTTERY_PAGES.length) {
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		startWebView(layout, layout, LOTTERY_PAGES[id]);
	}
}

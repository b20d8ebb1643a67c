/*
 * Shows the home page in a web view and lets page scripts build a navigation bar through
 * INavigateBar. createNavigateBar picks and empties the top or bottom bar, and addButton and
 * showBar then work on that bar. Each bar call goes through runOnUiThread, so calls made from one
 * thread keep their order. createNavigateBar must come first, because navBar stays null until it
 * runs.
 */
package com.nornenex.LotteryAnalyser;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nornenex.lottery.X.IArguments;
import com.nornenex.lottery.X.INavigateBar;
import com.nornenex.wx.WxActivity;

import nornenex.LotteryAnalyser.R;

/**
 * The home activity: one web view in R.id.main, a navigation bar above or below it for the pages,
 * and the options menu.
 */
public class MainActivity extends WxActivity implements INavigateBar {
	public static final String HOME_PAGE = "file:///android_asset/index.html";

	private LinearLayout navBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startWebView(R.id.main, HOME_PAGE);
	}

	public IArguments getArgument() {
		return (IArguments) getApplication();
	}

	public INavigateBar getNavigateBar() {
		return this;
	}

	/**
	 * The bar calls come from the page's thread, so they run on the UI thread.
	 */
	@Override
	public void createNavigateBar(final int viewId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 0 picks the top bar and any other id the bottom one; emptying it lets a page
				// rebuild the bar without its old buttons.
				navBar = (LinearLayout) findViewById(viewId == 0 ? R.id.lay_nav_top : R.id.lay_nav_bot);
				navBar.removeAllViews();
			}
		});
	}

	@Override
	public void addButton(final WebView webView, final String btnTitle, final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Button button = new Button(MainActivity.this);
				button.setText(btnTitle);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						webView.loadUrl(url);
					}
				});
				// A width of 0 with weight 1 shares the bar's width equally; with four buttons
				// each gets a quarter.
				navBar.addView(button, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		});
	}

	@Override
	public void showBar(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				navBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.m_home:
			// Reloads the home page in the view at the front of views, which is the newest window
			// when more than one is open.
			views.peekFirst().loadUrl(HOME_PAGE);
			return true;
		case R.id.m_exit:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

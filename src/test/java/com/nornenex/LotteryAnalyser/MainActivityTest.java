/*
 * Builds the real MainActivity under Robolectric and drives the page bridge directly. Objects are
 * created by name through the front web view's jsObjectHelper, and their methods are called with
 * string arguments. The tests cover the home page, the navigation bar, the menu, the buy page and
 * the shared arguments.
 */
package com.nornenex.LotteryAnalyser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nornenex.wx.WxSettings;
import com.nornenex.wx.WxWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nornenex.LotteryAnalyser.R;

/** The start, and the bridge objects that reach the activity, called the way a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private WxWebView view;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = activity.views.peekFirst();
	}

	/**
	 * Returns the id the bridge gives the new object; the tests treat an id above 0 as created.
	 */
	private int create(String name) {
		return view.jsObjectHelper._createobj(name);
	}

	/**
	 * Arguments are percent-encoded, as a page would send them, before the call; the array passed
	 * in is changed in place.
	 */
	private String call(int id, String method, String... args) {
		for (int i = 0; i < args.length; i++) {
			args[i] = WxSettings.encodeURIComponent(args[i]);
		}
		return view.jsObjectHelper._callS(id, method, args);
	}

	@Test
	public void startsWithTheHomePageInMain() {
		LinearLayout main = (LinearLayout) activity.findViewById(R.id.main);
		assertSame(view, main.getChildAt(0));
		assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(create("SystemMenu") > 0);
	}

	@Test
	public void navigateBarShowsAButtonThatLoadsItsUrl() {
		int nav = create("NavigateBar");
		assertEquals("true", call(nav, "init"));
		call(nav, "addNavButton", "开奖", "file:///android_asset/lottery.html");
		call(nav, "showBar", "true");
		// The buttons end up in the top bar, which showBar made visible.
		LinearLayout top = (LinearLayout) activity.findViewById(R.id.lay_nav_top);
		assertEquals(View.VISIBLE, top.getVisibility());
		Button button = (Button) top.getChildAt(0);
		assertEquals("开奖", button.getText().toString());
		// A click loads the button's URL into the same web view that built the bar.
		button.performClick();
		assertEquals("file:///android_asset/lottery.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void systemMenuOpensTheMainMenuAndExitFinishes() {
		assertNull(shadowOf(activity).getOptionsMenu());
		call(create("SystemMenu"), "showMenu");
		// Idling the main looper runs anything showMenu posted before the menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.m_home));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.m_exit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyPageOpensTheLotterysOfficialPage() {
		// Lottery 4 opens entry 4 of LOTTERY_PAGES; the started intent is then used to build the
		// BuyLotActivity by hand.
		call(create("LotteryBuyer"), "gotoBuyPage", "4");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BuyLotActivity.class.getName(), intent.getComponent().getClassName());
		BuyLotActivity buy = Robolectric.buildActivity(BuyLotActivity.class, intent).setup().get();
		assertEquals("http://www.lottery.gov.cn/lottery/dlt/",
				shadowOf(buy.views.peekFirst()).getLastLoadedUrl());

		// 9 equals the length of LOTTERY_PAGES, so the activity finishes during create.
		intent.putExtra("lot_id", 9);
		assertTrue(Robolectric.buildActivity(BuyLotActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void globalArgumentKeepsArgumentsVersionAndAuthorCode() {
		int arg = create("GlobalArgument");
		// A value with a space and non-ASCII text comes back unchanged, so the encoding and
		// decoding around the bridge agree.
		call(arg, "putArgument", "lot_name", "双色球 1");
		assertEquals("双色球 1", call(arg, "getArgument", "lot_name"));
		assertEquals("1.0", call(arg, "getVersionName"));
		String code = call(arg, "getAuthorCode");
		assertFalse(code.isEmpty());
		assertEquals(code, call(arg, "getAuthorCode"));
	}
}

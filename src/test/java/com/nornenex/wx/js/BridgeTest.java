/*
 * Drives the Java side of the script bridge through WxJsInterfaceManager's underscore methods,
 * passing every argument as a string the way page script does. Each test builds a MainActivity
 * under Robolectric and takes its first WxWebView and that view's interface manager. Before each
 * test, a three-draw ssq.bin is written into the shared data folder, and LotteryMgrTest.deleteData
 * clears that folder afterwards. Objects are made with _createobj, which returns an integer
 * handle, and later calls pass that handle with a method name and its arguments. The lottery tests
 * call init on a handle before any other method.
 */
package com.nornenex.wx.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nornenex.LotteryAnalyser.MainActivity;
import com.nornenex.lottery.CommonLottery;
import com.nornenex.lottery.LotteryData;
import com.nornenex.wx.JsUtils;
import com.nornenex.wx.WxJsInterfaceManager;
import com.nornenex.wx.WxWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Java side of the wx bridge, called exactly as wxm_init.js calls it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private WxWebView view;
	private WxJsInterfaceManager wx;

	@Before
	public void start() throws Exception {
		// The test relies on setup leaving a view in the activity's views deque; peekFirst takes
		// the first one, and every call below goes through its interface manager.
		view = Robolectric.buildActivity(MainActivity.class).setup().get().views.peekFirst();
		wx = view.jsObjectHelper;
		CommonLottery ssq = CommonLottery.generateLottery(1);
		// Draws are added newest first. 2013003 and 2013002 share reds 1 to 5 and differ in the
		// sixth red and the blue, while 2013001 shares no code with either, so the stat test can
		// tell which draws its range covers.
		ssq.getData().add(draw(2013003, 1, 2, 3, 4, 5, 6, 7));
		ssq.getData().add(draw(2013002, 1, 2, 3, 4, 5, 33, 8));
		ssq.getData().add(draw(2013001, 10, 11, 12, 13, 14, 15, 16));
		assertTrue(ssq.saveToBinFile(new File(LotteryMgrTest.DATA, "ssq.bin").getPath()));
	}

	@After
	public void clean() {
		LotteryMgrTest.deleteData();
	}

	/**
	 * The date is the term times 1000, so term 2013002 gets date 2013002000, which is checked when
	 * a page of draws is read back; each code is narrowed to a byte.
	 */
	private static LotteryData draw(int term, int... codes) {
		List<Byte> list = new ArrayList<Byte>();
		for (int code : codes) {
			list.add((byte) code);
		}
		return new LotteryData(term * 1000L, term, list);
	}

	@Test
	public void methodListGivesNamesParameterCountsAndReturnTypes() throws Exception {
		JSONArray list = new JSONArray(wx._methodList("LotteryMgr"));
		List<String> entries = new ArrayList<String>();
		// The list is flat, with three items per method: name, parameter count and return type;
		// the bound stops before an incomplete trailing triple.
		for (int i = 0; i + 2 < list.length(); i += 3) {
			entries.add(list.getString(i) + "/" + list.getInt(i + 1) + "/" + list.getString(i + 2));
		}
		assertTrue(entries.contains("getLotData/2/java.lang.String"));
		assertTrue(entries.contains("getLatestLotTerm/0/int"));
		assertTrue(entries.contains("loadData/1/boolean"));
		// An unknown class gives an empty string rather than an empty array.
		assertEquals("", wx._methodList("NoSuchClass"));
	}

	@Test
	public void lotteryMgrLoadsADataFileAndChecksATicket() throws Exception {
		int mgr = wx._createobj("LotteryMgr");
		assertEquals("true", wx._callS(mgr, "init", new String[0]));
		assertEquals("true", wx._callS(mgr, "loadData", new String[] { "1" }));
		assertEquals(3, wx._callI(mgr, "getLotDataCount", new String[0]));
		assertEquals(2013003, wx._callI(mgr, "getLatestLotTerm", new String[0]));
		// Start 1 with count 5 skips the newest draw and returns the two that remain, so the count
		// is cut to what is left.
		JSONArray page = new JSONArray(wx._callS(mgr, "getLotData", new String[] { "1", "5" }));
		assertEquals(2, page.length());
		assertEquals(2013002, page.getJSONObject(0).getInt("term"));
		assertEquals(2013002000L, page.getJSONObject(0).getLong("date"));
		assertEquals("[1,2,3,4,5,33,8]", wx._callS(mgr, "getLotCodes", new String[] { "2013002" }));
		assertEquals("[]", wx._callS(mgr, "getLotCodes", new String[] { "2013004" }));

		// The URL-encoded ticket holds the reds of draw 2013002 in reverse order, followed by its
		// blue 8.
		String ticket = "%5B33%2C5%2C4%2C3%2C2%2C1%2C8%5D";
		// Despite the reversed order, the ticket matches draw 2013002 and gives 1. Another loaded
		// draw and an unloaded term both give 0, and a term that is not an integer gives -1.
		assertEquals(1, wx._callI(mgr, "checkRewardStatus", new String[] { "2013002", ticket }));
		assertEquals(0, wx._callI(mgr, "checkRewardStatus", new String[] { "2013001", ticket }));
		assertEquals(0, wx._callI(mgr, "checkRewardStatus", new String[] { "2013000", ticket }));
		assertEquals(-1, wx._callI(mgr, "checkRewardStatus", new String[] { "2013002.5", ticket }));
	}

	@Test
	public void aClassScriptIsHandedOverAfterItsObjectIsMade() {
		assertTrue(wx._createobj("MessageManager") > 0);
		String script = wx._scripts("MessageManager");
		assertEquals(JsUtils.getJsCode("/com/nornenex/wx/js/MessageManager.js"), script);
		assertTrue(script.contains("this.checkMessage"));
		// An unknown class cannot be made and gives handle -1.
		assertEquals(-1, wx._createobj("NoSuchClass"));
	}

	@Test
	public void statUtilCountsTheLoadedDrawsInTheRangeAndFlagsTheTrend() throws Exception {
		int mgr = wx._createobj("LotteryMgr");
		wx._callS(mgr, "init", new String[0]);
		wx._callS(mgr, "loadData", new String[] { "1" });
		int stat = wx._createobj("LotteryStatUtil");
		assertEquals("true", wx._callS(stat, "init", new String[0]));
		// Range 0 to 2 covers the two newest draws. Red 1 is in both, so its freq is 1.0; red 6 is
		// only in 2013003, so 0.5; red 10 is only in 2013001, so 0.0; blue 7 at index 6 is 0.5.
		wx._callS(stat, "setStatRange", new String[] { "0", "2" });
		assertEquals("true", wx._callS(stat, "startStat", new String[0]));

		JSONArray reds = new JSONArray(wx._callS(stat, "getStatDataByTeam", new String[] { "0" }));
		assertEquals(33, reds.length());
		JSONObject one = reds.getJSONObject(0);
		assertEquals(1, one.getInt("code"));
		assertEquals(1.0, one.getDouble("freq"), 1e-6);
		// For red 1, prob is 6/33: six reds drawn from 33.
		assertEquals(6.0 / 33, one.getDouble("prob"), 1e-6);
		assertEquals(0.5, reds.getJSONObject(5).getDouble("freq"), 1e-6);
		assertEquals(0.0, reds.getJSONObject(9).getDouble("freq"), 1e-6);
		JSONArray blues = new JSONArray(wx._callS(stat, "getStatDataByTeam", new String[] { "1" }));
		assertEquals(0.5, blues.getJSONObject(6).getDouble("freq"), 1e-6);

		// Team 1 rows have 16 columns, one per blue code. Row 0 marks blue 7 of 2013003 and row 1
		// marks blue 8 of 2013002, and getLotTerm at index 1 of the range gives 2013002.
		JSONArray trend = new JSONArray(wx._callS(stat, "getChartTableByTeam", new String[] { "1", "0", "2" }));
		assertEquals("[0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0]", trend.getJSONArray(0).toString());
		assertEquals("[0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0]", trend.getJSONArray(1).toString());
		assertEquals(2013002, wx._callI(stat, "getLotTerm", new String[] { "1" }));
	}

	@Test
	public void postedAndCastMessagesAreHandedOverInOrder() {
		// With no MessageManager made yet, the loaded script asks wxm.create for one after a 1 ms
		// timeout; once a handle exists, castMessage addresses wxm[handle] directly.
		MessageManager.postMessage(view, 5, "Click", 1, "a b");
		assertEquals("javascript:setTimeout(function(){wxm.create('MessageManager').checkMessage();},1);",
				shadowOf(view).getLastLoadedUrl());
		int manager = wx._createobj("MessageManager");
		MessageManager.castMessage(view, "LotteryMgr", "Tick");
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("wxm[" + manager + "].checkMessage();"));

		// getMessage hands messages back in posting order, then an empty string once none is left.
		// A posted message carries its id and arguments, with the string URI-encoded, while a cast
		// one has id 0 and names its destination class.
		assertEquals("{ arguments : [1,decodeURIComponent(\"a%20b\")], type : 'Click', id : 5 }",
				wx._callS(manager, "getMessage", new String[0]));
		assertEquals("{ arguments : [], type : 'Tick', id: 0, dst : 'LotteryMgr' }",
				wx._callS(manager, "getMessage", new String[0]));
		assertEquals("", wx._callS(manager, "getMessage", new String[0]));
	}
}

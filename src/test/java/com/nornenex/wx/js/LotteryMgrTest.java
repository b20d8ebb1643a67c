/*
 * Runs the home page's lottery list and update-all flow against a SitesStandIn started once for
 * the class, calling LotteryMgr through the view's interface manager as a page would. Each test
 * builds a fresh MainActivity, makes and inits a LotteryMgr handle, and ends by deleting the data
 * folder, which BridgeTest shares through DATA and deleteData. updateAll waits for the progress
 * dialog to close and returns its text. assertNewest checks a lottery's stored summary and binary
 * file against the newest draw SitesStandIn reports.
 */
package com.nornenex.wx.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.nornenex.FileUtils;
import com.nornenex.LotteryAnalyser.MainActivity;
import com.nornenex.lottery.CommonLottery;
import com.nornenex.lottery.LotteryInfo;
import com.nornenex.lottery.LotteryManager;
import com.nornenex.lottery.SitesStandIn;
import com.nornenex.wx.WxWebView;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home page's list and "update all", through LotteryMgr created the way a page creates it. */
@RunWith(RobolectricTestRunner.class)
public class LotteryMgrTest {
	/**
	 * The folder where the mgr list and the binary draw files are written; BridgeTest writes its
	 * ssq.bin here too.
	 */
	static final File DATA = new File("/data/data/nornenex.LotteryAnalyser/lottery_data");
	/**
	 * Site names indexed by lottery id minus one, as assertNewest looks them up.
	 */
	static final String[] FILES = { "ssq", "3d", "qlc", "dlt", "pls", "plw", "qxc", "eexw" };
	private static SitesStandIn sites;
	private WxWebView view;
	private int mgr;

	/**
	 * Removes one level of files and then the folder itself.
	 */
	static void deleteData() {
		if (DATA.exists()) {
			for (File f : DATA.listFiles()) {
				f.delete();
			}
			DATA.delete();
		}
	}

	@BeforeClass
	public static void startSites() throws Exception {
		// Clears data left by an earlier run before any test starts.
		deleteData();
		sites = new SitesStandIn();
	}

	@AfterClass
	public static void stopSites() {
		sites.stop();
	}

	@Before
	public void start() {
		view = Robolectric.buildActivity(MainActivity.class).setup().get().views.peekFirst();
		mgr = view.jsObjectHelper._createobj("LotteryMgr");
		// Each test starts from a LotteryMgr whose init returned true.
		assertEquals("true", call("init"));
	}

	@After
	public void clean() {
		deleteData();
	}

	private String call(String method, String... args) {
		return view.jsObjectHelper._callS(mgr, method, args);
	}

	@Test
	public void theListHoldsTheEightLotteries() throws Exception {
		JSONArray list = new JSONArray(call("getLotteryInfo"));
		// The list holds eight entries even though the data folder was just emptied, and the last
		// entry has id 8.
		assertEquals(8, list.length());
		assertEquals("双色球", list.getJSONObject(0).getString("name"));
		assertEquals(8, list.getJSONObject(7).getInt("id"));
	}

	private String updateAll() throws Exception {
		call("updateAllLots");
		// The update shows a dialog. Up to 600 rounds of 50 ms sleeps give it about 30 seconds,
		// and each round idles the main looper so work posted back to the UI thread runs and can
		// dismiss the dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 600 && dialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		// The message starts with done/total counts on their own line, such as 8/8.
		return shadowOf(dialog).getMessage().toString();
	}

	@SuppressWarnings("deprecation")
	private void assertNewest(LotteryInfo info, int total) throws Exception {
		String[] newest = sites.newest(FILES[info.lotId - 1]);
		assertEquals(total, info.totalTerm);
		assertEquals(Integer.parseInt(newest[1]), info.lastTerm);
		// The site date uses dashes, so they are replaced with slashes for the deprecated
		// Date.parse; for example, 2013-05-15 becomes 2013/05/15, read in local time.
		assertEquals(Date.parse(newest[0].replace("-", "/")), info.lastDate);
		for (int i = 2; i < newest.length; i++) {
			// Codes from index 2 of the site row line up with lastCodes from index 0.
			assertEquals(Byte.valueOf(newest[i]), info.lastCodes.get(i - 2));
		}
		CommonLottery lot = CommonLottery.generateLottery(info.lotId);
		// The binary file must hold as many draws as the summary's total.
		assertTrue(lot.loadFromBinFile(new File(DATA, info.file).getPath()));
		assertEquals(total, lot.getLotCount());
	}

	@Test
	public void updateAllFillsEveryLotteryFromTheSitesAndTellsThePage() throws Exception {
		// The first run fetches all eight lotteries, and the page is told through onDataUpdated on
		// its own wxm handle.
		assertTrue(updateAll().startsWith("8/8\n"));
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("wxm[" + mgr + "].onDataUpdated("));
		LotteryManager manager = new LotteryManager();
		manager.init(DATA.getPath());
		List<LotteryInfo> infos = manager.getLotteryInfos();
		assertEquals(8, infos.size());
		for (LotteryInfo info : infos) {
			// Each lottery ends with seven draws from the sites.
			assertNewest(info, 7);
		}

		// A second run finds nothing new, and lottery 4 keeps its seven draws.
		assertTrue(updateAll().endsWith("更新了0条记录"));
		assertEquals(7, manager.getLotteryInfo(4).totalTerm);

		// One new ssq draw raises lottery 1 to eight draws, while lottery 2 stays at seven.
		sites.addNewest("ssq", "2013-05-15 2013056 01 02 03 04 05 06 07");
		updateAll();
		assertNewest(manager.getLotteryInfo(1), 8);
		assertEquals(7, manager.getLotteryInfo(2).totalTerm);
	}

	@Test
	public void updateAllKeepsAnEntryWithoutLastCodesAndLeavesABrokenMgrAlone() throws Exception {
		File mgrFile = new File(DATA, "mgr");
		// A list with two entries, one lacking lastCodes and one with an empty array, written
		// before any update.
		FileUtils.writeFile(mgrFile, "[{\"id\":2,\"name\":\"福彩3D\",\"file\":\"fc3d.bin\"},"
				+ "{\"id\":5,\"name\":\"排列3\",\"file\":\"pl3.bin\",\"lastCodes\":[]}]");
		// Both entries are updated and kept, and no other lottery is added to the list.
		assertTrue(updateAll().startsWith("2/2\n"));
		LotteryManager manager = new LotteryManager();
		manager.init(DATA.getPath());
		assertEquals(2, manager.getLotteryInfos().size());
		assertNewest(manager.getLotteryInfo(2), 7);

		// With unparseable JSON in the list, updateAll leaves the file exactly as written.
		FileUtils.writeFile(mgrFile, "[{\"id\":2,");
		manager.updateAll();
		assertEquals("[{\"id\":2,", FileUtils.readFile(mgrFile));
	}
}

/*
 * Exercises WxActivity and WxWebView through a started MainActivity and its first web view. It
 * covers JavaScript dialogs and the location prompt, the back key, extra windows, link handling,
 * the page bridge across page loads, the loading overlay, overlay views, activity results, key
 * mapping and teardown. Callbacks are called directly under Robolectric, and the main looper is
 * idled where the code posts work.
 */
package com.nornenex.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.nornenex.LotteryAnalyser.MainActivity;
import com.nornenex.wx.js.MessageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nornenex.LotteryAnalyser.R;

/** What the web view framework offers a page, on a started MainActivity and its web view. */
@RunWith(RobolectricTestRunner.class)
public class WxFrameworkTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WxWebView view;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.views.peekFirst();
	}

	/**
	 * WxSettings is one object for the whole process, so the fields the tests change are put back
	 * after each test.
	 */
	@After
	public void resetSettings() {
		WxSettings s = WxSettings.s();
		s.backAction = WxSettings.BackAction.CONFIRM;
		s.btnEnterToOK = false;
		s.btnDelToBack = false;
		s.maxViewCount = 5;
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Idling the main looper runs whatever the click posted before the test checks the result.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void jsDialogsShowTheMessageAndHandBackTheAnswer() {
		final JsResult[] done = new JsResult[1];
		JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
				done[0] = result;
			}
		};
		JsResult alert = new JsResult(receiver);
		// true tells the web view the alert was handled; OK then confirms the result and hands it
		// to the receiver.
		assertTrue(view.waeWebChromeClient.onJsAlert(view, "", "开奖了", alert));
		assertEquals("开奖了", message(latestDialog()));
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertSame(alert, done[0]);
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(receiver);
		view.waeWebChromeClient.onJsConfirm(view, "", "确定吗", confirm);
		assertEquals("确定吗", message(latestDialog()));
		// Cancel on a confirm cancels the JsResult instead of confirming it.
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(confirm).wasCancelled());

		JsPromptResult prompt = new JsPromptResult(receiver);
		view.waeWebChromeClient.onJsPrompt(view, "", "期号", "2013001", prompt);
		AlertDialog dialog = latestDialog();
		// The prompt's field starts with the page's default value, and the edited text is what the
		// page gets back.
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("2013001", input.getText().toString());
		input.setText("2013055");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prompt.getResult());
		assertEquals("2013055", prompt.getStringResult());

		final String[] answer = new String[1];
		GeolocationPermissions.Callback location = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				answer[0] = origin + " " + allow;
			}
		};
		view.waeWebChromeClient.onGeolocationPermissionsShowPrompt("http://host", location);
		// The page gets no answer until a button is pressed: Cancel denies the origin and OK
		// allows it.
		assertNull(answer[0]);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://host false", answer[0]);
		view.waeWebChromeClient.onGeolocationPermissionsShowPrompt("http://host", location);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://host true", answer[0]);
	}

	@Test
	public void backWithHistoryGoesBackOrToTheSavedPlace() {
		// Robolectric's web view keeps a history but can't say whether a jump of several steps fits.
		WxWebView page = new WxWebView(activity) {
			@Override
			public boolean canGoBackOrForward(int steps) {
				int target = copyBackForwardList().getCurrentIndex() + steps;
				return target >= 0 && target < copyBackForwardList().getSize();
			}
		};
		activity.views.addFirst(page);
		activity.showView(page);
		String[] pages = { "file:///a.html", "file:///b.html", "file:///c.html", "file:///d.html" };
		for (String url : pages) {
			shadowOf(page).pushEntryToHistory(url);
		}
		// With a to d pushed, d is current, and back goes one step to c.
		activity.onBackPressed();
		assertEquals("file:///c.html", page.getUrl());

		shadowOf(page).pushEntryToHistory("file:///d.html");
		// With savedUrl set to b, back lands on a rather than c, and the activity stays open.
		page.savedUrl = "file:///b.html";
		activity.onBackPressed();
		assertEquals("file:///a.html", page.getUrl());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backOnAPageWithNoHistoryFollowsTheBackAction() {
		// The home page has no history, so the back action decides: SKIP ignores the key, CONFIRM
		// asks and finishes only on OK, and EXIT finishes at once.
		WxSettings.s().backAction = WxSettings.BackAction.SKIP;
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		WxSettings.s().backAction = WxSettings.BackAction.CONFIRM;
		activity.onBackPressed();
		AlertDialog dialog = latestDialog();
		assertEquals("是否退出？", message(dialog));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// The first activity is already finishing, so EXIT is tried on a second one.
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		WxSettings.s().backAction = WxSettings.BackAction.EXIT;
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	private boolean openWindow() {
		// Builds the message a web view hands over when a page opens a new window; onCreateWindow
		// answers whether it took the window.
		WebView.WebViewTransport transport = view.new WebViewTransport();
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		return view.waeWebChromeClient.onCreateWindow(view, false, true, msg);
	}

	@Test
	public void windowsOpenUpToTheMaxAndBackClosesTheTopOne() {
		// Leaves room for one more web view, counted over the whole process.
		WxSettings.s().maxViewCount = WxWebView.totalViewsNum + 1;
		assertTrue(openWindow());
		// The new window goes to the front of views, becomes topView and is shown in the
		// activity's layout.
		WxWebView window = activity.views.peekFirst();
		assertNotSame(view, window);
		assertSame(window, activity.topView);
		assertSame(activity.layout, window.getParent());

		// At the limit the open is refused with a dialog, and no view is added.
		assertFalse(openWindow());
		assertEquals("Application Open Too Many Views!", message(latestDialog()));
		assertEquals(2, activity.views.size());

		// Back on a window with no history closes it: it leaves the layout and is destroyed, and
		// the first view returns. Only the next back reaches the exit question.
		activity.onBackPressed();
		assertEquals(1, activity.views.size());
		assertSame(view, activity.views.peekFirst());
		assertSame(view, activity.topView);
		assertSame(activity.layout, view.getParent());
		assertNull(window.getParent());
		assertTrue(shadowOf(window).wasDestroyCalled());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertEquals("是否退出？", message(latestDialog()));
	}

	private Intent viewerFor(String url) {
		// The client takes every URL here; the helper returns the intent started for the URL, or
		// null when none was started.
		assertTrue(view.waeWebViewClient.shouldOverrideUrlLoading(view, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void linksGoToTheirViewersAndOtherUrlsLoadInTheView() {
		Intent dial = viewerFor("tel:12345");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345", dial.getDataString());
		assertEquals(Intent.ACTION_VIEW, viewerFor("mailto:a@b.cn").getAction());
		assertEquals(Intent.ACTION_VIEW, viewerFor("geo:0,0").getAction());
		assertEquals("video/*", viewerFor("http://host/a.3gp").getType());
		assertEquals("audio/*", viewerFor("http://host/a.mp3").getType());

		// A page URL starts no activity; it loads in the view and is kept in savedUrl.
		assertNull(viewerFor("file:///android_asset/lottery.html"));
		assertEquals("file:///android_asset/lottery.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("file:///android_asset/lottery.html", view.savedUrl);

		// A download opens a viewer for the URL, typed with its MIME type.
		shadowOf(view).getDownloadListener().onDownloadStart("http://host/a.pdf", "", "", "application/pdf", 10);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/pdf", download.getType());
		assertEquals("http://host/a.pdf", download.getDataString());

		// A load error replaces the page with a message naming the failed URL.
		view.waeWebViewClient.onReceivedError(view, -2, "no network", "http://host/x");
		assertTrue(shadowOf(view).getLastLoadData().data.contains("Fail to load http://host/x"));
	}

	@Test
	public void aNewPageDropsThePagesObjectsAndItsEndRunsTheInit() {
		WxJsInterfaceManager wx = view.jsObjectHelper;
		int menu = wx._createobj("SystemMenu");
		int mgr = wx._createobj("LotteryMgr");
		// LotteryMgr's object is kept so the test can check that it survives the reloads.
		WxAbstractJsInterface persistent = wx.objectPool.get(mgr);
		// On an external page LotteryMgr can't be created, and the id is -1.
		view.waeWebViewClient.onPageStarted(view, "http://www.lottery.gov.cn/lottery/dlt/", null);
		assertEquals(-1, wx._createobj("LotteryMgr"));
		// A new local page empties the page's objects and resets the bridge to START. LotteryMgr
		// stays among the persistent objects and comes back with its old id, while the dropped
		// menu's id gives an empty answer.
		view.waeWebViewClient.onPageStarted(view, "file:///android_asset/lottery.html", null);
		assertTrue(wx.objectPool.isEmpty());
		assertEquals(WxJsInterfaceManager.START, wx.state);
		assertSame(persistent, wx.persistentObjectPool.get("LotteryMgr"));
		assertEquals(mgr, wx._createobj("LotteryMgr"));
		assertEquals("", wx._callS(menu, "showMenu", new String[0]));

		// A message posted before the page finishes waits in the queue; onPageFinished empties the
		// queue, sets READY and runs WxStart().
		MessageManager.postMessage(view, mgr, "DataUpdated");
		MessageManager manager = (MessageManager) wx.persistentObjectPool.get("MessageManager");
		assertEquals(1, manager.messageQueue.size());
		view.waeWebViewClient.onPageFinished(view, "file:///android_asset/lottery.html");
		assertTrue(manager.messageQueue.isEmpty());
		assertEquals(WxJsInterfaceManager.READY, wx.state);
		assertEquals("javascript:WxStart()", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void theLoadingOverlayShowsWhileAPageLoads() {
		// The true argument asks for the loading overlay. Progress below 100 shows it over the
		// root view, and 100 hides it until progress drops below 100 again.
		WxWebView loading = activity.startWebView(R.id.main, "file:///android_asset/stat.html", true);
		View overlay = activity.addingView.getProgressView();
		loading.waeWebChromeClient.onProgressChanged(loading, 30);
		assertSame(activity.getRootView(), overlay.getParent());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		loading.waeWebChromeClient.onProgressChanged(loading, 100);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		loading.waeWebChromeClient.onProgressChanged(loading, 10);
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	@Test
	public void overlayViewsShowHideRemoveAndTheHighestIndexComesToFront() {
		View high = new View(activity);
		View low = new View(activity);
		View plain = new View(activity);
		// A view already shown is refused the second time.
		assertTrue(activity.show(plain, false));
		assertFalse(activity.show(plain, false));
		// Views given an index are ordered by it, so high, at 2, ends up last in the root view,
		// and so on top, even though low was added after it.
		assertTrue(activity.show(high, 2, false));
		assertTrue(activity.show(low, 1, false));
		int last = activity.getRootView().getChildCount() - 1;
		assertSame(high, activity.getRootView().getChildAt(last));

		activity.hide(high);
		assertEquals(View.INVISIBLE, high.getVisibility());
		activity.remove(high);
		assertNull(high.getParent());
		// Once high is removed, low at 1 stays above a new view at 0.
		activity.show(new View(activity), 0, false);
		assertSame(low, activity.getRootView().getChildAt(activity.getRootView().getChildCount() - 1));

		// The call with true and 0 places plain as the root view's first child.
		assertTrue(activity.show(plain, true, 0));
		assertSame(plain, activity.getRootView().getChildAt(0));
	}

	@Test
	public void anActivityResultReachesItsListenerOnce() {
		final int[] calls = { 0 };
		Intent pick = new Intent(Intent.ACTION_PICK);
		// start launches the intent for a result and keeps the listener under its request code.
		activity.getActivityResult().start(pick, new WxActivity.ActivityResult.ActivityResultListener() {
			@Override
			public void run(int resultCode, Intent data) {
				calls[0] += resultCode;
			}
		});
		int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		// A result for another request code is ignored.
		activity.getActivityResult().run(code + 1, Activity.RESULT_OK, null);
		assertEquals(0, calls[0]);
		// RESULT_OK is -1, so calls goes from 0 to -1 on the one delivery, and a second result for
		// the same code leaves it at -1.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, calls[0]);
		activity.getActivityResult().run(code, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, calls[0]);
	}

	/** The key listener the web view was given; Robolectric's web view doesn't hand keys to it. */
	private boolean key(int keyCode) throws Exception {
		// getListenerInfo and mOnKeyListener are hidden members of View, reached by reflection.
		Method listenerInfo = View.class.getDeclaredMethod("getListenerInfo");
		listenerInfo.setAccessible(true);
		Object info = listenerInfo.invoke(view);
		Field onKey = info.getClass().getDeclaredField("mOnKeyListener");
		onKey.setAccessible(true);
		View.OnKeyListener listener = (View.OnKeyListener) onKey.get(info);
		return listener.onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void enterAndDelAreTakenOnlyWhenMappedToOkAndBack() throws Exception {
		// Enter and Del pass through unless WxSettings maps them to OK and back; a key such as A
		// is not taken.
		assertFalse(key(KeyEvent.KEYCODE_ENTER));
		assertFalse(key(KeyEvent.KEYCODE_DEL));
		WxSettings.s().btnEnterToOK = true;
		WxSettings.s().btnDelToBack = true;
		assertTrue(key(KeyEvent.KEYCODE_ENTER));
		assertTrue(key(KeyEvent.KEYCODE_DEL));
		assertFalse(key(KeyEvent.KEYCODE_A));
	}

	@Test
	public void lowMemoryKeepsTheViewsAndDestroyReleasesThem() {
		// The bridge object is kept so the test can check that it is let go on destroy.
		int mgr = view.jsObjectHelper._createobj("LotteryMgr");
		WxAbstractJsInterface jsObject = view.jsObjectHelper.objectPool.get(mgr);
		int live = WxWebView.totalViewsNum;
		// Low memory keeps the web views alive.
		activity.onLowMemory();
		assertSame(view, activity.views.peekFirst());
		assertFalse(shadowOf(view).wasDestroyCalled());

		// Destroying the activity empties views, destroys the web view, clears the bridge object's
		// name, empties the root view and lowers the process-wide view count by one.
		controller.pause().stop().destroy();
		assertTrue(activity.views.isEmpty());
		assertTrue(shadowOf(view).wasDestroyCalled());
		assertNull(jsObject.getJsInterfaceName());
		assertEquals(0, activity.getRootView().getChildCount());
		assertEquals(live - 1, WxWebView.totalViewsNum);
	}
}

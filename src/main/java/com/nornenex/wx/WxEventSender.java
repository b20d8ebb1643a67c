package com.nornenex.wx;

import android.app.Instrumentation;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Injects key presses into the application. Instrumentation may not send keys from the UI thread,
 * so each press is sent from a worker thread.
 */
public class WxEventSender {
	private static final String TAG = WxEventSender.class.getSimpleName();

	private static WxEventSender sender = null;

	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static synchronized WxEventSender getEventSender() {
		if (sender == null) {
			sender = new WxEventSender();
		}
		return sender;
	}

	public void postKeyEvent(final int keyCode) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					Log.w(TAG, "key " + keyCode + " not sent: " + e);
				}
			}
		});
	}
}

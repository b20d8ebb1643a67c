/*
 * Handles WebView chrome events for a WxWebView: JavaScript alert, confirm, prompt and location
 * requests become WxDialog dialogs, storage quota requests are doubled up to WxSettings limits,
 * and load progress drives the view's loading bar and the activity's progress view. New windows
 * become new WxWebViews added at the front of the activity's views, up to maxViewCount.
 * Full-screen video from onShowCustomView is moved into the activity, and prevCallback, shared by
 * the show, hide and progress handlers, tracks which custom view is open so it can be closed when
 * another opens or a page starts.
 */
package com.nornenex.wx;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class WxWebChromeClient extends WebChromeClient {
	private static final String TAG = WxWebChromeClient.class.getSimpleName();
	private WxWebView myview = null;
	/**
	 * Callback of the custom view now open; set by onShowCustomView, cleared by onHideCustomView
	 * and when progress reaches 10.
	 */
	private CustomViewCallback prevCallback = null;
	
	public void destroy(){
		this.myview = null;
		this.prevCallback = null;
	}
	
	public WxWebChromeClient(WxWebView view) {
		super();
		myview = view;
		prevCallback = null;
	}

	/**
	 * The grant flag is true only when the selected button's text equals the platform OK string,
	 * ignoring case.
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
	        final GeolocationPermissions.Callback callback) {        
		// The user decides each time; the answer is not remembered.
		WxDialog.confirm(myview.activity, WxSettings.s().confirmTitle, origin + " 请求获取您的位置，是否允许？", new WxDialog.OnCloseListener(){
			@Override
			public void onClose(Context context, String selected) {
				callback.invoke(origin, context.getString(android.R.string.ok).equalsIgnoreCase(selected), false);
			}
		});
	    super.onGeolocationPermissionsShowPrompt(origin, callback);
	}	
	
	/**
	 * Asks for twice the needed space, capped at maxCacheSize; for example, 3 MB needed with an 8
	 * MB cap gives 6 MB, and 5 MB needed gives 8 MB.
	 */
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater){
		if(spaceNeeded*2 < WxSettings.s().maxCacheSize){
			quotaUpdater.updateQuota(spaceNeeded*2);
		}else{
			quotaUpdater.updateQuota(WxSettings.s().maxCacheSize);
		}
	}
	
	/**
	 * Same doubling and cap as the app cache, using estimatedSize and maxDbSize; the log shows the
	 * doubled size even when the cap applies.
	 */
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		   Log.v(TAG, "quota increased! "+estimatedSize*2);		   
		   if(estimatedSize*2 < WxSettings.s().maxDbSize){
			   quotaUpdater.updateQuota(estimatedSize*2);
		   }else{
			   quotaUpdater.updateQuota(WxSettings.s().maxDbSize);
		   }		   
	}
	
	/**
	 * Returning true tells WebView the app handles the alert; the result is settled later in the
	 * dialog listener, which runs on the UI thread.
	 */
	public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
		myview.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				WxDialog.alert(WxWebChromeClient.this.myview.activity, WxSettings.s().alertTitle, message, new WxDialog.OnCloseListener(){
					@Override
					public void onClose(Context context, String selected) {
						if(context.getString(android.R.string.ok).equalsIgnoreCase(selected)){
							result.confirm();
						}else{
							result.cancel();
						}
					}					
				});
			}
		});
			
		return true;
	}
	
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){		
    
		WxDialog.confirm(myview.activity, WxSettings.s().confirmTitle, message, new WxDialog.OnCloseListener(){
			@Override
			public void onClose(Context context, String selected) {
				if(context.getString(android.R.string.ok).equalsIgnoreCase(selected)){
					result.confirm();
				}else{
					result.cancel();
				}			
			}
		});		
		return true;
	}
	
	
	/**
	 * Any non-null text, empty included, confirms with that text; null means the prompt was
	 * dismissed.
	 */
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
    
		WxDialog.prompt(myview.activity, WxSettings.s().confirmTitle, message, defaultValue, new WxDialog.OnCloseListener(){

			@Override
			public void onClose(Context context, String selected) {
				if(selected != null){
					result.confirm(selected);
				}else{
					result.cancel();
				}
			}			
		});
		
		return true;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		myview.loadingProgress = newProgress;
		
		// Progress of exactly 10 is treated as the start of a new page, so any open full-screen
		// view is closed first.
		if(newProgress == 10){
			//maybe new page loading...
			if(this.prevCallback != null){
				this.prevCallback.onCustomViewHidden();
			}
			this.prevCallback = null;
		}
		
		ProgressBar bar = myview.loadingBar;
		if(bar == null){
			//app level progress view
		}else{
			// The bar is shown and brought to the front only when it is hidden, then hidden again
			// at 100.
			if(!bar.isShown()){
				bar.setVisibility(View.VISIBLE);
				bar.bringToFront();
				myview.activity.show(bar, false);
			}
			if(newProgress == 100){
				bar.setVisibility(View.GONE);
			}else{
				bar.setProgress(newProgress);
			}
		}
		// The activity's pending view may have its own progress indicator, shown while loading and
		// hidden at 100.
		if(myview.activity.addingView!=null){
			View progressView =  myview.activity.addingView.getProgressView();
			if(progressView != null){
				if(!progressView.isShown()){				
					myview.activity.show(progressView, -1, false);
				}
				if(newProgress == 100){
					myview.activity.hide(progressView);
				}
			}
		}
	}
	
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg){
		Log.d(TAG, "onCreateWindow");
		// Returning false tells WebView no window was created.
		if(WxWebView.totalViewsNum >= WxSettings.s().maxViewCount){
			Log.v(TAG, "max views has reached: "+WxSettings.s().maxViewCount);
			WxDialog.message(myview.activity, "FATAL", "Application Open Too Many Views!");
			return false;
		}		
		Log.v(TAG, "oncreatewindow , total views count is: "+WxWebView.totalViewsNum);
		
		if(view instanceof WxWebView){
			WxWebView cview = (WxWebView)view;
			WxActivity activity = cview.activity;
			WxWebView nview = new WxWebView(activity);
			activity.views.addFirst(nview);
			
			// WebView hands the new page to the view placed in the transport once the message is
			// sent, so setWebView must come before sendToTarget.
			WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(nview);
			resultMsg.sendToTarget();
			
			activity.showView(nview);
		}else{
			Log.v(TAG, "fatal: view is not WxWebView!");
			WxDialog.message(myview.activity, "FATAL", "System Fatal Error, No Wae Object meet!");
			return false;			
		}
		return true;
	}
	
	public void onCloseWindow(WebView view){
		Log.v(TAG, "on close window ... total views:"+WxWebView.totalViewsNum);
		// The last remaining view is left alone; otherwise the count drops and the persistent
		// objects of this client's view are released.
		if(WxWebView.totalViewsNum==1){
			return;
		}
		WxWebView.totalViewsNum--;
		myview.jsObjectHelper.persistentObjectPool.clear();
	}
	
	@Override	
	public Bitmap getDefaultVideoPoster(){
		Log.v(TAG, "getDefaultVideoPoster");
		return super.getDefaultVideoPoster();
	}
	

	public View getVideoLoadingProgressView(){
		Log.v(TAG, "getVideoLoadingProgressView");
		return super.getVideoLoadingProgressView();
	}
	
	@Override
	public void onHideCustomView(){
		Log.v(TAG, "onHideCustomView");
		this.prevCallback = null;
		myview.activity.showView(myview);
		
	}
	
	/**
	 * A previous custom view is closed first, so at most one callback is pending.
	 */
	@Override
	public void onShowCustomView(View view, final CustomViewCallback callback){
		Log.v(TAG, "onShowCustomView : "+view.toString());
		if(this.prevCallback!=null){
			this.prevCallback.onCustomViewHidden();
		}
		this.prevCallback = callback;
		
		// Only a FrameLayout whose focused child is a VideoView is handled; the video is moved out
		// of the frame into the activity and started.
		if(view instanceof FrameLayout){
			FrameLayout frame = (FrameLayout)view;
			if(frame.getFocusedChild() instanceof VideoView){				
				final VideoView video = (VideoView)frame.getFocusedChild();
				frame.removeView(video);
				myview.activity.showView(video);
				// On completion, playback stops and the view is closed through the saved callback
				// if there is one, otherwise by restoring the page directly.
				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.v(TAG, "onCompletion video "+video.toString());
						video.stopPlayback();
						Log.v(TAG, "onCompletion prevCallback "+String.valueOf(prevCallback));
						if(prevCallback!=null){
							prevCallback.onCustomViewHidden();
						}else{
							onHideCustomView();
						}
					}
				});
				// Returning false makes MediaPlayer also call the completion listener after this.
				video.setOnErrorListener(new MediaPlayer.OnErrorListener(){

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.v(TAG, "onError  ");
						video.stopPlayback();
						if(prevCallback!=null){
							prevCallback.onCustomViewHidden();
						}else{
							onHideCustomView();
						}
						return false;
					}					
				});
				// The back key closes the video and is consumed; other keys pass through.
				video.setOnKeyListener(new View.OnKeyListener(){

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						Log.v(TAG, "onKey  "+keyCode);
						
						  if(keyCode == KeyEvent.KEYCODE_BACK){
							  Log.v(TAG, "onKey back "+keyCode+":"+prevCallback);
							  if(prevCallback!=null){
								  prevCallback.onCustomViewHidden();
							  }else{
								  onHideCustomView();
							  }
						   return true;
						  }else
						   return false;
					}
					
				});
				video.start();
			}
		}
	}
	
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result){
		return super.onJsBeforeUnload(view, url, message, result);
	}
	
	public boolean onJsTimeout(){
		return super.onJsTimeout();
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title){
		super.onReceivedTitle(view, title);
	}
	
}

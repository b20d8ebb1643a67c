/*
 * Controls navigation and page set-up for WxWebView. shouldOverrideUrlLoading sends tel, geo and
 * mailto links and some media suffixes to intents, and loads other URLs in the same view.
 * onPageStarted resets jsObjectHelper.state to START and discards the previous page's JS objects.
 * onLoadResource advances the state on each resource, and the page-init script runs there when
 * loadJsOnLoading is set, otherwise in onPageFinished. onPageFinished then injects wxm_init.js and
 * calls WxStart().
 */
package com.nornenex.wx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class WxWebViewClient extends WebViewClient{
    private static final String TAG = WxWebViewClient.class.getCanonicalName();

	/**
	 * An optional animation, started on the view for each navigation that reaches
	 * shouldOverrideUrlLoading.
	 */
	private Animation mAnimation=null;

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		Log.v(TAG,"scale changed from "+oldScale+" to "+newScale);

		measureWebViewScale(view);


	}


	/**
	 * The failed page is replaced with a generated HTML page. The URL and description are
	 * HTML-escaped, and String.valueOf turns a null into the text "null".
	 */
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		setWhiteBackground(view);
		Log.e(TAG, "load page error! -->onReceivedError");
        Log.e(TAG, "Error Code :"+errorCode+" description:"+description+" failingUrl"+failingUrl);
        view.loadData("<body bgcolor='ffffff'><h1>Error "+errorCode+
        		"</h1><p>Fail to load "+TextUtils.htmlEncode(String.valueOf(failingUrl)) +"<p><hr />"+TextUtils.htmlEncode(String.valueOf(description))+"</body>",
        		"text/html",
        		"UTF-8");
    }

	public void setAnimation(Animation animation){
		mAnimation=animation;
	}
	@Override
    public boolean shouldOverrideUrlLoading(WebView _view, String url) {

		if (mAnimation != null) {
			_view.startAnimation(mAnimation);
		}
		Log.d(TAG, "load url : " + url);
		if (_view instanceof WxWebView) {
			WxWebView view = (WxWebView) _view;
			if (url.startsWith("tel:")) {
				view.startIntentByAction(url, Intent.ACTION_DIAL);
				return true;
			} else if (url.startsWith("geo:") || url.startsWith("mailto:")) {
				view.startIntentByAction(url, Intent.ACTION_VIEW);
				return true;
			} else if (url.endsWith(".mp4")) {
				Log.v(TAG,"TODO, load mp4 in a new page with video tag!");
				return true;
			} else if (url.endsWith(".3gp")) {
				Log.v(TAG,"TODO and to test to play a video in external activity!");
				view.startIntentByMime(url, "video/*");
				return true;
			} else if(url.endsWith(".mp3")){
				Log.v(TAG,"TODO and to test to play a audio in external activity!");
				view.startIntentByMime(url, "audio/*");
				return true;
			}

			view.savedUrl = url;
		}
		_view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view,String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.d(TAG, "loading a new page--->" + url);
		// Any other WebView type gets an error dialog and its load is stopped.
		if (!(view instanceof WxWebView)) {
			WxDialog.message(view.getContext(), "System Error!", "System meet a fatal error, data type is invalid!");
			Log.e(TAG, "fatal: non webview when loading " + url);
			view.stopLoading();
		} else {

			WxWebView myview = (WxWebView) view;
			// reset the page init state
			myview.jsObjectHelper.state = WxJsInterfaceManager.START;
			// ownPage is true only for pages loaded from the app's bundled assets.
			myview.jsObjectHelper.ownPage = url.startsWith("file:///android_asset/");

			// Elements are removed through the iterator, so the list can shrink during the loop
			// without a ConcurrentModificationException. Each non-null element is removed and then
			// destroyed.
			if(myview.jsObjects!=null && myview.jsObjects.size()>0){
				Iterator<WxAbstractJsInterface> iterator = myview.jsObjects.iterator();
				while(iterator.hasNext()){
					WxAbstractJsInterface obj = iterator.next();
					if(obj instanceof WxAbstractJsInterface){
						iterator.remove();
						obj.destory();
					}else if(obj instanceof WxSingletonJsInterface){
						iterator.remove();
						obj.destory();
					}else{
						System.out.println("this obj will not delete" + obj);
					}
				}
			}

			// The pool's values are copied into a separate list before keys are removed, because
			// removing from the map while iterating its own values view would fail.
			HashMap<Integer,WxAbstractJsInterface> objectPool = myview.jsObjectHelper.objectPool;

			System.out.println("objectPool " + objectPool.size());
			if(objectPool!=null && objectPool.size()>0){
				Collection<WxAbstractJsInterface> temp= objectPool.values();
				Collection<WxAbstractJsInterface> WaeAbstractJsObjects = new ArrayList<WxAbstractJsInterface>(temp.size());
				WaeAbstractJsObjects.addAll(temp);

				for(WxAbstractJsInterface pooledObject : WaeAbstractJsObjects){
					if (pooledObject instanceof WxAbstractJsInterface) {
						myview.jsObjectHelper.objectPool.remove(pooledObject.getObjectId());
					}else if(pooledObject instanceof WxSingletonJsInterface){
						myview.jsObjectHelper.objectPool.remove(pooledObject.getObjectId());
					}
				}

				WaeAbstractJsObjects.clear();
			}

			System.out.println("objectPool " + objectPool.size());
		}
	}

	/**
	 * Runs the preloaded "_encoded_pageinit" script asynchronously and marks the state READY, so
	 * later resource loads match no branch in onLoadResource.
	 */
	protected void execInitJsCode(WxWebView view, boolean hasLoaded) {

		view.execScriptEncodedBlockAsync(WxSettings.s().preloadScripts.get("_encoded_pageinit"));

		view.jsObjectHelper.state = WxJsInterfaceManager.READY;

	}

	/**
	 * Casts without a type check, so it expects a WxWebView. For example, the first resource moves
	 * START to LOADING, the second moves it to LOADING2, and the third runs init only when
	 * loadJsOnLoading is set. Otherwise the state stays at LOADING2.
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		Log.v(TAG, "loading resource ["+((WxWebView)view).getViewID()+"]\t" + url);

		WxWebView myview = (WxWebView) view;


		if(myview.jsObjectHelper.state == WxJsInterfaceManager.START){
			myview.jsObjectHelper.state = WxJsInterfaceManager.LOADING;
		}else if(myview.jsObjectHelper.state == WxJsInterfaceManager.LOADING){
			myview.jsObjectHelper.state = WxJsInterfaceManager.LOADING2;
		}else if(myview.jsObjectHelper.state == WxJsInterfaceManager.LOADING2){
			if(!WxSettings.s().loadJsOnLoading){
				// init js code waits until the page is loaded
				Log.v(TAG,"loadJsOnLoading is false, don't exec init js code , until page is loaded!");
			}else{
				myview.jsObjectHelper.state = WxJsInterfaceManager.INITIALIZING;
				myview.jsObjectHelper.onPageInitialized();

				execInitJsCode(myview,false);
			}
		}
	}

	@Override
    public void onPageFinished(final WebView view, final String url) {
	    super.onPageFinished(view, url);

		WxWebView myview = (WxWebView) view;

		// This relies on the numeric order of the state constants. For example, a page with only
		// one resource reaches here still in LOADING, so init runs now.
		if(myview.jsObjectHelper.state<WxJsInterfaceManager.INITIALIZING){
			//js has been not be inited at onLoadResource, we try to do it again
			myview.jsObjectHelper.state = WxJsInterfaceManager.INITIALIZING;
			myview.jsObjectHelper.onPageInitialized();

			execInitJsCode(myview,false);
		}
		// These run on every page finish, whether init ran during loading or just above.
		String js = JsUtils.getJsCode("/com/nornenex/wx/wxm_init.js");
		myview.loadUrl("javascript:" + js);
		myview.loadUrl("javascript:WxStart()");
		myview.requestFocus();

		measureWebViewScale(view);


    }

	 /**
	  * invalidate() makes the colour change redraw at once.
	  */
	 public void setWhiteBackground(WebView view) {
	     view.setBackgroundColor(Color.WHITE);
	     view.invalidate();
	 }

	 public void setBlackBackgroud(WebView view) {
	     view.setBackgroundColor(Color.BLACK);
	       view.invalidate();
	     }

	/**
	 * Only for views with a width above 0 and below 540 pixels, it posts a getScale() call through
	 * the activity's handler 20 ms later, and the result is not used. It needs a WxWebView with
	 * its activity still set.
	 */
	private void measureWebViewScale(WebView view){
		final WebView v=view;
		int viewWidth = view.getWidth();

		if(viewWidth!=0 && viewWidth<540){
			((WxWebView)view).activity.mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					v.getScale();
				}
			},20);
		}
	}
}

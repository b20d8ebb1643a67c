/*
 * Extends WebView so that script strings can be run in the page, URLs and downloads can be handed
 * to other apps, and key presses and focus are managed for the app. The constructor numbers the
 * view, then init() sets up JavaScript, storage, cache, the two client objects, the shared key
 * listener and a download listener, and exposes jsObjectHelper to page script. The script helpers
 * either call loadUrl at once or post it to the UI thread through the owning activity. destroy()
 * drops the JS object list, the chrome client and the activity before the base teardown, so the
 * activity-based helpers must not be used after it.
 */
package com.nornenex.wx;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class WxWebView extends WebView {
    private static final String TAG = WxWebView.class.getSimpleName();

    /**
     * maxViewID is only ever incremented, so view IDs start at 1 and are not reused. totalViewsNum
     * is incremented by the constructor.
     */
    private static int maxViewID=0;
    static int totalViewsNum = 0;
    /**
     * Shared by every view. It consumes Enter or Del only when the matching setting is on, and
     * returns true for both key down and key up. It posts the replacement key (DPAD_CENTER or
     * BACK) only on ACTION_DOWN, so one press yields one event. When the setting is off it returns
     * false and the WebView handles the key as usual.
     */
    private static View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isHandled=false;
            if (keyCode == KeyEvent.KEYCODE_ENTER  && WxSettings.s().btnEnterToOK) {
                isHandled=true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v(TAG,"waewebview onkey, send keycode ok when enter is pressed! ");
                    WxEventSender.getEventSender().postKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                }
            }else if(keyCode == KeyEvent.KEYCODE_DEL && WxSettings.s().btnDelToBack){
                isHandled=true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v(TAG,"waewebview onkey, send keycode back when del is pressed! ");
                    WxEventSender.getEventSender().postKeyEvent(KeyEvent.KEYCODE_BACK);
                }
            }
            return isHandled;
        }
    };


    /**
     * One LayoutParams instance that fills the parent is shared by every view.
     */
    private static LinearLayout.LayoutParams defaultLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) ;

    public static enum WebViewStatus{
         PageStarted, ProgressChanged, PageFinished
    }
    /**
     * Set through initWebViewStatusBroadcast. It must be set before broadcastStatus runs, because
     * that method calls it without a null check.
     */
    public static interface IStatusInfoBroadcast{
        public void send(WebViewStatus webViewStatus, String info);
    };

    public boolean isForeground=true;
    private int viewID;
    public WxActivity activity=null;
    public ArrayList<WxAbstractJsInterface> jsObjects=new ArrayList<WxAbstractJsInterface>(100);
    public ProgressBar loadingBar=null;
    public int loadingProgress=-1;
    public WxWebChromeClient waeWebChromeClient=null;
    public WxWebViewClient waeWebViewClient=null;
    private IStatusInfoBroadcast minfoBroadcast=null;
    /**
     * Set by onMeasure when the view is measured smaller than its current height, and cleared when
     * it grows back.
     */
    boolean canExecAgain=false;
    public WxJsInterfaceManager jsObjectHelper=new WxJsInterfaceManager(this);

    String savedUrl;
    private static final Object singletonObj=new Object();

    public int getViewID(){
        return viewID;
    }


    /**
     * The base WebView gets the application context. The activity is kept for getDir,
     * runOnUiThread, startActivity and its handler. viewID is assigned before init() runs.
     */
    public WxWebView(WxActivity activity) {
        super(activity.getApplicationContext());
        this.totalViewsNum++;
        this.viewID = (++maxViewID);
        this.activity = activity;
        init();
    }

    /**
     * Configures the web settings, clients and listeners of this view.
     */
    private void init() {

        WebSettings settings = this.getSettings();
        this.getSettings().setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setPluginsEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);

        // Geolocation data and web databases share one private app directory, which getDir creates
        // if it is absent.
        String dbpath=this.activity.getDir("database",Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dbpath);
        settings.setDatabasePath(dbpath);


        String p=this.activity.getDir("cache",Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(p);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheMaxSize(WxSettings.s().maxCacheSize);
        this.setBackgroundColor(android.graphics.Color.WHITE);
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        waeWebViewClient=new WxWebViewClient();

        this.setWebViewClient(waeWebViewClient);

        waeWebChromeClient = new WxWebChromeClient(this);
        this.setWebChromeClient(waeWebChromeClient);

        this.setLayoutParams(defaultLayout);
        this.setOnKeyListener(keyListener);

        // Downloads are not fetched by the view. The URL and MIME type go to an ACTION_VIEW intent
        // so that another app can open them.
        this.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                startIntentByMime(url, mimetype);
            }
        });
        Log.w(TAG,"<__>"+toString());
        // Page script reaches jsObjectHelper under the global name "wx".
        addJavascriptInterface(jsObjectHelper, "wx");
       this.requestFocus();
    }

    /**
     * The codes must already be URI-component encoded. They are decoded and eval'd inside the
     * page, and loadUrl is called directly, so this belongs on the UI thread.
     */
    public void execScriptEncodedBlockSync(String codes){
        String jscode="eval(decodeURIComponent('" + codes+ "'));";
        this.loadUrl("javascript:" + jscode);
    }

    /**
     * The load is posted to the UI thread, and the eval is wrapped in a 1 ms setTimeout so it runs
     * after the page's current script task.
     */
    public void execScriptEncodedBlockAsync(String codes){
        String jscode="eval(decodeURIComponent('" + codes+ "'));";
        loadUrlOnUIThread("javascript:setTimeout(function(){" + jscode + "},1);");
    }

    /**
     * Raw script is encoded with WxSettings.encodeURIComponent first, then decoded and eval'd in
     * the page, the same way as the pre-encoded variant.
     */
    public void execScriptBlockSync(String codes){
        String jscode="eval(decodeURIComponent('" + WxSettings.encodeURIComponent(codes)+ "'));";
        this.loadUrl("javascript:" + jscode);
    }

    public void execScriptBlockAsync(String codes){
        String jscode="eval(decodeURIComponent('" + WxSettings.encodeURIComponent(codes)+ "'));";
        loadUrlOnUIThread("javascript:setTimeout(function(){" + jscode + "},1);");
    }

    public void execScriptLineSync(String jscode){
        this.loadUrl("javascript:" + jscode);
    }

    /**
     * The enabled check happens when the runnable runs, not when it is posted, so a view disabled
     * in between skips the load. The activity must still be set, so it cannot be used after
     * destroy().
     */
    public void loadUrlOnUIThread(final String url){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isEnabled()) {
                    loadUrl(url);
                }
            }
        });
    }

    public void execScriptLineAsync(String jscode){
        this.loadUrlOnUIThread("javascript:setTimeout(function(){" + jscode + "},1);");
    }

    /**
     * If no app handles the URL and MIME type, the failure is only logged and the caller is not
     * told.
     */
    protected void startIntentByMime(String url, String mimetype) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.v("wae", "Couldn't find activity to view mimetype: " + mimetype);
        }
    }

    protected void startIntentByAction(String url, String action) {
        Intent intent = new Intent(action);
        intent.setData(Uri.parse(url));
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.v("wae", "Couldn't find activity for action: " + action);
        }
    }

    /**
     * Makes the view focusable, including in touch mode, before asking for focus, so the request
     * is not ignored by a view that is not focusable.
     */
    public void requestFocusByForce(){
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void initWebViewStatusBroadcast(IStatusInfoBroadcast infoBroadcast){
        this.minfoBroadcast=infoBroadcast;
    }

    void broadcastStatus(WebViewStatus webViewStatus, String info){
         this.minfoBroadcast.send(webViewStatus, info);
    }

    /**
     * singletonObj is one static Object shared by every view, so each name replaced here points at
     * the same object.
     */
    public void removeJavascriptInterfaceByWae(String interfaceName){
        // replaces the interface with an empty object instead of removing it
        addJavascriptInterface(singletonObj, interfaceName);
    }
    /**
     * The shrink is detected by comparing the proposed height with the current height. For
     * example, if the height is 800 and 500 is proposed, the flag is set. On a later pass with 800
     * proposed and an actual height of 500, 500>800 is false, so the flag clears and focus is
     * requested again.
     */
    protected void onMeasure	(int widthMeasureSpec, int heightMeasureSpec){
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        int actualHeight = getHeight();
        if(actualHeight>proposedheight){
            if(!canExecAgain)
                canExecAgain=true;
        }else{
            if(canExecAgain){
                // the view grew back after shrinking, restore focus
                canExecAgain=false;
                this.requestFocus(FOCUS_DOWN);
                this.requestFocus();

            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Setting jsObjects to null makes the page-start cleanup in WxWebViewClient skip the list.
     * Clearing activity breaks loadUrlOnUIThread and the download and intent helpers afterwards.
     */
    @Override
    public void destroy() {
        if(this.jsObjects!=null){
            this.jsObjects.clear();
            this.jsObjects=null;
        }
        if(waeWebChromeClient!=null){
            waeWebChromeClient.destroy();
            waeWebChromeClient=null;
        }
        this.loadingBar=null;
        this.activity=null;
        super.destroy();
    }
}

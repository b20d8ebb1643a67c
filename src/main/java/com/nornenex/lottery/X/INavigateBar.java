/*
 * Declares a navigation bar built for a view id, given web-view buttons, and shown or hidden.
 */
package com.nornenex.lottery.X;

import android.webkit.WebView;

public interface INavigateBar {
    public void createNavigateBar(int viewId) ;//decide  which ViewID
    public void addButton(WebView webView,String btnTitle,String url);
    public void showBar(boolean visible);
}

package com.nornenex.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * WxActivity. Activity that hosts one or more WxWebView instances and
 * additional views shown on top of its root frame layout.
 */
public class WxActivity extends Activity {
	private static final String TAG = WxActivity.class.getSimpleName();

	/** View list; the first one is the current web view. */
	public LinkedList<WxWebView> views = new LinkedList<WxWebView>();

	// should replace linear layout
	public LinearLayout layout;

	/**
	 * Created in onCreate, so it is null before that runs.
	 */
	public Handler uiHandler;
	/** seems that handler not be used ... */
	public Handler mHandler = new Handler();

	/**
	 * Gray full-screen root for layouts inflated by startWebView(layout_id, view_id, ...).
	 */
	public AbsoluteLayout abs_layout;

	/** provides a loading view when enabled.
	 * @see WxActivity.AddingView */
	public AddingView addingView;

	private ActivityResult activityResult;

	/** the top view of the user interface */
	public View topView;

	/** Make use of the activity result
     * @see WxActivity.ActivityResult*/
	public ActivityResult getActivityResult() {return activityResult;}


    /**
     * Filled in by getRootView on the first successful lookup.
     */
    private FrameLayout frameLayout = null;

	/**
	 * Show a (view) on the top of activity, will put it on a layout.
	 * @param view the view to be showed
	 */
	public void showView(final View view) {
		// Rebuilding is skipped when the view is already the focused child, but topView is updated
		// either way.
		if (layout.getFocusedChild() != view) {
			layout.removeAllViews();
			// A view can have only one parent, so it is detached before being added here.
			if (view.getParent() != null) {
				ViewGroup vparent = (ViewGroup) view.getParent();
				vparent.removeView(view);
			}
			layout.addView(view);
            view.setVisibility(View.VISIBLE);
		}
		topView = view;
	}

	/**
	 * initialization.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();
		// activityResult and abs_layout must exist before any startWebView overload or
		// onActivityResult uses them.
		activityResult = new ActivityResult(this);
		abs_layout = new AbsoluteLayout(this);
		abs_layout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0));
		abs_layout.setBackgroundColor(Color.GRAY);
	}

	/**
	 * create a new web view in the layout with the given id and load the path.
	 * @see WxActivity.ActivityResult
	 * @see WxActivity.show
     */
	public WxWebView startWebView(int layout_id, String path) {
		return startWebView(layout_id, path, false);
	}

	/**
	 * create a new web view in the layout with the given id and load the path.
	 * @see WxActivity.ActivityResult
	 * @see WxActivity.show
	 */
	public WxWebView startWebView(int layout_id, String path,
			boolean useAddingView) {

		return startWebView((LinearLayout) findViewById(layout_id), path, useAddingView);
	}

	/**
	 * create a new web view in the given layout and load the path.
	 * 
	 * @see WxActivity.ActivityResult
	 * @see WxActivity.show
	 */
	public WxWebView startWebView(final LinearLayout view_group, String path) {
		return startWebView(view_group, path, false);
	}

	/**
	 * create a new web view in the given layout and load the path.
	 * 
	 * @see WxActivity.ActivityResult
	 * @see WxActivity.show
	 */
    public WxWebView startWebView(LinearLayout mainLayout, String path,
                                  boolean useAddingView) {

        // The layout of the most recently started web view becomes the one showView draws into.
        this.layout = mainLayout;

        WxWebView view = new WxWebView(this);
        // The loading view is kept while it is still wanted and dropped when it is not.
        if (useAddingView && addingView==null) {
            addingView = new AddingView(this);
        }else if(!useAddingView && addingView!=null){
            addingView = null;
        }
        // The new view goes to the head of views so it is current before it is shown and loaded.
        views.addFirst(view);
        showView(view);
        view.loadUrl(path);
        Log.v(TAG,"starting ...");
        return view;
    }

    /**
	 * inflate the layout, create a new web view in it and load the path.
	 * @see WxActivity.ActivityResult
	 * @see WxActivity.show
     */
	public WxWebView startWebView(int layout_id, int view_id, String path) {
		return startWebView(layout_id, view_id, path, false);
	}

	/**
	 * inflate the layout, create a new web view in it and load the path.
	 * @see WxActivity.ActivityResult
	 * @see WxActivity.show.
     */
	public WxWebView startWebView(int layout_id, int view_id, String path,
			boolean useAddingView) {

		// The inflated root must be a LinearLayout. It fills abs_layout, which becomes the content
		// view.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				layout_id, null);
		AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.FILL_PARENT,
				AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
		abs_layout.addView(ll, absParams);

		setContentView(abs_layout);

		return startWebView(ll, path, useAddingView);
	}

	public WxWebView startWebView(View contentView, LinearLayout mainLayout,
			String path) {
		return startWebView(contentView, mainLayout, path, false);
	}

	public WxWebView startWebView(View contentView, LinearLayout mainLayout,
			String path, boolean useAddingView) {
		// The content view is set before the web view is added to mainLayout.
		setContentView(contentView);
		return startWebView(mainLayout, path, useAddingView);
	}

	/**
	 * if there is no web view, finish this activity; otherwise handle back
	 * according to WxSettings.backAction.
	 */
	@Override
	public void onBackPressed() {


		/** use the first window to represent the whole activity*/
		WxWebView view = views.peekFirst();

        Log.v(TAG,"on back pressed!");
        // With no web view, an alert is shown and the activity finishes when it closes.
        if (view == null) {
            Log.v(TAG,"Can not find a waeview in activity! Exit...");
            WxDialog.alert(this, "FATAL", "No Valid View",
                    new WxDialog.OnCloseListener() {
                        @Override
                        public void onClose(Context context, String selected) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    });

		} else {

			// context-sensetive
			if (view != topView) {
                // A custom view covering the web view is dismissed first, and a video is stopped.
                Log.v(TAG,"CustomView is showing! switch to current view!"+topView);
                if(topView instanceof VideoView){
                    VideoView video = (VideoView)topView;
                    video.stopPlayback();
                }else if(topView instanceof AbsoluteLayout){
                }
				showView(view);
			} else if (WxSettings.s().backAction == WxSettings.BackAction.EXIT) {
                super.onBackPressed();

            } else if (WxSettings.s().backAction == WxSettings.BackAction.SKIP) {
                // back is ignored
			} else {
				// With no page history, the top window is closed and the one under it shown if
				// others remain; on the last one EXIT_LAST or CONFIRM decides. Other modes fall
				// through to goBack.
				if (!view.canGoBack()) {
					// Try to pop window.


                    if (views.size() > 1) {
                        //to call js.close.
						view.waeWebChromeClient.onCloseWindow(view);
                        views.removeFirst();
                        view.destroy();
                        showView(views.peekFirst());
                        return;
                    } 
                    
                    if(WxSettings.s().backAction==WxSettings.BackAction.EXIT_LAST)
                    {
						super.onBackPressed();
                        return;
                    }
                    
					final String exitStr = "是否退出？";
					if (WxSettings.s().backAction == WxSettings.BackAction.CONFIRM) {
						WxDialog.confirm(this, "", exitStr, new WxDialog.OnCloseListener() {
							public void onClose(Context context, String selected) {
								if (context.getString(android.R.string.ok)
										.equalsIgnoreCase(selected)) {
									if (context instanceof Activity) {
										((Activity) context).finish();
									}
								}
							}
						});
						return;
					}

				}

				// A saved URL lets back jump over intermediate pages toward it.
				if (view.savedUrl != null
						&& !view.savedUrl.equalsIgnoreCase(view.getUrl())) {
					// go back to saved url first
					WebBackForwardList hist = view.copyBackForwardList();
					if (hist == null) {
                        Log.v(TAG,"no history list!");
						view.goBack();
						return;
					}
					int cIndex = hist.getCurrentIndex();
					// The search walks back from the previous entry; index 0 is never checked.
					for (int i = cIndex - 1; i > 0; i--) {
						String iUrl = hist.getItemAtIndex(i).getUrl();
                        Log.v(TAG,"BACK, index: "+i+":"+cIndex+":"+iUrl+":"+view.savedUrl);
						if (iUrl.equalsIgnoreCase(view.savedUrl)) {
							// Example: current index 5 with the saved URL at index 3 gives step
							// -3, which lands on index 2.
							int step = 0 - (cIndex - i + 1);
                            Log.v(TAG,"BACK, step: "+step);
							// If the step cannot be taken, the search goes on to earlier matches.
							if(view.canGoBackOrForward(step)) {
								view.goBackOrForward(step);
                                return;
                            }
						}
					}
				}
				// Used when no saved URL applies or no matching entry could be reached.
				view.goBack();
			}
		}
	}

	/**
	 * Releases all web views and their js objects; exits the process when
	 * WxSettings.resReleaseAction is CLEARALL.
	 */
	@Override
	protected void onDestroy() {
		this.topView = null;
		if (layout != null) {
			layout.removeAllViews();
		}
        // getRootView must return non-null here.
        getRootView().removeAllViews();

		// Release all views;
		if (views != null && views.size() > 0) {
			for (WxWebView view : views) {
				// Js objects are released before their web view is destroyed.
				for(WxAbstractJsInterface jsObject : view.jsObjects){
					jsObject.destory();
					}
					
				view.setEnabled(false);
				view.stopLoading();
				view.destroyDrawingCache();
				view.freeMemory();
				view.destroy();
			}
			WxWebView.totalViewsNum -= views.size();
			views.clear();
		}
		if(WxSettings.s().resReleaseAction == WxSettings.ResReleaseAction.CLEARALL)
		{
		// CLEARALL ends the process here, so super.onDestroy is not reached.
		System.exit(0);// release resource
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Log.w(TAG, this + "Low Memory ");
		// Loading is stopped and caches are freed, but the views stay alive.
		if (views != null) {
			for (WebView webview : views) {
				webview.stopLoading();
				webview.destroyDrawingCache();
				webview.freeMemory();
			}
		}
		super.onLowMemory();
	}

	/**
	 * Overlay built on first use; every call returns the same instance, so it must be detached
	 * before it is added elsewhere.
	 */
	public class AddingView {
		/**
		 * Returns a shaded loading view that consumes all touch events; it is
		 * created once and reused.
		 * @return a loading view.
		 */
		public View getProgressView() {

			if (linearLayout != null) {
				return linearLayout;
			}

			linearLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			linearLayout.setLayoutParams(linearLayoutParam);
			linearLayout.setGravity(Gravity.CENTER);// GRAVITY

			// Alpha 0x99 is 153/255, about 60% opaque black.
			linearLayout.setBackgroundColor(0x99000000);

			ProgressBar progressBar = new ProgressBar(mContext, null,
					android.R.attr.progressBarStyleLarge);

			LinearLayout.LayoutParams progressBarLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			progressBar.setLayoutParams(progressBarLayoutParam);
			progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			linearLayout.addView(progressBar);

			// Returning true consumes every touch, so views under the overlay get none while it is
			// shown.
			linearLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			return linearLayout;
		}

		public AddingView (Context mContext)
		{
			this.mContext = mContext;
		}

		private Context mContext = null;

		private LinearLayout linearLayout = null;
	}

	/**
	 * Tracks one pending request only. A new start replaces the listener, results for older
	 * request codes are ignored, and the listener runs at most once.
	 */
	public static class ActivityResult {
		public static interface ActivityResultListener {
			void run(int resultCode, Intent data);
		}

		private int mRequestCode = 0;
		private ActivityResultListener mListener = null;

		private final Context mContext;

		public ActivityResult(Context c) {
			mContext = c;
		}

		public void start(Intent i, ActivityResultListener l) {
			// Request codes count up from 1 for each ActivityResult.
			mRequestCode += 1;
			mListener = l;

			((Activity) mContext).startActivityForResult(i, mRequestCode);
		}

		public void run(int requestCode, int resultCode, Intent data) {
			if (requestCode == mRequestCode && mListener != null) {
				mListener.run(resultCode, data);
				mListener = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityResult.run(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Returns the decor view's first child if it is a FrameLayout, otherwise the last child of
     * that child if it is one, otherwise null. Only a found layout is cached, so a null result is
     * looked up again next time.
     */
    public android.widget.FrameLayout getRootView(){
        if(frameLayout == null){
            ViewGroup group = (ViewGroup)getWindow().getDecorView();
            if(group.getChildAt(0)  instanceof FrameLayout){
                frameLayout = (FrameLayout)group.getChildAt(0);
            }else{
                ViewGroup firstLevelview = (ViewGroup)group.getChildAt(0);
                if(firstLevelview.getChildAt(firstLevelview.getChildCount()-1) instanceof FrameLayout){
                    frameLayout = (FrameLayout)firstLevelview.getChildAt(firstLevelview.getChildCount()-1);
                }
            }
            
        }
        return frameLayout;
    }
    
    /**
     * An unparented view is added to the root frame and true is returned. A view that already has
     * a parent stays where it is, and the flag comes back unchanged. view must be non-null.
     */
    public boolean show(View view,boolean isForceChange){
        if(view!=null){
            view.setVisibility(View.VISIBLE);
        }
        if(view.getParent()==null){
            getRootView().addView(view);
            isForceChange = true;
        }else if(isForceChange){
            isForceChange = true;
        }
        
        return isForceChange;
        
    }
    
    /**
     * Views added through show(view, index, ...) together with their index; bringOneToFront raises
     * the one with the highest index.
     */
    private Set<ChildView> childViews = new HashSet<ChildView>();
    
	/**
	 * Equality and hash use only the view, so each view is stored once and keeps its first index,
	 * and remove can match it with any index. Ordering uses only the index.
	 */
	private class ChildView implements Comparable<ChildView>{
		private int index;
		private View view;
		public ChildView(int index, View view) {
			super();
			this.index = index;
			this.view = view;
		}
		
		@Override
		public String toString() {
			return "ChildView [index=" + index + ", view=" + view + "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((view == null) ? 0 : view.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ChildView other = (ChildView) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (view == null) {
				if (other.view != null)
					return false;
			} else if (!view.equals(other.view))
				return false;
			return true;
		}

		@Override
		public int compareTo(ChildView another) {
			
			return index>another.index?1:(index<another.index?-1:0);
		}

		private WxActivity getOuterType() {
			return WxActivity.this;
		}
		
	}
	
    /**
     * Only this overload records the index used for ordering.
     */
    public boolean show(View view,int index,boolean isForceChange){
        if(view!=null){
            view.setVisibility(View.VISIBLE);
        }
        if(view.getParent()==null){
        	childViews.add(new ChildView(index,view));
            getRootView().addView(view);
            bringOneToFront();
            isForceChange = true;
        }else if(isForceChange){
        	childViews.add(new ChildView(index,view));
        	getRootView().removeView(view);
            getRootView().addView(view);
            bringOneToFront();
            isForceChange = true;
        }
        
        return isForceChange;
        
    }
    
    private void bringOneToFront()
    {
    	// Whichever view was just added, the entry with the highest index is made visible and
    	// moved to the top of its parent. The set cannot be empty here because an entry was just
    	// added.
    	ChildView childView = Collections.max(childViews);
    	childView.view.setVisibility(View.VISIBLE);
    	childView.view.bringToFront();
    }
    
    /**
     * Here index is the child position in the root frame, not a childViews order.
     */
    public boolean show(View view,boolean isForceChange, int index){
        if(view!=null){
            view.setVisibility(View.VISIBLE);
        }
        if(view.getParent()==null){
            getRootView().addView(view,index);
            isForceChange = true;
        }else if(isForceChange){
            getRootView().removeView(view);
            getRootView().addView(view,index);
            isForceChange = true;
        }
        
        return isForceChange;
        
    }
    
    public void hide(View view){
        if(view!=null){
            // INVISIBLE keeps the view's layout space.
            view.setVisibility(View.INVISIBLE);
        }
       
        
    }
    
    public void remove(View view){
        if(view!=null){
        	// Index 0 is only a placeholder, since matching uses the view alone.
        	childViews.remove(new ChildView(0,view));
            getRootView().removeView(view);
        }
       
        
    }
    
}

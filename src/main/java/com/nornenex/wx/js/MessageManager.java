package com.nornenex.wx.js;

import android.util.Log;

import com.nornenex.wx.WxAbstractJsInterface;
import com.nornenex.wx.WxPersistentJsInterface;
import com.nornenex.wx.WxSettings;
import com.nornenex.wx.WxWebView;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 
 * MessageManager is used to send events to the js context. Given an object,
 * an event type and arguments, the matching js callback is raised.
 * 
 * @see castMessage
 * @see postMessage
 * @see sendMessage
 * @see getMessage
 * @see toJson(),transfer list of object into json array string.
 * 
 */
public class MessageManager extends WxPersistentJsInterface {
	private static final String TAG = MessageManager.class.getSimpleName();

	/**
	 * Serialized message objects waiting for getMessage, oldest first.
	 */
	public LinkedList<String> messageQueue = new LinkedList<String>();

	/**
	 * Tells whether the js-side manager was created for the current page. The first post or cast
	 * creates it with wxm.create, and later ones address it by object id.
	 */
	boolean hasExceJs = false;

	/**
	 * A new page has no js-side manager, so pending messages are dropped and the next post creates
	 * it again.
	 */
	@Override
	protected void onPageInitialized() {
		messageQueue.clear();
		hasExceJs = false;
	}

	/**
	 * transfer list of object into json string. however, embbed object will be
	 * replaced with global object reference
	 * 
	 * 
	 * @param args
	 *            object list.
	 */
	public static String toJson(Object[] args) {
		// Integer, Double and Boolean go in as literals. A string whose encoded form equals itself
		// is single-quoted, and any other string is wrapped in decodeURIComponent. Bridge objects
		// become wxm[id], and everything else, such as Long or Float, becomes null. A null element
		// throws at getClass. Example: (1, true, object with id 5) gives "[1,true,wxm[5]]".
		String jsonstr = "[";
		for (int i = 0; i < args.length; i++) {
			Log.v(TAG, "class is " + args[i].getClass().getName());
			// replace embbed object with a reference
			if (args[i] instanceof Integer || args[i] instanceof Double || args[i] instanceof Boolean) {
				jsonstr = jsonstr + args[i].toString();
			} else if (args[i] instanceof String) {
				String estr = WxSettings.encodeURIComponent(args[i].toString());
				if (estr.compareTo(args[i].toString()) == 0) {
					jsonstr = jsonstr + "'" + estr + "'";
				} else {
					jsonstr = jsonstr + "decodeURIComponent(\"" + estr + "\")";
				}
			} else if (args[i] instanceof WxAbstractJsInterface) {
				jsonstr = jsonstr + "wxm["
						+ ((WxAbstractJsInterface) args[i]).getObjectId() + "]";
			} else {
				jsonstr = jsonstr + "null";
			}

			if (i != args.length - 1)
				jsonstr = jsonstr + ",";
		}

		jsonstr = jsonstr + "]";
		return jsonstr;
	}

	/**
	 * immediately send a message by calling wxm[id].on + eventType in the js
	 * context.
	 * 
	 * @param id
	 *            object id
	 * @param eventType
	 *            the event name; the called function is "on" + eventType
	 * @param args
	 *            the event arguments
	 * 
	 */
	public static void sendMessage(WxWebView view, int id, String eventType, Object... args) {
		// eventType and id are inserted without escaping, so eventType must not contain quotes.
		// Example: id 3, "Click", no args gives wxm[3].onClick( { arguments : [], type : 'Click',
		// id : 3 } );
		String jsonstr = "{ arguments : ";
		jsonstr += toJson(args);
		jsonstr += ", type : '" + eventType + "', id : " + id + " }";
		String jscode = "wxm[" + id + "].on" + eventType + "( " + jsonstr + " );";
		Log.v(TAG, "jscode: " + jscode);
		view.execScriptLineAsync(jscode);
	}

	/**
	 * queue a message for the js context and ask it to check the queue.
	 * 
	 * @param view
	 *            the web view
	 * @param id
	 *            object id
	 * @param eventType
	 *            the event name
	 * @param args
	 *            the event arguments
	 */
	public static void postMessage(WxWebView view, int id, String eventType, Object... args) {
		String classname = MessageManager.class.getName().replaceAll("com.nornenex.wx.js.", "");
		Object obj = view.jsObjectHelper.persistentObjectPool.get(classname);
		MessageManager emanager;
		// Without a pooled manager a fresh one is pooled, so the page's wxm.create reaches its
		// queue.
		if (obj != null && obj instanceof MessageManager) {
			emanager = (MessageManager) obj;
		} else {
			emanager = new MessageManager();
			emanager.setWebView(view);
			view.jsObjectHelper.persistentObjectPool.put(classname, emanager);
		}
		String jsonstr = "{ arguments : ";
		jsonstr += toJson(args);
		jsonstr += ", type : '" + eventType + "', id : " + id + " }";

		// The message is queued before the script is requested, so checkMessage can find it.
		emanager.messageQueue.addLast(jsonstr);
		if (!emanager.hasExceJs) {
			view.execScriptLineAsync("wxm.create('" + classname + "').checkMessage();");
			emanager.hasExceJs = true;
		} else {
			view.execScriptLineAsync("wxm[" + emanager.getObjectId() + "].checkMessage();");
		}
	}

	/**
	 * cast message to appointed object.
	 * 
	 * @param view
	 *            the web view
	 * @param className
	 *            the object class name
	 * @param eventType
	 *            the event name
	 * @param args
	 *            the event arguments
	 */
	public static void castMessage(WxWebView view, String className, String eventType, Object... args) {
		String classname = MessageManager.class.getName().replaceAll("com.nornenex.wx.js.", "");
		Object obj = view.jsObjectHelper.persistentObjectPool.get(classname);
		MessageManager emanager;
		if (obj != null && obj instanceof MessageManager) {
			emanager = (MessageManager) obj;
		} else {
			emanager = new MessageManager();
			emanager.setWebView(view);
			view.jsObjectHelper.persistentObjectPool.put(classname, emanager);
		}
		String jsonstr = "{ arguments : ";
		jsonstr += toJson(args);
		// Broadcast form: id is 0, and dst names the target class instead of an object.
		jsonstr += ", type : '" + eventType + "', id: 0, dst : '" + className + "' }";
		emanager.messageQueue.addLast(jsonstr);
		if (!emanager.hasExceJs) {
			view.execScriptLineAsync("wxm.create('" + classname + "').checkMessage();");
			emanager.hasExceJs = true;
		} else {
			view.execScriptLineAsync("wxm[" + emanager.getObjectId() + "].checkMessage();");
		}
	}

	/**
	 * removes and returns the oldest queued message, or an empty string if
	 * there is none.
	 */
	public String getMessage() {
		// The catch still returns "" if the queue becomes empty between the size check and remove.
		if (messageQueue.size() == 0)
			return "";
		String s = "";
		try {
			s = messageQueue.remove();
		} catch (NoSuchElementException e) {
			Log.v(TAG, "meet NoSuchElementException:"+e.getMessage());
		}
		return s;
	}
}

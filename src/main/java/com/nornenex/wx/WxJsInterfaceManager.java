/*
 * Lets page script create Java objects from classes in com.nornenex.wx.js by name, list their
 * methods, and call them by reflection with string arguments. _createobj goes through _create,
 * which builds or reuses the object according to its base class, binds it to the view and stores
 * the class's packaged .js text for _scripts. Each object returned to the page is registered in
 * objectPool by its objectId, which the _call family then uses to find it. Persistent objects
 * outlive page loads and are notified by onPageInitialized, which also empties the singleton pool,
 * while classInfo caches _methodList results for all managers.
 */
package com.nornenex.wx;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WxJsInterfaceManager{
	
	private static final String TAG = WxJsInterfaceManager.class.getSimpleName();
	/**
	 * Load states, in order from START to READY; in this file only _initialized assigns state,
	 * setting it to READY.
	 */
	static final int START = 0;
	static final int LOADING = 1;
	static final int LOADING2 = 2;
	static final int INITIALIZING = 3;
	static final int READY = 4;
	/**
	 * Maps each objectId handed to the page by _createobj to its object, so _call can find it;
	 * nothing in this file removes entries.
	 */
	HashMap<Integer, WxAbstractJsInterface> objectPool = null;
	/**
	 * One live instance per object name, emptied at each page init so a new page gets fresh
	 * singletons.
	 */
	public HashMap<String, WxSingletonJsInterface> singletonObjectPool = null;
	/**
	 * One instance per object name, kept across page loads; WxWebChromeClient.onCloseWindow
	 * empties it.
	 */
	public HashMap<String, WxPersistentJsInterface> persistentObjectPool = null;
	/**
	 * Static cache of _methodList output keyed by full class name, shared by every manager and
	 * never refreshed once filled.
	 */
	static HashMap<String, String> classInfo = new HashMap<String, String>();
	private WxWebView view = null;
	int state = START;
	/** whether the page is one of the app's own; set for each page in WxWebViewClient.onPageStarted. */
	boolean ownPage = true;

	public WxJsInterfaceManager(WxWebView waeWebView) {
		objectPool = new HashMap<Integer, WxAbstractJsInterface>();
		view = waeWebView;
		persistentObjectPool = new HashMap<String, WxPersistentJsInterface>();
		singletonObjectPool = new HashMap<String, WxSingletonJsInterface>();
	}
	
	/**
	 * Persistent objects stay and are told a new page is ready; singleton entries are dropped so
	 * the next _create for that name builds a new one.
	 */
	protected void onPageInitialized(){
		for(WxAbstractJsInterface obj : this.persistentObjectPool.values()){
			if(obj instanceof WxPersistentJsInterface){
				((WxPersistentJsInterface)obj).onPageInitialized();
			}
		}
		this.singletonObjectPool.clear();
	}
	
	//console.log...
	public void _log(String content){
		Log.d(TAG, content);
	}
	
	/**
	 * Describes the methods a class declares as a flat array of triples: name, parameter count,
	 * return type name. For example, foo(String) plus foo(String,int) returning int, and bar()
	 * returning void, give ["foo",2,"int","bar",0,"void"], in HashMap order.
	 */
	public String _methodList(String jsInterfaceName){
		String res = null;
		String fullClassName = "com.nornenex.wx.js."+jsInterfaceName;
		if(classInfo.containsKey(fullClassName)){
			res = classInfo.get(fullClassName);
			return res;
		}
		
		try {
			Class<?> theClass = Class.forName(fullClassName);
			HashMap<String, ReturnFunction> map = null;
			// getDeclaredMethods lists only methods the class itself declares, private ones
			// included, not inherited ones; its order is unspecified, so when two overloads tie on
			// count the one kept can vary.
			Method[] methods = theClass.getDeclaredMethods();
			map = new HashMap<String, ReturnFunction>(methods.length);
			// keep the overload with the most parameters for each method name
			for (int i = 0; i < methods.length; i++) {
				String method_name = methods[i].getName();
				Integer paramsLen = methods[i].getParameterTypes().length;
				ReturnFunction returnFunction = new ReturnFunction();
				if(!map.containsKey(method_name)){
					returnFunction.name = method_name;
					returnFunction.paramsLength = paramsLen;
					returnFunction.returnClassType = methods[i].getReturnType().getName();
					map.put(method_name, returnFunction);
				}else{
					if(map.get(method_name).paramsLength < paramsLen){
						returnFunction.name = method_name;
						returnFunction.paramsLength = paramsLen;
						returnFunction.returnClassType = methods[i].getReturnType().getName();
						map.put(method_name, returnFunction);
					}
				}
			}
			int i = 0;
			StringBuilder sb = new StringBuilder("[");
			
			for (Map.Entry<String, ReturnFunction> m : map.entrySet()) {
				if (i>0){
					sb.append(",");
				}
				sb.append("\""+m.getKey()+"\"");
				sb.append(","+m.getValue().paramsLength);
				
				sb.append(",\""+m.getValue().returnClassType+"\"");
				
				i++;
			}
			sb.append("]");
			res = sb.toString();
			Log.w(TAG, res);
			classInfo.put(fullClassName, res);
			return res;
		} catch (ClassNotFoundException e) {
			Log.w(TAG, e.getMessage());
			return "";
		}
	}
	
	
	/**
	 * Returns the new object's id, or -1 when the page is foreign or creation failed.
	 */
	public int _createobj(String objectName){
		// A page from elsewhere gets no object, so it can call none of the app's methods.
		if(!ownPage){
			Log.w(TAG, "no js object for a page outside the app: "+objectName);
			return -1;
		}
		WxAbstractJsInterface obj = _create(objectName);
		if(obj == null){
			return -1;
		}
		objectPool.put(obj.objectId, obj);
		view.jsObjects.add(obj);
		return obj.objectId;
	}	
	
	/**
	 * Any result that is not a Float, including a failed call, comes back as -1f, the same as a
	 * real -1.
	 */
	public float _callF(int objectid, String methodName, String[] parameters){
		Object tmp = _call(objectid, methodName, parameters);
		if(tmp instanceof Float){
			return (float)tmp;
		}
		return -1f;
	}
	
	public int _callI(int objectid, String methodName, String[] parameters){
		Object tmp = _call(objectid, methodName, parameters);
		if(tmp instanceof Integer){
			return (int)tmp;
		}
		return -1;
		
	}
	
	/**
	 * A null result, including any failed call, becomes ""; an int result 3 becomes "3".
	 */
	public String _callS(int objectid, String methodName, String[] parameters){
		Object tmp = _call(objectid, methodName, parameters);
		if(tmp==null){
			return "";
		}
		return tmp.toString();
	}
	
	/**
	 * Finds the object by id and invokes its first declared method whose name and parameter count
	 * match, converting each string argument to the parameter's type; returns null on any failure.
	 */
	public Object _call(int objectid, String methodName, String[] parameters){

		Object result = null;
		final ArrayList<String> params = new ArrayList<String>(4);
		if (parameters != null && parameters.length > 0) {
			final int length = parameters.length;
			for (int i = 0; i < length; i++) {
				// "undefined" entries are dropped before counting, so ["undefined","5"] matches a
				// one-parameter method with "5" as its argument.
				if(!parameters[i].equals("undefined")){
					params.add(parameters[i]);
				}
			}
		}

		if (objectPool.containsKey(objectid)) {
			WxAbstractJsInterface obj = objectPool.get(objectid);
			Method[] methods = obj.getClass().getDeclaredMethods();
			boolean hasCalled = false;
			for (int i = 0; i < methods.length; i++) {
				// If invoke throws, the stack trace is printed and the search goes on to later
				// methods with the same name and count.
				if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == params.size()){
					hasCalled = true;
					Object[] args = null;
					if (params.size() > 0) {
						args = new Object [params.size()];
						for (int j = 0; j < args.length; j++) {
							Class<?> param = methods[i].getParameterTypes()[j];
							String name = param.getName();
							// String arguments are URL-decoded as UTF-8, so "a%20b+c" becomes "a b
							// c".
							if (name.contains("String")) {
								try {
									args[j] = URLDecoder.decode(params.get(j), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else if (name.equals("int") || name.contains("Integer")) {
								try {
									args[j] = Integer.parseInt(params.get(j));
								} catch (NumberFormatException e) {
									Log.w(TAG, methodName + ": not an int: " + params.get(j));
									return null;
								}
							} else if (name.equals("float") || name.contains("Float")) {
								try {
									args[j] = Float.parseFloat(params.get(j));
								} catch (NumberFormatException e) {
									Log.w(TAG, methodName + ": not a float: " + params.get(j));
									return null;
								}
							} else if (name.equals("boolean") || name.contains("Boolean")) {
								// Only "true", in any case, gives true; every other text gives
								// false.
								args[j] = Boolean.parseBoolean(params.get(j));
							} else {
								args[j] = null;
								Log.w(TAG, "args[j] is null--->"+param.getName());
							}
						}
					}
					try {
						Log.d(TAG, "Will call Method Name :"+methodName+", Agrument count is "+params.size());
						// args stays null for a zero-parameter method, which invoke treats as no
						// arguments.
						result = methods[i].invoke(obj, args);
						return result;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(!hasCalled){
				Log.w(TAG, "Method Name :"+methodName+", Agrument Count is "+params.size()+" ,This Function isn't exits ");
			}
		}
		return null;
	}	
	
	/**
	 * Checks persistent before singleton; classes of neither kind get a new instance on every
	 * call.
	 */
	public WxAbstractJsInterface _create(String objectName) {
		Log.v(TAG, "Creating js interface----> "+objectName);
		WxAbstractJsInterface jsInterface = null;
		try {
			String fullClassName = "com.nornenex.wx.js."+objectName;
			Class<?> theClass = Class.forName(fullClassName);
			
			if (WxPersistentJsInterface.class.isAssignableFrom(theClass)) {
				WxPersistentJsInterface obj = null;
				if(!this.persistentObjectPool.containsKey(objectName)){
					obj = (WxPersistentJsInterface)theClass.newInstance();
					this.persistentObjectPool.put(objectName, obj);
				}else{
					obj = this.persistentObjectPool.get(objectName);
				}
				jsInterface = obj;
			}else 
				
			if (WxSingletonJsInterface.class.isAssignableFrom(theClass)) {
				WxSingletonJsInterface obj = null;
				if(!this.singletonObjectPool.containsKey(objectName)){
					obj = (WxSingletonJsInterface)theClass.newInstance();
					this.singletonObjectPool.put(objectName, obj);
				}
				else{
					//two instances having the same class cannot work concurrently.
					WxAbstractJsInterface oldObj = this.singletonObjectPool.get(objectName);
					oldObj.destory();
					obj = (WxSingletonJsInterface)theClass.newInstance();
					this.singletonObjectPool.put(objectName, obj);
				}
				jsInterface = obj;
				
			} else {
				
				jsInterface = (WxAbstractJsInterface)theClass.newInstance();	
			}
			
			// Runs for reused persistent objects as well, rebinding them to this manager's view.
			jsInterface.setWebView(this.view);			
			/**
			 * 预加载脚本从打包的资源中获取
			 * */
			boolean classHasInitialized = WxSettings.s().preloadScripts.containsKey(objectName);
			// Each name's script is read once; later creations reuse the stored text.
			if(!classHasInitialized){
				//设置初始化脚本 规定输入路径格式
				String jsPath = "/"+fullClassName.replace(".", "/")+".js";
				Log.d(TAG, "init js path--->"+jsPath);
				StringBuilder jscode = new StringBuilder();
				InputStream jsStream = jsInterface.getClass().getResourceAsStream(jsPath);
				if(jsStream != null){
					try {
						InputStreamReader inputReader = new InputStreamReader(jsStream);
						BufferedReader bufReader = new BufferedReader(inputReader);
						String line="";
						while((line = bufReader.readLine()) != null)
							jscode.append(line+"\n");
						
						bufReader.close();
						inputReader.close();	
						jsStream.close();
					} catch (Exception e) {
					}
				}
				// Stored even when empty, so a class without a script is not looked up again.
				WxSettings.s().preloadScripts.put(objectName, jscode.toString());
			}
			
			return jsInterface;
		} catch (Exception e) {
			Log.v(TAG, "create object meet exception !");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Unknown names give "" rather than null.
	 */
	public String _scripts(String scriptName){
		String res = WxSettings.s().preloadScripts.get(scriptName);
		if(res==null){
			res = "";
		}
		return res;
	}
	
	public boolean can(String classname){
		return true;
	}
	
	public int state(){
    	return this.state;
    }
    protected void _initialized(){
    	this.state = READY;
    }	
	
	/**
	 * Negative steps go back in history and positive steps go forward, by that many entries.
	 */
	public void go(int step){
		this.view.goBackOrForward(step);
	}
	
	
	/**
	 * One _methodList entry: the overload of a name with the most parameters.
	 */
	class ReturnFunction {
		public String name;
		public int paramsLength;
		public String returnClassType;
	}

}

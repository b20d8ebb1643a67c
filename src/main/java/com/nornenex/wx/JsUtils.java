/*
 * Reads JavaScript source from an app asset, a classpath resource or an open stream into one
 * string. Both lookups end in the stream reader, and any failure yields an empty string.
 */
package com.nornenex.wx;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsUtils {

	/**
	 * If the asset cannot be opened, the trace is printed and "" is returned.
	 */
	public static String getJsCodeFromAsset(Context con, String fn) {
		InputStream in = null;
		AssetManager asm = con.getResources().getAssets();
		String jsCode = "";
		try {
			in = asm.open(fn);
			jsCode = getJsCode(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsCode;
	}

	public static String getJsCode(String path) {
		// A resource that is not found gives a null stream, which the reader turns into "".
		InputStream in = JsUtils.class.getResourceAsStream(path);
		return getJsCode(in);
	}

	public static String getJsCode(InputStream in) {
		StringBuilder sb = new StringBuilder();
		if (in != null) {
			InputStreamReader inputReader = null;
			try {
				inputReader = new InputStreamReader(in);
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null) {
					// Every line gets a trailing "\n", so "a\r\nb" comes back as "a\nb\n".
					sb.append(line + "\n");
				}
				bufReader.close();
				inputReader.close();
				in.close();
			} catch (Exception e) {
				Log.v(">>>>>>>>>>>>", e.toString());
				return "";
			}
		}
		return sb.toString();
	}

}

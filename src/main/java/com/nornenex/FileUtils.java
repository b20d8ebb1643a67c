/*
 * Reads a whole file into a String and writes a String as a whole file, both as UTF-8, and reports
 * failure through the return value: "" for a read, false for a write.
 */
package com.nornenex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file text reading and writing in UTF-8.
 */
public class FileUtils {

	/**
	 * Returns "" when the file cannot be read.
	 */
	public static String readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding once, at the end, keeps intact a multi-byte character that straddles two
			// 4096-byte reads.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static boolean writeFile(File file, String text) {
		try {
			OutputStream out = new FileOutputStream(file);
			// A null text throws NullPointerException here, and the catch below takes only
			// IOException.
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

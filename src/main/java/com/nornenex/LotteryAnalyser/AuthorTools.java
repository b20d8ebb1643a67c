/*
 * Gives the install a random UUID string on the first call and stores it in the private "author"
 * preferences, so later calls return the same id, even through a new AuthorTools.
 */
package com.nornenex.LotteryAnalyser;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this install, made once and kept in the app's preferences.
 */
public class AuthorTools {
	private static final String PREFS = "author";
	private static final String KEY_AUTH_ID = "auth_id";

	private final Context context;

	public AuthorTools(Context context) {
		this.context = context;
	}

	public String getAuthId() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_AUTH_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_AUTH_ID, id).commit();
		}
		return id;
	}
}

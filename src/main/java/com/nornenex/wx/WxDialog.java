/*
 * Builds an AlertDialog for each kind and sends every button press and every cancel through one
 * listener. alert and message show only OK, while confirm and prompt add Cancel. prompt also puts
 * an EditText holding the default value into the dialog.
 */
package com.nornenex.wx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Alert, confirm, prompt and message dialogs. The listener gets the pressed button's label (the
 * entered text for OK on a prompt), or null when the dialog is cancelled.
 */
public class WxDialog {

	public static interface OnCloseListener {
		void onClose(Context context, String selected);
	}

	public static void alert(Context context, String title, String message, OnCloseListener listener) {
		show(context, title, message, null, false, listener);
	}

	public static void confirm(Context context, String title, String message, OnCloseListener listener) {
		show(context, title, message, null, true, listener);
	}

	public static void prompt(Context context, String title, String message, String defaultValue,
			OnCloseListener listener) {
		EditText input = new EditText(context);
		input.setText(defaultValue);
		show(context, title, message, input, true, listener);
	}

	public static void message(Context context, String title, String message) {
		show(context, title, message, null, false, null);
	}

	private static void show(final Context context, String title, String message, final EditText input,
			boolean withCancel, final OnCloseListener listener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String selected;
				// OK on a prompt returns the typed text, which may be empty; every other dialog
				// returns the localized OK label.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					selected = input != null ? input.getText().toString()
							: context.getString(android.R.string.ok);
				} else {
					// Cancel on a prompt gives null, the same as backing out, so a listener can't
					// mistake it for typed text.
					selected = input != null ? null : context.getString(android.R.string.cancel);
				}
				if (listener != null) {
					listener.onClose(context, selected);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (input != null) {
			builder.setView(input);
		}
		builder.setPositiveButton(android.R.string.ok, click);
		if (withCancel) {
			builder.setNegativeButton(android.R.string.cancel, click);
		}
		// Runs when the dialog is dismissed without a button, as by the back key; message passes
		// no listener, so nothing hears of it.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onClose(context, null);
				}
			}
		});
		builder.show();
	}
}

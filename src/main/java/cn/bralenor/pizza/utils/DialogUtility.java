/*
 * Wraps AlertDialog.Builder to build and show a one-button message dialog, and returns it so the
 * caller can dismiss it.
 */
package cn.bralenor.pizza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.bralenor.pizza.R;

public class DialogUtility {

	/**
	 * Shows a plain alert with the message and one "sure" button; it can't be cancelled.
	 */
	public static AlertDialog showAlertDialog(Context context, String message, DialogInterface.OnClickListener onSure) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.sure, onSure).setCancelable(false).create();
		dialog.show();
		return dialog;
	}
}

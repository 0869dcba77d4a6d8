package com.pribedor.placeapp.controls;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public class MessageManager {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}

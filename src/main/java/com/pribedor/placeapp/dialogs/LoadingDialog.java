package com.pribedor.placeapp.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

/**
 * A spinning progress dialog with the "loading" text, shown while a web service call runs.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setMessage(new TranslationsTableAdapter(context).getTranslation("loading", "Loading...").getValue());
	}
}

package com.pribedor.placeapp.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.ShareKitMessage;

/**
 * Lets the user edit a tweet, then hands it to the Twitter app (ACTION_SEND) or, without that
 * app, to the browser's tweet page. The counter shows the characters left of 140, less the room
 * kept for a picture link when the message has a picture; the text itself is sent, the picture is
 * not. The delegate hears onSuccess once the tweet has been handed over, onFail when nothing can
 * take it; cancelling tells it nothing.
 */
public class TwitterShareKitDialog extends AlertDialog {

	public interface TwitterShareDialogDelegate {
		void onSuccess();

		void onFail(String error);
	}

	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";
	private static final int MAX_LENGTH = 140;
	/** Room a picture link takes in a tweet */
	private static final int PICTURE_LENGTH = 27;

	private final Activity mActivity;
	private final TwitterShareDialogDelegate mDelegate;
	private final EditText mEdtMessage;

	private TwitterShareKitDialog(Activity activity, TwitterShareDialogDelegate delegate, ShareKitMessage message) {
		super(activity);
		mActivity = activity;
		mDelegate = delegate;

		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(activity);
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		mEdtMessage = new EditText(activity);
		mEdtMessage.setMinLines(3);
		mEdtMessage.setGravity(Gravity.TOP | Gravity.START);
		layout.addView(mEdtMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final TextView tvCounter = new TextView(activity);
		tvCounter.setGravity(Gravity.END);
		layout.addView(tvCounter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final int maxLength = message.getPicture() != null && message.getPicture().length() > 0
				? MAX_LENGTH - PICTURE_LENGTH : MAX_LENGTH;
		mEdtMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int left = maxLength - s.length();
				tvCounter.setText(String.valueOf(left));
				tvCounter.setTextColor(left < 0 ? Color.RED : Color.GRAY);
			}
		});
		String text = message.getMessage() != null ? message.getMessage() : "";
		mEdtMessage.setText(text);
		mEdtMessage.setSelection(text.length());

		setTitle("Twitter");
		setView(layout);
		setButton(BUTTON_POSITIVE, taTranslations.getTranslation("share", "Share").getValue(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(mEdtMessage.getText().toString());
					}
				});
		setButton(BUTTON_NEGATIVE, taTranslations.getTranslation("cancel", "Cancel").getValue(),
				(DialogInterface.OnClickListener) null);
	}

	/**
	 * Shows the dialog with the message's text ready to edit.
	 */
	public static void share(Activity activity, TwitterShareDialogDelegate delegate, ShareKitMessage message) {
		new TwitterShareKitDialog(activity, delegate, message).show();
	}

	private void send(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setPackage(TWITTER_PACKAGE);
		if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWEET_URL + Uri.encode(text)));
		}

		try {
			mActivity.startActivity(intent);
			mDelegate.onSuccess();
		} catch (ActivityNotFoundException e) {
			mDelegate.onFail("No application can share on Twitter");
		}
	}
}

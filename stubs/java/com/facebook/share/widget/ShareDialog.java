/*
 * Stand-in for the Facebook Android SDK (com.facebook), a sign-in and sharing service that cannot
 * be had here. The share dialog: nothing can be posted, so every share ends cancelled. The callback
 * last registered by a dialog of the sharing activity hears onCancel on the main thread.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public final class ShareDialog {

	/** The dialog of each activity that has a callback; held weakly, as the activity holds it. */
	private static final Map<Activity, WeakReference<ShareDialog>> sRegistered = new WeakHashMap<Activity, WeakReference<ShareDialog>>();

	private final Activity mActivity;
	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity) {
		mActivity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		mCallback = callback;
		synchronized (sRegistered) {
			sRegistered.put(mActivity, new WeakReference<ShareDialog>(this));
		}
	}

	public static void show(Activity activity, ShareLinkContent content) {
		new ShareDialog(activity).show(content);
	}

	public void show(ShareLinkContent content) {
		ShareDialog registered = this;
		if (mCallback == null) {
			synchronized (sRegistered) {
				WeakReference<ShareDialog> reference = sRegistered.get(mActivity);
				registered = reference != null ? reference.get() : null;
			}
		}
		if (registered == null || registered.mCallback == null) {
			return;
		}
		final FacebookCallback<Sharer.Result> callback = registered.mCallback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCancel();
			}
		});
	}
}

/*
 * Stand-in for the Facebook Android SDK (com.facebook), a sign-in and sharing service that cannot
 * be had here. A link post to share: title, description and image.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	private final String mContentTitle;
	private final String mContentDescription;
	private final Uri mImageUrl;

	private ShareLinkContent(Builder builder) {
		mContentTitle = builder.mContentTitle;
		mContentDescription = builder.mContentDescription;
		mImageUrl = builder.mImageUrl;
	}

	public static final class Builder {
		private String mContentTitle;
		private String mContentDescription;
		private Uri mImageUrl;

		public Builder setContentTitle(String contentTitle) {
			mContentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			mImageUrl = imageUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}

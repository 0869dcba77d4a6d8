/*
 * Stand-in for the Facebook Android SDK (com.facebook), a sign-in and sharing service that cannot
 * be had here. Receives the activity results meant for Facebook screens; the stand-in starts no
 * Facebook screen, so no result is ever its own and onActivityResult returns false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}

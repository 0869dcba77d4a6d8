/*
 * Stand-in for the Facebook Android SDK (com.facebook), a sign-in and sharing service that cannot
 * be had here. Names the result type of a share.
 */
package com.facebook.share;

public interface Sharer {

	final class Result {
	}
}

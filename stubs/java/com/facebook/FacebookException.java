/*
 * Stand-in for the Facebook Android SDK (com.facebook), a sign-in and sharing service that cannot
 * be had here. The error that a FacebookCallback receives.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}

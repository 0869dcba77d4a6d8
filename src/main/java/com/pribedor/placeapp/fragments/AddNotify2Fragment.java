package com.pribedor.placeapp.fragments;

/**
 * Sends a notification about one of the place's themes: the short form, without address and
 * city. Themes come from the local table, or from the web service when the table is empty.
 */
public class AddNotify2Fragment extends AddNotifyFragment {

	@Override
	protected boolean asksAddress() {
		return false;
	}
}

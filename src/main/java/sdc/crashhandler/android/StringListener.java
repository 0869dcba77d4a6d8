package sdc.crashhandler.android;

public abstract class StringListener {

	/**
	 * Returns a string from provider based on an Android String resource ID.
	 *
	 * @param resourceID
	 * @return corrisponding string from the provider or null.
	 */
		public String getStringForResource(int resourceID) {
			// Returns null for every ID unless a subclass overrides this.
			return null;
		}
}

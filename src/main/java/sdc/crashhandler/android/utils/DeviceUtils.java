package sdc.crashhandler.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import sdc.crashhandler.android.Constants;

public class DeviceUtils
{
	/**
	 * The instance is created on the first getInstance call, and class initialisation makes that
	 * thread-safe.
	 */
	private static class DeviceUtilsHolder
	{
		public static final DeviceUtils INSTANCE = new DeviceUtils();
	}

	public static DeviceUtils getInstance()
	{
		return DeviceUtilsHolder.INSTANCE;
	}

	private DeviceUtils()
	{
	}

	/**
	 * Version code parsed from {@link Constants#APP_VERSION}.
	 *
	 * @param context
	 * @return the current version code
	 */
	public int getCurrentVersionCode(Context context)
	{
		// Throws NumberFormatException unless APP_VERSION is a plain integer; context is ignored.
		return Integer.parseInt(Constants.APP_VERSION);
	}


	/**
	 * Get application name from the Manifest android:label
	 *
	 * @param context {@link Context}
	 * @return non NULL but maybe an empty string, Application Name
	 */
	public String getAppName(Context context) 
	{
		String applicationName = "";

		if (context == null) return applicationName;

		try
		{
			PackageManager pm = context.getPackageManager();
			if (pm == null) return applicationName;
				
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
		    applicationName = pm.getApplicationLabel(ai).toString();
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// A missing package is logged, and the name stays empty.
			e.printStackTrace();
		}
		
		return applicationName;
	}
}

package sdc.crashhandler.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class Constants {

	/** Folder the crash reports are written to. */
	public static String FILES_PATH = null;

	/** Version code of the app, as a string. */
	public static String APP_VERSION = null;

	/** Version name of the app. */
	public static String APP_VERSION_NAME = null;

	public static String APP_PACKAGE = null;

	public static String ANDROID_VERSION = null;

	public static String PHONE_MODEL = null;

	public static String PHONE_MANUFACTURER = null;

	public static final String TAG = "CrashHandler";

	/**
	 * Fills the fields from the context's package and the device.
	 */
	public static void loadFromContext(Context context) {
		ANDROID_VERSION = Build.VERSION.RELEASE;
		PHONE_MODEL = Build.MODEL;
		PHONE_MANUFACTURER = Build.MANUFACTURER;

		FILES_PATH = context.getFilesDir().getAbsolutePath();
		APP_PACKAGE = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
			APP_VERSION = String.valueOf(info.versionCode);
			APP_VERSION_NAME = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

package sdc.crashhandler.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.UUID;

/**
 * Keeps a report of every uncaught exception: a file named &lt;uuid&gt;.stacktrace in
 * Constants.FILES_PATH holding the app and device details and the stack trace. The exception
 * then goes on to the handler that was installed before.
 */
public class CrashManager {

	private static String identifier = null;

	/**
	 * Installs the handler once; later calls only update the app identifier and the constants.
	 */
	public static void register(Context context, String appIdentifier) {
		identifier = appIdentifier;
		Constants.loadFromContext(context);

		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current));
		}
	}

	/** Writes the report of exception and returns its file, or null if it could not be written. */
	static File saveException(Throwable exception) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));

		File file = new File(Constants.FILES_PATH, UUID.randomUUID().toString() + ".stacktrace");
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write("Package: " + Constants.APP_PACKAGE + "\n");
			writer.write("Version Code: " + Constants.APP_VERSION + "\n");
			writer.write("Version Name: " + Constants.APP_VERSION_NAME + "\n");
			writer.write("Android: " + Constants.ANDROID_VERSION + "\n");
			writer.write("Manufacturer: " + Constants.PHONE_MANUFACTURER + "\n");
			writer.write("Model: " + Constants.PHONE_MODEL + "\n");
			writer.write("App Id: " + identifier + "\n");
			writer.write("Date: " + new Date() + "\n");
			writer.write("\n");
			writer.write(trace.toString());
			return file;
		} catch (IOException e) {
			Log.e(Constants.TAG, "Error saving exception stacktrace", e);
			return null;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

		private final Thread.UncaughtExceptionHandler previous;

		ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable exception) {
			saveException(exception);
			if (previous != null) {
				previous.uncaughtException(thread, exception);
			}
		}
	}
}

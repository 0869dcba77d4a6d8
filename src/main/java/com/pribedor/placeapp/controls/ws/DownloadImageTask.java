package com.pribedor.placeapp.controls.ws;

import android.util.Log;

import com.pribedor.placeapp.utils.Configs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Saves images to local storage so that they can be shown offline.
 */
public class DownloadImageTask {

	private static final String TAG = "DownloadImage";

	/**
	 * Downloads the image at urlString into the file filename, creating its folder if needed. The
	 * data goes to a temporary file that is renamed only once the whole image has arrived, so a
	 * failed download never leaves a partial image under filename. Returns the saved file.
	 */
	public static File saveImageFromUrl(String filename, String urlString)
			throws MalformedURLException, IOException {
		File file = new File(filename);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		File tmp = new File(filename + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		boolean saved = false;
		HttpURLConnection con = (HttpURLConnection) new URL(Configs.contentUrl(urlString)).openConnection();
		try {
			in = new BufferedInputStream(con.getInputStream());
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			saved = true;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			con.disconnect();
			if (!saved) {
				tmp.delete();
			}
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("Cannot save image to " + filename);
		}
		Log.d(TAG, "Saved image: " + urlString);
		return file;
	}
}

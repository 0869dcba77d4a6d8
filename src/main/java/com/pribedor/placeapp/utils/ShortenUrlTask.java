/*
 * Runs as an AsyncTask. onPreExecute shows a blocking progress dialog on the UI thread,
 * doInBackground does the HTTP POST and parses the reply off that thread, and onPostExecute closes
 * the dialog and reports the outcome. The activity, long URL and listener are fixed at
 * construction. Every failure path in doInBackground returns null, which onPostExecute turns into
 * the toast.
 */
package com.pribedor.placeapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the URL shortener for a short form of a long URL: a POST of {"longUrl": url} as JSON,
 * answered by JSON whose "id" is the short URL. The listener hears only of a success; a failure
 * is shown as a toast.
 */
public class ShortenUrlTask extends AsyncTask<Void, Void, String> {

	public interface ShortenSuccessListener {
		void onSuccess(String longURL, String shortUrl);
	}

	private Activity mActivity;
	private String mLongUrl;
	private ShortenSuccessListener mListener;
	private ProgressDialog mDialog;

	public ShortenUrlTask(Activity activity, String longUrl, ShortenSuccessListener listener) {
		mActivity = activity;
		mLongUrl = longUrl;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("Loading...");
		// Not cancelable, so the user cannot dismiss it while the request runs; only onPostExecute
		// closes it.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		// The setting shortener.url, when present, replaces this default endpoint.
		String link = System.getProperty("shortener.url",
				"http://shortener.example/url");
		HttpURLConnection connection = null;
		try {
			JSONObject request = new JSONObject();
			request.put("longUrl", mLongUrl);
			// Encoded once, so the exact byte length is known for fixed-length streaming.
			byte[] body = request.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setConnectTimeout(WebServiceCommunicator.TIME_OUT);
			connection.setReadTimeout(WebServiceCommunicator.SOCKET_TIME_OUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Sends a Content-Length of body.length instead of buffering or chunking; writing a
			// different number of bytes makes the request fail.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// Any status other than 200 counts as failure, and the error body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			in.close();
			String shortUrl = new JSONObject(buffer.toString("UTF-8")).optString("id", null);
			// A missing or empty id is treated as a failure, so the listener never receives an
			// empty short URL.
			return shortUrl == null || shortUrl.length() == 0 ? null : shortUrl;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String shortUrl) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (shortUrl != null) {
			if (mListener != null) {
				mListener.onSuccess(mLongUrl, shortUrl);
			}
		} else if (!mActivity.isFinishing()) {
			Toast.makeText(mActivity, "Unable to shorten the link", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Hosts a WebView that loads one address, given through setUrl before the view exists.
 * onCreateView inflates the layout and claims horizontal swipes, and initComponents finds the
 * views and sets up the WebView. addListener attaches a client that shows the progress bar from
 * each page start to its finish. onActivityCreated then either loads the address or shows the
 * translated no-item text, and it relies on the views that initComponents has already found.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

import net.sollatra.mobileintra.R;

/**
 * Shows the web site whose address the dashboard sets, with a progress bar while a page loads.
 */
public class SiteFragment extends BaseFragment {

	private String mUrl;

	private WebView mWebView;
	private View mProgressBar;
	private TextView mTvNodata;

	public SiteFragment() {}

	/**
	 * Must be set before the view is created. A null or empty address shows the no-data text.
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Horizontal swipes go to the page, not to the sliding menu.
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_site, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (TextUtils.isEmpty(mUrl)) {
			mWebView.setVisibility(View.GONE);
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mWebView.loadUrl(mUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initComponents() {
		mWebView = (WebView) getView().findViewById(R.id.webview);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTvNodata.setText(new TranslationsTableAdapter(getActivity()).getTranslation("no_item", "No Item").getValue());

		// A wide viewport with overview mode fits the page to the screen width. Built-in zoom
		// keeps pinch zoom while hiding the on-screen buttons.
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	@Override
	protected void addListener() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for each navigation inside the WebView, including followed links, so the
				// bar reappears for every page.
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Stops the current load before the view is torn down.
		mWebView.stopLoading();
		super.onDestroyView();
	}
}

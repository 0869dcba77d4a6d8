/*
 * Sets up a WebView with JavaScript and zoom, ties the nav-bar progress indicator to page loads
 * and opens the address given in the intent.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribedor.placeapp.activities.base.BaseActivity;

import net.sollatra.mobileintra.R;

/**
 * In-app browser. Opens the "_url" extra under the "_title" extra; links followed on the page
 * stay in this WebView.
 */
public class BrowserActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected int initLayout() {
		return R.layout.activity_browser;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("_title"));

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Setting any WebViewClient makes the WebView load followed links itself; its page start
		// and finish callbacks show and hide the nav progress bar.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showNavProgressBar(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				showNavProgressBar(false);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("_url"));
	}

	@Override
	protected void addListener() {
	}
}

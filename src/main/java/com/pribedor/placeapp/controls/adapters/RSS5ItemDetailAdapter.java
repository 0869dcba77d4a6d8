/*
 * Builds one ViewPager page per RSS5Item, each showing the item's HTML description in a WebView
 * and a "more info" button. Colours and the button label are read from the configs and
 * translations tables once, in the constructor. Any link tapped inside the page is not followed in
 * place. Link taps and the button both start BrowserActivity with "_url" and "_title" extras. A
 * link tap passes the tapped URL, and the button passes the item's own link.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.text.SimpleDateFormat;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS5ItemDetailAdapter extends PagerAdapter {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private List<RSS5Item> items;
	private LayoutInflater inflater;
	private Activity context;
	private int mButtonTextColor;
	/**
	 * Raw colour strings from the configs table, null when the key is missing, handed to
	 * IStateListDrawable for the button's normal and pressed states.
	 */
	private String pressedColor;
	private String normalColor;
	private String mSMoreInfo;

	public RSS5ItemDetailAdapter(Activity context, List<RSS5Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		initConfigs();
		initTranslations();
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as the key object, so identity comparison
		// is enough here.
		return view == ((View) object);
	}

	public RSS5Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		// Removes the same View that instantiateItem added, keeping the pager's children in step
		// with its pages.
		View view = (View) object;
		((ViewPager) collection).removeView(view);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		final RSS5Item item = getItem(position);
		// attachToRoot is false because the page is added to the container explicitly at the end.
		View v = inflater.inflate(R.layout.item_rss5_detail, container, false);

		WebView webView = (WebView) v.findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setTextZoom(120);
		// Alpha 1 out of 255 replaces the transparent background set earlier; this later call is
		// the one that takes effect.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		webView.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">  </head><body>" + item.getDescription().replaceAll("src=\"//", "src=\"http://") + "</body></html>",
				"text/html", "UTF-8", null);
		// Returning true stops the WebView from loading the URL itself; the URL opens in
		// BrowserActivity, titled with this page's item.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				// Looks the item up again through the captured position, so the title matches the
				// list at click time.
				RSS5Item item = getItem(position);
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("_url", url);
				intent.putExtra("_title", item.getTitle());
				context.startActivity(intent);
				return true;
			}
		});

		Button btnMore = (Button) v.findViewById(R.id.btn_more_info);
		btnMore.setTextColor(mButtonTextColor);
		btnMore.setTextColor(mButtonTextColor);
		// setBackground exists from API 16; older versions get the same drawable through
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			btnMore.setBackground(new IStateListDrawable(normalColor, pressedColor));
		} else {
			btnMore.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		}
		btnMore.setText(mSMoreInfo);
		// The button opens the item's own link, not a URL from the page body.
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RSS5Item item = getItem(position);
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("_url", item.getLink());
				intent.putExtra("_title", item.getTitle());
				context.startActivity(intent);
			}
		});

		((ViewPager) container).addView(v);
		// The returned View doubles as the page key checked in isViewFromObject.
		return v;
	}

	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		tAConfigs.getConfig("color_text");
		// Button text colour comes from color_nav_text as hex without a hash, falling back to the
		// color_blue resource.
		String buttonColorConfig = tAConfigs.getConfig("color_nav_text");
		if (buttonColorConfig != null) {
			mButtonTextColor = Color.parseColor("#" + buttonColorConfig);
		} else {
			mButtonTextColor = context.getResources().getColor(R.color.color_blue);
		}

		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
		tAConfigs.getConfig("color_nav_text");
	}

	private void initTranslations() {
		TranslationsTableAdapter translationsTableAdapter = new TranslationsTableAdapter(context);
		// The button label falls back to "More information" when no translation exists.
		mSMoreInfo = translationsTableAdapter.getTranslation("more_info", "More information").getValue();
	}
}

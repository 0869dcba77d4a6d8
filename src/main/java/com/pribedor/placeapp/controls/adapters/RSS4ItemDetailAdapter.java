/*
 * Pager adapter that shows one RSS4Item per page: its title, a "date|creator" line, its HTML
 * description in a WebView, and an optional comment count. instantiateItem inflates a page, adds
 * it to the ViewPager and returns the page view itself as the key; isViewFromObject matches that
 * key by identity, and destroyItem removes the same view. Taps on the title, on the comment count
 * and on links inside the description each open BrowserActivity with a URL and the item title. The
 * text color and the comment label are loaded once in the constructor.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS4Item;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS4ItemDetailAdapter extends PagerAdapter {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private Activity context;
	private List<RSS4Item> items;

	private LayoutInflater inflater;

	private int mTextColor;
	private String mSComment;

	public RSS4ItemDetailAdapter(Activity context, List<RSS4Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initConfigs();
		initTranslations();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity comparison is
		// enough.
		return view == ((View) object);
	}

	public RSS4Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object o) {
		// Removes the page view added in instantiateItem when the pager releases that position.
		View view = (View) o;
		((ViewPager) collection).removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		final RSS4Item item = getItem(position);
		View v = inflater.inflate(R.layout.item_rss4_detail, container, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		WebView webView = (WebView) v.findViewById(R.id.webview);
		TextView tvCreator = (TextView) v.findViewById(R.id.tv_creator);
		TextView tvComment = (TextView) v.findViewById(R.id.tv_comment);
		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		tvTitle.setSelected(true);
		tvCreator.setTextColor(mTextColor);
		tvCreator.setText(mDateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator());
		// A null or empty description hides the WebView instead of loading an empty document.
		if (item.getDescription() != null && item.getDescription().length() > 0) {
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setBlockNetworkImage(false);
			webView.getSettings().setTextZoom(120);
			// This replaces the transparent background set above with a near-transparent black
			// (alpha 1 of 255).
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			webView.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">  </head><body>" + item.getDescription().replaceAll("src=\"//", "src=\"http://") + "</body></html>", "text/html", "UTF-8", null);
			
			// Open links from the description in the in-app browser
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {
					RSS4Item item = getItem(position);

					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_url", url);
					intent.putExtra("_title", item.getTitle());
					context.startActivity(intent);
					return true;
				}
			});
		} else {
			webView.setVisibility(View.GONE);
		}

		// findViewById returns null when the inflated layout has no tv_comment view, so the
		// comment row is optional.
		if (tvComment != null) {
			if (item.getSlashComments() > 0) {
				tvComment.setVisibility(View.VISIBLE);
				// With 3 comments and the label "Comment" the text reads "Comment(3)"; a count of
				// zero or below hides the view.
				tvComment.setText(mSComment + "(" + item.getSlashComments() + ")");
				tvComment.setTextColor(mTextColor);
				tvComment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RSS4Item item = getItem(position);

						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("_url", item.getCommentRSS());
						intent.putExtra("_title", item.getTitle());
						context.startActivity(intent);
					}
				});
			} else {
				tvComment.setVisibility(View.GONE);
			}
		}
		// Tapping the title opens the item's own link rather than a link from the description.
		tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RSS4Item item = getItem(position);

                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("_url", item.getLink());
                intent.putExtra("_title", item.getTitle());
                context.startActivity(intent);
            }
        });

		((ViewPager) container).addView(v);
		// The view returned here is the same object the pager later passes to isViewFromObject and
		// destroyItem.
		return v;
	}

	private void initConfigs() {
		ConfigsTableAdapter configsTable = new ConfigsTableAdapter(context);
		String mSColorText = configsTable.getConfig("color_text");
		if (mSColorText != null) {
			// Same hex convention as the list adapter: digits without '#', prefixed before
			// parsing.
			mTextColor = Color.parseColor("#" + mSColorText);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		configsTable.getConfig("color_nav_text");

	}

	private void initTranslations() {
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(context);
		mSComment = mTATranslations.getTranslation("comment", "Comment").getValue();
	}
}

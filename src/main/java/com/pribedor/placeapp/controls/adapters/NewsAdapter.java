/*
 * Binds news items into rows with a photo, a title and a publication line. The constructor
 * prepares several things once: the text color from "color_text" with black as fallback, image
 * options with a default drawable, the translated "publish_date" template, and a date format
 * chosen by the session language. Each bind builds the photo URL from the news ID and the photo
 * file name. It prefers the item's own publish text over the formatted date.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.News;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class NewsAdapter extends ArrayAdapter<News> {
	/**
	 * A template containing a "[DATE]" placeholder, with a space appended after the translated
	 * text.
	 */
	private String txtDate;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;

	private DisplayImageOptions mOptions;
	private int mTextColor;

	public NewsAdapter(Context context, List<News> newsList) {
		super(context, R.layout.news_item, newsList);

		// read config
		String colorHex = new ConfigsTableAdapter(context)
		.getConfig("color_text");
		if (colorHex != null) {
			mTextColor = Color.parseColor("#" + colorHex);
		} else {
			mTextColor = Color.BLACK;
		}

		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.considerExifParams(true)
		.build();

		TranslationsTableAdapter translationsTableAdapter = new TranslationsTableAdapter(context);
		txtDate = translationsTableAdapter.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";

		String language = new SessionManager(context).getLanguage("en");
		// English puts the month name first ("MMMM dd yyyy") and other languages put the day
		// first. Month names are spelled in the session language's locale.
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}

		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		//init component
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_item, parent, false);

			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_news_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_news_time);

			holder.tvTitle.setTextColor(mTextColor);
			holder.tvTime.setTextColor(mTextColor);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//set value
		News news = getItem(position);

		holder.tvTitle.setText(news.getTitle());

		holder.ivLogo.setVisibility(View.VISIBLE);
		String url = news.getPhoto();
		// The photo path is built from the news ID and then the file name. With no photo, the
		// empty string makes the loader show bg_img_default through showImageForEmptyUri.
		if (url != null && url.length() > 0) {
			url = "http://content.example/upload/news/" + news.getID() + "/" + news.getPhoto();
		} else {
			url = "";
		}

		ImageLoader.getInstance().displayImage(url, holder.ivLogo, mOptions);

		// Publish text supplied with the item wins. Otherwise getDate() is taken as epoch
		// milliseconds, formatted, and put in place of "[DATE]" in the template.
		if (news.getNewsTextPublish() != null && news.getNewsTextPublish().length() > 0) {
			holder.tvTime.setText(news.getNewsTextPublish());
		} else {
			holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(news.getDate()))));
		}

		return convertView;
	}

	/**
	 * Caches the row's views in its tag so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		ImageView ivLogo;
		TextView tvTitle, tvTime;
	}
}

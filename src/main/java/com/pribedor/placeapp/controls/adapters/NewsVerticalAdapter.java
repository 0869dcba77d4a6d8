/*
 * Supplies the values the VerticalItemsAdapter base asks for per news item (title, photo address,
 * description and publish line) and passes row clicks by position to an optional listener. The
 * date label and pattern are fixed once in the constructor from the session language.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.News;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * News in a vertical layout: an optional full-width photo, a title, the publish line and a
 * description cut to 150 characters with a link that expands it.
 */
public class NewsVerticalAdapter extends VerticalItemsAdapter<News> {
	private String txtDate;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	private OnItemClickListener mListener;

	public NewsVerticalAdapter(Context context, List<News> newsList, OnItemClickListener listener) {
		super(context, newsList);

		// The label keeps its "[DATE]" placeholder, filled in by getTimeText, and gains a trailing
		// space.
		txtDate = new TranslationsTableAdapter(context).getTranslation("publish_date", "Published on [DATE]").getValue() + " ";

		String language = new SessionManager(context).getLanguage("en");
		// English puts the month name first, other languages the day; month names follow the
		// session language.
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}

		mListener = listener;
	}

	@Override
	protected String getItemTitle(News news) {
		return news.getTitle();
	}

	@Override
	protected String getPhotoUrl(News news) {
		// Null or empty photo gives null rather than a folder-only address.
		if (TextUtils.isEmpty(news.getPhoto())) {
			return null;
		}
		return "http://media.example/upload/news/" + news.getID() + "/" + news.getPhoto();
	}

	@Override
	protected String getItemDescription(News news) {
		return news.getDescription();
	}

	@Override
	protected String getTimeText(News news) {
		// A news item's own publish text replaces the formatted date.
		if (!TextUtils.isEmpty(news.getNewsTextPublish())) {
			return news.getNewsTextPublish();
		}
		// getDate is read as epoch milliseconds.
		return txtDate.replace("[DATE]", mDateFormater.format(new Date(news.getDate())));
	}

	@Override
	protected void onRowClick(int position) {
		// Without a listener, clicks are ignored.
		if (mListener != null) {
			mListener.onItemClick(position);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}

/*
 * Turns a list of feed items into list rows, each showing a title, a cover image and a date or
 * date range. The constructor reads the text color from the configs table and loads month names,
 * range words and the session language from translations; getView then reuses these values for
 * every row. Cover images are loaded asynchronously by the shared image loader. Row views are
 * recycled through a holder kept in each view's tag.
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
import com.pribedor.placeapp.objects.RSS3Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class RSS3ItemAdapter extends ArrayAdapter<RSS3Item> {
    /**
     * Built once in the constructor and shared by every row's image request.
     */
    private DisplayImageOptions mOptions;
    /**
     * Twelve month labels indexed directly by Calendar.MONTH, so index 0 is the first month.
     */
    private String[] mSArrayMonthData;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");
    /**
     * Lowercased language code; only "en" switches the date order to month before day.
     */
    private String mSLanguage;
    /**
     * Words placed before the start date and before the end date of a range. They default to an
     * empty string when no translation exists.
     */
    private String mStringFrom;
    private String mStringTo;
    /**
     * One pair of calendars is reused for every row instead of being allocated per call, so their
     * values are only meaningful inside a single getView call.
     */
    private Calendar mCalendarStart, mCalendarEnd;
    private int mTextColor;

    public RSS3ItemAdapter(Context context, List<RSS3Item> events) {
        super(context, R.layout.event_item, events);

        // set text color
        String color = new ConfigsTableAdapter(context).getConfig("color_text");
        // A missing config falls back to black. A stored value is expected as hex digits without
        // the leading '#', which Color.parseColor rejects if malformed.
        if (color != null)
            mTextColor = Color.parseColor("#" + color);
        else
            mTextColor = Color.BLACK;

        // set options for cover image
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.rss_feed).showImageOnFail(R.drawable.rss_feed)
                .showImageForEmptyUri(R.drawable.rss_feed)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Created before initMonthData runs.
        mCalendarStart = Calendar.getInstance(Locale.getDefault());
        mCalendarEnd = Calendar.getInstance(Locale.getDefault());
        // Called after super() so that getContext() already returns the context.
        initMonthData();
        // Empties the singleton loader's memory cache whenever a new adapter is built.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a freshly inflated row gets its holder and text color. A recycled row keeps both
        // from when it was first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rss3, parent, false);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_event_logo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_event_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_event_time);

            // set text color
            holder.tvTitle.setTextColor(mTextColor);
            holder.tvTime.setTextColor(mTextColor);

            convertView.setTag(holder); // save holder pointer
        }
        else
            holder = (ViewHolder) convertView.getTag(); // recover holder pointer

        // get item instance
        RSS3Item event = getItem(position);

        // present title
        holder.tvTitle.setText(event.getTitle());

        // Visibility is reset on every bind because recycled rows are reused.
        holder.ivLogo.setVisibility(View.VISIBLE);
        // Per mOptions, the rss_feed drawable shows while loading, on failure, or for an empty
        // URL.
        ImageLoader.getInstance().displayImage(event.getImageUrl(), holder.ivLogo, mOptions);
        // Begin and end are epoch milliseconds copied into the shared calendars.
        mCalendarStart.setTimeInMillis(event.getBeginDate());
        mCalendarEnd.setTimeInMillis(event.getEndDate());

        // compareTo compares exact milliseconds, so two instants on the same day but at different
        // times still take the range branch. With equal instants in the third month on day 5, the
        // English output is mSArrayMonthData[2] + " 5 " + year; otherwise it is "5 " +
        // mSArrayMonthData[2] + " " + year.
        if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
            if ("en".equals(mSLanguage)) // the date is on English format
                holder.tvTime.setText(mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mCalendarStart.get(Calendar.YEAR));
            else
                holder.tvTime.setText(mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR));
        } else {
            // Range form is from-word, start date, to-word, end date. With empty translations the
            // text begins with a space.
            if ("en".equals(mSLanguage)) // the date is on English format
                holder.tvTime.setText(mStringFrom + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mCalendarEnd.get(Calendar.YEAR));
            else
                holder.tvTime.setText(mStringFrom + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.YEAR));

        }
        return convertView;
    }

    /**
     * Each lookup passes an English fallback as the second argument and reads the result through
     * getValue().
     */
    private void initMonthData() {
        TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(getContext());
        mSArrayMonthData = new String[12];
        mSArrayMonthData[0] = mTATranslations.getTranslation("mois1", "January").getValue();
        mSArrayMonthData[1] = mTATranslations.getTranslation("mois2", "February").getValue();
        mSArrayMonthData[2] = mTATranslations.getTranslation("mois3", "March").getValue();
        mSArrayMonthData[3] = mTATranslations.getTranslation("mois4", "April").getValue();
        mSArrayMonthData[4] = mTATranslations.getTranslation("mois5", "May").getValue();
        mSArrayMonthData[5] = mTATranslations.getTranslation("mois6", "Jun").getValue();
        mSArrayMonthData[6] = mTATranslations.getTranslation("mois7", "July").getValue();
        mSArrayMonthData[7] = mTATranslations.getTranslation("mois8", "August").getValue();
        mSArrayMonthData[8] = mTATranslations.getTranslation("mois9", "September").getValue();
        mSArrayMonthData[9] = mTATranslations.getTranslation("mois10", "October").getValue();
        mSArrayMonthData[10] = mTATranslations.getTranslation("mois11", "November").getValue();
        mSArrayMonthData[11] = mTATranslations.getTranslation("mois12", "December").getValue();

        // date preposition
        mStringFrom = mTATranslations.getTranslation("from", "").getValue();
        mStringTo = mTATranslations.getTranslation("to", "").getValue();

        // the language
        mSLanguage = new SessionManager(getContext()).getLanguage("en");
        // Lowercases using a Locale built from the code itself, so "EN" becomes "en" before the
        // comparison in getView.
        mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
    }

    /**
     * Caches the three child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        ImageView ivLogo;
    }
}

/*
 * Builds one list row per coupon, reusing the place-row layout: the title, a localized date line
 * placed in the address field, and the coupon photo, with the city field hidden. The constructor
 * sets the text colour and image options, loads the translated month and range words, and clears
 * the image loader's memory cache. getView formats each row's dates through two Calendar fields
 * that it resets for every row.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class CouponsAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private int mTextColor;
    /**
     * Backing coupons; a null list yields zero rows.
     */
    private List<Coupon> lst;
    /**
     * Shared by all getView calls. Each call overwrites both with the row's start and end before
     * reading them, so no state carries over between rows.
     */
    private Calendar mCalendarStart;
    private Calendar mCalendarEnd;
    /**
     * Month names indexed by Calendar.MONTH, 0 to 11, filled by initMonthData.
     */
    private String[] mSArrayMonthData;
    private String mStringTo;
    private String mStringFrom;
	/**
	 * Lower-cased session language; "en" selects month-first date order.
	 */
	private String mSLanguage;


    public CouponsAdapter(Context mContext, List<Coupon> lst) {
        super();
        this.mContext = mContext;
        this.lst = lst;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mOptions = new DisplayImageOptions.Builder() //
                .cacheInMemory(true)//
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_img_default) //
                .showImageOnFail(R.drawable.bg_img_default) //
                .showImageForEmptyUri(R.drawable.bg_img_default) //
                .displayer(new SimpleBitmapDisplayer()).build();
        mCalendarStart = Calendar.getInstance(Locale.getDefault());
        mCalendarEnd = Calendar.getInstance(Locale.getDefault());
        // The colour is stored without the hash, so "336699" is parsed as "#336699"; a missing
        // value falls back to the blue resource.
        String lColor = new ConfigsTableAdapter(mContext).getConfig("color_text");
        if (lColor != null) {
            mTextColor = Color.parseColor("#" + lColor);
        } else {
            mTextColor = mContext.getResources().getColor(R.color.color_blue);
        }
        // Needs mContext, which is assigned above.
        initMonthData();
        
        // Drops every bitmap held in the image loader's memory cache each time an adapter is
        // created.
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public int getCount() {
        return lst == null ? 0 : lst.size();
    }

    @Override
    public Coupon getItem(int position) {
        return this.lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID follows the row position, not the coupon.
        return position;
    }

    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Coupon item = getItem(position);
        // Rows are recycled without a holder, so the child views are looked up on every call. Each
        // field below is overwritten, so a recycled row keeps no text from the previous coupon.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_place, parent, false);
        }
        TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
        TextView tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
        ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
        tvTite.setTextColor(mTextColor);
        tvAddress.setTextColor(mTextColor);
        // The shared row layout has a city field that coupon rows leave hidden.
        tvCityName.setVisibility(View.GONE);
        
		mCalendarStart.setTimeInMillis(item.getStartDate());
		mCalendarEnd.setTimeInMillis(item.getEndDate());
		String mStringDate;
		// An identical start and end instant prints one date; any difference, even within one day,
		// prints a from/to range. English order gives "<month> 5 2015", and other languages give
		// "5 <month> 2015".
		if (mCalendarStart.compareTo(mCalendarEnd) == 0) {
			if (Locale.ENGLISH.getLanguage().equals(mSLanguage)) {
				mStringDate = mSArrayMonthData[mCalendarStart
						.get(Calendar.MONTH)]
						+ " "
						+ mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ mCalendarStart.get(Calendar.YEAR);
			} else {
				mStringDate = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			if (Locale.ENGLISH.getLanguage().equals(mSLanguage)) {
				mStringDate = mStringFrom
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarStart.get(Calendar.YEAR) + " " + mStringTo
						+ " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mCalendarEnd.get(Calendar.YEAR);
			} else {
				mStringDate = mStringFrom
						+ " "
						+ mCalendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
						+ " " + mCalendarStart.get(Calendar.YEAR) + " "
						+ mStringTo + " "
						+ mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)]
						+ " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
        
		// The address field carries the formatted date.
		tvAddress.setText(mStringDate);
		tvTite.setText(item.getTitle());
		
		String link = "http://media.example/upload/coupon/" + item.getID() + "/" + item.getPhoto();
        // No listener is passed, so the image keeps whatever size the row layout gives it.
        ImageLoader.getInstance().displayImage(link, imv, mOptions);
        return convertView;
    }
    
    
    /**
     * Loads the twelve translated month names, the "from" and "to" words, and the session language
     * lower-cased with its own Locale. getView depends on all of them being set.
     */
    private void initMonthData() {
    	TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(mContext);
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
		mSArrayMonthData[10]= mTATranslations.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11]= mTATranslations.getTranslation("mois12", "December").getValue();
		mStringFrom = mTATranslations.getTranslation("from", "").getValue();
		mStringTo = mTATranslations.getTranslation("to", "").getValue();
		mSLanguage = new SessionManager(mContext).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
		
	}

}

/*
 * Supplies one ViewPager page per coupon, showing its title, text, a localized date line and an
 * optional photo. The constructor reads the text colour from stored configuration and loads month
 * names, the from/to words and the session language through initMonthData. instantiateItem and
 * getDateString read all of these later. instantiateItem inflates and fills a page, then adds it
 * to the pager; destroyItem removes it again. The adapter is also the listener for each photo
 * load, so onLoadingComplete resizes the finished ImageView to the screen width while keeping the
 * picture's aspect ratio.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class CouponDetailAdapter extends PagerAdapter implements
        ImageLoadingListener {

    /**
     * Coupons backing the pages; a null list makes getCount report zero pages.
     */
    private ArrayList<Coupon> lst;
    private LayoutInflater inflater;
    private Context cxt;
    /**
     * Options used for every page image: memory and disk caching, power-of-two downsampling, and
     * the default background drawable while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions options;
    private int mTextColor;
    /**
     * Twelve month names indexed the same way as Calendar.MONTH, so index 0 is the first month.
     */
    private String[] mSArrayMonthData;
    private String mStringTo;
    private String mStringFrom;
	private String mSLanguage;
    /**
     * One params instance is shared by every page's ImageView: screen width by two thirds of it,
     * so a 720-wide screen gives a 480-high image area.
     */
    private LinearLayout.LayoutParams mDefaultImageLayout;
    
    public CouponDetailAdapter(Context mContext, ArrayList<Coupon> lst) {
        super();
        this.cxt = mContext;
        this.lst = lst;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder() //
        		.cacheOnDisc(true)
        		.cacheInMemory(true)//
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //
                .bitmapConfig(Bitmap.Config.ARGB_8888)//
                .showImageOnLoading(R.drawable.bg_img_default) //
                .showImageOnFail(R.drawable.bg_img_default) //
                .showImageForEmptyUri(R.drawable.bg_img_default) //
                .displayer(new SimpleBitmapDisplayer()).build();
        // The stored colour has no leading hash, so "FF0000" is parsed as "#FF0000";
        // Color.parseColor throws IllegalArgumentException on text it cannot parse. With no stored
        // value, the blue colour resource is used.
        String lColor = new ConfigsTableAdapter(mContext).getConfig("color_text");
        if (lColor != null) {
            mTextColor = Color.parseColor("#" + lColor);
        } else {
            mTextColor = mContext.getResources().getColor(R.color.color_blue);
        }
		// Runs after cxt is assigned, because it builds its table adapter and session manager from
		// it.
		initMonthData();
		mDefaultImageLayout = new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH, (IApplication.SCREEN_WIDTH *2)/3);
    }

    @Override
    public int getCount() {
        return lst != null ? lst.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return arg0 == ((View) arg1);
    }

    public Coupon getItem(int pos) {
        return lst.get(pos);
    }

    @Override
    public void destroyItem(View collection, int position, Object o) {
        // The key object is the page view, so it can be removed directly; the container is cast to
        // ViewPager, which ties this adapter to that container.
        View view = (View) o;
        ((ViewPager) collection).removeView(view);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        Coupon i = getItem(position);
        // Inflated without attaching, so the page is filled first and added to the container only
        // at the end.
        View v = inflater
                .inflate(R.layout.item_coupon_detail, container, false);
        TextView mTvTitle =(TextView)v.findViewById(R.id.tv_title);
        TextView mTvText =(TextView)v.findViewById(R.id.tv_text);
        TextView mTvDate =(TextView)v.findViewById(R.id.tv_date);
        ImageView mImvLogo =(ImageView)v.findViewById(R.id.imv);
        
        mTvTitle.setTextColor(mTextColor);
        mTvText.setTextColor(mTextColor);
        mTvDate.setTextColor(mTextColor);
        
        mTvDate.setText(getDateString(i.getStartDate(), i.getEndDate()));
        // Every image starts at the default two-thirds size; onLoadingComplete later swaps in
        // params that match the real aspect ratio.
        mImvLogo.setLayoutParams(mDefaultImageLayout);
        // A null or empty photo name hides the image. Otherwise the URL is built from the coupon
        // ID and photo name, and the load reports back to this adapter.
        if(i.getPhoto() != null && i.getPhoto().length() > 0){
            String url = "http://media.example/upload/coupon/" + i.getID() + "/" + i.getPhoto();
            ImageLoader.getInstance().displayImage(url, mImvLogo, options,
                    this);
        	mImvLogo.setVisibility(View.VISIBLE);
        } else {
        	mImvLogo.setVisibility(View.GONE);
        	mImvLogo.setImageResource(R.drawable.bg_img_default);
        }
        mTvTitle.setText(i.getTitle());
        mTvText.setText(i.getText());
        mTvTitle.setSelected(true);
        ((ViewPager) container).addView(v);
        return v;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Resize the view to the screen width while keeping the image's aspect ratio
        int height = (IApplication.SCREEN_WIDTH * loadedImage.getHeight())/loadedImage.getWidth();
        // For an 800x600 bitmap on a 720-wide screen, the height is 720*600/800 = 540, and the
        // division truncates. A new params object is used so the default params shared with other
        // pages stay unchanged.
        view.setLayoutParams(new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH,height));
        view.requestLayout();
        ((ImageView)view).setImageBitmap(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }


    @Override
    public void onLoadingStarted(String arg0, View arg1) {

    }
    
    /**
     * Reads the localized strings once: the month names keyed "mois1" to "mois12", the range words
     * "from" and "to", and the session language. The language is lower-cased with a Locale built
     * from itself, so "EN" becomes "en" and matches Locale.ENGLISH.getLanguage().
     */
    private void initMonthData() {
    	TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(cxt);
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
		mSLanguage = new SessionManager(cxt).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}
    
    /**
     * Formats epoch-millisecond start and end values. compareTo is zero only for the exact same
     * instant, so two different times on one day still produce a from/to range. English puts the
     * month first and other languages put the day first: a single date of 5 March 2015 gives
     * "<month> 5 2015" or "5 <month> 2015", where <month> is mSArrayMonthData[2].
     */
    public String getDateString(long from,long to){
        String result = "";
        Calendar calendarStart = Calendar.getInstance(Locale.getDefault());
        Calendar calendarEnd = Calendar.getInstance(Locale.getDefault());
        calendarStart.setTimeInMillis(from);
        calendarEnd.setTimeInMillis(to);
        if (calendarStart.compareTo(calendarEnd) == 0) {
			if (Locale.ENGLISH.getLanguage().equals(mSLanguage)) {
				result = mSArrayMonthData[calendarStart.get(Calendar.MONTH)]
						+ " "
						+ calendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ calendarStart.get(Calendar.YEAR);
			} else {
				result = calendarStart.get(Calendar.DAY_OF_MONTH)
						+ " "
						+ mSArrayMonthData[calendarStart.get(Calendar.MONTH)]
						+ " " + calendarStart.get(Calendar.YEAR);
			}
		} else {
			// Range form: the "from" word, the start date, the "to" word and the end date, each
			// date in the same language-dependent order as above.
			if (Locale.ENGLISH.getLanguage().equals(mSLanguage)) {
				result = mStringFrom + " "
						+ mSArrayMonthData[calendarStart.get(Calendar.MONTH)]
						+ " " + calendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ calendarStart.get(Calendar.YEAR) + " " + mStringTo
						+ " "
						+ mSArrayMonthData[calendarEnd.get(Calendar.MONTH)]
						+ " " + calendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ calendarEnd.get(Calendar.YEAR);
			} else {
				result = mStringFrom + " "
						+ calendarStart.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[calendarStart.get(Calendar.MONTH)]
						+ " " + calendarStart.get(Calendar.YEAR) + " "
						+ mStringTo + " "
						+ calendarEnd.get(Calendar.DAY_OF_MONTH) + " "
						+ mSArrayMonthData[calendarEnd.get(Calendar.MONTH)]
						+ " " + calendarEnd.get(Calendar.YEAR);
			}
		}
		return result;
    	
    }   
}

/*
 * Builds one ViewPager page per RSS2Item, showing its title, a publish date set into a translated
 * template, an optional description and image, and a "more info" button that opens BrowserActivity
 * with the item's link. Colours come from ConfigsTableAdapter and label texts from
 * TranslationsTableAdapter; both are read once in the constructor and reused for every page. The
 * adapter is also the image loader's listener. When an item's image arrives, onLoadingComplete
 * resizes its view to the content width and the bitmap's aspect ratio, replacing the fixed 3:2 box
 * each page starts with.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS2ItemDetailAdapter extends PagerAdapter implements ImageLoadingListener {

	/**
	 * Backing list, read by position both when a page is built and when its button is tapped. If
	 * it is null, getCount reports no pages.
	 */
	private List<RSS2Item> items;
	private Activity context;
	/**
	 * Formats publish dates as day/month/year with two-digit day and month. One instance serves
	 * every page.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	private LayoutInflater inflater;
	private DisplayImageOptions options;

    /**
     * Background colours for the more-info button's normal and pressed states, read from the
     * config table. Either may be null when no value is stored.
     */
    private String normalColor;
    private String pressedColor;
    private int mTextColor;
    private int mbtnTextColor;
    private String mPublishDate;
    private String mMoreInfo;
	/**
	 * Size every image view gets before its bitmap loads: the content width by two thirds of it.
	 */
	private LayoutParams mDefaultImageLayout;

	public RSS2ItemDetailAdapter(Activity activity, List<RSS2Item> items) {
		this.context = activity;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory and on disc and downsampled by powers of two while decoding.
		// The default background shows while loading, on failure and when no URL is given.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Both init calls must run before any page is built, because instantiateItem reads the
		// colours and texts they set.
		initConfigs();
		initTranslations();
		// Content width is the screen width less 20dp. For example, a 1080px screen at density 3
		// gives 1080 - 60 = 1020px wide and 1020 * 2 / 3 = 680px high.
		int marginRes = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, activity);
		mDefaultImageLayout = new LayoutParams(marginRes, marginRes * 2 / 3);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return view == ((View) object);
	}
	
	public RSS2Item getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup view, final int position) {
		final RSS2Item item = getItem(position);
		// Inflated without attaching so the page can be filled first. It is added to the pager by
		// hand at the end.
		View v = inflater.inflate(R.layout.item_rss2_detail, view, false);
		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
        TextView mTvDescription = (TextView) v.findViewById(R.id.tv_decription);
        TextView mTvPublishDate = (TextView) v.findViewById(R.id.tv_publish_date);
        Button mBtnMoreInfo = (Button) v.findViewById(R.id.btn_more_info);
        ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);
        
        mTvTitle.setText(item.getTitle());
        mTvTitle.setTextColor(mTextColor);
        // The selected state lets the title scroll as a marquee if its layout asks for one.
        mTvTitle.setSelected(true);
        
        mTvPublishDate.setTextColor(mTextColor);
        // The [DATE] marker in the translated template is replaced by the publish time, read as
        // milliseconds by Date and formatted day/month/year.
        mTvPublishDate.setText(mPublishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
        
        // A null or empty description hides the text view rather than leaving a blank gap.
        if (item.getDescription() != null && item.getDescription().length() > 0) {
        	mTvDescription.setText(item.getDescription());
        	mTvDescription.setVisibility(View.VISIBLE);
        	mTvDescription.setTextColor(mTextColor);
        }
        else {
        	mTvDescription.setVisibility(View.GONE);
        }
        
        // Each page starts from the shared default size; onLoadingComplete replaces it once the
        // bitmap's size is known.
        mImvLogo.setLayoutParams(mDefaultImageLayout);
        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
        	// Passing this adapter as the listener routes the finished bitmap to
        	// onLoadingComplete.
        	ImageLoader.getInstance().displayImage(item.getImageUrl(), mImvLogo, options, this);
        	mImvLogo.setVisibility(View.VISIBLE);
        }
        else {
        	mImvLogo.setVisibility(View.GONE);
        }
        
        if (item.getLink() != null && item.getLink().length() > 0) {
        	mBtnMoreInfo.setTextColor(mbtnTextColor);
        	mBtnMoreInfo.setText(mMoreInfo);
        	mBtnMoreInfo.setTag(item);
        	// Looks the item up again by position at click time, then sends its link and title to
        	// the browser screen under the _url and _title extras.
        	mBtnMoreInfo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RSS2Item item = getItem(position);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_url", item.getLink());
					intent.putExtra("_title", item.getTitle());
					context.startActivity(intent);
				}
			});
        	mBtnMoreInfo.setVisibility(View.VISIBLE);
        }
        else {
        	mBtnMoreInfo.setVisibility(View.GONE);
        }
        // setBackground exists from API 16 onward; older versions use setBackgroundDrawable. A new
        // drawable is made per page, and the background is set even when the button is hidden.
        if (Build.VERSION.SDK_INT >= 16) {
        	mBtnMoreInfo.setBackground(new IStateListDrawable(normalColor, pressedColor));
        }
        else {
        	mBtnMoreInfo.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
        }
        
		((ViewPager) view).addView(v);
		return v;
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		
	}

	/**
	 * Keeps the loaded image's aspect ratio at the content width. For example, a width of 1020 and
	 * an 800x600 bitmap give 600 * 1020 / 800 = 765px high. The box then matches the ratio, so
	 * FIT_XY fills it without distortion.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		int marginRes = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		int heightRes = (bitmap.getHeight() * marginRes) / bitmap.getWidth();
		v.setLayoutParams(new LayoutParams(marginRes, heightRes));
		v.requestLayout();
		((ImageView) v).setImageBitmap(bitmap);
		((ImageView) v).setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * On failure nothing is changed, so the default drawable from the options stays in its 3:2
	 * box.
	 */
	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		
	}
	
	/**
	 * A stored colour is a hex string without the leading #, and Color.parseColor throws on a
	 * malformed one. A missing text or button-text colour falls back to the app's blue.
	 */
	private void initConfigs() {
        ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
        String value = tAConfigs.getConfig("color_text");
        if (value != null) {
            mTextColor = Color.parseColor("#" + value);
        } else {
            mTextColor = context.getResources().getColor(R.color.color_blue);
        }

        value = tAConfigs.getConfig("color_nav_text");
        if (value != null) {
            mbtnTextColor = Color.parseColor("#" + value);
        } else {
        	mbtnTextColor = context.getResources().getColor(R.color.color_blue);
        }

        normalColor = tAConfigs.getConfig("color_nav", null);
        pressedColor = tAConfigs.getConfig("color_active", null);
    }
	
	/**
	 * Each label falls back to an English default. The publish template should hold the [DATE]
	 * marker that instantiateItem replaces.
	 */
	private void initTranslations() {
        TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(context);
        mPublishDate = mTATranslations.getTranslation("publish_date", "Publish [DATE]").getValue();
        mMoreInfo = mTATranslations.getTranslation("more_info", "More Info").getValue();
    }
}

/*
 * Builds one full news page per item of a shared list for a ViewPager. instantiateItem inflates
 * the page layout, initViews fills the title, photo, description, publish text and the More Info
 * and Video buttons, and the page view itself is returned as the pager key that isViewFromObject
 * compares against. Colours, the date pattern, the publish-date template and the default photo
 * size are resolved once in the constructor from the config and translation tables and the session
 * language, then reused for every page. The adapter is also the image loader listener for photos,
 * and it resizes each photo view to the loaded bitmap's aspect ratio once the bitmap arrives.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class NewsDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {

    private Context mContext;
    private List<News> mNewsList;
    private ConfigsTableAdapter mTAConfigs;
    private DisplayImageOptions mOptions;
    private TranslationsTableAdapter mTranslationsTableAdapter;
    private String txtDate;
    /**
     * Stays null when no color_nav config exists, which tells initViews to leave the buttons'
     * layout background untouched.
     */
    private Integer mButtonColor;
    private int mTextColor;
    private int mButtonTextColor;

    /**
     * Chosen in the constructor from the session language and shared by every page.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;

    /**
     * Starting size for every photo view; onLoadingComplete replaces it for each image once a
     * bitmap loads.
     */
    private LinearLayout.LayoutParams mDefaultImageLayout;

    public NewsDetailPagerAdapter(Context context, List<News> eventList) {
        this.mContext = context;
        mNewsList = eventList;
        mTAConfigs = new ConfigsTableAdapter(context);
        // Photos are cached in memory and on disc and downsampled by powers of two. The same
        // default drawable shows while loading, on failure and for an empty URI.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_img_default)
                .showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default)
                .displayer(new SimpleBitmapDisplayer()).build();

        mTranslationsTableAdapter = new TranslationsTableAdapter(context);
        // The stored template keeps a [DATE] placeholder that initViews replaces, and a trailing
        // space is appended to whatever text comes back.
        txtDate = mTranslationsTableAdapter.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";


        // Each config value is a hex string without the leading #, and a value that
        // Color.parseColor rejects throws IllegalArgumentException out of the constructor.
        String colorPrefer = mTAConfigs.getConfig("color_nav");
        if (colorPrefer != null)
            mButtonColor = Color.parseColor("#" + colorPrefer);

        // Text colours fall back to black when their config key returns null, unlike the button
        // colour, which stays null.
        colorPrefer = mTAConfigs.getConfig("color_text");
        if (colorPrefer != null) {
            mTextColor = Color.parseColor("#" + colorPrefer);
        } else {
            mTextColor = Color.BLACK;
        }


        colorPrefer = mTAConfigs.getConfig("color_nav_text");
        if (colorPrefer != null) {
            mButtonTextColor = Color.parseColor("#" + colorPrefer);
        } else {
            mButtonTextColor = Color.BLACK;
        }

        String language = new SessionManager(context).getLanguage("en");

        // English uses month-first order and every other language uses day-first order, both with
        // month names in that language's locale.
        if ("en".equals(language)) {
            mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(new SessionManager(context).getLanguage("en")));
        } else {
            mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
        }

        // The default photo box is the screen width minus 20 dp at a 3:2 ratio. For example, a
        // width of 1080 px with 20 dp worth 60 px gives 1020 by 680.
        int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
        mDefaultImageLayout = new LinearLayout.LayoutParams(width, width * 2 / 3);
    }

    @Override
    public int getCount() {
        return mNewsList.size();
    }

    /**
     * Removes the page that instantiateItem added; object is that same layout view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public Object instantiateItem(View view, int position) {
        // Inflated with attachToRoot false so the view comes back unattached and is added to the
        // pager explicitly below.
        final View layout = ((LayoutInflater) mContext.getSystemService("layout_inflater")).inflate(R.layout.news_details_page, (ViewPager) view, false);

        initViews(layout, position);

        ((ViewPager) view).addView(layout);
        return layout;
    }

    private void initViews(View layout, final int position) {
        News news = mNewsList.get(position);

        TextView tvEventTitle = (TextView) layout.findViewById(R.id.tv_news_title);
        tvEventTitle.setText(news.getTitle());
        tvEventTitle.setTextColor(mTextColor);

        ImageView ivEventPhoto = (ImageView) layout.findViewById(R.id.iv_news_photo);
        View layoutPhoto = layout.findViewById(R.id.layout_news_photo);

        // Each new page starts from the default box before any loaded bitmap resizes it.
        ivEventPhoto.setLayoutParams(mDefaultImageLayout);
        if (news.getPhoto() == null || news.getPhoto().length() == 0) {
            layoutPhoto.setVisibility(View.GONE);
        } else {
            layoutPhoto.setVisibility(View.VISIBLE);
            // The URL joins a fixed base, the news ID and the photo file name. Passing this as the
            // listener routes the loaded bitmap to onLoadingComplete.
            String url = "http://media.example/upload/news/" + news.getID() + "/" + news.getPhoto();
            ImageLoader.getInstance().displayImage(url, ivEventPhoto, mOptions, this);
        }

        TextView tvEventDescription = (TextView) layout.findViewById(R.id.tv_news_description);
        tvEventDescription.setText(news.getDescription());
        tvEventDescription.setTextColor(mTextColor);

        TextView tvEventTime = (TextView) layout.findViewById(R.id.tv_news_time);
        tvEventTime.setTextColor(mTextColor);
        // A non-empty custom publish text replaces the formatted date line entirely.
        if (news.getNewsTextPublish() == null || news.getNewsTextPublish().length() == 0) {
            String time = txtDate.replace("[DATE]", mDateFormater.format(news.getDate()));
            tvEventTime.setText(time);
        } else {
            tvEventTime.setText(news.getNewsTextPublish());
        }

        Button btnMoreInfo = (Button) layout.findViewById(R.id.btn_more_info);

        // Without a configured nav colour the button keeps the background from the layout.
        if (mButtonColor != null) {
            btnMoreInfo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }

        btnMoreInfo.setTextColor(mButtonTextColor);
        if (news.getUrl() == null || news.getUrl().length() == 0) {
            btnMoreInfo.setVisibility(View.GONE);
        } else {
            btnMoreInfo.setVisibility(View.VISIBLE);
            // The handler re-reads the list by position at click time rather than using the news
            // bound here, and any exception while starting the browser screen is swallowed.
            btnMoreInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        News event = mNewsList.get(position);
                        Intent intent = new Intent(mContext, BrowserActivity.class);
                        intent.putExtra("_url", event.getUrl());
                        intent.putExtra("_title", event.getTitle());
                        mContext.startActivity(intent);
                    } catch (Exception e) {

                    }


                }
            });
        }

        Button btnVideo = (Button) layout.findViewById(R.id.btn_video);

        if (mButtonColor != null) {
            btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
        }
        btnVideo.setTextColor(mButtonTextColor);

        if (news.getVideo() == null || news.getVideo().length() == 0) {
            btnVideo.setVisibility(View.GONE);
        } else {
            btnVideo.setVisibility(View.VISIBLE);

            // Opens the video file from the same base path with a generic video MIME type, so any
            // installed player may handle it.
            btnVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    News news = mNewsList.get(position);
                    String videoUrl = "http://media.example/upload/news/" + news.getID() + "/" + news.getVideo();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can play the video, so the click does nothing.
                    }
                }
            });
        }

        // The one-argument lookups may return null, in which case the buttons keep their layout
        // text.
        Translation temp = mTranslationsTableAdapter.getTranslation("more_info");
        if (temp != null) {
            btnMoreInfo.setText(temp.getValue());
        }

        temp = mTranslationsTableAdapter.getTranslation("view_video");
        if (temp != null) {
            btnVideo.setText(temp.getValue());
        }
    }

    /**
     * Returns null instead of throwing for an index outside the list.
     */
    public News getItem(int element) {
        if (element < 0 || element >= mNewsList.size()) {
            return null;
        } else {
            return mNewsList.get(element);
        }
    }

    /**
     * Appends to the shared list without notifying; the pager sees the new count only after
     * notifyDataSetChanged is called on this adapter.
     */
    public void addItem(News item) {
        mNewsList.add(item);
    }

    /**
     * True when the pager's view is the layout that instantiateItem returned for that page.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No state is saved, so restoreState has nothing to read back.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    /**
     * Scales the view to the screen width minus 20 dp and keeps the bitmap's aspect ratio,
     * multiplying before dividing to limit integer rounding. An 800 by 600 bitmap on a 1020 px
     * width gets 1020 by 765. The cast to ImageView holds because this listener is only registered
     * for the photo view, and FIT_XY then fills that exact box.
     */
    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, mContext);
        int height = arg2.getHeight() * width / arg2.getWidth();
        arg1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        arg1.requestLayout();
        ((ImageView) arg1).setImageBitmap(arg2);
        ((ImageView) arg1).setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }
}

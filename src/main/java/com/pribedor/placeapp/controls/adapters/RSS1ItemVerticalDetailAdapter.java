/*
 * Binds RSS1Item objects to detailed vertical rows. Each row shows a title, an optional image
 * sized to its aspect ratio, the full description and a bar of buttons with translated labels. The
 * constructor sets up shared image options, the button texts, the 128 dp default image height and
 * a language-dependent date format, and clears the shared image loader's memory cache. getView
 * reuses rows through a ViewHolder in the view tag. The more-info button opens BrowserActivity
 * with the item's link, and the share button hands the item and its position to the optional
 * OnButtonClickListener.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

/**
 * @category Adapter
 */
public class RSS1ItemVerticalDetailAdapter extends ArrayAdapter<RSS1Item> {

    /**
     * Placeholder image height in pixels, set before each load so a recycled row does not keep the
     * height computed for its last image.
     */
    private int defaultImageHeight;

    /**
     * Memory and disk caching, power-of-two downsampling, and one default drawable for the
     * loading, failure and empty-URI cases.
     */
    private DisplayImageOptions mOptions;

    /**
     * Receives share taps; may be null, in which case they are ignored.
     */
    private OnButtonClickListener mListener;
    
    /**
     * Translated button labels, fetched once in the constructor and written into each row at
     * inflation.
     */
    private String txtMoreInfo;
    
    private String txtShare;
    
    private String txtVideo;
    

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;

    /**
     * Child views of one row, looked up once at inflation and kept in the row's tag. line1 and
     * line2 are divider views in the button bar.
     */
    private class ViewHolder {
        ImageView photoImageView;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvTime;
        TextView tvBtnMoreInfo;
        TextView tvBtnShare;
        TextView tvBtnVideo;
        View btnMoreInfo;
        View btnShare;
        View btnVideo;
        View line1;
        View line2;
    }

    public RSS1ItemVerticalDetailAdapter(Context context, List<RSS1Item> newsList, OnButtonClickListener listener) {
        super(context, R.layout.news_item, newsList);

        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_default_vertical_image)
                .showImageOnFail(R.drawable.bg_default_vertical_image)
                .showImageForEmptyUri(R.drawable.bg_default_vertical_image).considerExifParams(true).build();

        TranslationsTableAdapter translationsTable = new TranslationsTableAdapter(context);
        SessionManager session = new SessionManager(context);

        // English gets month-first order and other languages day-first order, with month names in
        // the chosen locale.
        String language = session.getLanguage("en");
        if ("en".equals(language)) {
            mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
        } else {
            mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
        }

        // Looks up each label by key, with an English default text.
        txtMoreInfo = translationsTable.getTranslation("more_info", "More Info").getValue();
        txtVideo = translationsTable.getTranslation("view_video", "View Video").getValue();
        txtShare = translationsTable.getTranslation("share", "Share").getValue();

        defaultImageHeight = (int) Utils.convertDpToPixel(128, context);

        // Clears the whole memory cache of the shared ImageLoader singleton, not only images from
        // this adapter.
        ImageLoader.getInstance().clearMemoryCache();

        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_item_detail_vertical, parent, false);
            holder = new ViewHolder();

            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTime.setVisibility(View.GONE);

            holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
            holder.btnShare = convertView.findViewById(R.id.btn_share);
            holder.btnVideo = convertView.findViewById(R.id.btn_view_video);
            holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_more_info);
            holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_share);
            holder.tvBtnVideo = (TextView) convertView.findViewById(R.id.tv_btn_view_video);

            holder.line1 = convertView.findViewById(R.id.line1);
            holder.line2 = convertView.findViewById(R.id.line2);
            
            // The labels, the hidden video button and the hidden line2 are set only at inflation.
            // Nothing in this class shows the video button or line2 again, so recycled rows keep
            // these states.
            holder.tvBtnMoreInfo.setText(txtMoreInfo);
            holder.tvBtnShare.setText(txtShare);
            holder.tvBtnVideo.setText(txtVideo);
            holder.btnVideo.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // init data
        final RSS1Item news = getItem(position);

        holder.tvTitle.setText(news.getTitle());
        // A row with no image URL hides the image; the other branch restores visibility for
        // recycled rows.
        if (TextUtils.isEmpty(news.getImageUrl())) {
            holder.photoImageView.setVisibility(View.GONE);
        } else {
            holder.photoImageView.setVisibility(View.VISIBLE);
            // Resets the height to the default before loading, because a recycled view may carry a
            // previous image's computed height.
            ViewGroup.LayoutParams params = holder.photoImageView.getLayoutParams();
            params.height = defaultImageHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.photoImageView.setLayoutParams(params);
            holder.photoImageView.requestLayout();
            String imageUrl = news.getImageUrl();
            ImageLoader.getInstance().displayImage(imageUrl, holder.photoImageView, mOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                            // Runs on the UI thread after the requested layout, so the view has a
                            // width. Height is width times the bitmap's height over its width: a
                            // 1080 px view with a 1600 x 900 bitmap gets 1080 * 900 / 1600 =
                            // 607.5, cast to 607 px.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams params = view.getLayoutParams();
                                    params.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage
                                            .getWidth());
                                    // Apply layout
                                    view.setLayoutParams(params);
                                    view.requestLayout();
                                }
                            });
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
        }

        holder.tvDescription.setText(news.getDescription());

        // A link counts only when it is non-null and non-empty. Otherwise the button is disabled
        // and removed from the layout, which the line1 check below depends on.
        if (news.getLink() != null && news.getLink().length() != 0) {
            holder.btnMoreInfo.setEnabled(true);
            holder.btnMoreInfo.setVisibility(View.VISIBLE);
            holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reads the item again at tap time by the captured position and passes its
                        // link and title to BrowserActivity as the "_url" and "_title" extras.
                        RSS1Item mFeed = getItem(position);
                        Intent i = new Intent(getContext(), BrowserActivity.class);
                        i.putExtra("_url", mFeed.getLink());
                        i.putExtra("_title", mFeed.getTitle());
                        getContext().startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            holder.btnMoreInfo.setEnabled(false);
            holder.btnMoreInfo.setVisibility(View.GONE);
        }

        // The share listener is replaced on every bind, so it always uses this row's current
        // position.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShare(getItem(position),position);
                }
            }
        });
        
        // Must run after the more-info visibility is settled above. Because the video button is
        // hidden at inflation, line1 follows the more-info button: shown when the item has a link,
        // gone when it does not.
        if(holder.btnMoreInfo.getVisibility() == View.GONE && holder.btnVideo.getVisibility() == View.GONE){
            holder.line1.setVisibility(View.GONE);
        }else{
            holder.line1.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Implemented by the owner to handle sharing; receives the tapped item and its position.
     */
    public interface OnButtonClickListener {
        public void  onShare(RSS1Item item, int position);
    }
}

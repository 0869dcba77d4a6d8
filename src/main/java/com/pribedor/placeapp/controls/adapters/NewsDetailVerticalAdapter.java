/*
 * Binds news items to list rows with a view-holder pattern. getView inflates a row layout once,
 * caches its child views in a ViewHolder stored as the view's tag, and on every call rebinds the
 * title, photo, description, publish text and the More Info, Video and Share actions for the item
 * at that position. Button labels, the publish-date template and the date pattern are looked up
 * once in the constructor and shared by all rows. Share clicks go to the OnButtonClickListener
 * given at construction, while More Info and Video start activities directly from the adapter's
 * context.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class NewsDetailVerticalAdapter extends ArrayAdapter<News> {

    private DisplayImageOptions mOptions;
    private String txtMoreInfo;
    private String txtVideo;
    private String txtDate;
    private String txtShare;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;
    private int defaultImageHeight;
    private OnButtonClickListener mListener;

    public NewsDetailVerticalAdapter(Context context, List<News> eventList, OnButtonClickListener listener) {
        // Rows are inflated from news_item_detail_vertical in getView, not from the resource
        // passed here.
        super(context, R.layout.news_item, eventList);

        // Uses the same caching and downsampling as the detail pager, but with the vertical
        // default drawable and with EXIF orientation applied.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_default_vertical_image)
                .showImageOnFail(R.drawable.bg_default_vertical_image)
                .showImageForEmptyUri(R.drawable.bg_default_vertical_image)
                .considerExifParams(true).build();
        TranslationsTableAdapter mTranslationsTableAdapter = new TranslationsTableAdapter(context);
        // The template keeps a [DATE] placeholder that is replaced per row, plus an appended
        // trailing space.
        txtDate = mTranslationsTableAdapter.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";
        String language = new SessionManager(context).getLanguage("en");
        if ("en".equals(language)) {
            mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
        } else {
            mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
        }

        // Each label lookup passes an English fallback as the second argument. The values are set
        // once per inflated row in getView.
        txtMoreInfo = mTranslationsTableAdapter.getTranslation("more_info", "More Info").getValue();
        txtVideo = mTranslationsTableAdapter.getTranslation("view_video", "View Video").getValue();
        txtShare = mTranslationsTableAdapter.getTranslation("share", "Share").getValue();

        // Placeholder photo height used until the bitmap's real ratio is known.
        defaultImageHeight = (int) Utils.convertDpToPixel(128, context);

        // Drops every bitmap held in the shared loader's memory cache each time an adapter is
        // created, so rows reload from the disc cache or the network.
        ImageLoader.getInstance().clearMemoryCache();

        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder comes
        // back from the tag, and every field below must be rebound because it still shows the
        // previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.news_item_detail_vertical, parent, false);

            holder = new ViewHolder();
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTime.setVisibility(View.VISIBLE);

            holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
            holder.btnShare = convertView.findViewById(R.id.btn_share);
            holder.btnVideo = convertView.findViewById(R.id.btn_view_video);

            holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_more_info);
            holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_share);
            holder.tvBtnVideo = (TextView) convertView.findViewById(R.id.tv_btn_view_video);

            holder.line1 = convertView.findViewById(R.id.line1);
            holder.line2 = convertView.findViewById(R.id.line2);

            // Labels are fixed for the adapter's life, so they are set once when the row is
            // inflated rather than on each bind.
            holder.tvBtnMoreInfo.setText(txtMoreInfo);
            holder.tvBtnShare.setText(txtShare);
            holder.tvBtnVideo.setText(txtVideo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News item = getItem(position);

        holder.tvTitle.setText(item.getTitle());

        if (TextUtils.isEmpty(item.getPhoto())) {
            holder.photoImageView.setVisibility(View.GONE);
        } else {
            holder.photoImageView.setVisibility(View.VISIBLE);

            // Resetting to the default height matters for recycled rows, whose image view may
            // still have the height computed for an earlier photo.
            ViewGroup.LayoutParams params = holder.photoImageView.getLayoutParams();
            params.height = defaultImageHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.photoImageView.setLayoutParams(params);
            holder.photoImageView.requestLayout();

            String url = "http://media.example/upload/news/" + item.getID() + "/" + item.getPhoto();
            ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                    // Posting defers the resize to the view's message queue instead of doing it
                    // inside the callback. The new height keeps the bitmap ratio at the view's
                    // current width, in float to avoid integer truncation, so a 1000 px wide view
                    // showing a 640 by 480 bitmap becomes 750 px tall.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = (int) (1.0f * view.getWidth() * loadedImage.getHeight() / loadedImage.getWidth());
                            view.setLayoutParams(params);
                            view.requestLayout();
                        }
                    });
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }

        holder.tvDescription.setText(item.getDescription());

        // A non-empty custom publish text replaces the formatted date. Otherwise the date value is
        // wrapped in a Date and put into the template.
        if (item.getNewsTextPublish() == null || item.getNewsTextPublish().length() == 0) {
            holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getDate()))));
        } else {
            holder.tvTime.setText(item.getNewsTextPublish());
        }

        // Both the enabled state and the visibility are reset on every bind, because a recycled
        // row keeps whatever the previous item set.
        if (item.getUrl() == null || item.getUrl().length() == 0) {
            holder.btnMoreInfo.setEnabled(false);
            holder.btnMoreInfo.setVisibility(View.GONE);
        } else {
            holder.btnMoreInfo.setEnabled(true);
            holder.btnMoreInfo.setVisibility(View.VISIBLE);

            // The click looks up the item by position at click time and starts the browser screen
            // with its URL and title as extras; any exception is swallowed.
            holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        News event = getItem(position);
                        Intent intent = new Intent(getContext(), BrowserActivity.class);
                        intent.putExtra("_url", event.getUrl());
                        intent.putExtra("_title", event.getTitle());
                        getContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }

        if (item.getVideo() == null || item.getVideo().length() == 0) {
            holder.btnVideo.setEnabled(false);
            holder.btnVideo.setVisibility(View.GONE);
        } else {
            holder.btnVideo.setEnabled(true);
            holder.btnVideo.setVisibility(View.VISIBLE);
            // Builds the video URL from the same base path and asks for any app that handles video
            // MIME types; a failure to start is swallowed.
            holder.btnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    News item = getItem(position);
                    String videoUrl = "http://media.example/upload/news/" + item.getID() + "/" + item.getVideo();

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                        getContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }

        // Share is shown on every row, and the click does nothing when no listener was given.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShare(getItem(position), position);
                }
            }
        });

        // Separator lines are reset to visible first, then hidden next to any button that is gone,
        // so a recycled row never keeps a hidden line from an earlier item. line1 follows More
        // Info and line2 follows Video.
        holder.line1.setVisibility(View.VISIBLE);
        holder.line2.setVisibility(View.VISIBLE);

        if (holder.btnMoreInfo.getVisibility() == View.GONE) {
            holder.line1.setVisibility(View.GONE);
        }

        if (holder.btnVideo.getVisibility() == View.GONE) {
            holder.line2.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated row, so getView avoids findViewById on
     * every bind.
     */
    private class ViewHolder {
        ImageView photoImageView;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvTime;

        View btnMoreInfo;
        View btnShare;
        View btnVideo;

        TextView tvBtnMoreInfo;
        TextView tvBtnShare;
        TextView tvBtnVideo;

        View line1;
        View line2;
    }

    /**
     * Callback for the Share button, given the item and its list position.
     */
    public interface OnButtonClickListener {
        void onShare(News item, int position);
    }
}

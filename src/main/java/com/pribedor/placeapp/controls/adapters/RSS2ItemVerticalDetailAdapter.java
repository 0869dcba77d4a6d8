/*
 * Fills detail rows for RSS2Items with a title, an optional image, the full description, a
 * translated publish-date line and a row of buttons. The share button hands the item and its
 * position to an OnButtonClickListener. The more-info button is shown only for items with a link
 * and opens BrowserActivity with that link and the title. Button labels and the date template are
 * translated once in the constructor, and this adapter hides the video button and its divider on
 * every row. Images start at a fixed height and are resized to their aspect ratio once loaded.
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
import com.pribedor.placeapp.objects.RSS2Item;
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

public class RSS2ItemVerticalDetailAdapter extends ArrayAdapter<RSS2Item> {

    /**
     * Shared by all rows. Images are cached in memory and on disc, downsampled by powers of two
     * and turned per their EXIF data. A default vertical image shows while loading, on failure or
     * for an empty URL.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    .bitmapConfig(Bitmap.Config.ARGB_8888)
    .showImageOnLoading(R.drawable.bg_default_vertical_image)
    .showImageOnFail(R.drawable.bg_default_vertical_image)
    .showImageForEmptyUri(R.drawable.bg_default_vertical_image)
    .considerExifParams(true)
    .build();

    /**
     * Translated date template with a trailing space appended; its [DATE] marker is replaced per
     * row.
     */
    private String txtDate;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;
    /**
     * Pixel height an image view gets before its bitmap loads: 128dp, for example 384px at density
     * 3.
     */
    private int defaultImageHeight;

    /**
     * Receives share taps. The adapter only passes on the tapped item and its position; it does no
     * sharing itself.
     */
    public interface OnButtonClickListener {
        void onShare(RSS2Item item, int position);
    }

    private OnButtonClickListener mListener;

    /**
     * Translated button labels, each with an English fallback. They are written to a row's label
     * views once, when that row is inflated.
     */
    private String txtMoreInfo;
    private String txtVideo;
    private String txtShare;

    public RSS2ItemVerticalDetailAdapter(Context context, List<RSS2Item> newsList, OnButtonClickListener listener) {
        super(context, R.layout.news_item, newsList);
        TranslationsTableAdapter translationsTableAdapter = new TranslationsTableAdapter(context);
        this.txtDate = translationsTableAdapter.getTranslation("publish_date", "Published on [DATE]").getValue() + " ";
        SessionManager user = new SessionManager(context);
        String language = user.getLanguage("en");
        // English dates put the month first and other languages the day first. Month names come
        // from the session language's locale, and "en" is used when none is stored.
        if ("en".equals(language)) {
            mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
        } else {
            mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
        }
        this.txtMoreInfo = translationsTableAdapter.getTranslation("more_info", "More Info").getValue();
        this.txtVideo = translationsTableAdapter.getTranslation("view_video", "View Video").getValue();
        this.txtShare = translationsTableAdapter.getTranslation("share", "Share").getValue();
        this.defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
        // Each new adapter drops the bitmaps the shared loader holds in memory; the disc cache is
        // left as it is.
        ImageLoader.getInstance().clearMemoryCache();
        this.mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Labels and the hidden video button are set only when a row is inflated, since they are
        // the same for every row. Per-item fields are bound again below on every call, because
        // rows are recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_item_detail_vertical, parent, false);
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

            holder.tvBtnMoreInfo.setText(txtMoreInfo);
            holder.tvBtnShare.setText(txtShare);
            holder.tvBtnVideo.setText(txtVideo);

            // The video button and line2 are hidden here, and nothing in this adapter shows them
            // again.
            holder.btnVideo.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RSS2Item item = getItem(position);
        holder.tvTitle.setText(item.getTitle());
        if (TextUtils.isEmpty(item.getImageUrl())) {
            holder.photoImageView.setVisibility(View.GONE);
        } else {
            holder.photoImageView.setVisibility(View.VISIBLE);
            // The height is reset to the default on each bind, because a recycled row may still
            // carry the previous image's computed height.
            ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
            layoutParams.height = defaultImageHeight;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.photoImageView.setLayoutParams(layoutParams);
            holder.photoImageView.requestLayout();
            String url = item.getImageUrl();
            ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                    // Posted so the view has been laid out and getWidth returns its real width.
                    // Height = width * bitmap height / bitmap width; for example, 720 wide with a
                    // 400x300 image gives 540px.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
                            view.setLayoutParams(layoutParams);
                            view.requestLayout();
                        }
                    });
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }
        // The description is shown in full, with no cut or tail.
        holder.tvDescription.setText(item.getDescription());
        holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));

        // A new listener on each bind looks the item up by position at tap time, so a recycled row
        // reports the item it now shows.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onShare(getItem(position), position);
                }
            }
        });
        // Without a link, the button and line1 are hidden. A listener from an earlier bind may
        // stay attached, but a GONE view gets no taps.
        if (TextUtils.isEmpty(item.getLink())) {
            holder.btnMoreInfo.setVisibility(View.GONE);
            holder.line1.setVisibility(View.GONE);
        } else {
            holder.btnMoreInfo.setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.VISIBLE);
            holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link and title go to the browser screen under the _url and _title
                    // extras.
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("_url", getItem(position).getLink());
                    intent.putExtra("_title", getItem(position).getTitle());
                    getContext().startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Views of one row, looked up once at inflation and kept as the row's tag. The btn fields are
     * the tappable views and the tvBtn fields hold their labels.
     */
    private class ViewHolder {
        ImageView photoImageView;
        TextView tvDescription;
        TextView tvTime;
        TextView tvTitle;
        TextView tvBtnMoreInfo;
        TextView tvBtnShare;
        TextView tvBtnVideo;
        View btnMoreInfo;
        View btnShare;
        View btnVideo;
        View line1;
        View line2;
    }
}

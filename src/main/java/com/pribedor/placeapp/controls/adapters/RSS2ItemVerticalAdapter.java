/*
 * Fills list rows for RSS2Items with a title, an optional image, a description and a translated
 * publish-date line, and reports row taps by position to an OnItemClickListener. Descriptions
 * longer than 150 characters are cut and followed by a clickable "display more" tail that swaps in
 * the full text in place. The tail's ClickableSpan and the description's click listener share the
 * mDisplayMoreTapped flag, so a tap that expands the text is not also reported as a row tap.
 * Images start at a fixed height and are resized to their own aspect ratio once loaded.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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

public class RSS2ItemVerticalAdapter extends ArrayAdapter<RSS2Item> {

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
     * Translated date template with a trailing space appended; getView replaces its [DATE] marker
     * per row.
     */
    private String txtDate;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;
    private String textDisplayMore;
    /**
     * Pixel height an image view gets before its bitmap loads: 128dp, for example 384px at density
     * 3.
     */
    private int defaultImageHeight;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;
    /**
     * Set by the tail's ClickableSpan, then read and cleared by the description's click listener
     * on the same tap.
     */
    private boolean mDisplayMoreTapped;

    public RSS2ItemVerticalAdapter(Context context, List<RSS2Item> newsList, OnItemClickListener listener) {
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
        this.textDisplayMore = translationsTableAdapter.getTranslation("display_more", "Display more").getValue();
        this.defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
        // Each new adapter drops the bitmaps the shared loader holds in memory; the disc cache is
        // left as it is.
        ImageLoader.getInstance().clearMemoryCache();
        this.mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row stores its looked-up views in a ViewHolder tag and a reused
        // row reads them back, so every per-item field below must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_vertical, parent, false);
            holder = new ViewHolder();
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTime.setVisibility(View.VISIBLE);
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
                    // Height = width * bitmap height / bitmap width; for example, 1080 wide with a
                    // 640x480 image gives 810px.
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
        // Expects a non-null description. Only the first 150 characters are kept, and the tail is
        // appended directly after them with no separator.
        if (item.getDescription().length() > 150) {
            SpannableStringBuilder builder = new SpannableStringBuilder(item.getDescription().substring(0, 150));
            Spannable span = Spannable.Factory.getInstance().newSpannable(textDisplayMore);
            // Only the part after a "..." in the tail text is clickable. With no "..." or nothing
            // after it, pos is 0 and the whole tail is clickable. For example, "... more" gives
            // indexOf 0, so the span covers indexes 3 to 8.
            int pos = textDisplayMore.indexOf("...");
            if (pos >= 0 && pos + 3 < textDisplayMore.length()) {
                pos = pos + 3;
            } else {
                pos = 0;
            }
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The expanded text is plain, with no tail, and is not stored anywhere, so the
                    // row is cut again the next time getView binds it.
                    mDisplayMoreTapped = true;
                    TextView tv = (TextView) widget;
                    tv.setText(getItem(position).getDescription());
                }
            }
            , pos, textDisplayMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);
            holder.tvDescription.setText(builder);
            holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
            // The movement method makes the description clickable, so its taps are passed on to
            // the row listener unless they opened the "display more" tail.
            holder.tvDescription.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mDisplayMoreTapped) {
                        mDisplayMoreTapped = false;
                    } else if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
        } else {
            holder.tvDescription.setOnClickListener(null);
            holder.tvDescription.setMovementMethod(null);
            // setOnClickListener(null) leaves the view clickable; taps on it go to the row again.
            holder.tvDescription.setClickable(false);
            holder.tvDescription.setText(item.getDescription());
        }
        // The publish time is read as milliseconds by Date, formatted per the chosen pattern and
        // put in place of [DATE].
        holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
        // A new listener on each bind captures the current position, so a recycled row reports the
        // item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView photoImageView;
        TextView tvDescription;
        TextView tvTime;
        TextView tvTitle;
    }
}

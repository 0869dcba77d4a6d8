/*
 * Binds RSS1Item objects to vertical rows. Each row shows a title, an optional image sized to the
 * image's aspect ratio, and a description cut to 150 characters with a clickable translated
 * "display more" link. The constructor prepares shared state once: image options, the link text,
 * the 128 dp default image height in pixels and a language-dependent date format. It also clears
 * the shared image loader's memory cache. getView reuses rows through a ViewHolder kept in the
 * view tag and reports row taps by position to the optional OnItemClickListener.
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
public class RSS1ItemVerticalAdapter extends ArrayAdapter<RSS1Item> {

    /**
     * Placeholder image height in pixels. It is applied before each image loads, so the row has a
     * fixed size until the bitmap's real aspect ratio is known.
     */
    private int defaultImageHeight;
    
    /**
     * Shared display options: memory and disk caching, power-of-two downsampling, and the same
     * default drawable while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions mOptions;
    
    /**
     * May be null; row taps are then ignored.
     */
    private OnItemClickListener mListener;
    
    /**
     * Translated label appended to truncated descriptions. If it contains "..." followed by more
     * text, only the part after the dots becomes the link.
     */
    private String textDisplayMore;
    
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;
    
    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored in the row's
     * tag.
     */
    private class ViewHolder {
        ImageView photoImageView;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvTime;
    }
    
    public RSS1ItemVerticalAdapter(Context context, List<RSS1Item> newsList, OnItemClickListener listener) {
        super(context, R.layout.news_item, newsList);
        
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_default_vertical_image)
                .showImageOnFail(R.drawable.bg_default_vertical_image)
                .showImageForEmptyUri(R.drawable.bg_default_vertical_image).considerExifParams(true).build();
        
        TranslationsTableAdapter translationsTable = new TranslationsTableAdapter(context);
        SessionManager session = new SessionManager(context);
        
        // English gets month-first order and any other language day-first order, both spelling the
        // month name in that language's locale.
        String language = session.getLanguage("en");
        if ("en".equals(language)) {
            mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
        } else {
            mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
        }
        
        textDisplayMore = translationsTable.getTranslation("display_more", "Display more").getValue();
        
        // Converts 128 dp to pixels for the current screen density.
        defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
        
        // Drops every bitmap held in the shared ImageLoader singleton's memory cache, not only
        // this adapter's.
        ImageLoader.getInstance().clearMemoryCache();
        
        mListener = listener;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_vertical, parent, false);
            holder = new ViewHolder();
            
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            // The time field is hidden once at inflation and is not filled anywhere in this
            // adapter.
            holder.tvTime.setVisibility(View.GONE);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // init data
        final RSS1Item news = getItem(position);
        
        holder.tvTitle.setText(news.getTitle());
        // Rows without an image URL hide the image. The other branch makes it visible again,
        // because a recycled row may have been hidden before.
        if (TextUtils.isEmpty(news.getImageUrl())) {
            holder.photoImageView.setVisibility(View.GONE);
        } else {
            holder.photoImageView.setVisibility(View.VISIBLE);
            // Resets the height to the default first, since a recycled view may still carry the
            // height computed for a previous image.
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
                            // Posted so the resize runs on the UI thread and reads the view's
                            // width after the layout requested above. The height keeps the
                            // bitmap's aspect ratio: a 720 px wide view showing a 400 x 300 bitmap
                            // gets 720 * 300 / 400 = 540 px.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams params = view.getLayoutParams();
                                    params.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
                                    // Apply layout
                                    view.setLayoutParams(params);
                                    view.requestLayout();
                                }
                            });
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
        }
        
        final String fullDescription = news.getDescription();
        // Descriptions over 150 characters show their first 150 characters followed by the link
        // label. For example, a 200-character text shows characters 0 to 149 and then the label;
        // shorter texts are shown whole in the else branch.
        if (fullDescription.length() > 150) {
            
            SpannableStringBuilder builder = new SpannableStringBuilder(news
                    .getDescription().substring(0, 150));
            
            // "display more" span, clickable after the "..." if present

            Spannable span1 = Spannable.Factory.getInstance().newSpannable(
                    textDisplayMore);

            // Chooses where the clickable span starts. For the label "... more", indexOf gives 0,
            // so the span starts at 3 and covers " more". With no "..." at all, or "..." only at
            // the very end, the whole label is clickable.
            int dotIndex = textDisplayMore.indexOf("...");
            if (dotIndex < 0 || dotIndex + 3 >= textDisplayMore.length()) {
                dotIndex = 0;
            } else {
                dotIndex += 3;
            }

            span1.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    TextView tv = (TextView) widget;
                                    // Replaces the truncated text with the full description of the
                                    // item at this position, looked up at tap time.
                                    tv.setText(getItem(position).getDescription());

                                }

                            }, dotIndex, textDisplayMore.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(span1);

            holder.tvDescription.setText(builder);
            // ClickableSpan taps only reach onClick when the TextView has LinkMovementMethod.
            holder.tvDescription.setMovementMethod(LinkMovementMethod
                    .getInstance());

        } else {
            // A recycled row may keep the link handling, which would take the row's taps.
            holder.tvDescription.setMovementMethod(null);
            holder.tvDescription.setClickable(false);
            holder.tvDescription.setText(news.getDescription());

        }
        
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onItemClick(position);
                }
            }
        });
        
        return convertView;
    }
    
    public interface OnItemClickListener{
        public void onItemClick(int position);
    }
}

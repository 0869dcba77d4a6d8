/*
 * Binds Event items into rows of a vertical list. Each row shows the title, an optional photo
 * loaded asynchronously by the shared ImageLoader, and a description cut to 150 characters with a
 * tappable translated suffix that expands it in place. The constructor builds the image options,
 * clears the loader's memory cache and reads the suffix text from the translations table before
 * any row is bound. getView reuses rows through a ViewHolder kept as the view tag, and passes row
 * taps by position to the OnItemClickListener given to the constructor.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

public class EventVerticalAdapter extends ArrayAdapter<Event> {
	/**
	 * Photo options: cached in memory and on disc, downsampled by powers of two, with the same
	 * default drawable shown while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Translated "display_more" suffix appended to long descriptions; only its part after "..."
	 * becomes the link, when such a part exists.
	 */
	private String textDisplayMore;
	/**
	 * Pixel height for 128 dp, applied before each load so a recycled row starts from a fixed
	 * height.
	 */
	private int defaultImageHeight;
	/**
	 * Receives row taps; when null, taps do nothing.
	 */
	private OnItemClickListener mListener;

	public EventVerticalAdapter(Context context, List<Event> events,
			OnItemClickListener listener) {
		super(context, R.layout.event_item_vertical, events);

		this.mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)

				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_default_vertical_image)
				.showImageOnFail(R.drawable.bg_default_vertical_image)
				.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
				.displayer(new SimpleBitmapDisplayer()).build();

		ImageLoader.getInstance().clearMemoryCache();
		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(
				context);
		this.textDisplayMore = taTranslations
				.getTranslation("display_more", "Display more").getValue();
		this.defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
		this.mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.event_item_vertical, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.photoImageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Event event = getItem(position);

		viewHolder.tvTitle.setText(event.getTitle());

		// Events with no photo name hide the image view entirely.
		if (TextUtils.isEmpty(event.getPhoto())) {
			viewHolder.photoImageView.setVisibility(View.GONE);
		} else {
			viewHolder.photoImageView.setVisibility(View.VISIBLE);

			// Resets to the default height and full width before each load, because a recycled row
			// may still have the height computed from an earlier image's aspect ratio.
			ViewGroup.LayoutParams params = viewHolder.photoImageView.getLayoutParams();
			params.height = this.defaultImageHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			viewHolder.photoImageView.setLayoutParams(params);
			viewHolder.photoImageView.requestLayout();

			// Photo URL is built from the event ID and the photo file name under a fixed upload
			// path.
			String photoUrl = "http://US.media-server.example/upload/EventGroup/"
					+ event.getID() + "/" + event.getPhoto();
			ImageLoader.getInstance().displayImage(photoUrl,
					viewHolder.photoImageView, this.mOptions, new SimpleImageLoadingListener(){
				        // Once the bitmap arrives, the resize is posted to the view so it runs
				        // after this callback and reads the view's width at that time.
				        @Override
				        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
				            // Resize the view to keep the loaded image's aspect ratio
				            view.post(new Runnable()
				            {
				                public void run() {
				                	ViewGroup.LayoutParams params = view.getLayoutParams();
									// Height follows the bitmap's aspect ratio at the current
									// width, and the 1f forces float math: a width of 1080 with an
									// 800x600 bitmap gives 1080*600/800 = 810.
									params.height = (int) (view.getWidth()*1f*loadedImage.getHeight()/loadedImage.getWidth());
									view.setLayoutParams(params);
									view.requestLayout();
				                }
				            });
				            super.onLoadingComplete(imageUri, view, loadedImage);
				        }
			});

			
		}

		// Descriptions longer than 150 characters are cut to their first 150 and get the clickable
		// suffix; shorter ones are shown whole and are not clickable.
		if (event.getDescription().length() > 150) {

			SpannableStringBuilder spn = new SpannableStringBuilder(event
					.getDescription().substring(0, 150));

			String newstring = textDisplayMore;
			Spannable spannableString;
			spannableString = Spannable.Factory.getInstance().newSpannable(
					newstring);
			// Only the text after "..." is made clickable
			int startIndexOfLink = newstring.indexOf("...");

			// For "... Display more" (16 characters), "..." is at 0 and 3 < 16, so the link spans
			// 3 to 16. A suffix without "...", or one that ends right after it, links its whole
			// text.
			if (startIndexOfLink >= 0 && startIndexOfLink + 3 < newstring.length()) {
				startIndexOfLink += 3;
			} else {
				startIndexOfLink = 0;
			}

			// Tapping the link swaps in the full description, then drops the movement method and
			// clickability so the expanded text no longer reacts to taps.
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					((TextView) widget).setText(getItem(position)
							.getDescription());
					((TextView) widget).setMovementMethod(null);
					widget.setClickable(false);
				}
			}, startIndexOfLink, newstring.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spn.append(spannableString);

			viewHolder.tvDescription.setText(spn);
			// LinkMovementMethod is what lets the ClickableSpan receive taps.
			viewHolder.tvDescription.setMovementMethod(LinkMovementMethod
					.getInstance());
			viewHolder.tvDescription.setClickable(true);
		} else {
			viewHolder.tvDescription.setText(event.getDescription());
			viewHolder.tvDescription.setClickable(false);
		}

		// The listener is set on every bind so it carries the current position of a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views; it is stored as the row's tag when the row is inflated.
	 */
	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}

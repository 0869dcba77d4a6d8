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
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Items in a vertical layout, on the event_item_vertical row: an optional full-width photo, a
 * title, an optional date line and a description cut to 150 characters with a link that expands
 * it. Subclasses read the fields of their item type and pass row taps on to their listener.
 */
abstract class VerticalItemsAdapter<T> extends ArrayAdapter<T> {
	private DisplayImageOptions mOptions;
	private String textDisplayMore;
	private int defaultImageHeight;

	VerticalItemsAdapter(Context context, List<T> items) {
		super(context, R.layout.event_item_vertical, items);

		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_default_vertical_image)
				.showImageOnFail(R.drawable.bg_default_vertical_image)
				.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
				.considerExifParams(true).build();

		textDisplayMore = new TranslationsTableAdapter(context).getTranslation("display_more", "Display more").getValue();

		defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
		ImageLoader.getInstance().clearMemoryCache();
	}

	protected abstract String getItemTitle(T item);

	/**
	 * The full address of the item's photo, or null or empty when the row shows no photo.
	 */
	protected abstract String getPhotoUrl(T item);

	protected abstract String getItemDescription(T item);

	/**
	 * The date line under the title, or null when the row shows none.
	 */
	protected abstract String getTimeText(T item);

	/**
	 * A tap on the row at the adapter position.
	 */
	protected abstract void onRowClick(int position);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_vertical, parent, false);
			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		T item = getItem(position);
		holder.tvTitle.setText(getItemTitle(item));

		String url = getPhotoUrl(item);
		if (TextUtils.isEmpty(url)) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			// Back to the default height, because a recycled row keeps the previous image's height.
			ViewGroup.LayoutParams params = holder.photoImageView.getLayoutParams();
			params.height = defaultImageHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(params);
			holder.photoImageView.requestLayout();

			ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
					// Keeps the image's aspect ratio at the laid-out width.
					view.post(new Runnable() {
						@Override
						public void run() {
							ViewGroup.LayoutParams params = view.getLayoutParams();
							params.height = (int) (view.getWidth() * 1f * loadedImage.getHeight() / loadedImage.getWidth());
							view.setLayoutParams(params);
							view.requestLayout();
						}
					});
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}

		String time = getTimeText(item);
		if (time == null) {
			holder.tvTime.setVisibility(View.GONE);
		} else {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime.setText(time);
		}

		String description = getItemDescription(item) == null ? "" : getItemDescription(item);
		if (description.length() > 150) {
			SpannableStringBuilder spn = new SpannableStringBuilder(description.substring(0, 150));
			Spannable spannableString = Spannable.Factory.getInstance().newSpannable(textDisplayMore);
			// Only the part after "..." is clickable; without "...", or with nothing after it, the
			// whole label is.
			int startIndexOfLink = textDisplayMore.indexOf("...");
			if (startIndexOfLink >= 0 && startIndexOfLink + 3 < textDisplayMore.length()) {
				startIndexOfLink += 3;
			} else {
				startIndexOfLink = 0;
			}
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					((TextView) widget).setText(getItemDescription(getItem(position)));
					((TextView) widget).setMovementMethod(null);
					widget.setClickable(false);
				}
			}, startIndexOfLink, textDisplayMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spn.append(spannableString);
			holder.tvDescription.setText(spn);
			holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tvDescription.setClickable(true);
		} else {
			holder.tvDescription.setText(description);
			holder.tvDescription.setMovementMethod(null);
			holder.tvDescription.setClickable(false);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(position);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
	}
}

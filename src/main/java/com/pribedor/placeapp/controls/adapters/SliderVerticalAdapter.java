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
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Home events and news in a vertical layout: an optional full-width photo, a title and a
 * description cut to 150 characters with a link that expands it.
 */
public class SliderVerticalAdapter extends ArrayAdapter<EventNews> {
	private DisplayImageOptions mOptions;
	private String textDisplayMore;
	private int defaultImageHeight;
	private OnItemClickListener mListener;

	public SliderVerticalAdapter(Context context, List<EventNews> items, OnItemClickListener listener) {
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

		TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(context);
		textDisplayMore = taTranslations.getTranslation("display_more", "Display more").getValue();

		defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
		mListener = listener;
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_vertical, parent, false);
			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			// The list rows show no date; the detail screen does.
			convertView.findViewById(R.id.tv_time).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EventNews item = getItem(position);
		holder.tvTitle.setText(item.getTitle());

		if (TextUtils.isEmpty(item.getPhoto())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			// Back to the default height, because a recycled row keeps the previous image's height.
			ViewGroup.LayoutParams params = holder.photoImageView.getLayoutParams();
			params.height = defaultImageHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(params);
			holder.photoImageView.requestLayout();

			String url = item.getPhoto();
			// A bare file name is placed under the news folder for type "NV", else under the event
			// folder. A value with a slash is already a full address.
			if (!url.contains("/")) {
				if ("NV".equals(item.getType())) {
					url = "http://media.example/upload/news/" + item.getId() + "/" + item.getPhoto();
				} else {
					url = "http://media.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
				}
			}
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

		String description = item.getDescription() == null ? "" : item.getDescription();
		if (description.length() > 150) {
			SpannableStringBuilder spn = new SpannableStringBuilder(description.substring(0, 150));
			Spannable spannableString = Spannable.Factory.getInstance().newSpannable(textDisplayMore);
			// Only the part after "..." is clickable; without "..." the whole label is.
			int startIndexOfLink = textDisplayMore.indexOf("...");
			if (startIndexOfLink >= 0) {
				startIndexOfLink += 3;
			} else {
				startIndexOfLink = 0;
			}
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					((TextView) widget).setText(getItem(position).getDescription());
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
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
	}

	/**
	 * Receives the adapter position of the tapped row.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}

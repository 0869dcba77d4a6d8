/*
 * Binds the gifts of a single loyalty programme into item_loyalty_gift rows: title, cost in
 * points, an optional description and a logo. The constructor fixes the programme id, text color,
 * translated word for points and image options once, and getView fills recycled rows from them.
 * Because rows are recycled, every view whose visibility or image depends on the item is set on
 * both branches of each check.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.LoyaltyGift;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Gifts of one loyalty programme: logo, title, the points it costs and its description.
 */
public class LoyaltyGiftAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Programme id that forms the folder part of each gift logo address, so id 7 and logo "a.png"
	 * give ".../loyalty/7/a.png".
	 */
	private long loyaltyID;
	private List<LoyaltyGift> lst;
	private DisplayImageOptions options;
	private int mTextColor;
	/**
	 * Translated label appended after the point count, with "points" as the fallback text.
	 */
	private String mSPoints;

	public LoyaltyGiftAdapter(Context context, long loyaltyID, List<LoyaltyGift> lst) {
		this.loyaltyID = loyaltyID;
		this.lst = lst;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String value = new ConfigsTableAdapter(context).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		mSPoints = new TranslationsTableAdapter(context).getTranslation("points", "points").getValue();

		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Clears ImageLoader's shared memory cache on construction, so earlier bitmaps are
		// reloaded from disc or network.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public LoyaltyGift getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_loyalty_gift, parent, false);
		}
		LoyaltyGift item = getItem(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		// A gift worth 150 points shows "150 points" with the fallback label.
		tvPoint.setText(item.getPoint() + " " + mSPoints);
		tvPoint.setTextColor(mTextColor);

		if (item.getDescription() != null && item.getDescription().length() > 0) {
			tvDescription.setText(item.getDescription());
			tvDescription.setTextColor(mTextColor);
			tvDescription.setVisibility(View.VISIBLE);
		} else {
			// Hidden with GONE rather than left blank, so an empty description takes no space; the
			// other branch restores VISIBLE on a recycled row that was hidden.
			tvDescription.setVisibility(View.GONE);
		}

		// Gift logos are kept under their programme's folder.
		if (item.getLogo() != null && item.getLogo().length() > 0) {
			String url = "http://media.example/upload/loyalty/" + loyaltyID + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			// The default drawable replaces whatever logo a recycled row last showed.
			imv.setImageResource(R.drawable.bg_img_default);
		}
		return convertView;
	}
}

/*
 * Lists store items in a ListView, one recycled row per item with title, optional description,
 * price, shipping fee and thumbnail. The constructor reads the text colour, currency sign, ship
 * type and shipping label once from the local config and translation tables, so later changes
 * there show only in a new adapter. getView fills each row from these cached values and the item,
 * hiding each part the item lacks.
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
import com.pribedor.placeapp.objects.StoreItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Store item rows: title, description, price, shipping fee and thumbnail.
 */
public class StoreItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<StoreItem> lst;
	protected Context context;
	private DisplayImageOptions options;
	/**
	 * Colour for title, description, price and fee. It comes from config "color_text" as a hex
	 * string without '#', or from the blue resource when unset.
	 */
	private int mTextColor;
	/**
	 * Currency sign written after each amount; "$" when unset.
	 */
	private String mSCurrency;
	/**
	 * Translated shipping label with a leading space, so the fee line reads "+", the fee, the
	 * currency sign, a space, then the label.
	 */
	private String mSShipping;
	/**
	 * Only value 1 lists the fee in rows; parsed from config, "0" when unset.
	 */
	private int mShipType;

	public StoreItemAdapter(Context context, List<StoreItem> lst) {
		this.context = context;
		this.lst = lst;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		initConfigs();
		// Emptying the image loader's memory cache drops the bitmaps of earlier lists; thumbnails
		// come back from the disc cache or the network.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public StoreItem getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so callers identify rows by position.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row keeps its old texts and visibility, so each part below is set for both
		// the shown and the hidden case.
		if (view == null) {
			view = inflater.inflate(R.layout.item_store_item, parent, false);
		}
		StoreItem item = getItem(position);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
		TextView tvShipping = (TextView) view.findViewById(R.id.tv_shipping);
		ImageView imv = (ImageView) view.findViewById(R.id.imv);

		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		tvTitle.setSelected(true);

		if (item.getDescription() != null && item.getDescription().length() > 0) {
			tvIntroduce.setText(item.getDescription());
			tvIntroduce.setTextColor(mTextColor);
			tvIntroduce.setVisibility(View.VISIBLE);
		} else {
			tvIntroduce.setVisibility(View.GONE);
		}

		if (item.getPrice() > 0) {
			tvPrice.setText(item.getPrice() + mSCurrency);
			tvPrice.setTextColor(mTextColor);
			tvPrice.setVisibility(View.VISIBLE);
		} else {
			tvPrice.setVisibility(View.GONE);
		}

		// The fee is listed only for ship type 1, the same rule as the detail pages.
		if (item.getShipFeed() > 0 && mShipType == 1) {
			tvShipping.setText("+" + item.getShipFeed() + mSCurrency + mSShipping);
			tvShipping.setTextColor(mTextColor);
			tvShipping.setVisibility(View.VISIBLE);
		} else {
			tvShipping.setVisibility(View.GONE);
		}

		if (item.getLogo() != null && item.getLogo().length() > 0) {
			// The thumbnail sits under the item's store folder. An item without a logo gets the
			// default image at once and no request.
			String url = "http://media.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}
		return view;
	}

	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		mSCurrency = tAConfigs.getConfig("DeviseSigle", "$");
		// A ShipType value that is not an integer makes parseInt throw, and the adapter is not
		// built.
		mShipType = Integer.parseInt(tAConfigs.getConfig("ShipType", "0"));
		mSShipping = " " + new TranslationsTableAdapter(context).getTranslation("shipping", "Shipping").getValue();
	}
}

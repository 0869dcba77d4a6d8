/*
 * Shows the shopping cart as editable rows and keeps the cart's item and shipping totals in step
 * with them. The constructor reads color, currency and shipping rules from the configuration table
 * and labels from the translation table, then computes the totals with sum. Each row shows title,
 * reference, price, per-item shipping, a quantity field and a logo. Editing the quantity writes
 * the new count into the item, recomputes the totals and calls onChange, while the remove icon
 * calls onDelete. Both notify methods also rerun sum, so the totals follow any change to the list.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.CartStoreItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class CartStoreItemAdapter extends ArrayAdapter<CartStoreItem> {
	private LayoutInflater inflater;
	private String mSRef;
	private String mSPrice;
	private String mSVat;
	private String mSShipping;
	private int mTextColor = -1;
	private DisplayImageOptions options;
	private int mIShipType;
	private double mDShipFeed;
	private String mSCurrency;
	/**
	 * Item total at or above which shipping drops to zero; 0 turns the rule off.
	 */
	private double mDFreeShip;
	private String mSQuantity;
	/**
	 * Cached totals, valid only after sum, which the constructor, both notify methods and each
	 * quantity edit call.
	 */
	private double mDTotalItem;
	private double mDTotalShipping;

	public CartStoreItemAdapter(Context context, ArrayList<CartStoreItem> items) {
		super(context, R.layout.item_cart, items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();

		// Configs must be loaded before sum, because sum branches on the ship type, fee and
		// free-shipping threshold read there.
		initConfigs();
		initTranslation();
		sum();

		ImageLoader.getInstance().clearMemoryCache();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so the quantity watcher added below is never
		// attached twice to one field.
		View v = inflater.inflate(R.layout.item_cart, parent, false);

		final CartStoreItem item = getItem(position);

		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvInventory = (TextView) v.findViewById(R.id.tv_inventory);
		TextView tvPrice = (TextView) v.findViewById(R.id.tv_price);
		TextView tvQuantity = (TextView) v.findViewById(R.id.tv_quantity);
		TextView tvShipping = (TextView) v.findViewById(R.id.tv_shipping);
		EditText edtQuantity = (EditText) v.findViewById(R.id.edt_quantity);
		ImageView imvRemove = (ImageView) v.findViewById(R.id.imv_remove);
		ImageView imv = (ImageView) v.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);

		if (item.getInventory() != null && item.getInventory().length() > 0) {
			tvInventory.setText(mSRef + item.getInventory());
			tvInventory.setTextColor(mTextColor);
			tvInventory.setVisibility(View.VISIBLE);
		} else {
			tvInventory.setVisibility(View.GONE);
		}

		if (item.getPrice() > 0) {
			if (item.getVat() > 0) {
				// Example: label "Prix: ", price 12.5, currency " $" and VAT 20 give "Prix: 12.5 $
				// (VAT 20 %)".
				tvPrice.setText(mSPrice + item.getPrice() + mSCurrency + " (" + mSVat + item.getVat() + " %)");
			} else {
				tvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
			}
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setTextColor(mTextColor);
		} else {
			tvPrice.setVisibility(View.GONE);
		}

		// A per-item fee is shown only in mode 1, the one mode where sum charges it per unit.
		if (mIShipType == 1 && item.getShipFeed() > 0) {
			tvShipping.setText("+" + item.getShipFeed() + mSCurrency + " " + mSShipping);
			tvShipping.setVisibility(View.VISIBLE);
			tvShipping.setTextColor(mTextColor);
		} else {
			tvShipping.setVisibility(View.GONE);
		}

		edtQuantity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtQuantity.setTag(position);

		tvShipping.setTextColor(mTextColor);

		tvQuantity.setTextColor(mTextColor);
		tvQuantity.setText(mSQuantity);

		tvTite.setSelected(true);
		tvInventory.setSelected(true);
		tvPrice.setSelected(true);

		//Image
		if (item.getLogo() != null && item.getLogo().length() > 0) {
			String url = "http://images.shop.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}

		//Events
		imvRemove.setTag(position);
		imvRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDelete(position);
			}
		});
		// The count is written before the quantity watcher is attached, so filling the field does
		// not fire onChange or a recount.
		edtQuantity.setText(item.getCount() + "");

		// Quantity edits update the item count and the totals.
		edtQuantity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {

					CartStoreItem item = getItem(position);
					// An empty field counts as 0; text that is not a number or is too big for an
					// int throws and is caught, leaving the old count and totals.
					int iV = s.length() == 0 ? 0 : Integer.parseInt(s.toString());
					item.setCount(iV);
					// Totals are recomputed before onChange, so a listener that reads getTotal
					// sees the new count.
					sum();
					onChange(position, iV);
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtQuantity.setTag(position);

		return v;
	}

	////////////////////////
	// Event declaration. //
	////////////////////////

	public void onDelete(int pos) {
	}

	/**
	 * Does nothing here, like onDelete; a subclass that overrides them receives the row position
	 * and, for onChange, the parsed count after the totals are updated.
	 */
	public void onChange(int pos, int value) {
	}

	////////////////////////////
	// Set data configuration //
	////////////////////////////

	@Override
	public void notifyDataSetChanged() {
		// Recomputing before super means observers that redraw on this notice read totals for the
		// current list.
		sum();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		sum();
		super.notifyDataSetInvalidated();
	}

	//////////////////
	// Declarations //
	//////////////////

	private void initConfigs() {

		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(getContext());
		String value = tAConfigs.getConfig("color_text");

		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = getContext().getResources().getColor(R.color.color_blue);
		}

		//Currency
		mSCurrency = " " + tAConfigs.getConfig("DeviseSigle", "$");

		//Shipping
		mIShipType = Integer.parseInt(tAConfigs.getConfig("ShipType", "-1"));
		// Missing keys fall back to 0, and ShipType falls back to -1, which selects the no-charge
		// branch in sum; a stored non-numeric value throws NumberFormatException from the
		// constructor.
		mDShipFeed = Double.parseDouble(tAConfigs.getConfig("ShipFeed", "0"));
		mDFreeShip = Double.parseDouble(tAConfigs.getConfig("FreeShip", "0"));
	}

	private void initTranslation() {

		// Each label keeps a leading or trailing space so getView can join it directly to values.
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(getContext());
		// Ref
		mSRef = mTATranslations.getTranslation("item_ref", "Ref:").getValue() + " ";
		// Price
		mSPrice = mTATranslations.getTranslation("item_price", "Prix:").getValue() + " ";
		// Vat
		mSVat = mTATranslations.getTranslation("vat", "VAT").getValue() + " ";
		// Shipping
		mSShipping = " " + mTATranslations.getTranslation("shipping", "Shipping").getValue();
		//Quantity
		mSQuantity = mTATranslations.getTranslation("quantity", "Quantity").getValue() + " ";
	}

	/**
	 * Recomputes both totals from scratch. Type 1 charges shipping per item times count, type 2
	 * charges ShipFeed once, and any other type, including the default -1, charges nothing.
	 * Example: type 1 with price 10, count 3 and ShipFeed 2 gives items 30 and shipping 6.
	 */
	public void sum() {

		mDTotalItem = 0;
		mDTotalShipping = 0;

		// An empty cart leaves both totals at 0, so mode 2 never charges its flat fee when nothing
		// is in the cart.
		if (getCount() > 0) {

			if (mIShipType == 1) {

				for (int i = 0; i < getCount(); i++) {

					CartStoreItem item = getItem(i);
					mDTotalItem += item.getPrice() * item.getCount();
					mDTotalShipping += item.getShipFeed() * item.getCount();
				}

			} else if (mIShipType == 2) {

				// The flat fee applies once, however many items or units are in the cart.
				mDTotalShipping = mDShipFeed;

				for (int i = 0; i < getCount(); i++) {

					CartStoreItem item = getItem(i);
					mDTotalItem += item.getPrice() * item.getCount();
				}

			} else {
				mDTotalShipping = 0;
				for (int i = 0; i < getCount(); i++) {

					CartStoreItem item = getItem(i);
					mDTotalItem += item.getPrice() * item.getCount();
				}

			}

			// Free shipping overrides every mode: with FreeShip 50, items totalling 60 bring a
			// shipping of 8 down to 0, while items totalling 40 keep it.
			if (mDFreeShip > 0 && mDTotalItem >= mDFreeShip) {
				mDTotalShipping = 0;
			}
		}
	}

	public double getTotalItem() {
		return mDTotalItem;
	}

	public double getTotalShipping() {
		return mDTotalShipping;
	}

	/**
	 * Sum of the two cached totals, e.g. 30 + 6 = 36 for the example in sum's comment.
	 */
	public double getTotal() {
		return mDTotalItem + mDTotalShipping;
	}
}

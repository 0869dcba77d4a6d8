/*
 * Shows the cart read-only for a confirmation step, with the same item and shipping totals as the
 * editable cart. It keeps its own list reference, reads color, currency, shipping rules and labels
 * once in the constructor, and computes totals in a private sum that both notify methods rerun.
 * setData swaps the list and notifies, so the totals follow. removeItem changes the list without
 * notifying, so the totals stay as they were until notifyDataSetChanged is called.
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
import com.pribedor.placeapp.objects.CartStoreItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class CartValidateStoreItemAdapter extends BaseAdapter {

	private Context cxt;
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
	private double mDFreeShip;
	private String mSQuantity;

	/**
	 * May be null: getCount and sum treat null as an empty cart, but getItem and removeItem need a
	 * list.
	 */
	private ArrayList<CartStoreItem> lst;
	private double mDTotalItem;
	private double mDTotalShipping;

	public CartValidateStoreItemAdapter(Context cxt, ArrayList<CartStoreItem> lst) {
		this.cxt = cxt;
		this.lst = lst;
		inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();

		// Configs come first because sum reads the ship type, fee and threshold they set.
		initConfigs();
		initTranslation();
		sum();

		ImageLoader.getInstance().clearMemoryCache();
	}

	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	public CartStoreItem getItem(int position) {
		return lst.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup vGroup) {

		// Each call inflates a new row and ignores convertView, so no state from another position
		// can carry over.
		View view = inflater.inflate(R.layout.item_cart_validate, null);

		CartStoreItem item = getItem(position);

		TextView tvTite = (TextView) view.findViewById(R.id.tv_title);
		TextView tvInventory = (TextView) view.findViewById(R.id.tv_inventory);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
		TextView tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
		TextView tvShipping = (TextView) view.findViewById(R.id.tv_shipping);
		ImageView imv = (ImageView) view.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);

		//Inventory
		if (item.getInventory() != null && item.getInventory().length() > 0) {
			tvInventory.setText(mSRef + item.getInventory());
			tvInventory.setTextColor(mTextColor);
			tvInventory.setVisibility(View.VISIBLE);
		} else {
			tvInventory.setVisibility(View.GONE);
		}
		//Price
		if (item.getPrice() > 0) {
			if (item.getVat() > 0) {
				tvPrice.setText(mSPrice + item.getPrice() + mSCurrency + " (" + mSVat + item.getVat() + " %)");
			} else {
				tvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
			}
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setTextColor(mTextColor);
		} else {
			// A zero price keeps its space in the row layout instead of collapsing it.
			tvPrice.setVisibility(View.INVISIBLE);
		}

		//Shipping content.
		if (mIShipType == 1 && item.getShipFeed() > 0) {
			tvShipping.setText("+" + item.getShipFeed() + mSCurrency + " " + mSShipping);
			tvShipping.setVisibility(View.VISIBLE);
			tvShipping.setTextColor(mTextColor);
		} else {
			tvShipping.setVisibility(View.GONE);
		}

		tvShipping.setTextColor(mTextColor);

		tvQuantity.setTextColor(mTextColor);
		// The quantity label ends in ": ", so a count of 3 reads "Quantity: 3".
		tvQuantity.setText(mSQuantity + item.getCount());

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

		return view;
	}

	/**
	 * Replacing the list and notifying in one step recomputes the totals for the new list before
	 * the rows redraw.
	 */
	public void setData(ArrayList<CartStoreItem> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}

	////////////////////////////
	// Set data configuration //
	////////////////////////////

	@Override
	public void notifyDataSetChanged() {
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

		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(cxt);
		String value = tAConfigs.getConfig("color_text");

		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}

		//Currency
		mSCurrency = " " + tAConfigs.getConfig("DeviseSigle", "$");

		//Shipping
		mIShipType = Integer.parseInt(tAConfigs.getConfig("ShipType", "-1"));
		mDShipFeed = Double.parseDouble(tAConfigs.getConfig("ShipFeed", "0"));
		mDFreeShip = Double.parseDouble(tAConfigs.getConfig("FreeShip", "0"));
	}

	private void initTranslation() {

		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(cxt);
		// Ref
		mSRef = mTATranslations.getTranslation("item_ref", "Ref:").getValue() + " ";
		// Price
		mSPrice = mTATranslations.getTranslation("item_price", "Prix:").getValue() + " ";
		// Vat
		mSVat = mTATranslations.getTranslation("vat", "VAT").getValue() + " ";
		// Shipping
		mSShipping = " " + mTATranslations.getTranslation("shipping", "Shipping").getValue();
		//Quantity
		mSQuantity = mTATranslations.getTranslation("quantity", "Quantity").getValue() + ": ";
	}

	/**
	 * Same rules as the editable cart: mode 1 adds each item's fee times its count, mode 2 adds
	 * ShipFeed once, other modes add nothing, and a FreeShip above 0 zeroes shipping once the item
	 * total reaches it. Example: mode 2, ShipFeed 5, FreeShip 100, items of 40 and 70 give
	 * shipping 0.
	 */
	private void sum() {

		mDTotalItem = 0;
		mDTotalShipping = 0;

		// A null or empty list leaves both totals at 0.
		if (lst != null && lst.size() > 0) {

			if (mIShipType == 1) {

				for (CartStoreItem item : lst) {
					mDTotalItem += item.getPrice() * item.getCount();
					mDTotalShipping += item.getShipFeed() * item.getCount();
				}

			} else if (mIShipType == 2) {

				mDTotalShipping = mDShipFeed;

				for (CartStoreItem item : lst) {
					mDTotalItem += item.getPrice() * item.getCount();
				}

			} else {
				mDTotalShipping = 0;
				for (CartStoreItem item : lst) {
					mDTotalItem += item.getPrice() * item.getCount();
				}

			}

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

	public double getTotal() {
		return mDTotalItem + mDTotalShipping;
	}
	
	public void removeItem(int pos) {
		// Out-of-range positions, including negative ones, are ignored; a valid removal does not
		// notify, so the caller must call notifyDataSetChanged to refresh the rows and totals.
		if (!(pos < 0 || pos >= lst.size())) {
			lst.remove(pos);
		}
	}
}

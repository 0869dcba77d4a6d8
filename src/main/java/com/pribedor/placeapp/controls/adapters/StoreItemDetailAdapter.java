/*
 * Fills a ViewPager with one detail page per store item. The constructor loads colours, store IDs,
 * store types and cart settings from the config table and every label from the translation table
 * once. instantiateItem builds each page from these values, hides the parts and buttons the item
 * lacks, and colours the buttons it shows. Logos start at a fixed placeholder size; the adapter is
 * also the image loader's listener and resizes each logo when its bitmap arrives. Button clicks
 * open a browser, a media viewer or the cart, or hand sharing to the hosting activity.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build.VERSION;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Pager with one store item per page: title, reference, price, description, logo, and buttons for
 * more information, file, video, sound, cart and share. It also resizes each loaded logo to its
 * aspect ratio.
 */
public class StoreItemDetailAdapter extends PagerAdapter implements ImageLoadingListener {

	private List<StoreItem> items;
	private Activity context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * One LayoutParams instance is shared by every page's logo until that logo's bitmap loads.
	 * onLoadingComplete gives each view its own params, so this instance is never changed.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;
	private int mTextColor;
	private int mBtnTextColor;
	/**
	 * Normal and pressed button background colours from config. Either is null when unset and goes
	 * to IStateListDrawable as it is.
	 */
	private String normalColor;
	private String pressedColor;
	private String mSCurrency;
	private int mShipType;
	/**
	 * True only when config "PlaceIsMCom" is "true" and DashboardFragmentActivity.isCard is set at
	 * construction; it gates the cart button.
	 */
	private boolean isAddCard = false;
	/**
	 * Store IDs paired by number with the type IDs below; an item's store ID chooses which type
	 * applies.
	 */
	private int mIStore1ID, mIStore2ID, mIStore3ID;
	private int mIType1ID, mIType2ID, mIType3ID;
	/**
	 * Translated labels. mSRef and mSPrice end with a space and mSShipping starts with one, so
	 * each joins its value without extra spacing.
	 */
	private String mSRef, mSPrice, mSMoreInfo, mSFile, mSVideoView, mSSound, mSAddCart, mSShipping, mShare;
	/**
	 * Kept so that repeated cart adds show at most one alert at a time.
	 */
	private CartAlertDialog mCartAlertDialog;

	public StoreItemDetailAdapter(Activity context, List<StoreItem> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		initTranslations();
		// Placeholder size until the real bitmap is known: page width minus 20dp, two thirds high.
		int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		// Example: with a 1080 px screen and 20dp as 60 px, the placeholder is 1020 by 680.
		mDefaultImageLayout = new LinearLayout.LayoutParams(width, width * 2 / 3);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	public StoreItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * The pager hands back the view that instantiateItem returned, and only that view is removed.
	 */
	@Override
	public void destroyItem(View collection, int position, Object o) {
		((ViewPager) collection).removeView((View) o);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		final StoreItem item = getItem(position);
		View v = inflater.inflate(R.layout.item_store_item_detail, container, false);
		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView mTvInventory = (TextView) v.findViewById(R.id.tv_inventory);
		TextView mTvPrice = (TextView) v.findViewById(R.id.tv_price);
		TextView mTvShipping = (TextView) v.findViewById(R.id.tv_shipping);
		TextView mTvDescription = (TextView) v.findViewById(R.id.tv_decription);
		Button mBtnMore = (Button) v.findViewById(R.id.btn_more);
		Button mBtnFile = (Button) v.findViewById(R.id.btn_file);
		Button mBtnVideo = (Button) v.findViewById(R.id.btn_view_video);
		Button mBtnSound = (Button) v.findViewById(R.id.btn_sound);
		Button mBtnAddCart = (Button) v.findViewById(R.id.btn_add_cart);
		Button mBtnShare = (Button) v.findViewById(R.id.btn_share);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);

		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);

		// The inventory value is shown as the reference, e.g. "Ref: " followed by the value.
		if (item.getInventory() != null && item.getInventory().length() > 0) {
			mTvInventory.setText(mSRef + item.getInventory());
			mTvInventory.setVisibility(View.VISIBLE);
			mTvInventory.setTextColor(mTextColor);
		} else {
			mTvInventory.setVisibility(View.GONE);
		}

		// The price line is the label, the price, then the currency sign, e.g. "Prix: " + price +
		// "$". A price of 0 or less hides the line, and the shipping fee with it, because the fee
		// is only appended here.
		if (item.getPrice() > 0) {
			mTvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
			mTvPrice.setVisibility(View.VISIBLE);
			mTvPrice.setTextColor(mTextColor);
			// Ship type 1 shows the fee on the price line.
			if (item.getShipFeed() > 0 && mShipType == 1) {
				mTvPrice.append("   +" + item.getShipFeed() + mSCurrency + mSShipping);
			}
		} else {
			mTvPrice.setVisibility(View.GONE);
		}
		// The separate shipping line is hidden on every page; any fee is on the price line.
		mTvShipping.setVisibility(View.GONE);

		if (item.getDescription() != null && item.getDescription().length() > 0) {
			mTvDescription.setText(item.getDescription());
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setTextColor(mTextColor);
		} else {
			mTvDescription.setVisibility(View.GONE);
		}

		// Every page starts at the placeholder size until the loader listener replaces it.
		mImvLogo.setLayoutParams(mDefaultImageLayout);
		if (item.getLogo() != null && item.getLogo().length() > 0) {
			// The activity's share uses the same address as the disc-cache key.
			String url = "http://US.uploads.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
			// Passing this adapter as the listener sends the loaded bitmap to onLoadingComplete
			// for resizing.
			ImageLoader.getInstance().displayImage(url, mImvLogo, options, this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else {
			mImvLogo.setVisibility(View.GONE);
			mImvLogo.setImageResource(R.drawable.bg_img_default);
		}

		// The more-info button opens the item's URL in BrowserActivity, with the title and URL as
		// extras.
		if (item.getUrl() != null && item.getUrl().length() > 0) {
			mBtnMore.setText(mSMoreInfo);
			mBtnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click reads the list entry at this page's position at tap time, not the
					// item captured when the page was built.
					StoreItem item = getItem(position);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_title", item.getTitle());
					intent.putExtra("_url", item.getUrl());
					context.startActivity(intent);
				}
			});
			showButton(mBtnMore);
		} else {
			mBtnMore.setOnClickListener(null);
			mBtnMore.setVisibility(View.GONE);
		}

		if (item.getVideo() != null && item.getVideo().length() > 0) {
			mBtnVideo.setText(mSVideoView);
			mBtnVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StoreItem item = getItem(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Video, file and sound addresses all come from getFileUrl under the item's
					// store folder. If no app can play the video, the ActivityNotFoundException is
					// caught and a toast is shown.
					intent.setDataAndType(Uri.parse(getFileUrl(item, item.getVideo())), "video/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(context, "Can't play the video");
					}
				}
			});
			showButton(mBtnVideo);
		} else {
			mBtnVideo.setOnClickListener(null);
			mBtnVideo.setVisibility(View.GONE);
		}

		// The file button opens the file address with ACTION_VIEW and no MIME type.
		if (item.getFile() != null && item.getFile().length() > 0) {
			mBtnFile.setText(mSFile);
			mBtnFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StoreItem item = getItem(position);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getFileUrl(item, item.getFile()))));
				}
			});
			showButton(mBtnFile);
		} else {
			mBtnFile.setOnClickListener(null);
			mBtnFile.setVisibility(View.GONE);
		}

		if (item.getSound() != null && item.getSound().length() > 0) {
			mBtnSound.setText(mSSound);
			mBtnSound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StoreItem item = getItem(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(getFileUrl(item, item.getSound())), "audio/*");
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(context, "Can't play the sound");
					}
				}
			});
			showButton(mBtnSound);
		} else {
			mBtnSound.setOnClickListener(null);
			mBtnSound.setVisibility(View.GONE);
		}

		// The cart button needs the cart mode and a store whose type sells online (10 or 11).
		boolean isShowButtonCart = false;
		// Example: with StoreId2 = 42 and MagasinTypeId2 = 11, an item of store 42 gets type 11
		// and the button. An item whose store matches none keeps -1 and gets no button. The checks
		// run in the order 1, 2, 3, so the first matching slot wins when IDs repeat.
		if (isAddCard) {
			int type = -1;
			if (item.getStoreID() == mIStore1ID) {
				type = mIType1ID;
			} else if (item.getStoreID() == mIStore2ID) {
				type = mIType2ID;
			} else if (item.getStoreID() == mIStore3ID) {
				type = mIType3ID;
			}
			isShowButtonCart = (type == 10 || type == 11);
		}
		if (isShowButtonCart) {
			mBtnAddCart.setText(mSAddCart);
			mBtnAddCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new table adapter is made on each tap. addCart returning false and any
					// exception both end in the same failure toast.
					StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(context);
					try {
						if (mTAStoreItems.addCart(getItem(position).getID())) {
							showCartAlert();
						} else {
							MessageManager.showToast(context, "Adding to cart was unsuccessful!");
						}
					} catch (Exception e) {
						MessageManager.showToast(context, "Adding to cart was unsuccessful!");
					}
				}
			});
			showButton(mBtnAddCart);
		} else {
			mBtnAddCart.setOnClickListener(null);
			mBtnAddCart.setVisibility(View.GONE);
		}

		// Share is always shown. The click acts only when the pager sits in
		// StoreItemDetailActivity, which receives the item and its position.
		mBtnShare.setText(mShare);
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof StoreItemDetailActivity) {
					((StoreItemDetailActivity) context).onShare(getItem(position), position);
				}
			}
		});
		showButton(mBtnShare);

		((ViewPager) container).addView(v);
		return v;
	}

	/**
	 * Builds the address of a video, file or sound from the item's store folder and the given
	 * name.
	 */
	private String getFileUrl(StoreItem item, String name) {
		return "http://media.example/upload/itemstore/" + item.getStoreID() + "/" + name;
	}

	@SuppressLint("NewApi")
	private void showButton(Button button) {
		button.setVisibility(View.VISIBLE);
		button.setTextColor(mBtnTextColor);
		if (VERSION.SDK_INT >= 16) {
			button.setBackground(new IStateListDrawable(normalColor, pressedColor));
		} else {
			button.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
		}
	}

	private void showCartAlert() {
		// While an alert is showing, a further add opens no second alert. An old alert that is no
		// longer showing is dismissed and replaced by a new dialog.
		if (mCartAlertDialog != null) {
			if (mCartAlertDialog.isShowing()) {
				return;
			}
			mCartAlertDialog.dismiss();
		}
		mCartAlertDialog = new CartAlertDialog(context);
		mCartAlertDialog.show();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**
	 * Refits the logo to the page width, keeping the bitmap's aspect ratio.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		// Example: width 1020 and an 800 by 600 bitmap give a height of 600 * 1020 / 800 = 765.
		// Multiplying before dividing keeps precision in integer maths, and FIT_XY then fills
		// exactly these bounds.
		int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		int height = (bitmap.getHeight() * width) / bitmap.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		v.requestLayout();
		((ImageView) v).setImageBitmap(bitmap);
		((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * A failed load keeps the placeholder size and the loader's fail image.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * Colours arrive as hex strings without '#', and a value Color.parseColor cannot read throws.
	 * Store IDs, type IDs and ShipType go through parseInt and default to "0".
	 */
	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		value = tAConfigs.getConfig("color_nav_text");
		if (value != null) {
			mBtnTextColor = Color.parseColor("#" + value);
		} else {
			mBtnTextColor = context.getResources().getColor(R.color.color_blue);
		}
		mIStore1ID = Integer.parseInt(tAConfigs.getConfig("StoreId1", "0"));
		mIStore2ID = Integer.parseInt(tAConfigs.getConfig("StoreId2", "0"));
		mIStore3ID = Integer.parseInt(tAConfigs.getConfig("StoreId3", "0"));
		mIType1ID = Integer.parseInt(tAConfigs.getConfig("MagasinTypeId1", "0"));
		mIType2ID = Integer.parseInt(tAConfigs.getConfig("MagasinTypeId2", "0"));
		mIType3ID = Integer.parseInt(tAConfigs.getConfig("MagasinTypeId3", "0"));
		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
		mSCurrency = tAConfigs.getConfig("DeviseSigle", "$");
		// isCard is read only here, so a later change to it applies only to new adapters.
		isAddCard = "true".equals(tAConfigs.getConfig("PlaceIsMCom", "false")) && DashboardFragmentActivity.isCard;
		mShipType = Integer.parseInt(tAConfigs.getConfig("ShipType", "0"));
	}

	/**
	 * Each label falls back to the default text given with its key.
	 */
	private void initTranslations() {
		TranslationsTableAdapter tATranslations = new TranslationsTableAdapter(context);
		mSRef = tATranslations.getTranslation("item_ref", "Ref:").getValue() + " ";
		mSPrice = tATranslations.getTranslation("item_price", "Prix:").getValue() + " ";
		mSMoreInfo = tATranslations.getTranslation("more_info", "More information").getValue();
		mSFile = tATranslations.getTranslation("item_file", "File").getValue();
		mSVideoView = tATranslations.getTranslation("view_video", "View video").getValue();
		mSSound = tATranslations.getTranslation("sound", "Sound").getValue();
		mSAddCart = tATranslations.getTranslation("add_cart", "Add to cart").getValue();
		mSShipping = " " + tATranslations.getTranslation("shipping", "Shipping").getValue();
		mShare = tATranslations.getTranslation("share", "Share").getValue();
	}
}

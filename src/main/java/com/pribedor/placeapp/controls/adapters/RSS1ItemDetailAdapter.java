/*
 * Builds ViewPager pages for RSS item details: the title, an optional description, an image sized
 * to the screen width, and a more-info button that opens the item's link in BrowserActivity.
 * Colors and the button label are read from the config and translation tables once, in the
 * constructor. The adapter also listens to image loads and resizes each image view to its bitmap's
 * aspect ratio once loading completes. Its onClick dispatches by view id to open URLs, play video
 * or audio, or add a store item to the cart and show a CartAlertDialog.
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
import android.os.Build;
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
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS1ItemDetailAdapter extends PagerAdapter implements View.OnClickListener,  ImageLoadingListener {

	private Activity context;
	private List<RSS1Item> items;
	private LayoutInflater inflater;
	private int mTextColor;
	private String mSMoreInfo;
	private DisplayImageOptions options;
	/**
	 * Shared layout given to every image before its bitmap arrives; onLoadingComplete replaces it
	 * with one matching the bitmap's ratio.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;

	private int mbtnTextColor;
	/**
	 * Normal and pressed background colors for the button's IStateListDrawable, null when not
	 * configured.
	 */
	private String normalColor;
	private String pressedColor;
	/**
	 * One dialog reference kept so repeated cart adds do not stack alerts.
	 */
	private CartAlertDialog mCartAlertDialog;

	public RSS1ItemDetailAdapter(Activity context, List<RSS1Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// RGB_565 uses half the memory per pixel of ARGB_8888 but drops alpha.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		initConfigs();
		initTranslations();
        // Screen width less 20dp, in a 3:2 box; e.g. a 1080px screen where 20dp converts to 60px
        // gives 1020 wide and 1020 * 2 / 3 = 680 high.
        int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
		mDefaultImageLayout = new LinearLayout.LayoutParams(width, width * 2 / 3);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	public RSS1Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		View view = (View) object;
		((ViewPager) collection).removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		RSS1Item item = getItem(position);
		View v = inflater.inflate(R.layout.item_rss1_detail, container, false);

		TextView mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView mTvDescription = (TextView) v.findViewById(R.id.tv_decription);
		Button mBtnMore = (Button) v.findViewById(R.id.btn_more);
		ImageView mImvLogo = (ImageView) v.findViewById(R.id.imv);


		mTvTitle.setText(item.getTitle());
		mTvTitle.setTextColor(mTextColor);
		mTvTitle.setSelected(true);

		// A null or empty description hides the view rather than leaving a blank gap.
		if(item.getDescription() != null && item.getDescription().length() > 0) {
			mTvDescription.setText(item.getDescription());
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setTextColor(mTextColor);
		}else{
			mTvDescription.setVisibility(View.GONE);
		}

		// Reset to the default box first, so the placeholder keeps a fixed size until the real
		// bitmap arrives.
		mImvLogo.setLayoutParams(mDefaultImageLayout);
		if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
            // Passing this adapter as listener routes the finished bitmap to onLoadingComplete.
            ImageLoader.getInstance().displayImage(item.getImageUrl(), mImvLogo, options, this);
			mImvLogo.setVisibility(View.VISIBLE);
		} else {
			mImvLogo.setVisibility(View.GONE);
            mImvLogo.setImageResource(R.drawable.bg_img_default);
		}

		if (item.getLink() != null && item.getLink().length() > 0) {
			mBtnMore.setText(mSMoreInfo);
			mBtnMore.setVisibility(View.VISIBLE);
			mBtnMore.setTag(item.getLink());
			// The click reads the item again at the captured position, so it opens whatever item
			// the list holds there when tapped.
			mBtnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RSS1Item item = getItem(position);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_url", item.getLink());
					intent.putExtra("_title", item.getTitle());
					context.startActivity(intent);
				}
			});
			mBtnMore.setTextColor(mbtnTextColor);
			// setBackground exists only from Jelly Bean on; older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mBtnMore.setBackground(new IStateListDrawable(normalColor,
						pressedColor));
			else
				mBtnMore.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
		} else {
			// Without a link the button is hidden and left with no tag or listener.
			mBtnMore.setTag(null);
			mBtnMore.setOnClickListener(null);
			mBtnMore.setVisibility(View.GONE);
		}


		((ViewPager) container).addView(v);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the link, file, video and sound buttons carry their target as a
		// string in the tag and do nothing when the tag is null.
		if (v.getId() == R.id.btn_more) {
			if (v.getTag() != null) {
				openUrl(v.getTag().toString());
			}
		} else if (v.getId() == R.id.btn_file) {
			if (v.getTag() != null) {
				openUrl(v.getTag().toString());
			}
		} else if (v.getId() == R.id.btn_view_video) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());
				// Video and sound catch ActivityNotFoundException and show a toast when no
				// installed app handles the MIME type.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "video/*");
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					MessageManager.showToast(context, "Can't play the video");
				}
			}
		} else if (v.getId() == R.id.btn_sound) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "audio/*");
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					MessageManager.showToast(context, "Can't play the sound");
				}
			}
		} else if (v.getId() == R.id.btn_add_cart) {
			// The tag must hold a StoreItem; any exception, including a failed cast, ends in the
			// same failure toast as a false result.
			StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(context);
			try {
				if (mTAStoreItems.addCart(((StoreItem) v.getTag()).getID())) {
					showCartAlert();
				}else{
					MessageManager.showToast(context, "Adding to cart was unsuccessful!");
				}
			} catch (Exception e) {
				MessageManager.showToast(context, "Adding to cart was unsuccessful!");
			}
		}
	}

	private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
        // Keeps the bitmap's ratio at page width; e.g. width 1020 and an 800x600 bitmap give 600 *
        // 1020 / 800 = 765.
        int width = IApplication.SCREEN_WIDTH - (int) Utils.convertDpToPixel(20, context);
        int height = bitmap.getHeight() * width / bitmap.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        v.requestLayout();
		((ImageView) v).setImageBitmap(bitmap);
		((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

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
			mbtnTextColor = Color.parseColor("#" + value);
		} else {
			mbtnTextColor = context.getResources().getColor(R.color.color_blue);
		}

		// The null defaults pass straight through to IStateListDrawable when these colors are not
		// configured.
		normalColor = tAConfigs.getConfig("color_nav", null);
		pressedColor = tAConfigs.getConfig("color_active", null);
	}

	private void initTranslations() {
		TranslationsTableAdapter tATranlations = new TranslationsTableAdapter(context);
		mSMoreInfo = tATranlations.getTranslation("more_info", "More information").getValue();
	}

	private void showCartAlert() {
		// While a dialog is still showing, a second successful add shows nothing new; a dismissed
		// one is discarded and replaced by a fresh dialog.
		if (mCartAlertDialog != null) {
			if (mCartAlertDialog.isShowing())
				return;

			mCartAlertDialog.dismiss();
			mCartAlertDialog = null;
		}

		mCartAlertDialog = new CartAlertDialog(context);
		mCartAlertDialog.show();
	}
}

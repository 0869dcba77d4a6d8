/*
 * Shows a mixed list of favourited store items, events, news, pictures, coupons, places and videos
 * in one row layout, with a delete mode that removes an item from its favourites table after
 * confirmation. getView recycles rows through a ViewHolder, then dispatches on the item's runtime
 * type to an overloaded initView. Each initView sets the title and loads a thumbnail whose path is
 * built from the item's IDs and file name. The constructor reads colors, the share logo URL and
 * translated strings before any row is bound. Subclasses implement onChange, which runs after an
 * item has been deleted and dropped from the adapter.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlacesFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public abstract class FavouriteAdapter extends ArrayAdapter<Object> {
	private String mDistanceUnit;
	private String mSRef;
	private String mSPrice;
	private String mStringFrom, mStringTo;
	/**
	 * Translated month names, from index 0 for January to 11 for December, read from the keys
	 * mois1 to mois12.
	 */
	private String[] mSArrayMonthData;
	private String mSLanguage;
	/**
	 * Translated publish-date label with a trailing space added.
	 */
	private String txtDate;
	private String shareUrl;
	/**
	 * Currency sign from the DeviseSigle config, or "$" when that config is missing.
	 */
	private String mSCurrency;
	/**
	 * Two decimals with grouping: 1234.5 gives 1,234.50 where the default locale uses comma
	 * grouping and dot decimals.
	 */
	private DecimalFormat mNumberFormater = new DecimalFormat("#,##0.00");
	private Calendar mCalendarStart, mCalendarEnd;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	/**
	 * App code from the session, passed to every favourites-table removal.
	 */
	private String appCode;
	/**
	 * Replaced in initConfigs by the color_text config or by the blue color resource.
	 */
	private int mTextColor = Color.WHITE;

	/**
	 * When true, rows show the delete button and hide the share icon; the constructor sets it to
	 * false.
	 */
	private boolean isDeleting = true;
	/**
	 * Thumbnail options: memory and disc caching, power-of-two downsampling, and the default
	 * background while loading, on failure or for an empty URI.
	 */
	private DisplayImageOptions options;
	/**
	 * Same settings as options, but with the share icon as placeholder; used for the video share
	 * image.
	 */
	private DisplayImageOptions shareOptions;
	/**
	 * Kept after initTranslation so onDelete can translate the dialog texts.
	 */
	private TranslationsTableAdapter mTATranslation;

	public FavouriteAdapter(Context context, List<Object> items) {
		// The layout passed to ArrayAdapter is the same one getView inflates itself.
		super(context, R.layout.item_favourite, items);
		isDeleting = false;
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		shareOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.ic_share)
				.showImageOnFail(R.drawable.ic_share)
				.showImageForEmptyUri(R.drawable.ic_share)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Must run before any row is inflated, because getView applies mTextColor only at
		// inflation.
		initConfigs();
		initTranslation();
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		// Empties the shared loader's memory cache each time an adapter is created.
		ImageLoader.getInstance().clearMemoryCache();
	}

	public boolean isDeleting() {
		return isDeleting;
	}

	/**
	 * Takes effect only when rows are next bound by getView; the setter does not refresh the list
	 * itself.
	 */
	public void setDeleting(boolean isDeleting) {
		this.isDeleting = isDeleting;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_favourite, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvInfor1 = (TextView) convertView
					.findViewById(R.id.tv_info1);
			viewHolder.tvInfor2 = (TextView) convertView
					.findViewById(R.id.tv_info2);
			viewHolder.tvInfor3 = (TextView) convertView
					.findViewById(R.id.tv_info3);
			viewHolder.icShare = (ImageView) convertView
					.findViewById(R.id.ic_share);
			viewHolder.imgLogo = (ImageView) convertView
					.findViewById(R.id.imv);
			// Color, selected state and the hidden info lines are fixed once per inflated row, and
			// no initView changes them.
			viewHolder.tvTitle.setTextColor(mTextColor);
			viewHolder.tvInfor1.setTextColor(mTextColor);
			viewHolder.tvInfor2.setTextColor(mTextColor);
			viewHolder.tvInfor3.setTextColor(mTextColor);
			viewHolder.tvTitle.setSelected(true);
			viewHolder.tvInfor1.setSelected(true);
			viewHolder.tvInfor2.setSelected(true);
			viewHolder.btnDelete = convertView.findViewById(R.id.btn_delete);
			viewHolder.tvInfor1.setVisibility(View.GONE);
			viewHolder.tvInfor2.setVisibility(View.GONE);
			viewHolder.tvInfor3.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Object item = getItem(position);

		// Dispatches on runtime type to the matching initView overload; an object of none of these
		// types gets no per-item binding.
		if (item instanceof StoreItem) {

			initView(viewHolder, (StoreItem) item);
		} else if (item instanceof Event) {

			initView(viewHolder, (Event) item);
		} else if (item instanceof News) {

			initView(viewHolder, (News) item);
		} else if (item instanceof Picture) {

			initView(viewHolder, (Picture) item);
		} else if (item instanceof Coupon) {

			initView(viewHolder, (Coupon) item);
		}
		else if (item instanceof Place) {

			initView(viewHolder, (Place) item);
		}
		else if (item instanceof Video) {

			initView(viewHolder, (Video) item);
		}
		// Runs after initView, so delete mode hides the share icon even for videos, which initView
		// made visible. Outside delete mode the icon keeps whatever initView set.
		if (isDeleting) {
			viewHolder.btnDelete.setVisibility(View.VISIBLE);
			viewHolder.icShare.setVisibility(View.GONE);
		} else {
			viewHolder.btnDelete.setVisibility(View.GONE);
		}
		// Rebound on every bind so the captured position matches a recycled row.
		viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvInfor1;
		TextView tvInfor2;
		TextView tvInfor3;

		ImageView icShare;
		ImageView imgLogo;
		View btnDelete;
	}
	
	/**
	 * Video rows are the only ones with a visible share icon: it loads the configured share logo,
	 * and a tap goes to VideosAdapter.onShare for this item.
	 */
	private void initView(final ViewHolder viewHolder, final Video item) {
		ImageLoader.getInstance().displayImage(shareUrl, viewHolder.icShare,
				shareOptions);
		viewHolder.tvTitle.setText(item.getTitle());
		// Thumbnail path uses the article ID and the thumbnail file name.
		String imgLogo = "http://US.media-server.example/upload/videos/"
				+ item.getArticleID() + "/"
				+ item.getThumbnail();
		ImageLoader.getInstance().displayImage(imgLogo, viewHolder.imgLogo, options);
		viewHolder.icShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideosAdapter.onShare(getContext(), item);
			}
		});
		viewHolder.icShare.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Places, coupons, pictures, store items, events and news all hide the share icon and load a
	 * thumbnail from a path built from one ID and one file name; the ID used differs by type.
	 */
	private void initView(final ViewHolder viewHolder, final Place item) {
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.icShare.setVisibility(View.GONE);
		
		String imgLogo = "http://US.media-server.example/upload/location/"
				+ item.getArticleID() + "/"
				+ item.getImage();
		ImageLoader.getInstance().displayImage(imgLogo, viewHolder.imgLogo, options);
	}

	private void initView(ViewHolder viewHolder, Coupon item) {
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.icShare.setVisibility(View.GONE);
		String imgLogo = "http://US.media-server.example/upload/coupon/" + item.getID() + "/"
				+ item.getPhoto();
		
		ImageLoader.getInstance().displayImage(imgLogo, viewHolder.imgLogo, options);
	}

	private void initView(ViewHolder viewHolder, Picture item) {
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.icShare.setVisibility(View.GONE);
		// Pictures use the location upload folder, keyed by article ID.
		String imgLogo = "http://media-server.example/upload/location/" + item.getArticleID() + "/"
				+ item.getUrl();
		ImageLoader.getInstance().displayImage(imgLogo, viewHolder.imgLogo, options);
	}

	private void initView(ViewHolder viewHolder, StoreItem item) {
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.icShare.setVisibility(View.GONE);
		viewHolder.imgLogo.setImageResource(R.drawable.bg_img_default);
		// Store item thumbnails are keyed by the store ID, not by an item ID.
		String imgLogo = "http://US.media-server.example/upload/itemstore/" + item.getStoreID() + "/"
				+ item.getLogo();
		ImageLoader.getInstance().displayImage(imgLogo, viewHolder.imgLogo,options);
	}

	private void initView(ViewHolder viewHolder, Event item) {
		viewHolder.tvTitle.setText(item.getTitle());
		String imgLogo = "http://US.media-server.example/upload/EventGroup/" + item.getID() + "/"
				+ item.getPhoto();
		ImageLoader.getInstance().displayImage(imgLogo,
				viewHolder.imgLogo, options);
		
		viewHolder.icShare.setVisibility(View.GONE);
	}

	private void initView(ViewHolder viewHolder, News item) {
		viewHolder.tvTitle.setText(item.getTitle());
		String imgLogo = "http://US.media-server.example/upload/news/" + item.getID() + "/"
				+ item.getPhoto();
		ImageLoader.getInstance().displayImage(imgLogo,
				viewHolder.imgLogo, options);
		viewHolder.icShare.setVisibility(View.GONE);
	}

	/**
	 * color_text is a hex string without '#', so "1A2B3C" becomes #1A2B3C; when it is absent, the
	 * blue color resource is used. TabLogoShare supplies the logo URL for the video share icon.
	 */
	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(getContext());

		String key = tAConfigs.getConfig("color_text");
		if (key != null) {
			mTextColor = Color.parseColor("#" + key);
		} else {
			mTextColor = getContext().getResources().getColor(R.color.color_blue);
		}
		
		shareUrl = tAConfigs.getConfig("TabLogoShare");
		mSCurrency = tAConfigs.getConfig("DeviseSigle", "$");
	}

	@SuppressLint("DefaultLocale")
	private void initTranslation() {
		mTATranslation = new TranslationsTableAdapter(getContext());
		mDistanceUnit = mTATranslation.getTranslation("km", "km").getValue();
		// Labels get a trailing space so a value can be appended directly, giving "Ref: " followed
		// by the reference.
		mSRef = new StringBuilder().append(
				mTATranslation.getTranslation("item_ref", "Ref:").getValue())
				.append(" ").toString();

		mSPrice = new StringBuilder().append(
				mTATranslation.getTranslation("item_price", "Prix:").getValue())
				.append(" ").toString();

		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTATranslation.getTranslation("mois1",
				"January").getValue();
		mSArrayMonthData[1] = mTATranslation.getTranslation("mois2",
				"February").getValue();
		mSArrayMonthData[2] = mTATranslation.getTranslation("mois3",
				"March").getValue();
		mSArrayMonthData[3] = mTATranslation.getTranslation("mois4",
				"April").getValue();
		mSArrayMonthData[4] = mTATranslation.getTranslation("mois5",
				"May").getValue();
		mSArrayMonthData[5] = mTATranslation.getTranslation("mois6",
				"Jun").getValue();
		mSArrayMonthData[6] = mTATranslation.getTranslation("mois7",
				"July").getValue();
		mSArrayMonthData[7] = mTATranslation.getTranslation("mois8",
				"August").getValue();
		mSArrayMonthData[8] = mTATranslation.getTranslation("mois9",
				"September").getValue();
		mSArrayMonthData[9] = mTATranslation.getTranslation("mois10",
				"October").getValue();
		mSArrayMonthData[10] = mTATranslation
				.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTATranslation
				.getTranslation("mois12", "December").getValue();

		// The from and to labels default to empty strings when no translation exists.
		mStringFrom = mTATranslation.getTranslation("from", "").getValue();
		mStringTo = mTATranslation.getTranslation("to", "").getValue();
		SessionManager sessionManager = new SessionManager(getContext());
		appCode = sessionManager.getAppCode();
		txtDate = new StringBuilder().append(
				mTATranslation.getTranslation("publish_date",
						"Published on [DATE]").getValue()).append(" ")
				.toString();

		// Language defaults to "en" and is lowercased before the date pattern is chosen.
		mSLanguage = sessionManager.getLanguage("en").toLowerCase();

		// English puts the month first (MMMM dd yyyy) and other languages put the day first; the
		// Locale built from the language code sets the month names.
		if ("en".equals(mSLanguage)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(
					mSLanguage));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(
					mSLanguage));
		}
	}

	/**
	 * Confirms with a translated Yes/Cancel dialog; only Yes deletes.
	 */
	private void onDelete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setMessage(mTATranslation.getTranslation("delete_favorite",
				"Are you sure you want to remove this item?").getValue());
		builder.setPositiveButton(mTATranslation.getTranslation("yes",
				"Yes").getValue(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The item is read when Yes is tapped, using the position captured when the row
				// was bound.
				Object item = getItem(position);

				// Each type goes to its own favourites table along with the app code: places are
				// keyed by article ID, store items are passed whole, and the rest are keyed by ID.
				if (item instanceof StoreItem) {
					new StoreItemsFavTableAdapter(getContext()).remove(
							(StoreItem) item, appCode);
				} else if (item instanceof Event) {
					new EventsFavTableAdapter(getContext()).deleteEvent(
							((Event) item).getID(), appCode);
				} else if (item instanceof News) {
					new NewsFavTableAdapter(getContext()).deleteNew(
							((News) item).getID(), appCode);
				} else if (item instanceof Coupon) {
					new CouponsFavTableAdapter(getContext()).remove(((Coupon) item).getID(), appCode);
				} else if (item instanceof Place) {
					new PlacesFavTableAdapter(getContext()).remove(((Place) item).getArticleID(), appCode);
				} else if (item instanceof Picture) {
					new PicturesFavTableAdapter(getContext()).remove(((Picture) item).getID(), appCode);
				} else if (item instanceof Video) {
					new VideosFavTableAdapter(getContext()).deleteVideo(((Video) item).getID(), appCode);
				}
				// ArrayAdapter.remove drops the item from the list and by default tells the list
				// to redraw; onChange then lets the subclass react.
				remove(item);
				onChange();
			}
		});
		// Cancel does nothing beyond closing the dialog.
		builder.setNegativeButton(mTATranslation.getTranslation("cancel",
				"Cancel").getValue(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Called after each confirmed deletion, once the item is out of the adapter.
	 */
	public abstract void onChange();
}

/*
 * Shows full ad details as ViewPager pages, one inflated item_ads_detail layout per AdsItem. The
 * constructor reads translated labels, colours and the language-dependent date pattern once.
 * initViews applies them to each page: title, type, publish date, description, contact, a main
 * image, and six action buttons that are hidden when the matching field is empty. Clicks look the
 * ad up again through getItem and start email, dial, view, video, audio or gallery intents. The
 * adapter is also the ImageLoader listener, and resizes the main image to the screen width once
 * its bitmap arrives.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AdsImagesActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class AdsItemDetailPagerAdapter extends PagerAdapter implements
		ImageLoadingListener {

	private Context mContext;
	private ConfigsTableAdapter mTAConfigs;
	
	private List<AdsItem> items;
	private DisplayImageOptions mOntions;

	private TranslationsTableAdapter mTranslationsTableAdapter;

	private String mSParticular;
	private String mSProfessional;
	private String mSAdsContact;
	private String mSContactEmail;
	private String mSCall;
	private String mSFile;
	private String mSVideo;
	private String mSSound;
	private String mSPicture;
	private String mSPublishDate;

	/**
	 * Null means no nav colour is configured, and the buttons then keep their layout backgrounds.
	 */
	private Integer mButtonColor;
	private int mTextColor;
	private int mButtonTextColor;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	/**
	 * Placeholder size for the main image before loading: the full screen width, and two thirds of
	 * it in height, so 720 wide gives 480 high.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;

	public AdsItemDetailPagerAdapter(Context context, List<AdsItem> items) {
		this.mContext = context;
		this.items = items;

		mTAConfigs = new ConfigsTableAdapter(context);
		mOntions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		mTranslationsTableAdapter = new TranslationsTableAdapter(context);
		// Labels are looked up once here with an empty fallback, so pages built later never
		// re-read the translations table.
		mSParticular = mTranslationsTableAdapter.getTranslation(
				"particulier", "").getValue();
		mSProfessional = mTranslationsTableAdapter.getTranslation(
				"professionnal", "").getValue();
		mSAdsContact = mTranslationsTableAdapter.getTranslation(
				"ads_contact_card ", "").getValue();
		mSContactEmail = mTranslationsTableAdapter.getTranslation(
				"contact_mail", "").getValue();
		mSCall = mTranslationsTableAdapter.getTranslation(
				"call", "").getValue();
		mSFile = mTranslationsTableAdapter.getTranslation(
				"item_file", "").getValue();
		mSVideo = mTranslationsTableAdapter.getTranslation(
				"view_video", "").getValue();
		mSSound = mTranslationsTableAdapter.getTranslation(
				"launch_sound", "").getValue();
		mSPicture = mTranslationsTableAdapter.getTranslation(
				"more_picture", "").getValue();
		// A space is appended to the publish label. initViews later replaces its [DATE]
		// placeholder with the formatted creation date.
		mSPublishDate = mTranslationsTableAdapter.getTranslation(
				"publish_date", "Published on [DATE]").getValue() + " ";

		// Colours are stored as hex digits without "#". Only the nav colour has no fallback, which
		// leaves mButtonColor null.
		String color = mTAConfigs.getConfig("color_nav");
		if (color != null) {
			mButtonColor = Color.parseColor("#" + color);
		}
		
		color = mTAConfigs.getConfig("color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = Color.BLACK;
		}
		
		color = mTAConfigs.getConfig("color_nav_text");
		if (color != null) {
			mButtonTextColor = Color.parseColor("#" + color);
		} else {
			mButtonTextColor = Color.BLACK;
		}
		
		String language = new SessionManager(context)
				.getLanguage("en");

		// English puts the month name before the day, and any other language puts the day first,
		// each with that language's locale for month names.
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy",
					new Locale(new SessionManager(context)
							.getLanguage("en")));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(
					language));
		}

		mDefaultImageLayout = new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH, IApplication.SCREEN_WIDTH * 2 / 3);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	/**
	 * ViewPager calls the ViewGroup overload, whose default in PagerAdapter forwards to this
	 * View-based one, so the View passed in is the pager itself.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public Object instantiateItem(View view, int position) {
		Object result = null;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_ads_detail,
				(ViewPager) view, false);
		initViews(layout, position);
		((ViewPager) view).addView(layout);
		// The inflated page is both added to the pager and returned as its key, which
		// isViewFromObject compares against.
		result = layout;
		return result;
	}

	private void initViews(View view, final int position) {
		AdsItem item = items.get(position);
		final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		final TextView tvType = (TextView) view.findViewById(R.id.tv_type);
		final TextView tvDateCreated = (TextView) view
				.findViewById(R.id.tv_date_created);
		final TextView tvDescription = (TextView) view
				.findViewById(R.id.tv_description);
		final TextView tvContactName = (TextView) view
				.findViewById(R.id.tv_contact_name);

		tvTitle.setTextColor(mTextColor);
		tvType.setTextColor(mTextColor);
		tvDateCreated.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		tvContactName.setTextColor(mTextColor);
		
		
		// Only the exact type "PRO" gets mSProfessional; any other value gets mSParticular.
		tvType.setText((item.getType().equals("PRO")) ? mSProfessional
				: mSParticular);

		tvDateCreated.setText(mSPublishDate.replace("[DATE]", mDateFormater
				.format(item.getDateCreated())));

		tvDescription.setText(item.getDescription());
		tvTitle.setText(item.getTitle());
		tvContactName.setText(mSAdsContact + " " + item.getNameContact());

		final ImageView image = (ImageView) view.findViewById(R.id.imv);
		// Every page starts at the placeholder size, and onLoadingComplete replaces it with the
		// bitmap's proportions.
		image.setLayoutParams(mDefaultImageLayout);
		
		// Passing this as the listener routes the loaded bitmap to onLoadingComplete. With no
		// image name, the view is removed from the layout instead.
		if (item.getImage() != null && item.getImage().length() != 0) {
			image.setVisibility(View.VISIBLE);
			String url = "http://ads.example/upload/annonce/" + item.getId() + "/" + item.getImage();
			ImageLoader.getInstance().displayImage(url, image, mOntions, this);
		} else {
			image.setVisibility(View.GONE);
		}
		final Button btnEmail = (Button) view
				.findViewById(R.id.btn_contact_email);
		final Button btnCall = (Button) view.findViewById(R.id.btn_contact_tel);
		final Button btnFile = (Button) view.findViewById(R.id.btn_file);
		final Button btnVideo = (Button) view.findViewById(R.id.btn_video);
		final Button btnSound = (Button) view.findViewById(R.id.btn_sound);
		final Button btnPicture = (Button) view.findViewById(R.id.btn_images);
		
		btnEmail.setTextColor(mButtonTextColor);
		btnCall.setTextColor(mButtonTextColor);
		btnFile.setTextColor(mButtonTextColor);
		btnVideo.setTextColor(mButtonTextColor);
		btnSound.setTextColor(mButtonTextColor);
		btnPicture.setTextColor(mButtonTextColor);

		btnEmail.setText(mSContactEmail);
		btnCall.setText(mSCall);
		btnFile.setText(mSFile);
		btnVideo.setText(mSVideo);
		btnSound.setText(mSSound);
		btnPicture.setText(mSPicture);
		
		// Each button gets its own drawable from a separate Utils.generateStalistButton call
		// rather than one shared instance.
		if (mButtonColor != null) {
			btnEmail.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnCall.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnFile.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnSound.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnPicture.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		}
		
		// The separator starts visible and is hidden when either the email or the phone is
		// missing, so it shows only when both contact buttons do.
		View seperate = view.findViewById(R.id.seperate);
		seperate.setVisibility(View.VISIBLE);

		if (item.getEmailContact() == null || item.getEmailContact().length() == 0) {
			btnEmail.setVisibility(View.GONE);
			seperate.setVisibility(View.GONE);
		}

		if (item.getTelContact() == null || item.getTelContact().length() == 0) {
			btnCall.setVisibility(View.GONE);
			seperate.setVisibility(View.GONE);
		}

		if (item.getFile() == null || item.getFile().length() == 0) {
			btnFile.setVisibility(View.GONE);
		}

		if (item.getVideo() == null || item.getVideo().length() == 0) {
			btnVideo.setVisibility(View.GONE);
		}

		if (item.getSound() == null || item.getSound().length() == 0) {
			btnSound.setVisibility(View.GONE);
		}

		// The gallery button depends on the main image name, not on a separate list of pictures.
		if (item.getImage() == null || item.getImage().length() == 0) {
			btnPicture.setVisibility(View.GONE);
		}

		// Handlers look the ad up again through getItem at click time instead of capturing item.
		// Any exception, such as no app able to handle the intent, is caught and dropped, so the
		// tap then does nothing.
		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setType("plain/text");
					Uri data = Uri.parse("mailto:"
							+ getItem(position).getEmailContact());
					emailIntent.setData(data);

					mContext.startActivity(Intent.createChooser(emailIntent,
							"Send email"));
				} catch (Exception e) {
				}
			}
		});

		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent callIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + getItem(position).getTelContact()));
					mContext.startActivity(callIntent);
				} catch (Exception e) {
				}
			}
		});

		btnFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// File, video and sound links are built like the image URL: the upload base,
					// the ad id, then the stored file name.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://ads.example/upload/annonce/" + getItem(
									position).getId() + "/"
									+ getItem(position).getFile()));
					mContext.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String url = "http://ads.example/upload/annonce/" + getItem(
							position).getId() + "/" + getItem(position).getVideo();
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");

					mContext.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		btnSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AdsItem item = getItem(position);
					String url = "http://ads.example/upload/annonce/" + item.getId() + "/" + item.getSound();
					Intent intent = new Intent();
				    intent.setAction(android.content.Intent.ACTION_VIEW);
				    
				    intent.setDataAndType(Uri.parse(url), "audio/*");

					mContext.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		// mContext must be an Activity here, since it is cast for the slide transition. The whole
		// ad is passed to AdsImagesActivity in the "ads" extra.
		btnPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdsItem item = getItem(position);

				Intent intent = new Intent(mContext, AdsImagesActivity.class);
				intent.putExtra("ads", item);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * Returns null for positions outside the list.
	 */
	public AdsItem getItem(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Adds without notifying, so the caller must call notifyDataSetChanged before the pager next
	 * asks for the count.
	 */
	public void addItem(AdsItem item) {
		items.add(item);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	/**
	 * No page state is saved, and restoreState ignores what it receives, so the pager always
	 * rebuilds pages from items.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	// Resize the image view to the screen width, keeping the bitmap's aspect ratio
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Integer arithmetic: an 800x600 bitmap on a 720-wide screen gives 720*600/800 = 540.
		int newHeight = IApplication.SCREEN_WIDTH * bitmap.getHeight() / bitmap.getWidth();
		view.setLayoutParams(new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH, newHeight));
		// The new params take effect only after a layout pass, so requestLayout is needed; the
		// bitmap is then set directly on the view.
		view.requestLayout();
		((ImageView) view).setImageBitmap(bitmap);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
}

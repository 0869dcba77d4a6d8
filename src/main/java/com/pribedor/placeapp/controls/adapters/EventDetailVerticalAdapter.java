/*
 * Builds one list row per event, showing its title, an optional photo, its description and
 * address, a localized date line, a time line and a strip of action buttons. The constructor reads
 * every button label, month name and connector word from the translations table once, so getView
 * only uses cached strings. getView reuses rows through a holder stored in the view tag and shows
 * or hides each button from the event's fields. It attaches handlers that open calendar, browser,
 * map, video or audio activities or pass sharing to the listener, then hides the separator lines
 * next to hidden buttons. Two Calendar fields are shared by every getView call, so calls must not
 * overlap.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class EventDetailVerticalAdapter extends ArrayAdapter<Event> {
	/**
	 * Receives share clicks. It may be null, and then the share button does nothing.
	 */
	private OnButtonClickListener mListener;
	/**
	 * Cache images in memory and on disk, downsample by powers of two, and show the same default
	 * drawable while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Pixel height given to the photo view before its image arrives, so each row starts at a fixed
	 * size.
	 */
	private int defaultImageHeight;
	/**
	 * Twelve translated month names indexed by Calendar.MONTH, which is zero-based, so index 0
	 * holds January.
	 */
	private String[] mSArrayMonthData;
	/**
	 * Reused by every getView call, which overwrites them with the row's start and end times
	 * instead of allocating new calendars per row.
	 */
	private Calendar mCalendarStart;
	private Calendar mCalendarEnd;
	/**
	 * Lowercased language code. It decides whether dates are written month-first ("en") or
	 * day-first (every other value).
	 */
	private String mSLanguage;
	/**
	 * Connector words for date ranges. Their fallbacks are empty, so an untranslated range starts
	 * with a space and keeps a double space between the two dates.
	 */
	private String mStringFrom;
	private String mStringTo;
	private String mStringAt;
	private String mStringHour;
	/**
	 * Used by the constructor and again at click time, to look up the calendar error message.
	 */
	private TranslationsTableAdapter mTranslationsTableAdapter;

	/**
	 * Button labels are translated once here and applied only when a row is first inflated.
	 */
	private String txtMap;
	private String txtMoreInfo;
	private String txtVideo;
	private String txtSound;
	private String txtBook;
	private String txtShare;
	private String txtAddToCalendar;

	/**
	 * Rows inflate event_item_detail_vertical, and the share button reports through the given
	 * listener.
	 */
	public EventDetailVerticalAdapter(Context context, List<Event> events, OnButtonClickListener listener) {
		super(context, R.layout.event_item_detail_vertical, events);

		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_default_vertical_image).showImageOnFail(R.drawable.bg_default_vertical_image).showImageForEmptyUri(R.drawable.bg_default_vertical_image).displayer(new SimpleBitmapDisplayer()).build();
		// Each new adapter empties the shared loader's in-memory cache, while the disk cache set
		// in mOptions is kept.
		ImageLoader.getInstance().clearMemoryCache();
		// Converts 128 dp to pixels for this screen's density.
		defaultImageHeight = (int) Utils.convertDpToPixel(128F, context);

		mListener = listener;
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		mCalendarEnd = Calendar.getInstance(Locale.getDefault());
		mTranslationsTableAdapter = new TranslationsTableAdapter(getContext());

		// Each lookup passes an English fallback, and getValue is called on the result directly,
		// so getTranslation with a default must return a non-null Translation.
		txtMap = mTranslationsTableAdapter.getTranslation("map", "Map").getValue();
		txtMoreInfo = mTranslationsTableAdapter.getTranslation("more_info", "More Info").getValue();
		txtVideo = mTranslationsTableAdapter.getTranslation("view_video", "View Video").getValue();
		txtSound = mTranslationsTableAdapter.getTranslation("sound", "Sound").getValue();
		txtBook = mTranslationsTableAdapter.getTranslation("book", "Book").getValue();
		txtShare = mTranslationsTableAdapter.getTranslation("share", "Share").getValue();
		txtAddToCalendar = mTranslationsTableAdapter.getTranslation("add_calendar", "Add to Calendar").getValue();

		// Must run after mTranslationsTableAdapter is assigned, because initMonthData reads from
		// it.
		initMonthData();
	}

	/**
	 * Lets the hosting screen handle sharing, since the adapter only knows the event and its
	 * position.
	 */
	public interface OnButtonClickListener {
		public void onShare(Event obj, int position);
	}

	/**
	 * Caches the view lookups of an inflated row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvAddress;
		TextView tvCityZip;

		TextView tvTime1;
		TextView tvTime2;

		View btnAddToCalendar;
		TextView tvBtnAddToCalendar;
		View btnBook;
		TextView tvBtnBook;
		View btnMap;
		TextView tvBtnMap;
		View btnMoreInfo;
		TextView tvBtnMoreInfo;
		View btnShare;
		TextView tvBtnShare;
		View btnSound;
		TextView tvBtnSound;
		View btnVideo;
		TextView tvBtnVideo;

		View line1;
		View line2;
		View line3;
		View line4;
		View line5;
	}

	/**
	 * Fills the month table, the date and time connector words and the language code that getView
	 * uses to format dates.
	 */
	private void initMonthData() {
		// Init month data.
		mSArrayMonthData = new String[12];

		mSArrayMonthData[0] = mTranslationsTableAdapter.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = mTranslationsTableAdapter.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = mTranslationsTableAdapter.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = mTranslationsTableAdapter.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = mTranslationsTableAdapter.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = mTranslationsTableAdapter.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = mTranslationsTableAdapter.getTranslation("mois7", "July").getValue();
		mSArrayMonthData[7] = mTranslationsTableAdapter.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = mTranslationsTableAdapter.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = mTranslationsTableAdapter.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10] = mTranslationsTableAdapter.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTranslationsTableAdapter.getTranslation("mois12", "December").getValue();

		mStringFrom = mTranslationsTableAdapter.getTranslation("from", "").getValue();
		mStringTo = mTranslationsTableAdapter.getTranslation("to", "").getValue();
		mStringAt = mTranslationsTableAdapter.getTranslation("at", "At").getValue();
		mStringHour = mTranslationsTableAdapter.getTranslation("hour", "hour").getValue();
		// The language comes from the session, defaulting to "en", and is lowercased using that
		// language's own locale.
		mSLanguage = new SessionManager(getContext()).getLanguage("en");
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflate and look up views only when there is no recycled row; the static button labels
		// are set once here because they never change per event.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_detail_vertical, parent, false);

			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvCityZip = (TextView) convertView.findViewById(R.id.tv_city_zip);
			holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
			holder.tvTime2 = (TextView) convertView.findViewById(R.id.tv_time2);

			// The add-to-calendar click target and its label are looked up with the same id, so
			// both fields hold one view.
			holder.btnAddToCalendar = convertView.findViewById(R.id.tv_btn_add_to_calendar);
			holder.tvBtnAddToCalendar = (TextView) convertView.findViewById(R.id.tv_btn_add_to_calendar);
			holder.tvBtnAddToCalendar.setText(txtAddToCalendar);

			holder.btnBook = convertView.findViewById(R.id.btn_book);
			holder.tvBtnBook = (TextView) convertView.findViewById(R.id.tv_btn_book);
			holder.tvBtnBook.setText(txtBook);

			holder.btnMap = convertView.findViewById(R.id.btn_map);
			holder.tvBtnMap = (TextView) convertView.findViewById(R.id.tv_btn_map);
			holder.tvBtnMap.setText(txtMap);

			holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
			holder.tvBtnMoreInfo = (TextView) convertView.findViewById(R.id.tv_btn_more_info);
			holder.tvBtnMoreInfo.setText(txtMoreInfo);

			holder.btnShare = convertView.findViewById(R.id.btn_share);
			holder.tvBtnShare = (TextView) convertView.findViewById(R.id.tv_btn_share);
			holder.tvBtnShare.setText(txtShare);

			holder.btnSound = convertView.findViewById(R.id.btn_sound);
			holder.tvBtnSound = (TextView) convertView.findViewById(R.id.tv_btn_sound);
			holder.tvBtnSound.setText(txtSound);

			holder.btnVideo = convertView.findViewById(R.id.btn_view_video);
			holder.tvBtnVideo = (TextView) convertView.findViewById(R.id.tv_btn_view_video);
			holder.tvBtnVideo.setText(txtVideo);

			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			holder.line3 = convertView.findViewById(R.id.line3);
			holder.line4 = convertView.findViewById(R.id.line4);
			holder.line5 = convertView.findViewById(R.id.line5);

			// Stores the holder so the else branch can recover it from a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Event obj = getItem(position);
		holder.tvTitle.setText(obj.getTitle());

		// With no photo file name the image view is removed from layout entirely.
		if (TextUtils.isEmpty(obj.getPhoto())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);

			// Resets the height to the default because a recycled row may still carry the previous
			// image's computed height.
			ViewGroup.LayoutParams param = holder.photoImageView.getLayoutParams();
			param.height = defaultImageHeight;
			param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(param);
			holder.photoImageView.requestLayout();

			// The photo URL is built from the event's ID as a folder and its photo file name.
			String logoPath = "http://media.example/upload/EventGroup/" + obj.getID() + "/" + obj.getPhoto();
			ImageLoader.getInstance().displayImage(logoPath, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
					// Resize the view to keep the image's aspect ratio.
					view.post(new Runnable() {
						@Override
						public void run() {
							ViewGroup.LayoutParams params = view.getLayoutParams();
							// Height scales the image to the view's measured width: a 600x400
							// bitmap in a 1080-pixel-wide view gets 400 * 1080 / 600 = 720. The
							// float factor keeps the division from truncating early, and posting
							// lets getWidth return a laid-out width.
							params.height = (int) (loadedImage.getHeight() * 1.0F * view.getWidth() / loadedImage.getWidth());
							view.setLayoutParams(params);
							view.requestLayout();
						}
					});

					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}

		holder.tvDescription.setText(obj.getDescription());
		holder.tvAddress.setText(obj.getAddress());
		holder.tvCityZip.setText(obj.getCity());

		String time1;
		String time2;

		// Start and end dates are epoch milliseconds.
		mCalendarStart.setTimeInMillis(obj.getStartDate());
		mCalendarEnd.setTimeInMillis(obj.getEndDate());
		// Equal only when both timestamps match to the millisecond, so an event starting and
		// ending at different times on one day still uses the range form.
		if ((mCalendarStart.compareTo(mCalendarEnd)) == 0) {
			// Same start and end.
			if ("en".equals(mSLanguage)) {
				// English puts the month name before the day, as "month day year". Every other
				// language writes "day month year".
				time1 = mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mCalendarStart.get(Calendar.YEAR);
			} else {
				time1 = mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR);
			}
		} else {
			// Date range: from start to end.
			if ("en".equals(mSLanguage)) {
				// Range form: "from" word, start date, "to" word, end date, each date in the same
				// language-dependent order as the single-date case.
				time1 = mStringFrom + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " +
							mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mCalendarStart.get(Calendar.YEAR) + " " + mStringTo + " " +
							mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mCalendarEnd.get(Calendar.YEAR);
			} else {
				time1 = mStringFrom + " " + mCalendarStart.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)] + " " + mCalendarStart.get(Calendar.YEAR) +
							" " + mStringTo + " " + mCalendarEnd.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendarEnd.get(Calendar.MONTH)] + " " + mCalendarEnd.get(Calendar.YEAR);
			}
		}
		holder.tvTime1.setText(time1);

		// Minutes below 10 get a leading zero and hours do not: hour 9 and minute 5 give the "at"
		// word, a space, "9", the hour word, then "05".
		time2 = mStringAt + " " + obj.getHour() + mStringHour + (obj.getMinute() >= 10 ? obj.getMinute() : "0" + obj.getMinute());
		// An hour of 0 clears the line, so an event set at midnight shows no time.
		if (obj.getHour() > 0) {
			holder.tvTime2.setText(time2);
		} else {
			holder.tvTime2.setText("");
		}

		// Add to calendar button.
		holder.btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The event is fetched again at click time from the captured position.
				Event obj = getItem(position);
				try {
					// From API 14, insert into the calendar provider's events URI with the event's
					// city as location. If that launch throws, fall back to ACTION_EDIT with the
					// event item type and "latitude, longitude" as location.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try {
							Intent intent = new Intent(Intent.ACTION_INSERT)
									.setData(Uri.parse("content://com.android.calendar/events"))
									.putExtra("beginTime", obj.getStartDate())
									.putExtra("endTime", obj.getEndDate())
									.putExtra("title", obj.getTitle())
									.putExtra("description", obj.getDescription())
									.putExtra("eventLocation", obj.getCity());
							getContext().startActivity(intent);
						} catch (Exception ex) {
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", obj.getStartDate());
							intent.putExtra("endTime", obj.getEndDate());
							intent.putExtra("title", obj.getTitle());
							intent.putExtra("description", obj.getDescription());
							intent.putExtra("eventLocation", obj.getLatitude() + ", " + obj.getLongitude());
							getContext().startActivity(intent);
						}
					} else {
						// Below API 14, only the ACTION_EDIT form is used.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", obj.getStartDate());
						intent.putExtra("endTime", obj.getEndDate());
						intent.putExtra("title", obj.getTitle());
						intent.putExtra("description", obj.getDescription());
						intent.putExtra("eventLocation", obj.getLatitude() + ", " + obj.getLongitude());
						getContext().startActivity(intent);
					}
				} catch (Exception ex) {
					// Any failure shows the "authorize_calendar" translation. This lookup has no
					// default, so when it is missing nothing is shown.
					Translation trans = mTranslationsTableAdapter.getTranslation("authorize_calendar");
					if (trans != null) {
						Toast.makeText(getContext(), trans.getValue(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// More info appears only for a non-empty URL and opens it in the in-app browser with
		// "_url" and "_title" extras. Launch errors are ignored.
		if (obj.getUrl() != null && obj.getUrl().length() != 0) {
			holder.btnMoreInfo.setEnabled(true);
			holder.btnMoreInfo.setVisibility(View.VISIBLE);
			holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Event obj = getItem(position);
						Intent intent = new Intent(getContext(), BrowserActivity.class);
						intent.putExtra("_url", obj.getUrl());
						intent.putExtra("_title", obj.getTitle());
						getContext().startActivity(intent);
					} catch (Exception ex) {}
				}
			});
		} else {
			holder.btnMoreInfo.setEnabled(false);
			holder.btnMoreInfo.setVisibility(View.GONE);
		}

		// The map button is hidden when latitude is exactly 0; longitude is not checked.
		if (obj.getLatitude() == 0) {
			holder.btnMap.setEnabled(false);
			holder.btnMap.setVisibility(View.GONE);
		} else {
			holder.btnMap.setEnabled(true);
			holder.btnMap.setVisibility(View.VISIBLE);
			holder.btnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Directions need the device's current position; without it a toast is
						// shown instead. Otherwise the maps URI runs from the current coordinates
						// (saddr) to the event's coordinates (daddr).
						LatLng currentPos = Utils.getCurrentLocation(getContext());
						if (currentPos != null) {
							Event obj = getItem(position);
							String uriLink = "http://maps.google.com/maps?saddr=" + currentPos.latitude + "," + currentPos.longitude + "&daddr=" + obj.getLatitude() + "," + obj.getLongitude();
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriLink));
							getContext().startActivity(intent);
						} else {
							MessageManager.showToast(getContext(), "Can't find your location");
						}
					} catch (Exception ex) {
						MessageManager.showToast(getContext(), "Can't open the map");
					}
				}
			});
		}

		// The booking link is opened as given through ACTION_VIEW. A parse or launch failure shows
		// a toast.
		if (obj.getLocationBillet() == null || obj.getLocationBillet().length() == 0) {
			holder.btnBook.setEnabled(false);
			holder.btnBook.setVisibility(View.GONE);
		} else {
			holder.btnBook.setEnabled(true);
			holder.btnBook.setVisibility(View.VISIBLE);
			holder.btnBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Event obj = getItem(position);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(obj.getLocationBillet()));
						getContext().startActivity(intent);
					} catch (Exception ex) {
						MessageManager.showToast(getContext(), "Can't open the link");
					}
				}
			});
		}

		if (obj.getVideo() == null || obj.getVideo().length() == 0) {
			holder.btnVideo.setEnabled(false);
			holder.btnVideo.setVisibility(View.GONE);
		} else {
			holder.btnVideo.setEnabled(true);
			holder.btnVideo.setVisibility(View.VISIBLE);
			holder.btnVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Event obj = getItem(position);
					String videoPath = "http://media.example/upload/EventGroup/" + obj.getID() + "/" + obj.getVideo();

					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(videoPath), "video/*");
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(getContext(), "Can't play the video");
					}
				}
			});
		}

		if (obj.getSound() == null || obj.getSound().length() == 0) {
			holder.btnSound.setEnabled(false);
			holder.btnSound.setVisibility(View.GONE);
		} else {
			holder.btnSound.setEnabled(true);
			holder.btnSound.setVisibility(View.VISIBLE);
			holder.btnSound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Event obj = getItem(position);
					String soundPath = "http://media.example/upload/EventGroup/" + obj.getID() + "/" + obj.getSound();

					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(soundPath), "audio/*");
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						MessageManager.showToast(getContext(), "Can't play the sound");
					}
				}
			});
		}

		// Sharing is always shown and is left to the listener.
		holder.btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onShare(getItem(position), position);
				}
			}
		});

		// Show separator lines, then hide those next to hidden buttons.
		holder.line1.setVisibility(View.VISIBLE);
		// All five separators are reset first, because a recycled row may have some hidden from
		// its previous event.
		holder.line2.setVisibility(View.VISIBLE);
		holder.line3.setVisibility(View.VISIBLE);
		holder.line4.setVisibility(View.VISIBLE);
		holder.line5.setVisibility(View.VISIBLE);

		// Traced over the branches: line4 hides whenever map or book is hidden, and line5 hides
		// when sound is hidden or when map and book are both hidden. line3 hides only when map,
		// book and sound are all hidden.
		if (holder.btnMap.getVisibility() == View.VISIBLE) {
			if (holder.btnBook.getVisibility() == View.VISIBLE) {
				if (holder.btnSound.getVisibility() == View.GONE) {
					holder.line5.setVisibility(View.GONE);
				}
			} else {
				holder.line4.setVisibility(View.GONE);
				if (holder.btnSound.getVisibility() == View.GONE) {
					holder.line5.setVisibility(View.GONE);
				}
			}
		} else {
			holder.line4.setVisibility(View.GONE);
			if (holder.btnBook.getVisibility() == View.GONE) {
				holder.line5.setVisibility(View.GONE);
				if (holder.btnSound.getVisibility() == View.GONE) {
					holder.line3.setVisibility(View.GONE);
				}
			} else {
				if (holder.btnSound.getVisibility() == View.GONE) {
					holder.line5.setVisibility(View.GONE);
				}
			}
		}

		// line1 depends only on more info, and line2 only on video.
		if (holder.btnMoreInfo.getVisibility() == View.GONE) {
			holder.line1.setVisibility(View.GONE);
		}

		if (holder.btnVideo.getVisibility() == View.GONE) {
			holder.line2.setVisibility(View.GONE);
		}

		return convertView;
	}
}

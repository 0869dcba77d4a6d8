/*
 * Binds a list of RSS4Item objects to vertical news rows. Each row shows a title, an optional
 * image, a description cut with an expandable link, a localized date with the creator, and a
 * comment count. The constructor reads the session language and translated labels, converts the
 * 128dp image height to pixels and fills the month-name table through initMonthData, and getView
 * reads all of these for every row. Rows are recycled through a ViewHolder kept in the view tag,
 * so getView resets every widget whose state depends on the item. Row taps go to the
 * OnItemClickListener passed in, while taps on the comment count open BrowserActivity with the
 * item's comments URL.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class RSS4ItemVerticalAdapter extends ArrayAdapter<RSS4Item> {
	
	 /**
	  * Receives row taps; it may be null, in which case the row click listener set in getView does
	  * nothing.
	  */
	 private OnItemClickListener mListener;

	 /**
	  * Result of Utils.convertDpToPixel(128, context) truncated to int, applied as the image
	  * view's height before each image loads.
	  */
	 private int defaultImageHeight;
	 
	 @SuppressLint("SimpleDateFormat")
	 private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");

	 /**
	  * Options shared by every row's image request: images are cached in memory and on disk and
	  * downsampled by a power of two, and one default drawable is shown while loading, on failure
	  * and for an empty URI.
	  */
	 private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_default_vertical_image)
			.showImageOnFail(R.drawable.bg_default_vertical_image)
			.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
			.considerExifParams(true)
			.build();

	 /**
	  * Translated label appended after a cut description; getView turns all or part of it into a
	  * link.
	  */
	 private String textDisplayMore;
	 
	 
	 /**
	  * Translated prefix for the comment count, which is shown as, for example, "Comment(3)".
	  */
	 private String mSComment;
	
	 
	/**
	 * The list becomes the ArrayAdapter's backing data. Translations and the language are read
	 * once here, so rows built later keep the values read at construction.
	 */
	public RSS4ItemVerticalAdapter(final Context pContext,
			final List<RSS4Item> objects, final OnItemClickListener sharePlacesHandler) {
		
		super(pContext, R.layout.news_item, objects);
		
		TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(pContext);
		
		final SessionManager mSessionManager = new SessionManager(pContext);
		
		final String language = mSessionManager.getLanguage("en");
		
		if("en".equals(language))
		    mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		else
		    mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		
		
		// Each getTranslation call takes a key and a fallback text; the value read here is kept
		// for all rows.
		textDisplayMore = mTATranslations.getTranslation(
				"display_more", "Display more").getValue();
				
		mSComment = mTATranslations.getTranslation(
				"comment", "Comment").getValue();
				
		
		defaultImageHeight = (int) Utils.convertDpToPixel(128,pContext);
		
		// Empties the memory cache of the shared ImageLoader singleton, which affects every user
		// of it, not only this adapter.
		ImageLoader.getInstance().clearMemoryCache();
		
		// Listener
		mListener = sharePlacesHandler;

		// Init
		mCalendar = Calendar.getInstance(Locale.getDefault());
		
		// initMonthData calls getContext(), which only returns the context after the super call
		// above has stored it.
		initMonthData();
		
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * One calendar is reused for every row: getView sets its time and then reads its fields right
	 * away.
	 */
	private Calendar mCalendar;
	/**
	 * Lowercased session language; only "en" selects the month-first date order.
	 */
	private String mSLanguage;
	/**
	 * Twelve translated month names indexed by Calendar.MONTH, which runs from 0 for January to 11
	 * for December.
	 */
	private String[] mSArrayMonthData;

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		final ViewHolder viewHolder;
		View view = null;

		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder stored in its tag.
		if(convertView == null){
			view = LayoutInflater.from(getContext()).inflate(R.layout.rss4_item_vertical, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.photoImageView = (ImageView) view.findViewById(R.id.img_photo);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tvComments = (TextView) view.findViewById(R.id.tv_comment);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		final RSS4Item item = getItem(position);
		
		viewHolder.tvTitle.setText(item.getTitle());
		
		// Rows without an image URL hide the image view. Otherwise the height is reset to the
		// default before loading, because a recycled row may still carry the height computed for
		// an earlier image.
		if (TextUtils.isEmpty(item.getImageUrl())) {
			viewHolder.photoImageView.setVisibility(View.GONE);
		} else {
			viewHolder.photoImageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = viewHolder.photoImageView.getLayoutParams();
			params.height = defaultImageHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			viewHolder.photoImageView.setLayoutParams(params);
			viewHolder.photoImageView.requestLayout();
			
			final String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(
					url, viewHolder.photoImageView, mOptions,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(final String imageUri,
								final View view, final Bitmap loadedImage) {
							// Resize the view to keep the loaded image's aspect ratio
							view.post(new Runnable(){
								public void run(){
									ViewGroup.LayoutParams params = view.getLayoutParams();
									// The height follows the bitmap's ratio at the view's current
									// width: an 800x600 image in a 720-pixel-wide view gives 720 *
									// 600 / 800 = 540. The 1.0f makes the division floating point
									// before the int cast.
									params.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
									view.setLayoutParams(params);
									view.requestLayout();
								}
							});
							super.onLoadingComplete(imageUri, view, loadedImage);
						}					
					});
		}
		
		// Descriptions longer than 150 characters show their first 150 characters followed by the
		// translated "display more" text; a description of exactly 150 characters is shown whole.
		if(item.getDescription().length() > 150){
    		SpannableStringBuilder nextHeader = new SpannableStringBuilder(item.getDescription().substring(0,150));

    		Spannable spannable = Spannable.Factory.getInstance().newSpannable(textDisplayMore);
                
    		// The clickable part starts after a leading "..." if present
    		int start = textDisplayMore.indexOf("...");
    		// If the translated text contains "...", the link starts after those three dots so
    		// they stay plain text. For "...Display more" the span covers indexes 3 to 15. Without
    		// the dots, or with nothing after them, the whole text is the link.
    		if( start < 0 || start + 3 >= textDisplayMore.length())
    			start = 0;
    		else
    			start+=3;
    		spannable.setSpan(new ClickableSpan() {
    			        
    			// Tapping the link replaces the shortened text with the full description, read
    			// again from the adapter at tap time.
    			@Override
    			public void onClick(final View widget) {
    				((TextView)widget).setText(getItem(position).getDescription());
    			}
    		}, start, textDisplayMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    		nextHeader.append(spannable);

    		viewHolder.tvDescription.setText(nextHeader);
       		// LinkMovementMethod is what lets the ClickableSpan receive taps; without it the link
       		// text would not respond.
       		viewHolder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
        	// A recycled row may keep the link handling, which would take the row's taps.
        	viewHolder.tvDescription.setMovementMethod(null);
        	viewHolder.tvDescription.setClickable(false);
        	viewHolder.tvDescription.setText(item.getDescription());
        }
		
		// The publish date is read as epoch milliseconds. English puts the month name, day and
		// year in that order, and other languages put the day first. The day is not zero-padded.
		mCalendar.setTimeInMillis(item.getPublishDate());
		
		String lDate = "";
		if ("en".equals(mSLanguage))
            lDate = mSArrayMonthData[mCalendar.get(Calendar.MONTH)]+" "+mCalendar.get(Calendar.DAY_OF_MONTH)+" "+mCalendar.get(Calendar.YEAR);
        else
            lDate = mCalendar.get(Calendar.DAY_OF_MONTH)+" "+mSArrayMonthData[mCalendar.get(Calendar.MONTH)]+" "+mCalendar.get(Calendar.YEAR);
		
		viewHolder.tvTime.setText(lDate + " | "+item.getCreator());
		
		// A new listener is set on each bind, so the captured position always matches the item now
		// shown in this row.
		view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	if (mListener != null) {
					mListener.onItemClick(position);
				}
            }
        });
		
		
		// The count is shown only when it is positive; zero or a negative value hides it.
		if (item.getSlashComments() > 0) {
			viewHolder.tvComments.setVisibility(View.VISIBLE);
			viewHolder.tvComments.setText(mSComment+"("+item.getSlashComments()+")");
		} else {
			viewHolder.tvComments.setVisibility(View.GONE);
		}
		
		// Opens BrowserActivity with the item's comments URL under "_url" and its title under
		// "_title". The listener is set even when the count is hidden.
		viewHolder.tvComments.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	RSS4Item itemTmp = getItem(position);
				Intent i = new Intent(getContext(), BrowserActivity.class);
				i.putExtra("_url", itemTmp.getComments());
				i.putExtra("_title", itemTmp.getTitle());
				getContext().startActivity(i);
            }
        });
		return view;
	}

	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
		TextView tvComments;
	}

	/**
	 * Implemented by the owner to learn which list position was tapped.
	 */
	public interface OnItemClickListener{
		public void onItemClick(int pPosition);
	}
	
	/**
	 * Loads the twelve month names from the translations table, each with an English fallback, and
	 * then reads the session language.
	 */
	private void initMonthData()
	{
	    TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(getContext());
	    
	    mSArrayMonthData = new String[12];
	    mSArrayMonthData[0] = mTATranslations.getTranslation(
                "mois1", "January").getValue();
        mSArrayMonthData[1] = mTATranslations.getTranslation(
                "mois2", "February").getValue();
        mSArrayMonthData[2] = mTATranslations.getTranslation(
                "mois3", "March").getValue();
        mSArrayMonthData[3] = mTATranslations.getTranslation(
                "mois4", "April").getValue();
        mSArrayMonthData[4] = mTATranslations.getTranslation(
                "mois5", "May").getValue();
        mSArrayMonthData[5] = mTATranslations.getTranslation(
                "mois6", "Jun").getValue();
        mSArrayMonthData[6] = mTATranslations.getTranslation(
                "mois7", "July").getValue();
        mSArrayMonthData[7] = mTATranslations.getTranslation(
                "mois8", "August").getValue();
        mSArrayMonthData[8] = mTATranslations.getTranslation(
                "mois9", "September").getValue();
        mSArrayMonthData[9] = mTATranslations.getTranslation(
                "mois10", "October").getValue();
        mSArrayMonthData[10] = mTATranslations.getTranslation(
                "mois11", "November").getValue();
        mSArrayMonthData[11] = mTATranslations.getTranslation(
                "mois12", "December").getValue(); 
        
        
        final SessionManager mSession = new SessionManager(getContext());
        mSLanguage = mSession.getLanguage("en");
        // Lowercasing with the language's own locale turns "EN" into "en", so the equality checks
        // in getView match.
        mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
        
	}
}

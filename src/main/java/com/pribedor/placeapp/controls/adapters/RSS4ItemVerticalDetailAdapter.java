/*
 * Binds RSS4Item objects to detailed vertical rows. Each row shows the full description, an
 * optional image sized to its aspect ratio, a localized date with the creator, a comment count,
 * and buttons for more info and sharing. The constructor reads translated labels and the 128dp
 * image height, and initMonthData fills the month names, the language and the comment label;
 * getView reads all of these. Rows are recycled through a ViewHolder stored in the view tag.
 * Labels and the fixed hidden states are set only when a row is inflated, while state that depends
 * on the item is set on every bind. The more-info and comment actions open BrowserActivity, and
 * sharing is handed to the OnButtonClickListener.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

public class RSS4ItemVerticalDetailAdapter extends ArrayAdapter<RSS4Item> {
	
	 /**
	  * Receives share taps; when it is null, the share button does nothing.
	  */
	 private OnButtonClickListener mListener;

	 /**
	  * Pixel height from Utils.convertDpToPixel(128, context), given to the image view before its
	  * picture loads.
	  */
	 private int defaultImageHeight;
	 
	 @SuppressLint("SimpleDateFormat")
	 private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");

	 /**
	  * Shared image options: memory and disk caching, power-of-two downsampling, and one default
	  * drawable for the loading, failed and empty-URI cases.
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
	  * Button labels read once in the constructor and set only when a row is first inflated.
	  */
	 private String txtMoreInfo;
	 private String txtShare;
	 
	/**
	 * The list becomes the ArrayAdapter's backing data, and the listener receives share taps.
	 * Translations are read once here, so later changes are not picked up by this adapter.
	 */
	public RSS4ItemVerticalDetailAdapter(final Context pContext,
			final List<RSS4Item> objects, final OnButtonClickListener sharePlacesHandler) {
		
		super(pContext, R.layout.news_item, objects);

		final TranslationsTableAdapter mTATranslations = new TranslationsTableAdapter(pContext);
		
		final SessionManager mSessionManager = new SessionManager(pContext);
		
		final String language = mSessionManager.getLanguage("en");
		
		if("en".equals(language))
		    mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		else
		    mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		
		
		txtMoreInfo = mTATranslations.getTranslation("more_info", "More Info").getValue();
		txtShare = mTATranslations.getTranslation("share", "Share").getValue();
		
		// Truncated to int, since layout params take whole pixels.
		defaultImageHeight = (int) Utils.convertDpToPixel(128,pContext);
		
		// Clears the memory cache of the shared ImageLoader singleton, which affects every user of
		// it.
		ImageLoader.getInstance().clearMemoryCache();
		// Listener
		mListener = sharePlacesHandler;

		// Init
		mCalendarStart = Calendar.getInstance(Locale.getDefault());
		// initMonthData also sets mSComment, so it must run before getView builds any row, because
		// the inflation branch writes that label.
		initMonthData();
	}
	
	/**
	 * One calendar is reused by every bind; its time is set and its fields are read right away.
	 */
	private Calendar mCalendarStart;
	private String[] mSArrayMonthData;
	private String mSLanguage;
	/**
	 * Translated comment label, set in initMonthData rather than next to the other labels in the
	 * constructor.
	 */
	private String mSComment;

	@SuppressLint("InlinedApi")
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		final ViewHolder viewHolder;
		View view = null;

		// Button texts and the icon do not depend on the item, so they are set only when a row is
		// inflated. The comment button and the first divider start hidden.
		if(convertView == null){
			view = LayoutInflater.from(getContext()).inflate(R.layout.news_item_detail_vertical, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.photoImageView = (ImageView) view.findViewById(R.id.img_photo);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tvDescription = (TextView) view.findViewById(R.id.tv_description);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tvTime.setVisibility(View.VISIBLE);
			viewHolder.tvComments = (TextView) view.findViewById(R.id.tv_comment);
			// The holder fields come from ids that differ from their names: more info uses the
			// btn_share views, share uses btn_view_video, and comment uses btn_more_info.
			viewHolder.btnMoreInfo = view.findViewById(R.id.btn_share);
			viewHolder.tvBtnMoreInfo = (TextView) view.findViewById(R.id.tv_btn_share);
			viewHolder.btnShare = view.findViewById(R.id.btn_view_video);
			viewHolder.tvBtnShare = (TextView) view.findViewById(R.id.tv_btn_view_video);
			viewHolder.btnComment = view.findViewById(R.id.btn_more_info);
			viewHolder.tvBtnComment = (TextView) view.findViewById(R.id.tv_btn_more_info);
			viewHolder.line1 = view.findViewById(R.id.line1);
			viewHolder.line2 = view.findViewById(R.id.line2);

			viewHolder.tvBtnMoreInfo.setText(txtMoreInfo);
			// Places the web icon to the left of the more-info label at the drawable's intrinsic
			// size.
			viewHolder.tvBtnMoreInfo.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icon_vertical_web_selector), null, null, null);

			viewHolder.tvBtnShare.setText(txtShare);

			viewHolder.tvBtnComment.setText(mSComment);
			viewHolder.btnComment.setVisibility(View.GONE);
			viewHolder.line1.setVisibility(View.GONE);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		final RSS4Item item = getItem(position);
		
		
		viewHolder.tvTitle.setText(item.getTitle());
		// Rows without an image URL hide the image view. Otherwise the default height is restored
		// first, since a recycled row may keep the height set for an earlier image.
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
									// The height keeps the bitmap's ratio at the view's width: a
									// 600x400 image in a 900-pixel-wide view gives 900 * 400 / 600
									// = 600.
									params.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
									view.setLayoutParams(params);
									view.requestLayout();
								}
							});
							super.onLoadingComplete(imageUri, view, loadedImage);
						}					
					});
		}
		// The description is always shown in full here, with no cut and no link.
		viewHolder.tvDescription.setText(item.getDescription());
		
		// Month names come from mSArrayMonthData by Calendar.MONTH (0 to 11). English orders the
		// date as month, day, year; other languages order it as day, month, year.
		mCalendarStart.setTimeInMillis(item.getPublishDate());
		String lDate = "";
        if ("en".equals(mSLanguage)) {
            lDate =  mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
                    + " "
                    + mCalendarStart.get(Calendar.DAY_OF_MONTH)+ " "
                    + mCalendarStart.get(Calendar.YEAR);
        } else {
            lDate =  mCalendarStart.get(Calendar.DAY_OF_MONTH)
                    + " "
                    + mSArrayMonthData[mCalendarStart.get(Calendar.MONTH)]
                    + " "
                    + mCalendarStart.get(Calendar.YEAR);
        }
        
        viewHolder.tvTime.setText(lDate + " | "+item.getCreator());
        
        // A null or empty link disables and hides the more-info button and its divider. Otherwise
        // both are shown and the button opens the link. Both branches set every state because rows
        // are recycled.
        if(item.getLink() == null || item.getLink().length() == 0)
        {
        	viewHolder.btnMoreInfo.setEnabled(false);
        	viewHolder.btnMoreInfo.setVisibility(View.GONE);
        	viewHolder.line1.setVisibility(View.GONE);
        }
        else
        {
        	viewHolder.line1.setVisibility(View.VISIBLE);
        	viewHolder.btnMoreInfo.setVisibility(View.VISIBLE);
        	viewHolder.btnMoreInfo.setEnabled(true);
        	viewHolder.btnMoreInfo.setOnClickListener(new View.OnClickListener()
    	    {
    			public void onClick(View v) 
    	        {
    				// Any exception from reading the item or starting the activity is caught and
    				// dropped, so the tap then has no effect.
    				try
    				{
    					final RSS4Item itemNew = getItem(position);
    					final Intent mClickIntent = new Intent(getContext(), BrowserActivity.class);
    					mClickIntent.putExtra("_url", itemNew.getLink());
    					mClickIntent.putExtra("_title", itemNew.getTitle());
    					getContext().startActivity(mClickIntent);
    				}
    				catch(Exception ie)
    				{
    					
    				}
    			}
    	    });
        }
        

		// The comment button is hidden when the row is inflated and nothing in getView shows it,
		// so this listener runs only if that visibility changes.
		viewHolder.btnComment.setEnabled(true);
		viewHolder.btnComment.setOnClickListener(new View.OnClickListener()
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
		
		// Share looks the item up again at tap time and passes it with its position to the
		// listener.
		viewHolder.btnShare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	if (mListener != null) {
					final RSS4Item itemTmp = getItem(position);
			
					mListener.onShare(itemTmp, position);
					
				}
            }
        });
						
		// The count is shown only when it is positive, as the comment label followed by the count
		// in parentheses.
		if (item.getSlashComments() > 0) {
			viewHolder.tvComments.setVisibility(View.VISIBLE);
			viewHolder.tvComments.setText(mSComment+"("+item.getSlashComments()+")");
		} else {
			viewHolder.tvComments.setVisibility(View.GONE);
		}
		
		// Opens BrowserActivity with the item's comments URL under "_url" and its title under
		// "_title", whether or not the count is visible.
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
		View btnMoreInfo;
		View btnShare;
		ImageView photoImageView;
		TextView tvBtnMoreInfo;
		TextView tvBtnShare;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
		TextView tvComments;
		View btnComment;
		TextView tvBtnComment;
		View line1;
		View line2;
	}

	/**
	 * Implemented by the owner to share the given item.
	 */
	public interface OnButtonClickListener{
		public void onShare(RSS4Item rss4Item, int position);
	}
	
	/**
	 * Fills twelve month names indexed by Calendar.MONTH, each with an English fallback, then
	 * reads the session language and the comment label.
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
        // Lowercasing with the language's own locale turns "EN" into "en", so the "en" checks in
        // getView match.
        mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));

		// Read with the same translations adapter used for the month names, after the language has
		// been set.
		mSComment = mTATranslations.getTranslation(
                "comment", "Comment").getValue();
	}
}

/*
 * Binds a list of videos to rows that show a title, a thumbnail loaded through Universal Image
 * Loader, and a share icon. It also offers a static share dialog that any caller can open for a
 * video. The constructor reads the text color and the share-icon URL from the config table once,
 * and getView applies them to each row and wires the icon to onShare. onShare builds its menu from
 * translated labels. On a choice it sends the video link by SMS, mail, Facebook or Twitter through
 * the hosting BaseActivity, or stores the video as a favorite.
 */
package com.pribedor.placeapp.controls.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosFavTableAdapter;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

public class VideosAdapter extends BaseAdapter{
	private Activity mActivity;
	private LayoutInflater inflater;
	private List<Video> store;
	/**
	 * options is for thumbnails and shareOptions is for the share icon. Each falls back to its own
	 * drawable while loading, on failure or for an empty URI.
	 */
	private DisplayImageOptions options, shareOptions;
	private String shareUrl;
	private int mTextColor;

	public VideosAdapter(Activity activity, List<Video> store){
		this.store					= store;
		inflater					= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		shareOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.ic_share)
		.showImageOnFail(R.drawable.ic_share)
		.showImageForEmptyUri(R.drawable.ic_share)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		mActivity = activity;
		
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(activity);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = activity.getResources().getColor(R.color.color_blue); //default
		}
		// This is null when the key is missing, and the icon then shows its ic_share placeholder
		// through the empty-URI rule in shareOptions.
		shareUrl = tAConfigs.getConfig("TabLogoShare");
		
		// Empties the shared in-memory image cache each time an adapter is built, so bitmaps come
		// back from the disc cache or the network.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (store != null) ? store.size() : 0;
	}

	@Override
	public Video getItem(int position) {
		return store.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		final View v;
		if(convertView == null){
			v 							= inflater.inflate(R.layout.item_video, parent, false);
		}
		else{
			v = convertView;
		}
		Video item = getItem(position);
		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		ImageView imv = (ImageView)v.findViewById(R.id.imv);
		ImageView icShare = (ImageView)v.findViewById(R.id.ic_share);
		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvTite.setSelected(true);
		
		// The thumbnail URL is the upload base, then the article ID, then the file name. A null or
		// empty name shows the default background directly instead of asking the loader.
		if(item.getThumbnail() != null && item.getThumbnail().length() > 0){
			String url = "http://media.example/upload/videos/" + item.getArticleID() +"/"+item.getThumbnail();				
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}
		ImageLoader.getInstance().displayImage(shareUrl, icShare, shareOptions);
		// The listener is set on every bind because rows are recycled, and a reused icon would
		// otherwise share the item at its old position.
		icShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideosAdapter.onShare(mActivity, getItem(position));
				
			}
		});
		return v;
	}
	
	/**
	 * Requires context to be a BaseActivity for the SMS, mail, Facebook and Twitter choices, and
	 * also an Activity for Twitter, since each of these casts it.
	 */
	public static void onShare(final Context context, final Video item) {
		final TranslationsTableAdapter taTranslations = new TranslationsTableAdapter(context);
    	boolean allow_fav = "true".equals((new ConfigsTableAdapter(context).getConfig("PlaceIsFavoris"))); 
    	String[] shareItems;
    	// The fifth entry, Add to Favorite, appears only when the PlaceIsFavoris config is exactly
    	// "true" and DashboardFragmentActivity.isFav is false.
    	if (allow_fav && (!DashboardFragmentActivity.isFav)) {
    		shareItems = new String[]{
    				taTranslations.getTranslation("sms", "SMS").getValue(),
    				taTranslations.getTranslation("mail", "Mail").getValue(),
    				taTranslations.getTranslation("menu_fb", "Facebook").getValue(),
    				taTranslations.getTranslation("menu_tw", "Twitter").getValue(),
    				taTranslations.getTranslation("add_favorite", "Add to Favorite").getValue()};
    	} else {
    		shareItems = new String[]{
    				taTranslations.getTranslation("sms", "SMS").getValue(),
    				taTranslations.getTranslation("mail", "Mail").getValue(),
    				taTranslations.getTranslation("menu_fb", "Facebook").getValue(),
    				taTranslations.getTranslation("menu_tw", "Twitter").getValue()};
    	}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);     
		builder.setTitle(taTranslations.getTranslation("share_with ", "Partager avec").getValue());

		builder.setItems(shareItems,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int itemPosition) {	
				// The shared link points at the video file under the same upload base as the
				// thumbnail.
				final String url = "http://media.example/upload/videos/" + item.getArticleID() + "/" + item.getVideo();
				switch(itemPosition){

				case 0://SMS
					// Failures here, including the cast or a missing SMS app, are only printed,
					// and the list dialog still dismisses.
					try{
						StringBuilder smsContent = new StringBuilder();
						smsContent.append(item.getTitle());
						smsContent.append("\n").append(url);
						smsContent.append("\n").append(((BaseActivity)context).mShareUrl);
						Uri uri = Uri.parse("smsto:");
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
						smsIntent.putExtra("sms_body", smsContent.toString());
						context.startActivity(smsIntent);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 1://Mail
					StringBuilder mailBodys = new StringBuilder();
					mailBodys.append("<b>").append(item.getTitle()).append("</b>").append("<br>");
					mailBodys.append(url);
					mailBodys.append("<br/>").append(((BaseActivity)context).mShareUrl);	
					Intent email = new Intent(Intent.ACTION_SENDTO);

					// setData after setType clears the type, so the intent carries only the mailto
					// URI and the chooser lists apps that handle it.
					email.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					email.setData(uri);
					email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBodys.toString()));

					context.startActivity(Intent.createChooser(email, "Send email..."));
					break;

				// The picture is set only when a thumbnail exists, using the same URL form as the
				// row image.
				case 2://Facebook
					final ShareKitMessage fbMessage = new ShareKitMessage();
					fbMessage.setMessage(""+item.getTitle());	
					if(item.getThumbnail() != null && item.getThumbnail().length() > 0){
						fbMessage.setPicture("http://media.example/upload/videos/" + item.getArticleID() +"/"+ item.getThumbnail());
					}
					fbMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					fbMessage.setName(item.getTitle());
					fbMessage.setLink(url);
					fbMessage.setCaption(item.getTitle());
					((BaseActivity)context).shareFB(fbMessage);
					break;

				case 3://Twitter
					// Two shortenings run in sequence: the video URL first, then the activity's
					// share URL from inside the first success callback. As a result the tweet
					// holds both short links, with the video link first.
					new ShortenUrlTask((Activity)context, url, new ShortenUrlTask.ShortenSuccessListener() {

						@Override
						public void onSuccess(String longURL, final String shortVideoUrl) {
							new ShortenUrlTask((Activity)context, ((BaseActivity)context).mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL, String shortUrl) {
									ShareKitMessage twitterMessage = new ShareKitMessage();
									StringBuilder tmp = new StringBuilder();
									tmp.append(shortVideoUrl);
									tmp.append("\n").append(shortUrl);
									twitterMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
									twitterMessage.setMessage(tmp.toString());
									((BaseActivity)context).shareTwitter(twitterMessage);
								}
							}).execute();
						}
					}).execute();

					break;
				// Index 4 can be reached only when the favorite entry was added, and the item is
				// saved under the current session's app code.
				default: //Add to favorite
					VideosFavTableAdapter taVideosFav = new VideosFavTableAdapter(context);
					taVideosFav.addVideo(item, new SessionManager(context).getAppCode());	
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
    }

}

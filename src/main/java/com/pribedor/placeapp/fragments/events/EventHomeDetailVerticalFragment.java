/*
 * Shows one event, passed in the host activity's intent under "item", as the only row of a list.
 * Above the row sits a header of social-network buttons and a language button. initComponents
 * finds the views, opens the config and translation tables and builds the header, showing only the
 * buttons whose URL is configured; loadData, run from onActivityCreated, wraps the event in a
 * one-element list for the adapter. A share tap in the row comes back to onShare, which offers
 * SMS, mail, Facebook, Twitter and, when favourites are enabled, a favourite entry. The Twitter
 * path shortens links in background tasks and then fits the text into a character budget.
 */
package com.pribedor.placeapp.fragments.events;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.EventDetailVerticalAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Vertical detail view of a single event, with a social menu header and sharing options.
 */
public class EventHomeDetailVerticalFragment extends BaseFragment implements View.OnClickListener{

	// view
	/** The view list event. */
	private ListView mListEvent;
	
	/** Header view for list layout */
	private View mHeaderView;
	
	/** Social media buttons. */
	private ImageView mImvFacebook, mImvDailyMotion, mImvGooglePlus, mImvLinked, mImvTwitter, mImvYoutube, mImvInstagram, mImvVine, 
					  mImvSettingLanguage;
	
	/** The text view shown when there is no data. */
	private TextView mTvNodata;
	
	// tables
	/** TA Configs. */
	private ConfigsTableAdapter mTAConfigs;
	
	/** The local usage management. */
	private SessionManager mSessionManager;
	
	/** Social media url. */
	private String  mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL, mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSInstagramURL, mSVineURL;
	
	/** The TA translations. */
	private TranslationsTableAdapter mTATranslations;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the list layout that holds both the list and the no-data text looked up in
		// initComponents.
		return inflater.inflate(R.layout.fragment_list2, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is filled only once the host activity exists, because loadData reads the event
		// from that activity's intent.
		loadData();
	}
	
	@Override
	protected void initComponents() {
		mListEvent = (ListView) getView().findViewById(R.id.list);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		
		// The no-data text comes from the translation table, with the given English string as the
		// fallback when no translation is stored.
		mTvNodata.setText(mTATranslations.getTranslation("no_event", "No data available").getValue());
		// The list gets top and bottom padding computed from 10 dp by Utils.convertDpToPixel, and
		// its horizontal padding stays zero.
		int padding = (int) Utils.convertDpToPixel(10f, getActivity());
		mListEvent.setPadding(0, padding, 0, padding);
		// On platform versions before KitKat, ListView accepts header views only before an adapter
		// is set, so the header must be added before setAdapter runs.
		addSocialMenu();
	}

	@Override
	protected void addListener() {

	}

	/**
	 * Load data.
	 */
	public void loadData(){
		ArrayList<Event> listItems = new ArrayList<Event>();
		// The event arrives as a Serializable extra named "item". If the extra is absent, the list
		// still holds one element, and that element is null.
		listItems.add((Event)getActivity().getIntent().getSerializableExtra("item"));
		setAdapter(listItems);
	}
	
	/**
	 * Sets the adapter.
	 *
	 * @param listItems the list items
	 */
	private void setAdapter(List<Event> listItems){
		// The no-data text shows only for a null or empty list. loadData always passes exactly one
		// element, so calls from there never take the else branch.
		if (listItems != null && listItems.size() != 0){
			mTvNodata.setVisibility(View.GONE);
			// The adapter reports share taps through its listener, which forwards the event and
			// its row position to this fragment's onShare.
			mListEvent.setAdapter(new EventDetailVerticalAdapter(getActivity(), listItems, new EventDetailVerticalAdapter.OnButtonClickListener() {
				
				@Override
				public void onShare(Event item, int position) {
					EventHomeDetailVerticalFragment.this.onShare(item,position);
				}
			}));

		}else{
			mTvNodata.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Each header button is matched by identity. Buttons whose URL is not configured are
		// hidden and get no listener, so they never reach this method.
		if (v == mTvNodata) {
			loadData();
		} else if (v == mImvFacebook) {
			// The button's tag holds the translated network name set in addSocialMenu and becomes
			// the browser title. A view with no tag yields an empty title.
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			// The DailyMotion URL gets "/#/" appended, while every other network uses its
			// configured URL unchanged.
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL + "/#/");
		} else if (v == mImvGooglePlus) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
		} else if (v == mImvLinked) {			
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
        } else if (v == mImvTwitter) {
        	openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
        } else if (v == mImvYoutube) {
        	openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
        } else if (v == mImvInstagram) {
        	openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
        } else if (v == mImvVine) {
        	openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
        } else if (v == mImvSettingLanguage) {
        	Intent i = new Intent(getActivity(), LanguageActivity.class);
    		// Opens the language screen with request code 1 and a slide-in-from-right transition.
    		startActivityForResult(i, 1);
    		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }	
	}

	/**
	 * Adds the social menu.
	 */
	@SuppressLint("InflateParams") 
	private void addSocialMenu(){
		// Inflated with a null parent because the list, through addHeaderView, becomes the
		// header's container.
		mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_social_menu, null);

		mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
        mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
        // The language button always gets a listener, unlike the network buttons, which depend on
        // the configuration read below.
        mImvSettingLanguage.setOnClickListener(this);
		mListEvent.addHeaderView(mHeaderView);	
		
		// Each network URL is read from the config table with null as the default, and a null URL
		// hides its button below.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL= mTAConfigs.getConfig("PlaceAppLK", null);	
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
		
		// For each network, a missing URL hides the button. Otherwise the button is shown, tagged
		// with its translated label for onClick, and wired to this fragment.
		if (mSFacebookURL == null){
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null){
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}
		
		if (mSYoutubeURL == null){
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}
		
		if (mSTwitterURL == null){
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		
		if (mSLinkedURL == null){
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}
		
		if (mSGooglePlusURL == null){
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}	
		if (mSGooglePlusURL == null){
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}	
		if (mSInstagramURL == null){
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}
		
        if (mSVineURL == null) {
        	mImvVine.setVisibility(View.GONE);
        } else {
        	mImvVine.setVisibility(View.VISIBLE);
        	mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
        	mImvVine.setOnClickListener(this);
        }	
	}
	
	/**
	 * Open browser.
	 *
	 * @param title the title
	 * @param link the link
	 */
	private void openBrowser(String title,String link) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}
	
	/**
	 * On share.
	 *
	 * @param item the item
	 * @param position the position
	 */
	@SuppressLint("SimpleDateFormat") public void onShare(Event item, int position) {
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarEnd = Calendar.getInstance();
		// Both dates are epoch milliseconds taken from the event.
		calendarStart.setTimeInMillis(item.getStartDate());
		calendarEnd.setTimeInMillis(item.getEndDate());
		String stringFrom = mTATranslations.getTranslation("from", "").getValue();
		String stringTo = mTATranslations.getTranslation("to", "").getValue();
		final String dateText;

		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		// compareTo returns 0 only when both instants are equal to the millisecond, so an event
		// whose start and end times differ within one day still gets the range form.
		if (calendarStart.compareTo(calendarEnd) == 0) {
			dateText = formater.format(calendarStart.getTime());
		} else {
			// Produces "<from> dd/MM/yyyy <to> dd/MM/yyyy". The from and to translations default
			// to empty strings, which leaves bare spaces around the dates.
			dateText = stringFrom + " " + formater.format(calendarStart.getTime()) + " " + stringTo + " " + formater.format(calendarEnd.getTime());
		}
		
		final String[] items;
		
		// The favourite entry is offered only when config PlaceIsFavoris is exactly "true" and the
		// dashboard's static isFav flag is false. Its index 4 is handled by the default branch.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris")) && !DashboardFragmentActivity.isFav) {
			items = new String[]{
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue(),
				mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue()
			};
		} else {
			items = new String[]{
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue()
			};
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Built from the event ID and the photo name. It serves as the ImageLoader disk
				// cache key for attachments and as the Facebook picture link.
				final String url = "http://media.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
				// The indexes follow the items array: 0 is SMS, 1 is mail, 2 is Facebook, 3 is
				// Twitter, and 4 is the favourite entry when it is present.
				switch (which) {
					case 0: // sms
						try {
							StringBuilder sb = new StringBuilder();
							sb.append(item.getTitle());
							sb.append("\n" + dateText);
							if (item.getDescription() != null && item.getDescription().length() > 0) {
								sb.append("\n").append(item.getDescription());
							}
							sb.append("\n" + mShareUrl);
							// "smsto:" with no number lets the messaging app ask for a recipient,
							// while the body is prefilled through the sms_body extra.
							Uri smsUri = Uri.parse("smsto:");
							Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
							intent.putExtra("sms_body", sb.toString());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
						
					case 1: // mail					
						StringBuilder sb2 = new StringBuilder();
						sb2.append("<b>").append(item.getTitle()).append("</b>");
						sb2.append("<br/>").append(dateText);
						if (item.getDescription() != null && item.getDescription().length() > 0) {
							// Raw newlines in the description become br tags, since Html.fromHtml
							// collapses plain line breaks.
							sb2.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
						}
						sb2.append("<br/>").append(mShareUrl);
						
						
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/html");
						Uri data = Uri.parse("mailto:");
						intent.setData(data);
						// The HTML body is turned into styled text so mail apps show the bold
						// title and the line breaks.
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb2.toString()));
						
						if (item.getPhoto() != null && item.getPhoto().length() > 0) {
							File file = ImageLoader.getInstance().getDiscCache().get(url);
							File pngFile = new File(file.getAbsolutePath() + ".png");
							
							// The cached image is copied with a .png suffix before it is
							// attached.
							if (file.exists()) {
								try {
									Utils.copyFileUsingFileStreams(file, pngFile);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
							// The attachment is added whenever the png copy exists, including a
							// copy left by an earlier share of the same image.
							if (pngFile.exists()) {
								Uri uri = Uri.parse("file://" + pngFile);
								intent.putExtra(Intent.EXTRA_STREAM, uri);
							}
						}
						// A chooser is shown so the user picks which app sends the mail.
						startActivity(Intent.createChooser(intent, "Send email..."));
						break;
						
					case 2: // facebook
						ShareKitMessage message1 = new ShareKitMessage();
						StringBuilder sb3 = new StringBuilder();
						sb3.append(item.getTitle());
						sb3.append("\n" + dateText);
						if (item.getDescription() != null && item.getDescription().length() > 0) {
							sb3.append("\n").append(item.getDescription());
						}
						message1.setMessage(sb3.toString());
						message1.setType(ShareKitMessage.MessageType.NMShareTypeStory);
						
						if (item.getPhoto() != null && item.getPhoto().length() > 0) {
							message1.setPicture(url);
						}
						message1.setName(item.getTitle());
						message1.setCaption(item.getDescription());
						message1.setDescription(item.getDescription());
						
						// The post links to the event's own URL when it has one, and falls back to
						// the share URL otherwise.
						if (item.getUrl() != null && item.getUrl().length() != 0) {
							message1.setLink(item.getUrl());
						} else {
							message1.setLink(mShareUrl);
						}
						((BaseActivity) getActivity()).shareFB(message1);
						break;
						
					case 3: // tw
						// The share URL is shortened first, and the tweet is built only inside the
						// success callback.
						new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
							public void onSuccess(String longURL, final String shareUrl) {
								// The callback runs after the background task, when the fragment
								// may already be detached; without this check, getActivity would
								// be null below.
								if (getActivity() == null) {
									return;
								}
								// When the event has its own URL, a second task shortens it too,
								// so the tweet carries both short links.
								if (item.getUrl() != null && item.getUrl().length() != 0) {
									new ShortenUrlTask(getActivity(), item.getUrl(), new ShortenUrlTask.ShortenSuccessListener() {
										
										@Override
										public void onSuccess(String longURL, String shortUrl) { 
											ShareKitMessage message = new ShareKitMessage();
		
											String twText = item.getTitle();
											// The picture is attached only when the photo is
											// already in the disk cache. Otherwise the tweet goes
											// out as a plain status.
											if (item.getPhoto() != null && item.getPhoto().length() > 0) {
												File file = ImageLoader.getInstance().getDiscCache().get(url);
												if (file != null && file.exists()) {
													message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
													message.setPicture(file.getPath());
												} else {
													message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
												}
											} else {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
		
											// Twitter character limit, minus room for an attached picture and the links
											int countLimit = 140;
											if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
												countLimit -= 27;
											}
											// Example: a story with a 20-character event link and
											// a 22-character share link leaves 140 - 27 - 21 - 23
											// = 69 characters for the text.
											countLimit -= shortUrl.length() + 1;
											countLimit -= shareUrl.length() + 1;
											
											twText += "\n" + dateText;
											if (item.getDescription() != null && item.getDescription().length() > 0) {
												twText += "\n" + item.getDescription();
											}

											// If the title, date and description fit, both links
											// are appended. Otherwise the text is cut to
											// countLimit - 3 characters plus "...", so at 69 a
											// 100-character text keeps 66 characters and the
											// ellipsis.
											if (twText.length() <= countLimit && countLimit > 0) {
												twText += "\n" + shortUrl;
												twText += "\n" + shareUrl;
											} else {
												if (countLimit > 3) {
													twText = twText.substring(0, countLimit - 3);
													twText += "...\n" + shortUrl;
													twText += "\n" + shareUrl;
												} else {
													// When the budget is 3 or less, the text is dropped
													// and only the two links are sent.
													twText = shortUrl;
													twText += "\n" + shareUrl;
												}
											}
											message.setMessage(twText);
											BaseActivity activity = (BaseActivity) getActivity();
											// The activity is checked again here because the
											// second task also completes asynchronously.
											if (activity != null) {
												activity.shareTwitter(message);
											}
										}
									}).execute();
								} else {
									// Without an event URL, only the shortened share URL is
									// appended, so the budget reserves room for one link.
									ShareKitMessage message = new ShareKitMessage();

									String twText = item.getTitle();
									if (item.getPhoto() != null && item.getPhoto().length() > 0) {
										File file = ImageLoader.getInstance().getDiscCache().get(url);
										if (file != null && file.exists()) {
											message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
											message.setPicture(file.getPath());
										} else {
											message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}
									} else {
										message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
									}

									// Twitter character limit, minus room for an attached picture and the link
									int countLimit = 140;
									if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
										countLimit -= 27;
									}
									// Example: a status with a 22-character share link leaves 140
									// - 23 = 117 characters for the title, date and description.
									countLimit -= shareUrl.length() + 1;
									
									twText += "\n" + dateText;
									if (item.getDescription() != null && item.getDescription().length() > 0) {
										twText += "\n" + item.getDescription();
									}

									if (twText.length() <= countLimit && countLimit > 0) {
										twText += "\n" + shareUrl;
									} else {
										// Text that is too long is cut to countLimit - 3
										// characters and ends with "..." before the link; at 117
										// that keeps 114 characters.
										if (countLimit > 3) {
											twText = twText.substring(0, countLimit - 3);
											twText += "...\n" + shareUrl;
										} else {
											twText = shareUrl;
										}
									}
									message.setMessage(twText);
									((BaseActivity) getActivity()).shareTwitter(message);
								}
							}
						}).execute();
						break;
						
					default:
						// Stores the event as a favourite under the session's app code. This
						// branch is reached only from the fifth menu entry.
						EventsFavTableAdapter favTableAdapter = new EventsFavTableAdapter(getActivity());
						favTableAdapter.addEvent(item, mSessionManager.getAppCode());
						break;
				}
			}
		});
		
		// The dialog is built and shown at once; each tap is handled by the listener above.
		builder.create().show();
	}

}

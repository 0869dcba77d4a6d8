/*
 * Shows the details of a single RSS4Item passed to the hosting activity's intent, in a list whose
 * header is a row of social-network icons. The icons are configured from ConfigsTableAdapter: a
 * config entry with no value hides its icon, and a present one makes it open BrowserActivity with
 * that URL and a translated title. The adapter forwards each row's share button to onShare.
 * onShare offers SMS, mail, Facebook or Twitter. The Twitter path shortens URLs through chained
 * ShortenUrlTask callbacks and trims the text to a 140-character budget. onActivityCreated uses
 * mListView, so initComponents must have assigned it before onActivityCreated runs.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.RSS4ItemVerticalDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sollatra.mobileintra.R;

/**
 * The fragment is its own click listener for every header icon; onClick tells them apart by
 * comparing the clicked view with the stored ImageView fields.
 */
public class RSS4VerticalDetailsFragment extends BaseFragment implements View.OnClickListener {
	
	private ListView mListView;
	private View mHeaderView;
	private RSS4ItemVerticalDetailAdapter mAdapter;
	
	/**
	 * Icon views inflated from layout_social_menu. Each one's tag holds the translated label that
	 * onClick passes to the browser as its title.
	 */
	private ImageView mImvFacebook;
	private ImageView mImvTwitter;
	private ImageView mImvYoutube;
	private ImageView mImvLinked;
	private ImageView mImvGooglePlus;
	private ImageView mImvInstagram;
	private ImageView mImvVine;
	private ImageView mImvSettingLanguage;
	private ImageView mImvDailyMotion;
	
	// Database
	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;	
	
	/**
	 * Social URLs read from the configs table. Each one stays null when its key is absent, and
	 * that null is what hides the matching icon.
	 */
	private String mSFacebookURL;
	private String mSDailyMotionURL;
	private String mSTwitterURL;
	private String mSYoutubeURL;
	private String mSLinkedURL;
	private String mSGooglePlusURL;
	private String mSInstagramURL;
	private String mSVineURL;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates the list layout without attaching it to the container. initComponents later
		// finds R.id.list inside it and adds the header.
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// The list always holds exactly one element: the item read from the intent extra "item".
		// If the extra is missing, that element is null and the adapter receives it as is.
		ArrayList<RSS4Item> listRSS4Items = new ArrayList<RSS4Item>();
		
		listRSS4Items.add((RSS4Item)getActivity().getIntent().getSerializableExtra("item"));
		
		// The adapter's share callback is routed to this fragment's onShare, so every share dialog
		// is built in one place.
		mAdapter = new RSS4ItemVerticalDetailAdapter(getActivity(), listRSS4Items, new RSS4ItemVerticalDetailAdapter.OnButtonClickListener() {
			
			@Override
			public void onShare(RSS4Item item, int pos) {
				
				RSS4VerticalDetailsFragment.this.onShare(item, pos);
			}
		});
		
		// Setting the adapter here comes after initComponents has added the social header, as long
		// as initComponents ran first. Older ListView implementations require headers to be added
		// before setAdapter.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initComponents() {
		
		mTATranslations = new TranslationsTableAdapter(getActivity());
		
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		
		// getView() is non-null here only because the layout from onCreateView already exists.
		// Calling this earlier would throw.
		mListView = (ListView)getView().findViewById(R.id.list);
		
		// Converts 10dp to pixels so the vertical padding is the same physical size at every
		// screen density. Horizontal padding is left at zero.
		int padding = (int)Utils.convertDpToPixel(10, getActivity());
		
		mListView.setPadding(0, padding, 0, padding);
		
		// Add Social menu
		addSocialMenu();
	}
	
	@Override
	protected void addListener() {}
	
	@Override
	public void onClick(View v) {
	    
	    if (v == mImvFacebook) {
	        
	       // The tag can be null when no translation was set, so an empty title is used instead of
	       // calling toString on null.
	       openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
	       
	    } else if (v == mImvDailyMotion) {
            
            // Only DailyMotion gets the "/#/" suffix. If the config value is null, string
            // concatenation turns it into the text "null/#/", but the icon is hidden in that case,
            // so this branch is not reached through the UI.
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
            
            // The language screen is started for a result with request code 1. onActivityResult
            // only delegates to super, so the result is handled elsewhere or not at all.
            Intent i;

            i = new Intent(getActivity(), LanguageActivity.class);        
            
            startActivityForResult(i, 1);
            
            // The transition override must follow startActivityForResult to apply to that launch:
            // the new screen slides in from the right while this one slides out to the left.
            getActivity().overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }
	}
	
	/**
	 * Builds the social header and wires its icons. This needs mListView and mTAConfigs, so
	 * initComponents must create both before calling it.
	 */
	private void addSocialMenu() {

        // Get LayoutInflater object.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the header layout
        mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView, false);

        mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
        // Unlike the network icons, the language icon always gets a listener, whatever is in the
        // configs.
        mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
        mImvSettingLanguage.setOnClickListener(this);

        // The header becomes list position 0, ahead of the single item row supplied by the
        // adapter.
        mListView.addHeaderView(mHeaderView);
		
		// Social Media
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		// Each call passes null as the default, so a missing key gives null rather than an empty
		// string. The null checks below rely on that.
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
		
		// Setup Facebook
		if (mSFacebookURL == null) {
			
			mImvFacebook.setVisibility(View.GONE);
			
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}
		
		// Setup Daily Motion
        if (mSDailyMotionURL == null) {
            
            mImvDailyMotion.setVisibility(View.GONE);
            
        } else {
            mImvDailyMotion.setVisibility(View.VISIBLE);
            mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
            mImvDailyMotion.setOnClickListener(this);
        }
        
        // Setup Youtube
        if (mSYoutubeURL == null) {
            
            mImvYoutube.setVisibility(View.GONE);
            
        } else {
            mImvYoutube.setVisibility(View.VISIBLE);
            mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
            mImvYoutube.setOnClickListener(this);
        }
		
		// Setup Twitter
		if (mSTwitterURL == null) {
			
			mImvTwitter.setVisibility(View.GONE);
			
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		
		// Setup Linked
        if (mSLinkedURL == null) {
            
            mImvLinked.setVisibility(View.GONE);
            
        } else {
            mImvLinked.setVisibility(View.VISIBLE);
            mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
            mImvLinked.setOnClickListener(this);
        }
		
		// Setup Google Plus
        if (mSGooglePlusURL == null) {
            
            mImvGooglePlus.setVisibility(View.GONE);
            
        } else {
            mImvGooglePlus.setVisibility(View.VISIBLE);
            mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
            mImvGooglePlus.setOnClickListener(this);
        }
        
        // Setup Instagram
        if (mSInstagramURL == null) {
            
            mImvInstagram.setVisibility(View.GONE);
            
        } else {
            mImvInstagram.setVisibility(View.VISIBLE);
            mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
            mImvInstagram.setOnClickListener(this);
        }
        
       // Setup Vine
        if (mSVineURL == null) {
            
            mImvVine.setVisibility(View.GONE);
            
        } else {
            mImvVine.setVisibility(View.VISIBLE);
            mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
            mImvVine.setOnClickListener(this);
        }
	}
	
	/**
	 * Opens the in-app BrowserActivity. The extras "_title" and "_url" are the keys that activity
	 * is given; link may be null if the icon was shown with a missing URL.
	 */
	private void openBrowser(final String title, final String link) {

        final Intent intent = new Intent(getActivity(), BrowserActivity.class);

        intent.putExtra("_title",
                title);
        intent.putExtra("_url", link);

        getActivity().startActivity(intent);
    }

	/**
	 * The right navigation button is hidden before the view is torn down. The cast assumes the
	 * host is always a BaseActivity.
	 */
	@Override
	public void onDestroyView() {
		
		((BaseActivity)getActivity()).hideNavBtnRight();
		
		super.onDestroyView();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows a four-entry dialog. The array order defines the indices that the switch in the click
	 * handler relies on: 0 SMS, 1 mail, 2 Facebook, 3 Twitter.
	 */
	@SuppressLint("SimpleDateFormat") public void onShare(final RSS4Item item, int pos) {
		
		String[] items = new String[4];
		
		items[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
		items[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
		items[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
		items[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The formatter is created on each click and shared by the Facebook and Twitter
				// branches. Publish dates are read as epoch milliseconds and printed as
				// dd/MM/yyyy, for example 05/03/2014.
				final SimpleDateFormat dateFormater= new SimpleDateFormat("dd/MM/yyyy");
				
				switch (which) {
					case 0:
						
						try {
		                    
		                	StringBuilder sb = new StringBuilder();
		        			
		                	sb.append(item.getTitle());
		                	
		        			if (!TextUtils.isEmpty(item.getLink())) {
		        				
		        				sb.append("\n").append(item.getLink());
		        			}
		        			
		        			// The SMS body is the title, then the item link if it is non-empty,
		        			// then mShareUrl, each on its own line.
		        			sb.append("\n").append(mShareUrl);

		                    // The smsto: scheme with no number makes the SMS app open a blank
		                    // recipient field with the body prefilled. Any failure, such as no app
		                    // handling the intent, is only printed.
		                    Uri uri = Uri.parse("smsto:");
		                    
		                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
		                    shareIntent.putExtra("sms_body", sb.toString());
		                    startActivity(shareIntent);
		                    
		                } catch (Exception e) {
		                	
		                    e.printStackTrace();
		                }
						break;
					case 1:
						
						// Create the text message with a string
			            final StringBuilder sb = new StringBuilder();
			            
			            // The mail body is built as HTML. Description newlines are replaced with
			            // <br/>, because Html.fromHtml would otherwise collapse them into spaces.
			            sb.append("<b>").append(item.getTitle()).append("</b>");
			            
			            if (!TextUtils.isEmpty(item.getLink())) {
			                
			                sb.append("<br/>").append(item.getLink());
			            }
			            
			            if (item.getDescription() != null && item.getDescription().length() > 0) {
			                
			                sb.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
			            }
			            
			            sb.append("<br/>").append(mShareUrl);

			            // The mailto: data restricts the intent to mail clients. setData is called
			            // after setType because setType clears any data already set, so reversing
			            // the order would drop the mailto: URI.
			            final Intent emailintent = new Intent(android.content.Intent.ACTION_SENDTO);
			            emailintent.setType("text/html");

			            final Uri uri = Uri.parse("mailto:");
			            emailintent.setData(uri);
			            emailintent.putExtra(android.content.Intent.EXTRA_TEXT,
			                    Html.fromHtml(sb.toString()));
			            startActivity(Intent.createChooser(emailintent, "Send email..."));
						break;
					case 2:
						
						// Share
						ShareKitMessage message = new ShareKitMessage();
						
						// Appending "" turns a null title into the text "null" instead of passing
						// null as the message.
						message.setMessage(item.getTitle() + "");
						message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
						message.setName(item.getTitle());
						
						// Caption
						message.setCaption(dateFormater.format(new Date(item.getPublishDate())) + "|" + 
											item.getCreator());
						
						message.setDescription(mShareUrl);
						
						// Facebook links to the item's own URL when it has one and falls back to
						// mShareUrl otherwise.
						message.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());
						
						((BaseActivity)getActivity()).shareFB(message);
						break;
					case 3:
						
						// The Twitter share first shortens mShareUrl asynchronously. Everything
						// after happens in the success callback, which receives the long URL and
						// the shortened one; the shortened one is named shareUrl here.
						new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
                            
                            @Override
                            public void onSuccess(final String longURL, final String shareUrl) {
                                // The callback can arrive after the fragment has been detached.
                                // Without this check, the BaseActivity cast below would fail on a
                                // null activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                
                                // If no link to share, only the share URL is appended
                                if (TextUtils.isEmpty(item.getLink())) {
                                    
                                    // Share
                                    final ShareKitMessage message = new ShareKitMessage();
                                    
                                    message.setType(com.pribedor.placeapp.objects.ShareKitMessage.MessageType.NMShareTypeStatus);
                                    
                                    // The tweet budget starts at 140 characters. It is cut by 27
                                    // only for the story type, and the message type is set to
                                    // status just above.
                                    int messageLength = 140;
                                    
                                    if (message.getType() == com.pribedor.placeapp.objects.ShareKitMessage.MessageType.NMShareTypeStory) {
                                        
                                        messageLength -= 27;
                                    }
                                    
                                    // Reserves room for a newline plus the shortened URL. For
                                    // example, a 22-character URL leaves 140 - 23 = 117 characters
                                    // for the text.
                                    messageLength = messageLength - (1 + shareUrl.length());
                                    
                                    
                                    // Title, date and creator
                                    String content = item.getTitle() + dateFormater.format(new Date(item.getPublishDate())) + "|" + 
                                                         item.getCreator();
                                    
                                    if (item.getDescription() != null) {
                                        
                                        content = content + "\n" + item.getDescription();
                                    }
                                    
                                    // If the text fits and the budget is positive, the URL is
                                    // appended after a newline. With a 117 budget, any text of up
                                    // to 117 characters gives at most 117 + 1 + 22 = 140.
                                    if (content.length() <= messageLength && messageLength > 0) {
                                        
                                        content = content + "\n" +  shareUrl;
                                        
                                    } else if (messageLength > 3) {

                                        // Truncate to fit the length limit
                                        content = content.substring(0, messageLength - 3) + "...\n" +  shareUrl;
                                        
                                    } else {
                                        
                                        // When the URL alone uses up the budget (3 or less left),
                                        // the tweet is just the shortened URL.
                                        content = shareUrl;
                                    }
                                    
                                    message.setMessage(content.toString());
                                    
                                    ((BaseActivity)getActivity()).shareTwitter(message);
                                    
                                } else {
                                    
                                    // When the item has its own link, that link is shortened as
                                    // well, in a nested task. The outer shortened URL is captured
                                    // as shareUrl, so the tweet carries both short URLs.
                                    new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
                                        
                                        @Override
                                        public void onSuccess(final String longURL, final String shortUrl) {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            
                                            // Share
                                            final ShareKitMessage message = new ShareKitMessage();
                                            
                                            message.setType(com.pribedor.placeapp.objects.ShareKitMessage.MessageType.NMShareTypeStatus);
                                            
                                            int messageLength = 140;
                                            
                                            if (message.getType() == com.pribedor.placeapp.objects.ShareKitMessage.MessageType.NMShareTypeStory) {
                                                
                                                messageLength -= 27;
                                            }
                                            
                                            // Both URLs reserve a newline each. For example, a
                                            // 20-character link and a 22-character share URL leave
                                            // 140 - 21 - 23 = 96 characters for the text.
                                            messageLength = messageLength - (1 + shortUrl.length());
                                            
                                            messageLength = messageLength - (1 + shareUrl.length());
                                            
                                            
                                            // Title, date and creator
                                            String content = item.getTitle() + dateFormater.format(new Date(item.getPublishDate())) + "|" + 
                                                                 item.getCreator();
                                            
                                            if (item.getDescription() != null) {
                                                
                                                content = content + "\n" + item.getDescription();
                                            }
                                            
                                            // The fitting case appends the item link, then the
                                            // share URL, each after a newline. The order matches
                                            // the reservation above.
                                            if (content.length() <= messageLength && messageLength > 0) {
                                                
                                                content = content + "\n" +  shortUrl + "\n" + shareUrl;
                                                
                                            } else if (messageLength > 3) {

                                                // Truncate to fit the length limit
                                                content = content.substring(0, messageLength - 3) + "...\n" +  shortUrl + "\n" + shareUrl;
                                                
                                            } else {
                                                
                                                // If the budget is 3 or less, only the two short
                                                // URLs are sent, separated by a newline.
                                                content = shortUrl + "\n" + shareUrl;
                                            }
                                            
                                            message.setMessage(content.toString());
                                            
                                            ((BaseActivity)getActivity()).shareTwitter(message);
                                        }
                                        
                                    }).execute();
                                    
                                   
                                }

                            }
                        }).execute();
						break;
					default:
						break;
				}
			}
		});
		
		// create() builds the dialog and show() displays it. Choosing an entry dismisses the
		// dialog and runs the switch above.
		builder.create().show();
	}
}

/*
 * Shows one RSS1Item, read from the hosting activity's "item" intent extra, as the only row of a
 * list, above which sits a header of social icons and a language button. initComponents creates
 * the configs and translations tables, pads the list and calls addSocialMenu, which shows only the
 * icons whose URL is found in the configs table. onActivityCreated then sets the row adapter,
 * whose share callback reaches onShare. That method offers four targets in a dialog and builds an
 * SMS, an HTML mail with an optional image, a story message, or a text cut to 140 characters after
 * URL shortening.
 */
package com.pribedor.placeapp.fragments;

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
import com.pribedor.placeapp.controls.adapters.RSS1ItemVerticalDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class RSS1VerticalDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the social menu as its header row and the single item as its only data row.
     */
    private ListView mListView;

    // social menu
    private View mHeaderView;
    /**
     * An icon is shown and clickable only when its URL config exists, and its tag holds the
     * translated label that becomes the browser title.
     */
    private ImageView mImvFacebook, mImvTwitter, mImvLinked, mImvGooglePlus;
    private ImageView mImvInstagram, mImvYoutube, mImvDailyMotion, mImvVine;
    private ImageView mImvSettingLanguage;
    /**
     * Read once in addSocialMenu; null means the matching icon is hidden.
     */
    private String mSFacebookURL, mSTwitterURL, mSLinkedURL, mSGooglePlusURL, mSInstagramURL, mSYoutubeURL, mSDailyMotionURL, mSVineURL;
    private ConfigsTableAdapter mTAConfigs;

    private RSS1ItemVerticalDetailAdapter mAdapter;
    
    
    private TranslationsTableAdapter mTATranslations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a ListView with id list, which initComponents looks up.
        return inflater.inflate(R.layout.fragment_list2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter always gets exactly one element; if the intent has no "item" extra, that
        // element is null.
        ArrayList<RSS1Item> itemList = new ArrayList<RSS1Item>();
        itemList.add((RSS1Item) getActivity().getIntent().getSerializableExtra("item"));

        // The row's share button is forwarded to onShare, so the dialog uses this fragment's
        // translations and activity.
        mAdapter = new RSS1ItemVerticalDetailAdapter(getActivity(), itemList, new RSS1ItemVerticalDetailAdapter.OnButtonClickListener() {
            @Override
            public void onShare(RSS1Item item, int position) {
                RSS1VerticalDetailsFragment.this.onShare(item, position);
            }
        });
        // Relies on initComponents having assigned mListView before this point.
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initComponents() {
    	// Both tables must exist before addSocialMenu below reads configs and translations from
    	// them.
    	mTATranslations = new TranslationsTableAdapter(getActivity());
    	mTAConfigs = new ConfigsTableAdapter(getActivity());

        mListView = (ListView) getView().findViewById(R.id.list);
        int paddingSize =  (int) Utils.convertDpToPixel(10, getActivity());
        // Only top and bottom get the 10 dp padding; left and right stay zero.
        mListView.setPadding(0, paddingSize, 0, paddingSize);

        addSocialMenu();
    }

    @Override
    protected void addListener() {
    }
    
    @Override
	public void onClick(View view) {
		// Matches by identity against the header icons; a missing tag gives an empty title.
		// Network icons get this listener only when their URL is non-null.
		if (view == mImvFacebook) {
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSFacebookURL);
		} else if (view == mImvDailyMotion) {
			// The DailyMotion address gets "/#/" appended, so a config value "x" opens "x/#/".
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSDailyMotionURL + "/#/");
		} else if (view == mImvGooglePlus) {
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSGooglePlusURL);
		} else if (view == mImvLinked) {
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSLinkedURL);
		} else if (view == mImvTwitter) {
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSTwitterURL);
		} else if (view == mImvYoutube) {
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSYoutubeURL);
		} else if (view == mImvInstagram) {
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSInstagramURL);
		} else if (view == mImvVine) {
			openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSVineURL);
		} else if (view == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			// Request code 1; onActivityResult only passes the result to super, so this class does
			// nothing with it.
			startActivityForResult(i, 1);
			// Called right after starting the activity, so the slide animation applies to that
			// transition.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
    
    private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// mListView is passed only for layout parameters and the view is not attached here;
		// addHeaderView attaches it.
		mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView, false);
		mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
		// Unlike the network icons, the language icon always gets the listener.
		mImvSettingLanguage.setOnClickListener(this);
		// On older Android versions a header must be added before setAdapter, which holds when
		// initComponents runs before onActivityCreated.
		mListView.addHeaderView(mHeaderView);
		
		// A null default makes a missing key return null, which hides the icon; an empty string
		// still counts as present.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// Every network below follows the same pattern: hide on null, otherwise show it, tag it
		// with the translated label (falling back to the English name) and attach the listener.
		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}
		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}
		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}
		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}
		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}
		if (mSInstagramURL == null) {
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
    
    private void openBrowser(String title, String url) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		// The label and address travel as the "_title" and "_url" extras.
		intent.putExtra("_title", title);
		intent.putExtra("_url", url);
		// Started through the activity, so no result comes back to this fragment.
		getActivity().startActivity(intent);
	}
    
    @Override
	public void onDestroyView() {
		((BaseActivity)getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    public void onShare(final RSS1Item item, int position) {
        // The order of these labels fixes the index passed to the switch below: 0 SMS, 1 mail, 2
        // story message, 3 short text. Reordering them means changing the cases.
        final String[] arrays = {
    			mTATranslations.getTranslation("sms", "SMS").getValue(),
    			mTATranslations.getTranslation("mail", "Mail").getValue(), 
    			mTATranslations.getTranslation("menu_fb", "Facebook").getValue(), 
    			mTATranslations.getTranslation("menu_tw", "Twitter").getValue()
    	};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Uses a translated title with a fallback default.
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(arrays, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // The catch keeps a failed SMS launch, such as no app handling smsto:, from
                    // crashing the fragment.
                    try {
                        StringBuilder strBuilder = new StringBuilder();
                        strBuilder.append(item.getTitle());
                        if (!TextUtils.isEmpty(item.getLink())) {
                            strBuilder.append("\n").append(item.getLink());
        				}

        				// mShareUrl is appended after the title and optional link, whatever its
        				// value.
        				strBuilder.append("\n").append(mShareUrl);
                        
                        // "smsto:" with no number leaves the recipient to the user, and "sms_body"
                        // prefills the text.
                        Uri uri = Uri.parse("smsto:");
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra("sms_body", strBuilder.toString());
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
					}
					break;
				case 1:
					StringBuilder strBuilder = new StringBuilder();
					// Builds HTML that Html.fromHtml turns into styled text below; newlines in the
					// description become <br/> because HTML ignores raw line breaks.
					strBuilder.append("<b>").append(item.getTitle()).append("</b>");
    				if (!TextUtils.isEmpty(item.getLink())) {
						strBuilder.append("<br/>").append(item.getLink());
					}
    				
    				if (item.getDescription() != null && item.getDescription().length() > 0) {
    					strBuilder.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					}
    				
					strBuilder.append("<br/>").append(mShareUrl);
					
                    Intent send = new Intent(android.content.Intent.ACTION_SENDTO);
                    send.setType("text/html");
                    Uri uri = Uri.parse("mailto:");

                    send.setData(uri);
                    send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(strBuilder.toString()));
                    
                    if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
						// The image loader's disc cache maps the image URL to a local file.
						File imageFile = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
						// The cache file is copied to a ".png" name, so it stays at its cache path.
						File newFile = new File(imageFile.getAbsolutePath() + ".png");
						
						// Copies only when the cache file exists; an IOException is logged and the
						// mail is sent without that copy.
						if (imageFile.exists()) {
							try {
								Utils.copyFileUsingFileStreams(imageFile, newFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						// This also finds a ".png" file left by an earlier share of the same
						// image.
						if (newFile.exists()) {
							Uri myUri = Uri.parse("file://" + newFile);
	                        send.putExtra(Intent.EXTRA_STREAM, myUri);
						}
                    }

                    // The chooser lets the user pick the mail app.
                    startActivity(Intent.createChooser(send, "Send email..."));
					break;
				case 2:
					// Sends the remote image URL, not the cached file. Concatenating with "" turns
					// a null title into "null", and the link falls back to mShareUrl when the item
					// has none.
					ShareKitMessage message = new ShareKitMessage();
    				message.setMessage("" + item.getTitle());
    				if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
    					message.setPicture(item.getImageUrl());
					}
    				
    				message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
    				
    				message.setName(item.getTitle());
    				message.setCaption(item.getDescription());
    				message.setDescription(mShareUrl);
    				
    				message.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());
    				
    				((BaseActivity)getActivity()).shareFB(message);
					break;
				case 3:
					// Shortens mShareUrl asynchronously, and all remaining work happens in the
					// callback, which may arrive after the fragment has left its activity; the
					// null check below stops it then.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
						
						@Override
						public void onSuccess(String longURL, String shortUrl) {									
							if (getActivity() == null) {
								return;
							}
							// Without an item link only the short share URL is added; with one, a
							// nested second shortening supplies both short URLs.
							if (TextUtils.isEmpty(item.getLink())) {
								ShareKitMessage message = new ShareKitMessage();
								
 				    			// The message becomes a story with the local cache path when the
 				    			// cached image file exists, and otherwise a plain status.
 				    			if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
 				    				File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
 				    				if (file != null && file.exists()) {
 				    					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
 				    					message.setPicture(file.getPath());
									} else {
										message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
									}
 				    				
 								} else {
 									message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
								}
 				    			
 				    			// tweet length limit, minus room for an attached picture
 				    			int length = 140;
 				    			
 				    			if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
 				    				length -= 27;
								}
 				    			
 				    			// Reserves room for the short URL plus its newline: a story with a
 				    			// 20-character URL leaves 140 - 27 - 21 = 92 characters for text.
 				    			length = length - (shortUrl.length() + 1);
 				    			
 				    			// The text is the title, followed by the description on a new line
 				    			// when there is one.
 				    			String string = item.getTitle();
 								if (item.getDescription() != null) {
									string += "\n" + item.getDescription();
								}
								
								// With a 92 budget and 100 characters of text, the second branch
								// keeps 89 characters plus "...\n" plus the URL, giving 113, the
								// story budget. If the budget is 3 or less, only the URL is sent.
								if (string.length() <= length && length > 0) {
									string += "\n" + shortUrl;
								} else if (length > 3) {
									string = string.substring(0, length - 3) + "...\n" + shortUrl;
								} else {
									string = shortUrl;
								}
								
								message.setMessage(string.toString());
								((BaseActivity)getActivity()).shareTwitter(message);
							} else {
								// Shortens the item link in turn; this callback also runs later
								// and rechecks the activity.
								new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
									
									@Override
									public void onSuccess(String longURL, String shortenUrl1) {
										if (getActivity() == null) {
											return;
										}
										ShareKitMessage message = new ShareKitMessage();
																	 				    							
		 				    			if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
		 				    				File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
		 				    				if (file != null && file.exists()) {
		 				    					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
		 				    					message.setPicture(file.getPath());
											} else {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
		 				    				
		 								} else {
		 									message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}
		 				    			
		 				    			int length = 140;
		 				    			
		 				    			if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
		 				    				length -= 27;
										}
		 				    			
		 				    			// Both short URLs are reserved, each with a newline: a
		 				    			// status with two 20-character URLs leaves 140 - 21 - 21 =
		 				    			// 98 characters for text.
		 				    			length = length - (shortenUrl1.length() + 1);
		 				    			length = length - (shortUrl.length() + 1);
		 				    			
		 				    			String string = item.getTitle();
		 								if (item.getDescription() != null) {
											string += "\n" + item.getDescription();
										}
										
										if (string.length() <= length && length > 0) {
											string += "\n" + shortenUrl1 + "\n" + shortUrl;
										} else if (length > 3) {
											// Truncation keeps the start of the title and
											// description and puts the short item link before the
											// short share URL.
											string = string.substring(0, length - 3) + "...\n" + shortenUrl1 + "\n" + shortUrl;
										} else {
											string = shortenUrl1 + "\n" + shortUrl;
										}
										
										message.setMessage(string.toString());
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
        // Tapping an entry closes the dialog and passes its index to the listener above.
        builder.create().show();
    }

}

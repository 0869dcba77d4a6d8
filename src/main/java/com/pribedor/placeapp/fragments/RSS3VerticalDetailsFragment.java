/*
 * Shows one feed item, taken from the host activity's intent, as a single-row list under a header
 * of social-network icons and a language button, and lets the user share that item. initComponents
 * builds the header from config and translation lookups. onActivityCreated then binds the item to
 * the list, and onClick sends icon taps to an in-app browser or to the language screen. The
 * adapter's share callback reaches onShare, which offers SMS, mail, Facebook and Twitter. Every
 * share text includes mShareUrl, and the Twitter path first shortens URLs in background tasks,
 * then trims the text to fit a length budget.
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
import com.pribedor.placeapp.controls.adapters.RSS3ItemVerticalDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Implements View.OnClickListener so one handler serves every header icon; the handler tells icons
 * apart by comparing identity against the ImageView fields below.
 */
public class RSS3VerticalDetailsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The adapter holds a one-element list, and its share button calls back into onShare.
	 */
	private RSS3ItemVerticalDetailAdapter mAdapter;
	private ListView mListView;

	/**
	 * Keyed lookups created in initComponents: translations supply the icon labels and dialog
	 * texts, and configs supply the social URLs.
	 */
	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;

	/**
	 * Profile URLs read from config in addSocialMenu. A null value hides that icon and leaves it
	 * without a listener, so onClick only reads these fields for icons whose URL was non-null.
	 */
	private String mSFacebookURL;
	private String mSDailyMotionURL;
	private String mSGooglePlusURL;
	private String mSLinkedURL;
	private String mSTwitterURL;
	private String mSYoutubeURL;
	private String mSInstagramURL;
	private String mSVineURL;

	/**
	 * Icons found in the inflated header; each visible social icon carries its translated label as
	 * its tag, and onClick passes that on as the browser title.
	 */
	private ImageView mImvFacebook;
	private ImageView mImvDailyMotion;
	private ImageView mImvGooglePlus;
	private ImageView mImvLinked;
	private ImageView mImvTwitter;
	private ImageView mImvYoutube;
	private ImageView mImvInstagram;
	private ImageView mImvVine;
	private ImageView mImvSettingLanguage;

	/**
	 * The header is inflated with the ListView only for layout params (attachToRoot false) and
	 * then added through addHeaderView, so it scrolls together with the item row.
	 */
	private View mHeaderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// fragment_list2 must contain a ListView with id list, which initComponents looks up.
		View view = inflater.inflate(R.layout.fragment_list2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The item arrives serialized under the intent key "item"; a missing extra puts null into
		// the list. mListView must already be set by initComponents at this point, or setAdapter
		// throws a NullPointerException.
		ArrayList<RSS3Item> dataSource = new ArrayList<RSS3Item>();
		Intent intent = getActivity().getIntent();
		RSS3Item item = (RSS3Item) intent.getSerializableExtra("item");
		dataSource.add(item);
		mAdapter = new RSS3ItemVerticalDetailAdapter(getActivity(), dataSource,
				new RSS3ItemVerticalDetailAdapter.OnButtonClickListener() {
					@Override
					public void onShare(RSS3Item item, int position) {
						RSS3VerticalDetailsFragment.this.onShare(item, position);
					}
				});
		// The adapter is set after addSocialMenu has added the header, which older Android
		// versions require: they throw if addHeaderView comes after setAdapter.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initComponents() {
		// Both table adapters must exist before addSocialMenu runs, because it reads configs and
		// translations through them.
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mListView = (ListView) getView().findViewById(R.id.list);
		// Only the top and bottom are padded; left and right stay at zero.
		int padding = (int) Utils.convertDpToPixel(10f, getActivity());
		mListView.setPadding(0, padding, 0, padding);
		addSocialMenu();
	}

	@Override
	protected void addListener() {

	}

	@Override
	public void onClick(View v) {
		// Each social branch builds the title from the icon's tag, or an empty string if the tag
		// is unset, and opens the matching configured URL in BrowserActivity.
		if (v == mImvFacebook) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			String link = mSFacebookURL;
			openBrowser(title, link);
		} else if (v == mImvDailyMotion) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			// Only DailyMotion gets a suffix: a configured value X is opened as X/#/.
			String link = mSDailyMotionURL + "/#/";
			openBrowser(title, link);
		} else if (v == mImvGooglePlus) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			String link = mSGooglePlusURL;
			openBrowser(title, link);
		} else if (v == mImvLinked) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			String link = mSLinkedURL;
			openBrowser(title, link);
		} else if (v == mImvTwitter) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			String link = mSTwitterURL;
			openBrowser(title, link);
		} else if (v == mImvYoutube) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			String link = mSYoutubeURL;
			openBrowser(title, link);
		} else if (v == mImvInstagram) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			String link = mSInstagramURL;
			openBrowser(title, link);
		} else if (v == mImvVine) {
			String title = (v.getTag() == null) ? "" : v.getTag().toString();
			String link = mSVineURL;
			openBrowser(title, link);
		} else if (v == mImvSettingLanguage) {
			// Request code 1; onActivityResult does nothing with the result beyond calling the
			// superclass.
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			startActivityForResult(i, 1);
			// overridePendingTransition must follow the start call directly so the slide
			// animations replace the default transition.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Add social menu
	 */
	private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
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
		// The language button always gets a listener, unlike the social icons, which only get one
		// when their URL is configured.
		mImvSettingLanguage.setOnClickListener(this);
		mListView.addHeaderView(mHeaderView);

		// Each lookup passes null as its second argument, and a null result hides the matching
		// icon below.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		if (mSFacebookURL == null) {
			// Not enabled
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null) {
			// Not enabled
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}

		if (mSYoutubeURL == null) {
			// Not enabled
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}

		if (mSTwitterURL == null) {
			// Not enabled
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}

		if (mSLinkedURL == null) {
			// Not enabled
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}

		if (mSGooglePlusURL == null) {
			// Not enabled
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null) {
			// Not enabled
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}

		if (mSVineURL == null) {
			// Not enabled
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}
	}

	/**
	 * Go to browser
	 *
	 * @param title
	 *            title
	 * @param link
	 *            Link
	 */
	private void openBrowser(String title, String link) {
		// Title and URL travel as the "_title" and "_url" extras. The activity is started from the
		// host rather than the fragment, so no result comes back here.
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On share
	 *
	 * @param pos
	 *            position
	 */
	public void onShare(final RSS3Item item, int pos) {
		// Dialog entries are ordered SMS, mail, Facebook, Twitter, which matches switch cases 0 to
		// 3 in the click handler; reordering one requires reordering the other.
		CharSequence[] items = { mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue() };

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		mBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				switch (position) {
				case 0:
					try {
						// The SMS body has the title, then the link when non-empty, then
						// mShareUrl, one per line. Any exception, such as no app handling smsto:,
						// is printed and nothing is sent.
						StringBuilder builder = new StringBuilder();
						builder.append(item.getTitle());
						if (!TextUtils.isEmpty(item.getLink())) {
							builder.append("\n").append(item.getLink());
						}
						builder.append("\n").append(mShareUrl);
						Uri smsUri = Uri.parse("smsto:");
						Intent i = new Intent(Intent.ACTION_SENDTO, smsUri);
						i.putExtra("sms_body", builder.toString());
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// The mail body is HTML: bold title, optional link, the description with
					// newlines turned into <br/>, then mShareUrl. Html.fromHtml turns it into
					// styled text for EXTRA_TEXT.
					StringBuilder builder = new StringBuilder();
					builder.append("<b>").append(item.getTitle()).append("</b>");
					if (!TextUtils.isEmpty(item.getLink())) {
						builder.append("<br/>").append(item.getLink());
					}
					if (item.getDescription() != null && item.getDescription().length() > 0) {
						builder.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					}
					builder.append("<br/>").append(mShareUrl);

					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/html");
					Uri mailUri = Uri.parse("mailto:");

					intent.setData(mailUri);
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(builder.toString()));

					if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
						File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
						// The cached image is copied with a ".png" suffix so the attachment has
						// an image extension.
						File fileMail = new File(file.getAbsolutePath() + ".png");
						// The copy is made only when the cached file exists. The attachment is
						// added only if the .png file exists afterwards, so without a cache file
						// the mail goes out with no image, unless a copy from an earlier share is
						// still there.
						if (file.exists()) {
							try {
								Utils.copyFileUsingFileStreams(file, fileMail);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (fileMail.exists()) {
							Uri uri = Uri.parse("file://" + fileMail);
							intent.putExtra(Intent.EXTRA_STREAM, uri);
						}
					}
					// createChooser lets the user pick which mail app sends the message.
					startActivity(Intent.createChooser(intent, "Send email..."));
					break;
				case 2:
					ShareKitMessage message = new ShareKitMessage();
					// Concatenating with "" turns a null title into the text "null". Below,
					// mShareUrl fills the description and also stands in as the link when the item
					// has none.
					message.setMessage("" + item.getTitle());
					if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
						message.setPicture(item.getImageUrl());
					}
					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					message.setName(item.getTitle());
					message.setCaption(item.getDescription());
					message.setDescription(mShareUrl);
					message.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());
					((BaseActivity) getActivity()).shareFB(message);
					break;
				case 3:
					// mShareUrl is first passed through a ShortenUrlTask, and the callback's
					// second argument, shareUrl, is what goes into the tweet.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
						@Override
						public void onSuccess(String url, final String shareUrl) {
							// The task finishes asynchronously, so the fragment may have been
							// detached by then; with no activity, nothing is shared.
							if (getActivity() == null) {
								return;
							}
							// With no item link the tweet carries one URL; otherwise the else
							// branch shortens the link in a second task, and the tweet carries
							// two.
							if (TextUtils.isEmpty(item.getLink())) {
								ShareKitMessage message = new ShareKitMessage();
								// The message is a Story with a local picture path only when the
								// image file is in the disk cache; otherwise it is a plain Status.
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
								// Tweet length limit, less room for an attached picture and the link
								int limitChacacters = 140;
								if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
									limitChacacters = limitChacacters - 27;
								}
								// Budget example: 140 minus 27 for a Story gives 113, and minus a
								// newline plus a 20-character shareUrl gives 92. A 100-character
								// title and description exceeds 92, so 89 characters are kept,
								// followed by "...\n" and the URL, for 113 in total.
								limitChacacters = limitChacacters - (1 + shareUrl.length());
								// String.valueOf makes a null title read "null"; the description
								// goes on its own line only when it is non-null.
								StringBuilder builder = new StringBuilder(String.valueOf(item.getTitle()));
								if (item.getDescription() != null) {
									builder.append("\n").append(item.getDescription());
								}
								String messageString = "";
								// Full text fits within the budget; otherwise it is cut to the
								// budget minus 3, plus "..."; if the budget is 3 or less, only the
								// URL is sent.
								if (builder.length() <= limitChacacters && limitChacacters > 0) {
									messageString = builder.append("\n").append(shareUrl).toString();
								} else if (limitChacacters > 3) {
									messageString = builder.substring(0, limitChacacters - 3) + "...\n" + shareUrl;
								} else {
									messageString = shareUrl;
								}
								message.setMessage(messageString.toString());
								((BaseActivity) getActivity()).shareTwitter(message);
							} else {
								// The nested task shortens the item link, and its result,
								// shortUrl, is placed before shareUrl in the tweet.
								new ShortenUrlTask(getActivity(), item.getLink(),
										new ShortenUrlTask.ShortenSuccessListener() {
									@Override
									public void onSuccess(String url, String shortUrl) {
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
										int limitChacacters = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											limitChacacters = limitChacacters - 27;
										}
										// Each of the two URLs costs its length plus one newline;
										// for example, 113 - 21 - 21 = 71 characters are left for
										// text when both URLs are 20 long.
										limitChacacters = limitChacacters - (1 + shortUrl.length());
										limitChacacters = limitChacacters - (1 + shareUrl.length());
										StringBuilder builder = new StringBuilder(String.valueOf(item.getTitle()));
										if (item.getDescription() != null) {
											builder.append("\n").append(item.getDescription());
										}
										String messageString = "";
										// Same three cases as the single-URL branch: the full
										// text, the text cut to the budget minus 3 plus "...", or
										// the two URLs alone.
										if (builder.length() <= limitChacacters && limitChacacters > 0) {
											messageString = builder.append("\n").append(shortUrl).append("\n")
													.append(shareUrl).toString();
										} else if (limitChacacters > 3) {
											messageString = builder.substring(0, limitChacacters - 3) + "...\n"
													+ shortUrl + "\n" + shareUrl;
										} else {
											messageString = shortUrl + "\n" + shareUrl;
										}
										message.setMessage(messageString.toString());
										((BaseActivity) getActivity()).shareTwitter(message);
									}
								}).execute();
							}
						}
					}).execute();
					break;
				}
			}
		});
		// The dialog is only built and shown here; the chosen action runs in the listener above
		// once the user picks an entry.
		AlertDialog dialog = mBuilder.create();
		dialog.show();
	}
}

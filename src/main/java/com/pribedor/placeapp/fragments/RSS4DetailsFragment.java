/*
 * Shows feed items in a swipeable pager and offers a share menu for the item on screen. The host
 * hands over the list with setItems, and optionally setCurrentPosition, before initComponents
 * builds the adapter. When items exist, a right nav button is shown that calls onShare for the
 * page currently displayed, and onDestroyView hides it again. onShare builds an SMS, mail,
 * Facebook or Twitter message from the item plus mShareUrl. The Twitter path first shortens
 * mShareUrl, and also the item's link when it has one, then trims the text to fit 140 characters.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.RSS4ItemDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS4DetailsFragment extends BaseFragment {

	// widgets
	private ViewPager mPager;
	private RSS4ItemDetailAdapter mAdapter;

	// params
	private int position = 0;
	/**
	 * Supplied by setItems; when null or empty, initComponents leaves the pager without an adapter
	 * and no share button appears.
	 */
	private List<RSS4Item> mItems;
	/**
	 * Created in initComponents and read by onShare for the menu labels, so onShare relies on
	 * initComponents having run first.
	 */
	private TranslationsTableAdapter mTATranslations;

	public RSS4DetailsFragment() {}

	public void setCurrentPosition(int position) {
		this.position = position;
	}

	public void setItems(List<RSS4Item> items) {
		this.mItems = items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initComponents() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mPager = (ViewPager) getView().findViewById(R.id.viewpager);
		if (mItems != null && mItems.size() > 0) {
			mAdapter = new RSS4ItemDetailAdapter(getActivity(), mItems);
			mPager.setAdapter(mAdapter);
			if (mAdapter.getCount() > 0) {
				// Local position read from the launching intent's "position" extra, default 0; it
				// shadows the field of the same name.
				int position = getActivity().getIntent().getIntExtra("position", 0);
				mPager.setCurrentItem(position);
				
				// The button label comes from config key "TabLogoShare"; the listener reads the
				// current page at click time, so it shares whatever page is visible, not the one
				// first opened.
				ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(getActivity());
				((BaseActivity) getActivity()).showNavBtnRight(tAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onShare(mAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
					}
				});
			}
			// Runs after the block above, so the pager ends on the field value set through
			// setCurrentPosition, which is 0 if never set.
			mPager.setCurrentItem(position);
		}
	}

	@Override
	protected void addListener() {}
	
	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SimpleDateFormat")
	public void onShare(final RSS4Item item, int position) {
		// The order of these labels must match the case numbers in the click handler below: 0 SMS,
		// 1 mail, 2 Facebook, 3 Twitter.
		String[] shareItems = {
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue()
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Used for the Facebook caption and the Twitter text; the publish date is epoch
				// milliseconds as stored by the feed parser.
				SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");
				switch (which) {
				case 0: // sms
					try {
						StringBuilder sMsg = new StringBuilder();
						sMsg.append(item.getTitle());
						if (!TextUtils.isEmpty(item.getLink()))
							sMsg.append("\n").append(item.getLink());
						sMsg.append("\n").append(mShareUrl);
						// "smsto:" with no number lets the messaging app ask for the recipient;
						// the text travels in the "sms_body" extra, and any failure to start it is
						// only logged.
						Uri uri = Uri.parse("smsto:");
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
						smsIntent.putExtra("sms_body", sMsg.toString());
						startActivity(smsIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: // mail
					StringBuilder sMail = new StringBuilder();
					sMail.append("<b>").append(item.getTitle()).append("</b>");
					if (!TextUtils.isEmpty(item.getLink()))
						sMail.append("<br/>").append(item.getLink());
					if (item.getDescription() != null && item.getDescription().length() > 0)
						sMail.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					sMail.append("<br/>").append(mShareUrl);
					Intent smtpIntent = new Intent(Intent.ACTION_SENDTO);
					smtpIntent.setType("text/html");
					// The "mailto:" data limits the chooser to apps that handle mail.
					Uri uri = Uri.parse("mailto:");
					smtpIntent.setData(uri);
					smtpIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sMail.toString()));
					startActivity(Intent.createChooser(smtpIntent, "Send email..."));
					break;
				case 2: // fb
					ShareKitMessage smMSG = new ShareKitMessage();
					smMSG.setMessage(""+item.getTitle());
					smMSG.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					smMSG.setName(item.getTitle());
					// Gives a caption such as "15/11/2011|author".
					smMSG.setCaption(dateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator());
					smMSG.setDescription(mShareUrl);
					// Falls back to mShareUrl when the item has no link of its own.
					smMSG.setLink(TextUtils.isEmpty(item.getLink())? mShareUrl : item.getLink());
					((BaseActivity) getActivity()).shareFB(smMSG);
					break;
				case 3: // tw
					// Shortens mShareUrl first; the listener runs only on success, and its second
					// argument is the URL placed in the tweet.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {

						@Override
						public void onSuccess(String longURL, final String shareUrl) {
							// The callback arrives after an asynchronous task; if the fragment has
							// been detached by then, getActivity is null and nothing is shared.
							if (getActivity() == null) {
								return;
							}
							if (TextUtils.isEmpty(item.getLink())) {
								// item has no link: only the share url is added
								ShareKitMessage smMSG = new ShareKitMessage();
								smMSG.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
								// The type was just set to Status, so the 27-character Story
								// deduction never applies here; limit is the room left after the
								// URL and its newline, e.g. a 20-character URL leaves 140 - 21 =
								// 119.
								int limit = 140;
								if (smMSG.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
									limit += -27;
								}
								limit += -(shareUrl.length() + 1); // url
								StringBuilder sb = new StringBuilder(item.getTitle() + dateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator());
								if (item.getDescription() != null)
									sb.append("\n").append(item.getDescription());
								// Example: with limit 119 and a 150-character text, the else-if
								// keeps 116 characters, then "...\n" and the URL, 140 in total; at
								// a limit of 3 or less only the URL is sent.
								if (sb.length() <= limit && limit > 0)
									sb.append("\n").append(shareUrl);
								else if (limit > 3){
									sb = new StringBuilder(sb.substring(0, limit - 3));
									sb.append("...\n").append(shareUrl);
								} else
									sb = new StringBuilder(shareUrl);
								smMSG.setMessage(sb.toString());
								((BaseActivity) getActivity()).shareTwitter(smMSG);
							} else {
								// With a link, that link is shortened too in a nested task, so
								// both URL lengths are known before counting.
								new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {

									@Override
									public void onSuccess(String longURL, String shortUrl) {
										if (getActivity() == null) {
											return;
										}
										ShareKitMessage smMSG = new ShareKitMessage();
										smMSG.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										int limit = 140;
										if (smMSG.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											limit += -27;
										}
										limit += -(shortUrl.length() + 1); // blog url
										// Example: a 20-character link and a 22-character share
										// URL leave 140 - 21 - 23 = 96.
										limit += -(shareUrl.length() + 1); // share url
										StringBuilder sb = new StringBuilder(item.getTitle() + dateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator());
										if (item.getDescription() != null)
											sb.append("\n").append(item.getDescription());
										if (sb.length() <= limit && limit > 0)
											sb.append("\n").append(shortUrl).append("\n").append(shareUrl);
										else if (limit > 3){
											// With limit 96: 93 kept characters, "...\n", the
											// link, a newline and the share URL add up to 93 + 4 +
											// 20 + 1 + 22 = 140.
											sb = new StringBuilder(sb.substring(0, limit - 3));
											sb.append("...\n").append(shortUrl).append("\n").append(shareUrl);
										} else
											sb = new StringBuilder(shortUrl).append("\n").append(shareUrl);
										smMSG.setMessage(sb.toString());
										((BaseActivity) getActivity()).shareTwitter(smMSG);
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
		builder.create().show();
	}
}

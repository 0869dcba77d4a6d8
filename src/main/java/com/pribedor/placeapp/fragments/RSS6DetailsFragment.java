/*
 * Shows a swipeable pager of feed entries and lets the user share the entry on screen by SMS,
 * mail, Facebook or Twitter. The hosting code passes in the entry list and a start index through
 * setItems and setCurrentPosition before initComponents runs, because initComponents builds the
 * RSS6ItemDetailAdapter from mItems and only then moves the pager. When the adapter has pages, a
 * share button is placed in the activity's nav bar. Its click reads the pager's current page and
 * hands that entry to onShare, which opens a chooser dialog and builds one message per channel.
 * onDestroyView removes the nav button again.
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
import com.pribedor.placeapp.controls.adapters.RSS6ItemDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS6DetailsFragment extends BaseFragment {
	/**
	 * Entries shown by the pager; it stays null until setItems is called, and in that case
	 * initComponents leaves the pager without an adapter.
	 */
	private List<RSS4Item> mItems;
	private RSS6ItemDetailAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * Start page set by setCurrentPosition, 0 when never set. initComponents applies it last, so
	 * it overrides the intent's position extra.
	 */
	private int position = 0;
	/**
	 * Supplies the labels of the share dialog; it is created in initComponents, so onShare must
	 * not run before that.
	 */
	private TranslationsTableAdapter mTATranslations;

	public void setCurrentPosition(int position) {
		this.position = position;
	}

	public void setItems(List<RSS4Item> items) {
		this.mItems = items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	protected void initComponents() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		// find components
		mPager = (ViewPager) getView().findViewById(R.id.viewpager);
		// init components
		if (mItems != null && mItems.size() > 0) {

			mPager.setAdapter(mAdapter = new RSS6ItemDetailAdapter(
					getActivity(), mItems));

			// With no pages there is nothing to share, so the share button is only added when the
			// adapter has at least one page.
			if (mAdapter.getCount() > 0) {
				// The intent extra sets the page first, but the setCurrentItem(position) call
				// below runs later and decides the page finally shown: extra 3 with position 0
				// ends on page 0.
				mPager.setCurrentItem(getActivity().getIntent().getIntExtra(
						"position", 0));
				((BaseActivity) getActivity())
						.showNavBtnRight(new ConfigsTableAdapter(getActivity())
								.getConfig("TabLogoShare"), R.drawable.ic_share,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The pager is read at click time, so the shared entry is
										// the one visible when the button is tapped, not the one
										// shown at creation.
										onShare(
												mAdapter.getItem(mPager
														.getCurrentItem()),
												mPager.getCurrentItem());
									}
								});
			}
			mPager.setCurrentItem(position);
		}
	}

	@Override
	protected void addListener() {

	}

	/**
	 * Removes the share button added in initComponents so that it does not outlive this pager.
	 */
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
	 * Opens a list dialog whose rows follow the order of shareItems; the picked index arrives as
	 * which and selects the channel in the switch below, so the array and the case numbers must
	 * change together.
	 */
	@SuppressLint("SimpleDateFormat")
	public void onShare(final RSS4Item item, int position) {
		final String[] shareItems = {
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook")
						.getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter")
						.getValue() };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ",
				"Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turns the entry's publish time, in epoch milliseconds, into day/month/year text
				// for the Facebook caption and the tweet.
				final SimpleDateFormat dateFormater = new SimpleDateFormat(
						"dd/MM/yyyy");

				switch (which) {
				case 0: // Share via sms
					try {
						StringBuilder sb = new StringBuilder();
						sb.append(item.getTitle());
						if (!TextUtils.isEmpty(item.getLink())) {
							sb.append("\n").append(item.getLink());
						}
						sb.append("\n").append(mShareUrl);

						// The smsto: scheme with no number lets the chosen messaging app ask for
						// the recipient; sms_body carries the title, the link if there is one, and
						// mShareUrl on separate lines.
						Uri uri = Uri.parse("smsto:");

						// create an ACTION_SENDTO intent
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						// set message body
						intent.putExtra("sms_body", sb.toString());
						startActivity(Intent.createChooser(intent, shareItems[0]));

					} catch (Exception e) {
						// Any exception is only logged, so a failed SMS share ends silently.
						e.printStackTrace();
					}
					break;
				case 1: // Share via email
					final StringBuilder sb = new StringBuilder();
					// The mail body is built as HTML and converted with Html.fromHtml, which is
					// why newlines in the description are turned into <br/> first; otherwise they
					// would be lost in the conversion.
					sb.append("<b>").append(item.getTitle()).append("</b>");

					if (!TextUtils.isEmpty(item.getLink())) {
						sb.append("<br/>").append(item.getLink());
					}
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						sb.append("<br/>").append(
								item.getDescription().replaceAll("\n",
										"<br/>"));
					}

					sb.append("<br/>").append(mShareUrl);

					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setType("text/html");
					// A mailto: URI with no address targets mail apps and leaves the recipient to
					// the user.
					Uri data = Uri.parse("mailto:");
					emailIntent.setData(data);
					emailIntent.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(sb.toString()));
					startActivity(Intent.createChooser(emailIntent,
							"Send email..."));
					break;
				case 2: // Share to facebook

					ShareKitMessage msg = new ShareKitMessage();
					msg.setMessage("" + item.getTitle());
					msg.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					msg.setName(item.getTitle());
					// The caption is the date and the creator joined by '|', for example
					// 06/12/2009|author.
					msg.setCaption(new StringBuilder(dateFormater.format(new Date(
							item.getPublishDate()))).append("|")
							.append(item.getCreator()).toString());
					msg.setDescription(mShareUrl);
					// Falls back to mShareUrl as the link when the entry has none of its own.
					msg.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl
							: item.getLink());
					((BaseActivity) getActivity()).shareFB(msg);
					break;
				case 3: // Share to Tweeter
					// mShareUrl is shortened first and the result arrives as shareUrl in
					// onSuccess. Only then is the tweet built, after a second shortening when the
					// entry has its own link.
					new ShortenUrlTask(getActivity(), mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL,
										String shareUrl) {
									// Shortening finishes asynchronously; if the fragment was
									// detached in the meantime, getActivity() is null and nothing
									// is shared.
									if (getActivity() == null) {
										return;
									}

									if (TextUtils.isEmpty(item.getLink())) {// there is no link to share, just share the page link
										ShareKitMessage message = new ShareKitMessage();
										message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										// Budget for a 140-character tweet. The type is set to
										// status just above, so the 27-character story deduction
										// never applies here.
										int totalCharacters = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											totalCharacters -= 27;
										}
										// shareUrl + space
										totalCharacters -= shareUrl.length() + 1;

										// Example: a 20-character shareUrl plus its separator
										// leaves 140 - 21 = 119 characters for the text.
										StringBuilder sb = new StringBuilder();
										sb.append(item.getTitle()).append(
												dateFormater.format(new Date(
														item.getPublishDate())));
										sb.append("|").append(
												item.getCreator());
										if (item.getDescription() != null) {
											sb.append("\n").append(
													item.getDescription());
										}

										String messagetext;
										// Text that fits the budget is kept whole and the URL is
										// appended after a newline, so the tweet stays at or under
										// 140 (119 + 1 + 20).
										if (sb.length() <= totalCharacters
												&& totalCharacters > 0) {
											sb.append("\n").append(shareUrl);
											messagetext = sb.toString();
										} else if (totalCharacters > 3) {
											// Otherwise the text is cut to totalCharacters - 3
											// characters so that '...' and the newline fit: 116 +
											// 4 + 20 = 140. The cut is in range because this
											// branch is reached only when the text is longer than
											// a positive budget.
											sb.setLength(sb
													.substring(0,
															totalCharacters - 3)
													.length());
											sb.append("...\n").append(shareUrl);
											messagetext = sb.toString();
										} else {
											// A URL that leaves too little room for any text is
											// shared alone.
											messagetext = shareUrl;
										}
										message.setMessage(messagetext
												.toString());

										((BaseActivity) getActivity())
												.shareTwitter(message);
									} else {
										// The entry has its own link, so it is shortened too and
										// both short links go into the tweet.
										new ShortenUrlTask(getActivity(),
												item.getLink(),
												new ShortenUrlTask.ShortenSuccessListener() {

													@Override
													public void onSuccess(
															String longURL,
															String shortUrl) {
														if (getActivity() == null) {
															return;
														}
														ShareKitMessage message = new ShareKitMessage();
														message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														int totalCharacters = 140;
														if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
															totalCharacters -= 27;
														}
														// shortUrl + space
														totalCharacters -= shortUrl
																.length() + 1;
														// shareUrl + space
														totalCharacters -= shareUrl
																.length() + 1;

														// Both URLs and their separators count against the
														// budget: a 20-character shortUrl and a 20-character
														// shareUrl leave 140 - 21 - 21 = 98 for the text.
														StringBuilder sb = new StringBuilder();
														sb.append(
																item.getTitle())
																.append(dateFormater
																		.format(new Date(
																				item.getPublishDate())));

														sb.append("|").append(
																item.getCreator());

														if (item.getDescription() != null) {
															sb.append("\n")
																	.append(item.getDescription());
														}

														String messagetext;
														if (sb.length() <= totalCharacters
																&& totalCharacters > 0) {
															sb.append("\n")
																	.append(shortUrl)
																	.append("\n")
																	.append(shareUrl);
															messagetext = sb
																	.toString();
														} else if (totalCharacters > 3) {
															// In that example the text is cut to 95 characters,
															// then '...', newline, shortUrl, newline and
															// shareUrl follow: 95 + 4 + 20 + 1 + 20 = 140.
															sb.setLength(sb
																	.substring(
																			0,
																			totalCharacters - 3)
																	.length());
															sb.append("...\n")
																	.append(shortUrl)
																	.append("\n")
																	.append(shareUrl);
															messagetext = sb
																	.toString();
														} else {
															// When there is no room for text, the tweet carries
															// only the two links.
															messagetext = new StringBuilder(
																	shortUrl)
																	.append("\n")
																	.append(shareUrl)
																	.toString();
														}
														message.setMessage(messagetext
																.toString());

														((BaseActivity) getActivity())
																.shareTwitter(message);
													}
												}).execute();
									}
								}
							}).execute();
					break;
				}

			}
		});
		// Only the dialog is shown here; all sharing work runs later from the dialog's item click.
		AlertDialog alert = builder.create();
		alert.show();
	}
}

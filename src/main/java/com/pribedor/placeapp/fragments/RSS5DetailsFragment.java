/*
 * Shows a swipeable pager of the RSS items passed to setItems and lets the user share the item
 * currently on screen by SMS, mail, Facebook or Twitter. initComponents builds the pager adapter,
 * installs a share button on the hosting BaseActivity's nav bar and selects the starting page, so
 * setItems and setCurrentPosition must be called before it runs. The share button calls onShare,
 * which opens a dialog of four channels and builds each message from the item's title, link,
 * description, publish date and mShareUrl. onDestroyView removes the nav button again.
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
import com.pribedor.placeapp.controls.adapters.RSS5ItemDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.ShareKitMessage.MessageType;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.ShortenUrlTask.ShortenSuccessListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS5DetailsFragment extends BaseFragment {
	private List<RSS5Item> mItems;
	private ViewPager mPager;
	private TranslationsTableAdapter mTATranslations;
	private RSS5ItemDetailAdapter mAdapter;
	/**
	 * Applied after the intent's "position" extra in initComponents, so this value decides the
	 * page shown when both are set.
	 */
	private int position = 0;

	public void setCurrentPosition(int position) {
		this.position = position;
	}

	public void setItems(List<RSS5Item> items) {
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
		this.mTATranslations = new TranslationsTableAdapter(getActivity());
		mPager = (ViewPager) getView().findViewById(R.id.viewpager);
		// With a null or empty list no adapter is set and no share button appears.
		if (mItems != null && mItems.size() > 0) {
			mPager.setAdapter(mAdapter = new RSS5ItemDetailAdapter(
					getActivity(), mItems));
			if (mAdapter.getCount() > 0) {
				// The "position" extra is the one RSS5Fragment puts when a list row is tapped; it
				// defaults to 0 if absent.
				mPager.setCurrentItem(getActivity().getIntent().getIntExtra(
						"position", 0));
				((BaseActivity) getActivity()).showNavBtnRight(
						new ConfigsTableAdapter(getActivity())
								.getConfig("TabLogoShare"), R.drawable.ic_share,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The item is read from the pager at click time, not at setup, so
								// sharing follows the user's swipes.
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

	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onShare(final RSS5Item item, int position) {
		// The order of these four labels fixes the dialog indices 0 to 3 handled by the switch
		// below; each translation has a default text used as fallback.
		String[] listItem = new String[] {
				this.mTATranslations.getTranslation("sms", "SMS").getValue(),
				this.mTATranslations.getTranslation("mail", "Mail").getValue(),
				this.mTATranslations.getTranslation("menu_fb", "Facebook")
						.getValue(),
				this.mTATranslations.getTranslation("menu_tw", "Twitter")
						.getValue() };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(this.mTATranslations.getTranslation("share_with ",
				"Partager avec").getValue());
		builder.setItems(listItem, new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(DialogInterface dialog, int which) {
				// Used for the Facebook caption and the Twitter text, both from the item's publish
				// date in milliseconds.
				SimpleDateFormat dateFormater = new SimpleDateFormat(
						"dd/MM/yyyy");
				switch (which) {
				case 0:
					try {
						// SMS body is the title, the link when non-empty and mShareUrl, one per
						// line; any exception from building or starting the intent is printed and
						// swallowed.
						StringBuilder message = new StringBuilder();
						message.append(item.getTitle());
						if (!TextUtils.isEmpty(item.getLink())) {
							message.append("\n").append(item.getLink());
						}
						message.append("\n").append(mShareUrl);
						Uri smsUri = Uri.parse("smsto:");

						Intent sIntent = new Intent(Intent.ACTION_SENDTO,
								smsUri);
						sIntent.putExtra("sms_body",
								message.toString());
						RSS5DetailsFragment.this.startActivity(sIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 1:
					// Mail body is HTML with a bold title; newlines in the description become
					// <br/> so Html.fromHtml keeps the line breaks in the styled text.
					StringBuilder message = new StringBuilder();
					message.append("<b>").append(item.getTitle()).append("</b>");
					if (!TextUtils.isEmpty(item.getLink())) {
						message.append("<br/>").append(item.getLink());
					}
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						message.append("<br/>").append(
								item.getDescription().replaceAll("\n", "<br/>"));
					}
					message.append("<br/>").append(mShareUrl);

					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setType("text/html");
					// The mailto: data with ACTION_SENDTO narrows the chooser to email apps.
					Uri data = Uri.parse("mailto:");
					emailIntent.setData(data);

					emailIntent.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(message.toString()));
					startActivity(Intent.createChooser(emailIntent,
							"Send email..."));
					break;
				case 2:
					ShareKitMessage st = new ShareKitMessage();
					st.setMessage(item.getTitle() + "");
					st.setType(MessageType.NMShareTypeStory);
					st.setName(item.getTitle());
					st.setCaption(dateFormater.format(new Date(item
							.getPublishDate())));
					st.setDescription(mShareUrl);
					// Falls back to mShareUrl when the item has no link of its own.
					st.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl
							: item.getLink());
					((BaseActivity) getActivity()).shareFB(st);
					break;

				case 3:
					// mShareUrl is shortened asynchronously first; onSuccess receives the long and
					// the shortened URL.
					new ShortenUrlTask(getActivity(), mShareUrl,
							new ShortenSuccessListener() {
								@Override
								public void onSuccess(String longURL,
										String shareUrl) {
									// The callback can fire after the fragment has been detached;
									// returning avoids casting a null activity.
									if (getActivity() == null) {
										return;
									}
									String subject = "";
									if (TextUtils.isEmpty(item.getLink())) {
										ShareKitMessage st = new ShareKitMessage();
										st.setType(MessageType.NMShareTypeStatus);
										// The budget is 140 characters minus the shortened URL and
										// its newline separator, e.g. a 20-character URL leaves
										// 140 - 20 - 1 = 119.
										int maximum = 140;
										if (st.getType() == MessageType.NMShareTypeStory)
											maximum -= 27;
										maximum = maximum - (shareUrl.length())
												- 1;

										subject = item.getTitle()
												+ dateFormater.format(new Date(
														item.getPublishDate()));
										if (item.getDescription() != null) {
											subject += "\n"
													+ item.getDescription();
										}
										// Three outcomes: the text fits and the URL is appended;
										// or it is cut to maximum - 3 characters plus "...", e.g.
										// 116 + 4 + 20 = 140; or only the URL remains.
										if (subject.length() <= maximum
												&& maximum > 0) {
											subject += "\n" + shareUrl;
										} else if (maximum > 3) {
											subject = subject.substring(0,
													maximum - 3);
											subject = subject + "...\n"
													+ shareUrl;
										} else {
											subject = shareUrl;
										}
										st.setMessage(subject.toString());
										((BaseActivity) getActivity())
												.shareTwitter(st);
									} else {
										// The item's own link is shortened in a second task nested
										// inside the first, so both short URLs are available when
										// the tweet is built.
										new ShortenUrlTask(getActivity(),
												item.getLink(),
												new ShortenSuccessListener() {
													@Override
													public void onSuccess(
															String longURL,
															String shortUrl) {
														if (getActivity() == null) {
															return;
														}
														ShareKitMessage st = new ShareKitMessage();
														st.setType(MessageType.NMShareTypeStatus);
														int maximum = 140;
														if (st.getType() == MessageType.NMShareTypeStory)
															maximum -= 27;
														maximum = maximum
																- (shortUrl
																		.length())
																- 1;
														// Both URLs and their separators are subtracted,
														// e.g. two 20-character URLs leave 140 - 21 - 21 =
														// 98, and truncation gives 95 + 4 + 20 + 1 + 20 =
														// 140.
														maximum = maximum
																- (shareUrl
																		.length())
																- 1;
														String subject = item
																.getTitle()
																+ dateFormater
																		.format(new Date(
																				item.getPublishDate()));
														if (item
																.getDescription() != null) {
															subject += "\n"
																	+ item.getDescription();
														}
														if (subject.length() <= maximum
																&& maximum > 0) {
															subject += "\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;
														} else if (maximum > 3) {
															subject = subject
																	.substring(
																			0,
																			maximum - 3);
															subject = subject
																	+ "...\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;
														} else {
															subject = shortUrl
																	+ "\n"
																	+ shareUrl;
														}
														st.setMessage(subject
																.toString());
														((BaseActivity) getActivity())
																.shareTwitter(st);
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
		AlertDialog book = builder.create();
		book.show();
	}
}

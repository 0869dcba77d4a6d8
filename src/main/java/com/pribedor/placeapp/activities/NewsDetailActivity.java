/*
 * Shows news items from the static NewsFragment.NEWS list in a swipeable pager and shares the item
 * on the current page. initComponents builds the pager, jumps to the page given by the "position"
 * extra, and adds a back button and a share button; the share button passes the current page's
 * item to onShare. onShare builds a dialog of translated labels whose index picks SMS, mail,
 * Facebook, Twitter or saving to favorites. Each branch formats the item's title, date line and
 * description into that channel's text. The Twitter branch is asynchronous: its message is built
 * and posted only from URL-shortening success callbacks.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.NewsDetailPagerAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsFavTableAdapter;
import com.pribedor.placeapp.fragments.NewsFragment;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sollatra.mobileintra.R;

public class NewsDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set in initComponents and read by the share button, whose current page index selects both
	 * the item and the position passed to onShare.
	 */
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int initLayout() {
		return R.layout.activity_event_detail;
	}

	@Override
	protected void initComponents() {
		String title = getIntent().getStringExtra("title");
		setNavTitle(title);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter pages over the same NewsFragment.NEWS list that the share button indexes, so
		// page index and item index always match.
		mPager.setAdapter(new NewsDetailPagerAdapter(this, NewsFragment.NEWS));

		int position = getIntent().getIntExtra("position", 0);

		// Page 0 is already shown by default, so only a positive position needs a jump; a negative
		// value is ignored.
		if (position > 0)
			mPager.setCurrentItem(position);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.onBackPressed();
			}
		});

		showNavBtnRight2(mTAConfigs.getConfig("TabLogoShare"),
				R.drawable.ic_share, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The current page is read at click time, so the share always targets the
						// page that is visible then, not the one opened from the intent.
						onShare(NewsFragment.NEWS.get(mPager.getCurrentItem()),
								mPager.getCurrentItem());
					}
				});
	}

	@Override
	protected void addListener() {

	}

	@Override
	public void finish() {
		super.finish();
		// Both the back button and the imv_menu click end here, so every exit plays the same
		// slide-out animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imv_menu: {
			finish();
		}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SimpleDateFormat")
	public void onShare(final News item, final int position) {

		String[] items = null;

		// The fifth "Add to Favorite" entry appears only when the config value is exactly "true"
		// and the dashboard's isFav flag is false. Its index 4 is the only one that reaches the
		// default branch of the dialog's switch.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris"))) {
			if (!DashboardFragmentActivity.isFav) {
				items = new String[] {
						mTATranslations.getTranslation("sms", "SMS")
								.getValue(),
						mTATranslations.getTranslation(
								"mail", "Mail").getValue(),
						mTATranslations.getTranslation(
								"menu_fb", "Facebook").getValue(),
						mTATranslations.getTranslation(
								"menu_tw", "Twitter").getValue(),
						mTATranslations.getTranslation(
								"add_favorite", "Add to Favorite")
								.getValue(), };
			} else {
				items = new String[] {
						mTATranslations.getTranslation("sms", "SMS")
								.getValue(),
						mTATranslations.getTranslation(
								"mail", "Mail").getValue(),
						mTATranslations.getTranslation(
								"menu_fb", "Facebook").getValue(),
						mTATranslations.getTranslation(
								"menu_tw", "Twitter").getValue(), };
			}
		} else {
			items = new String[] {
					mTATranslations.getTranslation("sms", "SMS")
							.getValue(),
					mTATranslations.getTranslation("mail", "Mail")
							.getValue(),
					mTATranslations.getTranslation("menu_fb", "Facebook")
							.getValue(),
					mTATranslations.getTranslation("menu_tw", "Twitter")
							.getValue(), };
		}

		// A space is appended after the translated template, so the built date line ends with a
		// trailing space.
		String txtDate = mTATranslations.getTranslation(
				"publish_date", "Published on [DATE]").getValue()
				+ " ";
		SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");
		String dateString;

		// A non-empty publish text from the item wins. Otherwise "[DATE]" in the template is
		// replaced by item.getDate() read as epoch milliseconds and formatted as day/month/year,
		// giving for example "Published on dd/MM/yyyy " with the real digits.
		if (item.getNewsTextPublish() != null
				&& item.getNewsTextPublish().length() > 0)
			dateString = item.getNewsTextPublish();
		else
			dateString = txtDate.replace("[DATE]",
					dateFormater.format(new Date(item.getDate())));

		// Copied into a final local so the anonymous dialog listener and the nested shortening
		// callbacks can capture it.
		final String dateText = dateString;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTATranslations.getTranslation(
				"share_with ", "Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The image URL is built from the item ID and photo file name. It serves as the
				// disk-cache key for the mail attachment and the Twitter picture.
				final String url = "http://media.example/upload/news/"
						+ item.getID() + "/" + item.getPhoto();

				// 0: SMS, 1: mail, 2: Facebook, 3: Twitter, otherwise add to favorites
				switch (which) {
				case 0:
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						content.append("\n" + dateText);
						if (item.getDescription() != null
								&& item.getDescription().length() > 0) {
							content.append("\n").append(item.getDescription());
						}

						// The share URL inherited from the base activity always goes last, after
						// the optional description.
						content.append("\n").append(mShareUrl);

						Uri uri = Uri.parse("smsto:");
						Intent i = new Intent(Intent.ACTION_SENDTO, uri);
						i.putExtra("sms_body", content.toString());
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					StringBuilder html = new StringBuilder();
					html.append("<b>").append(item.getTitle()).append("</b>");
					html.append("<br/>").append(dateText);
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						// Html.fromHtml collapses raw newlines, so they are turned into <br/> to
						// keep the description's line breaks in the mail body.
						html.append("<br/>").append(
								item.getDescription().replaceAll("\n",
										"<br/>"));
					}

					html.append("<br/>").append(mShareUrl);

					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SENDTO);

					emailIntent.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					emailIntent.setData(uri);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(html.toString()));

					if (item.getPhoto() != null
							&& item.getPhoto().length() > 0) {

						File cacheFile = ImageLoader.getInstance()
								.getDiscCache().get(url);

						// attach the cached image with a .png extension
						File cacheFile2 = new File(
								cacheFile.getAbsolutePath() + ".png");
						// The cached image is copied, so it still sits under its cache name for a
						// later Twitter share.
						if (cacheFile.exists()) {
							try {
								Utils.copyFileUsingFileStreams(cacheFile, cacheFile2);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// Attaches only a file that really exists: the copy just made, or one left
						// by an earlier share. When there is no cached image, the mail goes out
						// without an attachment.
						if (cacheFile2.exists()) {

							uri = Uri.parse("file://" + cacheFile2);

							emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
						}
					}

					// The chooser lets the user pick a mail app each time instead of a stored
					// default.
					startActivity(Intent.createChooser(emailIntent,
							"Send email..."));

					break;
				case 2:
					ShareKitMessage kitMessage = new ShareKitMessage();
					StringBuilder message = new StringBuilder();

					message.append(item.getTitle());
					message.append("\n" + dateText);
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						message.append("\n").append(item.getDescription());
					}
					kitMessage.setMessage(message.toString());

					kitMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);

					kitMessage.setName(item.getTitle());
					kitMessage.setCaption(item.getDescription());
					kitMessage.setDescription(item.getDescription());
					// The item's own URL is preferred as the link; the generic share URL is used
					// only when the item has none.
					if (item.getUrl() == null || item.getUrl().length() == 0)
						kitMessage.setLink(mShareUrl);
					else
						kitMessage.setLink(item.getUrl());

					if (item.getPhoto() != null && item.getPhoto().length() > 0) {
						// Facebook gets the remote image URL, the same one built above, not the
						// cached file.
						kitMessage.setPicture("http://media.example/upload/"
								+ "news/" + item.getID() + "/" + item.getPhoto());
					}
					shareFB(kitMessage);
					break;
				case 3:
					// The share URL is always shortened first; everything below runs only when the
					// task reports success through onSuccess.
					new ShortenUrlTask(NewsDetailActivity.this, mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL,
										final String shareUrl) {

									if (item.getUrl() == null
											|| item.getUrl().length() == 0) {
										// A Story type with a picture is chosen only when the
										// cached image file exists; otherwise the tweet is a plain
										// status.
										final ShareKitMessage kitMessage = new ShareKitMessage();
										String textShare = item.getTitle();
										if (item.getPhoto() != null
												&& item.getPhoto().length() > 0) {
											File cacheFile = ImageLoader
													.getInstance()
													.getDiscCache().get(url);

											if (cacheFile != null
													&& cacheFile.exists()) {
												kitMessage
														.setType(ShareKitMessage.MessageType.NMShareTypeStory);
												kitMessage.setPicture(cacheFile
														.getPath());
											} else {
												kitMessage
														.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
										} else {
											kitMessage
													.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}

										// A 140-character limit, reduced by 27 for an attached
										// picture and by each appended URL plus its newline.
										int lengthCount = 140;

										// leave room for the attached picture
										if (kitMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											lengthCount -= 27;
										}

										// Example: a Story with a 20-character short URL leaves
										// 140 - 27 - 21 = 92 characters for the text.
										lengthCount -= (shareUrl.length() + 1);
										textShare += "\n" + dateText;

										if (item.getDescription() != null)
											textShare += "\n"
													+ item.getDescription();

										// With 92 left, an 80-character text keeps the whole text
										// plus the URL. A 150-character text is cut to 89
										// characters plus "...", giving 92, then the URL. If 3 or
										// fewer characters remain and the text is too long, only
										// the URL is sent.
										if (textShare.length() <= lengthCount
												&& lengthCount > 0) {
											textShare += "\n" + shareUrl;
										} else if (lengthCount > 3) {
											textShare = textShare.substring(0,
													lengthCount - 3);
											textShare += "..." + "\n"
													+ shareUrl;
										} else {
											textShare = shareUrl;
										}

										kitMessage.setMessage(textShare
												.toString());

										shareTwitter(kitMessage);
									} else {
										// When the item has its own URL, that URL is shortened
										// too. The tweet is built only inside this second success
										// callback, so it carries both short links.
										new ShortenUrlTask(
												NewsDetailActivity.this,
												item.getUrl(),
												new ShortenUrlTask.ShortenSuccessListener() {

													@Override
													public void onSuccess(
															String longURL,
															final String shortUrl) {
														final ShareKitMessage kitMessage = new ShareKitMessage();
														String textShare = item
																.getTitle();
														if (item.getPhoto() != null
																&& item.getPhoto()
																		.length() > 0) {
															File cacheFile = ImageLoader
																	.getInstance()
																	.getDiscCache()
																	.get(url);

															if (cacheFile != null
																	&& cacheFile
																			.exists()) {
																kitMessage
																		.setType(ShareKitMessage.MessageType.NMShareTypeStory);
																kitMessage
																		.setPicture(cacheFile
																				.getPath());
															} else {
																kitMessage
																		.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
															}
														} else {
															kitMessage
																	.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														}

														int lengthCount = 140;

														// leave room for the attached picture
														if (kitMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
															lengthCount -= 27;
														}

														// Both URLs and their newlines are reserved.
														// Example: a Story with two 20-character URLs leaves
														// 140 - 27 - 21 - 21 = 71 characters, so a long text
														// is cut to 68 characters plus "...".
														lengthCount -= (shortUrl
																.length() + 1);
														lengthCount -= (shareUrl
																.length() + 1);

														textShare += "\n"
																+ dateText;

														if (item.getDescription() != null)
															textShare += "\n"
																	+ item.getDescription();

														if (textShare.length() <= lengthCount
																&& lengthCount > 0) {
															textShare += "\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;
														} else if (lengthCount > 3) {
															textShare = textShare
																	.substring(
																			0,
																			lengthCount - 3);
															textShare += "..."
																	+ "\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;
														} else {
															textShare = shortUrl
																	+ "\n"
																	+ shareUrl;
														}

														kitMessage
																.setMessage(textShare
																		.toString());

														shareTwitter(kitMessage);
													}
												}).execute();
									}
								}
							}).execute();
					break;
				default:
					// Stores the item in the favorites table under the session's app code. This is
					// reached only through the fifth dialog entry.
					NewsFavTableAdapter favsAdapter = new NewsFavTableAdapter(
							NewsDetailActivity.this);
					favsAdapter.addNew(item, mSessionManager.getAppCode());

					break;
				}
			}
		});

		builder.create().show();
	}
}

/*
 * Shows a pager over the shared static EventsFragment.EVENTS list and lets the user share the
 * visible event or save it as a favourite, using the same dialog pattern as the coupon screen.
 * Both the adapter and the share button index that one list by page, so it must be filled before
 * this activity starts and keep its order while the activity is open. The favourite row needs the
 * "PlaceIsFavoris" config set to "true" as well as isFav being false. Mail converts description
 * newlines to breaks, Facebook always sends a story linking to the event's own URL or mShareUrl,
 * and Twitter may shorten two links one after the other before posting.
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

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.EventDetailPagerAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sollatra.mobileintra.R;

/**
 * The class is its own click listener; onClick closes the screen for the imv_menu view and ignores
 * every other id.
 */
public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initComponents() {

		String title = getIntent().getStringExtra("title");
		setNavTitle(title);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter reads the static list directly, so page numbers here are indexes into
		// EventsFragment.EVENTS.
		mPager.setAdapter(new EventDetailPagerAdapter(this, EventsFragment.EVENTS));

		int position = getIntent().getIntExtra("position", 0);
		// Page 0 is where the pager starts anyway, so only a later page is set; a negative extra
		// is ignored too.
		if (position > 0) {
			mPager.setCurrentItem(position);
		}
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is looked up by the current page in the same static list the adapter
				// draws from.
				onShare(EventsFragment.EVENTS.get(mPager.getCurrentItem()), mPager.getCurrentItem());
			}
		});
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void finish() {
		super.finish();
		// Uses the app's own slide animations, unlike the coupon screen, which uses the platform
		// ones.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.imv_menu:
			finish();
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void onShare(final Event item, final int position) {
		final Calendar calendarStart = Calendar.getInstance();
		final Calendar calendarEnd = Calendar.getInstance();
		calendarStart.setTimeInMillis(item.getStartDate());
		calendarEnd.setTimeInMillis(item.getEndDate());
		
		String stringFrom = mTATranslations.getTranslation("from", "").getValue();
		String stringTo = mTATranslations.getTranslation("to", "").getValue();
		
		// Events join the range as "<from> start <to> end" unless start and end are the same
		// millisecond, in which case one date is shown.
		final SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		String dateStringtmp = "";
		if (calendarStart.compareTo(calendarEnd) == 0) {
			dateStringtmp = formater.format(calendarStart.getTime());
		} else {
			dateStringtmp = stringFrom + " " + formater.format(calendarStart.getTime()) + " " + stringTo + " "
					+ formater.format(calendarEnd.getTime()) ;
		}
		
		final String dateString = dateStringtmp;
		
		String[] shareItems = null;
		
		// "true".equals means a null or any other config value hides the favourite row; the test
		// is case-sensitive.
		if("true".equals(mTAConfigs.getConfig("PlaceIsFavoris")) && !DashboardFragmentActivity.isFav) {
			shareItems = new String[5];
			shareItems[4] = mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue();
		} else {
			shareItems = new String[4];
		}
		
		shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
		shareItems[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
		shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
		shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());

		builder.setItems(shareItems, new DialogInterface.OnClickListener() {
			@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
			public void onClick(DialogInterface dialog, int which) {

				// Built from the event ID and photo name; used as the cache key for attachments
				// and pictures and as the Facebook picture.
				final String url = "http://media.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();

				switch (which) {

					case 0:
					try {
						StringBuilder builder = new StringBuilder();
						builder.append(item.getTitle());
						builder.append("\n" + dateString);
						// The description is optional here: a null or empty one adds no extra
						// line.
						if (item.getDescription()!= null && item.getDescription().length() > 0) {
							builder.append("\n").append(item.getDescription());
						}
						builder.append("\n" + mShareUrl);

						Uri uri = Uri.parse("smsto:");
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);

						sendIntent.putExtra("sms_body", builder.toString());
						
						startActivity(sendIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

					case 1:
						StringBuilder msg = new StringBuilder();
						msg.append("<b>").append(item.getTitle()).append("</b>");
						msg.append("<br/>").append(dateString);
						if (item.getDescription()!= null && item.getDescription().length() > 0) {
							// Newlines become <br/> because Html.fromHtml treats a plain newline
							// as ordinary whitespace.
							msg.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
						}
						msg.append("<br/>").append(mShareUrl);
	
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/html");
	
						Uri uri = Uri.parse("mailto:");
						intent.setData(uri);
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg.toString()));
						// Same attachment rule as the coupon screen: the cached photo is copied
						// with a .png suffix and the copy is attached if it exists.
						if (item.getPhoto() != null && item.getPhoto().length() > 0) {
							File file = ImageLoader.getInstance().getDiscCache().get(url);
							File file2 = new File(file.getAbsolutePath() + ".png");
							if (file.exists()) {
								try {
									Utils.copyFileUsingFileStreams(file, file2);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (file2.exists()) {
								Uri imageUri = Uri.parse("file://" + file2);
								intent.putExtra(Intent.EXTRA_STREAM, imageUri);
							}
						}
						
						startActivity(Intent.createChooser(intent, "Send email..."));
						break;

					case 2:
						ShareKitMessage message = new ShareKitMessage();
						// FB story
						StringBuilder msgFB = new StringBuilder();
						msgFB.append(item.getTitle());
						msgFB.append("\n" + dateString);
						if (item.getDescription()!= null && item.getDescription().length() > 0) {
							msgFB.append("\n").append(item.getDescription());
						}
						message.setMessage(msgFB.toString());
						// Unlike coupons the post is a story even without a photo; the picture is
						// added only when there is one.
						message.setType(ShareKitMessage.MessageType.NMShareTypeStory);

						if (item.getPhoto() != null && item.getPhoto().length() > 0) {
							message.setPicture(url);
						}
						message.setName(item.getTitle());
						message.setCaption(item.getDescription());
						message.setDescription(item.getDescription());
						// The link prefers the event's own URL and falls back to mShareUrl when
						// that is null or empty.
						message.setLink((item.getUrl() == null || item.getUrl().length() == 0) ? mShareUrl : item.getUrl());

						shareFB(message);
						break;
					case 3:
						// The first task shortens mShareUrl; its short form reaches the callback
						// as shareUrl.
						new ShortenUrlTask(EventDetailActivity.this, mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
							@Override
							public void onSuccess(String longURL, final String shareUrl) {
								// When the event has its own URL it is shortened in a second,
								// nested task, and the tweet carries both links, event link first.
								if (item.getUrl() != null && item.getUrl().length() != 0) {
									new ShortenUrlTask(EventDetailActivity.this, item.getUrl(),
											new ShortenUrlTask.ShortenSuccessListener() {
												@Override
												public void onSuccess(String longURL, String shortUrl) {
													ShareKitMessage message = new ShareKitMessage();

													String content = item.getTitle();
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
													// 140 characters, less room for the picture and both links
													int maxLength = 140;
													if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
														maxLength -= 27;
													}

													// Both links and their newlines are reserved; for a
													// story with two 20-character links the budget is
													// 140 - 27 - 21 - 21 = 71.
													maxLength -= shortUrl.length() + 1;
													maxLength -= shareUrl.length() + 1;

													content += "\n" + dateString;
													if (item.getDescription() != null && item.getDescription().length() > 0) {
														content += "\n" + item.getDescription();
													}
													
													// With a 71 budget, longer text keeps its first 68
													// characters plus "...", then both links; a budget
													// of 3 or less sends only the two links.
													if (content.length() <= maxLength && maxLength > 0) {
														content += "\n" + shortUrl + "\n" + shareUrl;
													} else if (maxLength > 3) {
														content = content.substring(0, maxLength - 3) + "...\n" + shortUrl + "\n" + shareUrl;
													} else {
														content = shortUrl + "\n" + shareUrl;
													}
													
													message.setMessage(content.toString());

													shareTwitter(message);
												}
											}).execute();
								} else {
									// Without an event URL only the shortened share link is
									// reserved, so the budget matches the coupon case, e.g. 140 -
									// 27 - 21 = 92 for a story.
									ShareKitMessage message = new ShareKitMessage();

									String content = item.getTitle();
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
									int maxLength = 140;
									if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
										maxLength -= 27;
									}

									maxLength -= shareUrl.length() + 1;

									content += "\n" + dateString;
									if (item.getDescription() != null && item.getDescription().length() > 0) {
										content += "\n" + item.getDescription();
									}
									
									if (content.length() <= maxLength && maxLength > 0) {
										content += "\n" + shareUrl;
									} else if (maxLength > 3) {
										content = content.substring(0, maxLength - 3) + "...\n" + shareUrl;
									} else {
										content = shareUrl;
									}
									
									message.setMessage(content.toString());

									shareTwitter(message);
								}
							}
						}).execute();
						break;
					default:
						// A new table adapter is made per tap and the event is stored under the
						// session's app code.
						EventsFavTableAdapter favTableAdapter = new EventsFavTableAdapter(EventDetailActivity.this);
						favTableAdapter.addEvent(item, mSessionManager.getAppCode());
						break;
				}
			}
		});
		builder.create().show();
	}
}

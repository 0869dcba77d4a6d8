/*
 * Shows a swipeable pager of coupons taken from the launching intent and lets the user share the
 * visible coupon by SMS, mail, Facebook or Twitter, or save it as a favourite. initComponents
 * builds the adapter from the "items" extra, opens the pager at the "position" extra and wires
 * both nav buttons; the right button hands the pager's current coupon to onShare. onShare builds
 * one date line and a dialog whose tapped row index picks the channel, and every channel reuses
 * that date line, the coupon's photo address and the inherited mShareUrl. The favourite row exists
 * only while DashboardFragmentActivity.isFav is false.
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
import com.pribedor.placeapp.controls.adapters.CouponDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.sollatra.mobileintra.R;

public class CouponDetailActivity extends BaseActivity {

	/**
	 * Supplies the pager pages and, through getItem, the coupon that the share button sends to
	 * onShare.
	 */
	private CouponDetailAdapter mAdapter;

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_viewpager;
	}

	@Override
	protected void initComponents() {

		// The "items" extra is cast unchecked, so the launcher must put a serializable list of
		// Coupon under that key.
		mAdapter = new CouponDetailAdapter(this, (ArrayList<Coupon>) getIntent().getSerializableExtra("items"));

		mViewPager = (ViewPager) findViewById(R.id.vpg);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		setNavTitle(getIntent().getStringExtra("title"));
		
		int position = getIntent().getIntExtra("position", 0);

		// The adapter is attached before setCurrentItem so the pager knows its page count when it
		// jumps to the start position, which defaults to 0 when the extra is missing.
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);

		showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current page is read at click time, so the share follows whatever page the
				// user has swiped to.
				onShare(mAdapter.getItem(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
			}
		});
	}

	@Override
	protected void addListener() {
	}

	/**
	 * Takes a View so it can serve as a click handler, and it goes through the overridden finish
	 * below, so it gets the same exit animation.
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Overriding finish gives every exit that calls finish the same slide-out transition.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	

	@SuppressLint("SimpleDateFormat")
	public void onShare(final Coupon item,final int position) {
		
		// The array size decides whether a fifth row exists; a tap on row 4 reaches the default
		// branch of the switch below.
		String[] shareItems = null;
		if (!DashboardFragmentActivity.isFav) {
			shareItems = new String[5];
			shareItems[4] = mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue();
		} else {
			shareItems = new String[4];
		}
		
		final Calendar calendarStart = Calendar.getInstance();
		final Calendar calendarEnd = Calendar.getInstance();
		calendarStart.setTimeInMillis(item.getStartDate());
		calendarEnd.setTimeInMillis(item.getEndDate());
		
		String stringFrom = mTATranslations.getTranslation("from", "").getValue();
		String stringTo = mTATranslations.getTranslation("to", "").getValue();
		
		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		String dateStringtmp = "";
		// compareTo returns 0 only when both timestamps match to the millisecond; then a single
		// dd/MM/yyyy date is shown, otherwise the text is "<from> start <to> end" with the
		// translated words.
		if (calendarStart.compareTo(calendarEnd) == 0) {
			dateStringtmp = formater.format(calendarStart.getTime());
		} else {
			dateStringtmp = stringFrom + " " + formater.format(calendarStart.getTime()) + " " + stringTo + " "
					+ formater.format(calendarEnd.getTime());
		}
		// A final copy is needed so the anonymous dialog listener can capture the text.
		final String dateString = dateStringtmp;
		
		shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
		shareItems[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
		shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
		shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());

		builder.setItems(shareItems, new DialogInterface.OnClickListener() {
			@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
			public void onClick(DialogInterface dialog, int which) {

				// The address built from the coupon ID and photo name is the disk-cache key for
				// the mail attachment and the link and picture of the Facebook story.
				final String url = "http://media.example/upload/coupon/"+ item.getID() +"/" + item.getPhoto();

				// which is the tapped row: 0 SMS, 1 mail, 2 Facebook, 3 Twitter, and any other
				// value, here only 4, saves the favourite.
				switch (which) {
					case 0:
						try {
							StringBuilder builder = new StringBuilder();

							builder.append(item.getTitle());
							builder.append("\n" + dateString);
							builder.append("\n").append(item.getText());
							builder.append("\n" + mShareUrl);

							// ACTION_SENDTO with a bare smsto: address leaves the recipient to the
							// user; any exception, such as no app handling it, is only printed.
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
						msg.append("<br/>").append(item.getText()).append("<br/>");
						msg.append("<br/>" + mShareUrl);

						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setType("text/html");

						Uri uri = Uri.parse("mailto:");
						intent.setData(uri);
						// Html.fromHtml turns the bold and <br/> markup into styled text for the
						// mail body.
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg.toString()));
						// Attaches the cached photo only when the coupon has one. The cached file
						// is copied with a .png suffix and attached from that path.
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
							// This is checked on its own, so a .png copy left by an earlier share
							// is still attached even when the cache file is gone.
							if (file2.exists()) {
								Uri imageUri = Uri.parse("file://" + file2);
								intent.putExtra(Intent.EXTRA_STREAM, imageUri);
							}
						}
						startActivity(Intent.createChooser(intent, "Send email..."));
						break;
					case 2:
						ShareKitMessage message = new ShareKitMessage();
						// FB status
						StringBuilder msgFB = new StringBuilder();
						msgFB.append(item.getTitle());
						msgFB.append("\n" + dateString);
						msgFB.append("\n").append(item.getText());
						msgFB.append("\n" + mShareUrl);
						message.setMessage(msgFB.toString());
						if (item.getPhoto() != null && item.getPhoto().length() > 0) {
							// With a photo the post is a story whose link and picture are both the
							// photo address; without one it is a plain status.
							message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
							message.setName(item.getTitle());
							message.setLink(url);
							message.setPicture(url);
						} else {
							message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
						}

						shareFB(message);
						break;
					case 3:
						// mShareUrl is shortened in the background first, and the tweet is built
						// only inside the success callback, using the short link.
						new ShortenUrlTask(CouponDetailActivity.this, mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
							@Override
							public void onSuccess(String longURL, String shortUrl) {
								ShareKitMessage message = new ShareKitMessage();

								String content = item.getTitle();
								if (item.getPhoto() != null && item.getPhoto().length() > 0) {
									File file = ImageLoader.getInstance().getDiscCache().get(url);
									// The story type is used only when the cached image really
									// exists, because the picture is set from that local path.
									if (file != null && file.exists()) {
										message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
										message.setPicture(file.getPath());
									} else {
										message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
									}
								} else {
									message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
								}
								// 140 characters, less room for the picture and the link
								int maxLength = 140;
								if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
									maxLength -= 27;
								}

								// The short link plus its newline is reserved; for a story with a
								// 20-character link the budget is 140 - 27 - 21 = 92.
								maxLength -= shortUrl.length() + 1;

								content += "\n" + dateString;
								content += "\n" + item.getText();
								
								// With a 92 budget, text up to 92 characters gets the link
								// appended; a 150-character text keeps its first 89 characters
								// plus "..." and the link; a budget of 3 or less leaves only the
								// link.
								if (content.length() <= maxLength && maxLength > 0) {
									content += "\n" + shortUrl;
								} else if (maxLength > 3) {
									content = content.substring(0, maxLength - 3) + "...\n" + shortUrl;
								} else {
									content = shortUrl;
								}
								
								message.setMessage(content.toString());

								shareTwitter(message);
							}
						}).execute();
						break;
					default:
						// A new table adapter is made per tap and the coupon is stored under the
						// session's app code.
						CouponsFavTableAdapter cfta = new CouponsFavTableAdapter(CouponDetailActivity.this);
						cfta.addCoupon(item, mSessionManager.getAppCode());
						break;
				}
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}

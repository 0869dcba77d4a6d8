/*
 * Shows the list of places passed in the intent as a swipeable pager of detail pages and shares
 * the place on the current page. initComponents reads the "items", "title" and "position" extras,
 * builds the adapter and adds a share button only when there is at least one page. onShare offers
 * SMS, mail, Facebook, Twitter and, when the dashboard's isFav flag is false, adding to favorites.
 * Each channel's text is built from title, address, city and introduction, with the share URL
 * last. Leaving through the system back key reports RESULT_OK and leaving through onBack reports
 * RESULT_CANCELED; both end in finish with a slide animation.
 */
package com.pribedor.placeapp.activities;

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
import com.pribedor.placeapp.controls.adapters.PlaceDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlacesFavTableAdapter;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class PlaceDetailActivity extends BaseActivity {

	/**
	 * Holds the places from the "items" extra and maps a page index back to its Place for sharing.
	 */
	private PlaceDetailAdapter mAdapter;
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

		mViewPager = (ViewPager) findViewById(R.id.vpg);
		// The "items" extra must be a serialized ArrayList of Place; the cast is unchecked.
		mAdapter = new PlaceDetailAdapter(getSupportFragmentManager(),
				(ArrayList<Place>) getIntent().getSerializableExtra("items"));
		setNavTitle(getIntent().getStringExtra("title"));
		mViewPager.setAdapter(mAdapter);
		// Defaults to the first page when no position is passed.
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaceDetailActivity.this.onBackPressed();
			}
		});

		// The share button is added only when there are pages, so getItemPlace always has a
		// current item to return.
		if (mAdapter.getCount() > 0) {
			showNavBtnRight(
					mTAConfigs.getConfig("TabLogoShare"),
					R.drawable.ic_share, new OnClickListener() {
						@Override
						public void onClick(View v) {
							onShare(mAdapter.getItemPlace(mViewPager
									.getCurrentItem()), mViewPager
									.getCurrentItem());
						}
					});
		}
	}

	@Override
	protected void addListener() {

	}

	public void onBack(View view) {
		// The caller can tell this exit from the system back key, which returns RESULT_OK.
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to a caller that used startActivityForResult, then leaves through the
		// same animated finish as onBack.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Uses the platform's built-in slide animations on every exit route.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	public void onShare(final Place item, final int position) {

		String[] mArray = null;

		// Unlike news sharing, the favorites entry here depends only on the dashboard flag, not on
		// a config value; when shown, its index 4 reaches the default branch.
		if (!DashboardFragmentActivity.isFav) {
			mArray = new String[] {
					mTATranslations.getTranslation("sms", "SMS")
							.getValue(),
					mTATranslations.getTranslation("mail", "Mail")
							.getValue(),
					mTATranslations.getTranslation("menu_fb", "Facebook")
							.getValue(),
					mTATranslations.getTranslation("menu_tw", "Twitter")
							.getValue(),
					mTATranslations.getTranslation(
							"add_favorite", "Add to Favorite").getValue(), };
		} else {
			mArray = new String[] {
					mTATranslations.getTranslation("sms", "SMS")
							.getValue(),
					mTATranslations.getTranslation("mail", "Mail")
							.getValue(),
					mTATranslations.getTranslation("menu_fb", "Facebook")
							.getValue(),
					mTATranslations.getTranslation("menu_tw", "Twitter")
							.getValue(), };
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTATranslations.getTranslation(
				"share_with ", "Partager avec").getValue());
		builder.setItems(mArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The location image URL is built from the article ID and image name. It is the
				// disk-cache key for the mail attachment and the Twitter picture, and the remote
				// picture for Facebook.
				final String url = "http://media.example/upload/location/"
						+ item.getArticleID() + "/" + item.getImage();
				// 0: SMS, 1: mail, 2: Facebook, 3: Twitter, otherwise add to favorites
				switch (which) {
				case 0:
					try {
						StringBuilder content = new StringBuilder();

						content.append(item.getTitle());
						content.append("\n").append(item.getAddress());
						content.append("\n").append(item.getCityName());

						if (item.getIntroduce() != null
								&& item.getIntroduce().length() > 0) {
							content.append("\n").append(item.getIntroduce());
						}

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

					html.append("<b>").append(item.getTitle()).append("</b>")
							.append("<br>");
					html.append(item.getAddress()).append("<br>")
							.append(item.getCityName()).append("<br>");

					if (item.getIntroduce() != null
							&& item.getIntroduce().length() > 0) {
						// The introduction follows the city's <br> directly, and the share URL is
						// added after one more break.
						html.append(item.getIntroduce());
					}

					html.append("<br/>").append(mShareUrl);

					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SENDTO);

					emailIntent.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					emailIntent.setData(uri);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(html.toString()));

					if (item.getImage() != null && item.getImage().length() > 0) {

						File cacheFile = ImageLoader.getInstance()
								.getDiscCache().get(url);

						// attach the cached image with a .png extension
						File cacheFile2 = new File(
								cacheFile.getAbsolutePath() + ".png");
						// The cached image is copied, so a later Twitter share still finds it.
						if (cacheFile.exists()) {
							try {
								Utils.copyFileUsingFileStreams(cacheFile, cacheFile2);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// Attaches only a file that really exists, the fresh copy or one left by
						// an earlier share; otherwise the mail has no image.
						if (cacheFile2.exists()) {
							uri = Uri.parse("file://" + cacheFile2);
							emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
						}
					}

					startActivity(Intent.createChooser(emailIntent,
							"Send email..."));

					break;
				case 2:
					ShareKitMessage kitMessage = new ShareKitMessage();
					StringBuilder message = new StringBuilder();

					message.append(item.getTitle());
					message.append("\n").append(item.getAddress());
					message.append("\n").append(item.getCityName());

					if (item.getIntroduce() != null
							&& item.getIntroduce().length() > 0) {
						message.append("\n").append(item.getIntroduce());
					}

					kitMessage.setMessage(message.toString());

					if (item.getImage() != null && item.getImage().length() > 0) {
						kitMessage.setPicture(url);
					}

					kitMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);

					kitMessage.setName(item.getTitle());
					// The Facebook link is always the generic share URL, even when the place has
					// an image.
					kitMessage.setLink(mShareUrl);

					shareFB(kitMessage);
					break;
				case 3:
					// Only the share URL is shortened here; the tweet is built inside the success
					// callback, so nothing is posted unless shortening succeeds.
					new ShortenUrlTask(PlaceDetailActivity.this, mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL,
										final String shortUrl) {
									final ShareKitMessage kitMessage = new ShareKitMessage();
									String textShare = item.getTitle();

									if (item.getImage() != null
											&& item.getImage().length() > 0) {
										File cacheFile = ImageLoader
												.getInstance().getDiscCache()
												.get(url);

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

									int lengthCount = 140;

									// leave room for the attached picture
									if (kitMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
										lengthCount -= 27;
									}

									// Example: with a cached picture and a 20-character short URL,
									// 140 - 27 - 21 = 92 characters remain for the title, address,
									// city and introduction.
									lengthCount -= (shortUrl.length() + 1);
									textShare += "\n" + item.getAddress();
									textShare += "\n" + item.getCityName();

									if (item.getIntroduce() != null
											&& item.getIntroduce().length() > 0) {
										textShare += "\n" + item.getIntroduce();
									}

									// With 92 left, a 150-character text is cut to 89 characters
									// plus "..." before the URL. When 3 or fewer remain and the
									// text is too long, the tweet is just the short URL.
									if (textShare.length() <= lengthCount
											&& lengthCount > 0) {
										textShare += "\n" + shortUrl;
									} else if (lengthCount > 3) {
										textShare = textShare.substring(0,
												lengthCount - 3);
										textShare += "..." + "\n" + shortUrl;
									} else {
										textShare = shortUrl;
									}

									kitMessage.setMessage(textShare.toString());

									shareTwitter(kitMessage);
								}
							}).execute();
					break;
				default:
					// Stores the place in the favorites table under the session's app code; this
					// is reached only through the fifth dialog entry.
					PlacesFavTableAdapter favsAdapter = new PlacesFavTableAdapter(
							PlaceDetailActivity.this);
					favsAdapter.addPlace(item,
							mSessionManager.getAppCode());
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

/*
 * Shows one news item, read from the hosting activity's Intent extra "item", in a ListView whose
 * header is a row of social-network icons, and offers ways to share that item. initComponents
 * finds the views, creates the config, session and translation helpers and adds the icon header,
 * and loadData then passes the item to NewsDetailVerticalAdapter. The adapter's share callback
 * reaches onShare, which opens a dialog of SMS, mail, Facebook, Twitter and, when enabled,
 * favourite actions. Icon clicks go through onClick, which either opens BrowserActivity with the
 * configured network URL or starts LanguageActivity. Most visible text comes from the translations
 * table, with a hard-coded fallback.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.NewsDetailVerticalAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class NewsHomeDetailVerticalFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView mListView;
	private TextView mTvNodata;
	private SessionManager mSessionManager;
	private TranslationsTableAdapter mTATranslations;
	/**
	 * Icons in the header row. Each network icon gets a click listener and a translated tag only
	 * when its URL is configured, and that tag later becomes the browser title.
	 */
	private ImageView mImvFacebook, mImvTwitter, mImvYoutube,
			mImvDailyMotion, mImvLinked, mImvGooglePlus, mImvInstagram,
			mImvVine, mImvSettingLanguage;
	/**
	 * Network URLs read from the configs table in addSocialMenu. A null value means the network is
	 * not configured, and its icon stays hidden.
	 */
	private String mSFacebookURL, mSLinkedURL, mSTwitterURL, mSYoutubeURL,
			mSGooglePlusURL, mSDailyMotionURL, mSInstagramURL, mSVineURL;
	/**
	 * The inflated social menu, added to mListView as its first row.
	 */
	private View mHeaderView;
	private ConfigsTableAdapter mTAConfigs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadData reads the Intent through getActivity(), which is attached by this point.
		loadData();
	}

	@Override
	protected void initComponents() {
		// getView() is non-null only after onCreateView has returned, so this must not run
		// earlier.
		mListView = (ListView) getView().findViewById(R.id.list);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTvNodata.setText(mTATranslations.getTranslation("no_event",
				"No data available").getValue());
		// Vertical padding of 10 dp, converted to pixels for the screen density.
		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mListView.setPadding(0, padding, 0, padding);
		// Before API 19, ListView throws if a header is added after setAdapter, so this call has
		// to come before loadData sets the adapter.
		addSocialMenu();
	}

	@Override
	protected void addListener() {

	}

	public void loadData() {
		ArrayList<News> allEvents = new ArrayList<News>();
				// The item is expected as a Serializable News extra on the hosting activity's
				// Intent. The list always holds exactly one entry, and that entry is null if the
				// extra is absent.
				allEvents.add((News) getActivity().getIntent().getSerializableExtra("item"));

		setAdapter(allEvents);
	}

	private void setAdapter(List<News> events) {
		// Null or empty input shows the no-data label and leaves any earlier adapter in place.
		// loadData always passes one element, so from there the adapter branch is taken.
		if (events == null || events.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			NewsDetailVerticalAdapter adapter = new NewsDetailVerticalAdapter(
					getActivity(), events,
					new NewsDetailVerticalAdapter.OnButtonClickListener() {

						@Override
						public void onShare(News item, int position) {
							// Forwards the adapter's share button to this fragment's onShare. The
							// outer class is named because the anonymous listener declares a
							// method with the same name.
							NewsHomeDetailVerticalFragment.this.onShare(item,
									position);
						}
					});
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Each icon is matched by identity against the fields set in addSocialMenu. A network icon
		// reaches here only if its URL was non-null, since otherwise no listener was attached.
		if (v == mTvNodata) {
			loadData();
		} else if (v == mImvFacebook) {
			// The tag holds the translated network name set in addSocialMenu and becomes the page
			// title. An untagged view yields an empty title.
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			// DailyMotion is the only network whose configured URL gets a suffix, "/#/", before it
			// is opened.
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSDailyMotionURL + "/#/");
		} else if (v == mImvGooglePlus) {
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSGooglePlusURL);
		} else if (v == mImvLinked) {
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSLinkedURL);
		} else if (v == mImvTwitter) {
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSTwitterURL);
		} else if (v == mImvYoutube) {
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSYoutubeURL);
		} else if (v == mImvInstagram) {
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSInstagramURL);
		} else if (v == mImvVine) {
			openBrowser((v.getTag() == null ? "" : v.getTag().toString()),
					mSVineURL);
		} else if (v == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(),
					LanguageActivity.class);
			// Uses request code 1. The language screen slides in from the right while this one
			// slides out to the left.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@SuppressLint("InflateParams")
	private void addSocialMenu() {
		// Inflated without a parent because addHeaderView supplies the ListView's layout params,
		// which is what the InflateParams suppression covers.
		mHeaderView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_social_menu, null);
		mImvDailyMotion = (ImageView) mHeaderView
				.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView
				.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView
				.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) mHeaderView
				.findViewById(R.id.imv_setting_language);
		// The language icon is always clickable, unlike the network icons below, which depend on
		// their config entries.
		mImvSettingLanguage.setOnClickListener(this);

		mListView.addHeaderView(mHeaderView);

		// social network URLs from the configs
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM",
				null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP",
				null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// GONE also removes the icon's space, so the remaining icons close up in the row.
		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb",
					"Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm",
					"DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}

		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt",
					"Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}

		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw",
					"Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}

		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk",
					"Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
					"Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}
		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
					"Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig",
					"Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}

		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine")
					.getValue());
			mImvVine.setOnClickListener(this);
		}

	}

	private void openBrowser(String title, String link) {
		// BrowserActivity receives the title and URL under the "_title" and "_url" extras. The
		// link may carry a suffix added by onClick.
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}

	@SuppressLint("SimpleDateFormat")
	public void onShare(final News item, int position) {
		String[] shareItems;
		// The favourite entry is offered only when the config value PlaceIsFavoris equals "true"
		// and the dashboard's static isFav is false. It sits at index 4, which the dialog's
		// default case handles.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris"))
				&& !DashboardFragmentActivity.isFav) {
			shareItems = new String[5];
			shareItems[4] = mTATranslations.getTranslation("add_favorite",
					"Add to Favorite").getValue();
		} else {
			shareItems = new String[4];
		}
		shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
		shareItems[1] = mTATranslations.getTranslation("mail", "Mail")
				.getValue();
		shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook")
				.getValue();
		shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter")
				.getValue();

		final String s;
		// A trailing space is appended to the template. Its [DATE] placeholder is filled below
		// unless the item has its own publish text.
		String txtDate = mTATranslations.getTranslation("publish_date",
				"Published on [DATE]").getValue() + " ";
		SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");

		// A non-empty publish text from the item replaces the whole line. Otherwise [DATE] becomes
		// the item's date, passed to Date as epoch milliseconds and formatted as day/month/year.
		if (item.getNewsTextPublish() != null
				&& item.getNewsTextPublish().length() > 0)
			txtDate = item.getNewsTextPublish();
		else
			txtDate = txtDate.replace("[DATE]",
					dateFormater.format(new Date(item.getDate())));

		s = txtDate;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ",
				"Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				// The 'which' argument contains the index position
				// of the selected item
				final String url = "http://images.example/upload/news/"
						+ item.getID() + "/" + item.getPhoto();
				// which is the index into shareItems, so 0 to 3 map to SMS, mail, Facebook and
				// Twitter. default is reached only by index 4, when the favourite entry exists.
				switch (which) {
				case 0:
					// The smsto: URI with an sms_body extra opens a messaging app. Any failure,
					// such as no app to handle it, is only printed.
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						content.append("\n" + s);
						if (item.getDescription() != null
								&& item.getDescription().length() > 0) {
							content.append("\n").append(
									item.getDescription());
						}
						// mShareUrl is the BaseFragment field. SMS and mail always append it,
						// while Facebook and Twitter may use the item's own URL.
						content.append("\n").append(mShareUrl);
						Uri uri = Uri.parse("smsto:");
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", content.toString());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					StringBuilder html = new StringBuilder();
					html.append("<b>").append(item.getTitle()).append("</b>");
					html.append("<br/>").append(s);
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						// Newlines in the description become br tags, since HTML rendering would
						// otherwise collapse them into spaces.
						html.append("<br/>").append(
								item.getDescription().replaceAll("\n", "<br/>"));
					}
					html.append("<br/>").append(mShareUrl);
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/html");

					Uri uri = Uri.parse("mailto:");
					intent.setData(uri);

					// Html.fromHtml turns the markup into styled text, so mail apps that accept
					// rich text show the bold title.
					intent.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(html.toString()));

					if (item.getPhoto() != null
							&& item.getPhoto().length() > 0) {
						// The cached photo is copied with a ".png" suffix so mail apps see an
						// image extension.
						File file = ImageLoader.getInstance().getDiscCache()
								.get(url);
						File newFile = new File(file.getAbsolutePath() + ".png");
						if (file.exists())
							try {
								Utils.copyFileUsingFileStreams(file, newFile);
							} catch (IOException e) {
								e.printStackTrace();
							}

						// Only attached when the copied file exists, so a photo that is not
						// cached yet sends the mail without an attachment.
						if (newFile.exists()) {
							Uri streamUri = Uri.parse("file://" + newFile);
							intent.putExtra(Intent.EXTRA_STREAM, streamUri);
						}
					}

					startActivity(Intent.createChooser(intent, "Send email..."));
					break;
				case 2:
					ShareKitMessage message = new ShareKitMessage();
					StringBuilder content = new StringBuilder();
					content.append(item.getTitle());
					content.append("\n" + s);
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						content.append("\n").append(item.getDescription());
					}
					message.setMessage(content.toString());
					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					message.setName(item.getTitle());
					message.setCaption(item.getDescription());
					message.setDescription(item.getDescription());
					// Facebook links to the item's own URL when present and falls back to
					// mShareUrl. The picture is the remote image address, not the cached file.
					message.setLink(item.getUrl() == null
							|| item.getUrl().length() == 0 ? mShareUrl : item
							.getUrl());

					if (item.getPhoto() != null
							&& item.getPhoto().length() > 0) {
						message.setPicture("http://images.example/upload/news/"
								+ item.getID() + "/" + item.getPhoto());
					}
					((BaseActivity) getActivity()).shareFB(message);
					break;
				case 3:

					// Twitter first shortens mShareUrl. Only after that asynchronous call succeeds
					// is the item URL, if any, shortened in a nested task, so both links are ready
					// before the message is built.
					new ShortenUrlTask(getActivity(), mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL,
										final String shareUrl) {
									// The fragment may have been detached while shortening ran,
									// and getActivity() then returns null, so the share is dropped
									// instead of casting null.
									if (getActivity() == null) {
										return;
									}

									if (item.getUrl() != null
											&& (item.getUrl().length() != 0)) {

										new ShortenUrlTask(getActivity(), item
												.getUrl(),
												new ShortenUrlTask.ShortenSuccessListener() {

													@Override
													public void onSuccess(
															String longURL,
															final String shortUrl) {
														if (getActivity() == null) {
															return;
														}

														ShareKitMessage message = new ShareKitMessage();
														String content = item
																.getTitle();
														if (item.getPhoto() != null
																&& item.getPhoto()
																		.length() > 0) {
															File file = ImageLoader
																	.getInstance()
																	.getDiscCache()
																	.get(url);
															// A cached image makes the message a story with the
															// local file path as picture. Without one, it
															// becomes a plain status.
															if (file != null
																	&& file.exists()) {
																message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
																message.setPicture(file
																		.getPath());
															} else
																message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														} else
															message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);

														// The message is limited to 140 characters. A story
														// loses 27 more, and each URL costs its length plus
														// one newline. For example, a story with a 20-char
														// shortUrl and a 22-char shareUrl leaves 140 - 27 -
														// 21 - 23 = 69 characters of text.
														int max = 140;
														if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
															max -= 27;
														// add 1 for the newline before each URL
														max -= shortUrl.length() + 1;
														max -= shareUrl.length() + 1;
														content += "\n" + s;
														if (item.getDescription() != null
																&& item.getDescription().length() > 0)
															content += "\n"
																	+ item.getDescription();
														// Continuing that example, a 100-char text is cut to
														// 66 characters plus "...\n" and the two URLs: 66 +
														// 4 + 20 + 1 + 22 = 113, which fills what is left
														// after the 27. With max of 3 or less, only the URLs
														// are sent.
														if (content.length() > max
																|| max <= 0) {

															if (max > 3)
																content = content
																		.substring(
																				0,
																				max - 3)
																		+ "...\n"
																		+ shortUrl
																		+ "\n"
																		+ shareUrl;
															else
																content = shortUrl
																		+ "\n"
																		+ shareUrl;
														} else
															content += "\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;

														message.setMessage(content
																.toString());
														((BaseActivity) getActivity())
																.shareTwitter(message);

													}

												}).execute();
									} else {
										// Without an item URL, only the shortened share URL is
										// added, so the budget below reserves room for one link.
										ShareKitMessage message = new ShareKitMessage();
										String content = item.getTitle();
										if (item.getPhoto() != null
												&& item.getPhoto().length() > 0) {
											File file = ImageLoader
													.getInstance()
													.getDiscCache().get(url);
											if (file != null && file.exists()) {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
												message.setPicture(file
														.getPath());
											} else
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										} else
											message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);

										// Same budget as the nested branch, but with one URL. A
										// status with a 22-char shareUrl leaves 140 - 23 = 117, so
										// a 150-char text becomes 114 characters plus "...\n" and
										// the URL, 140 in all.
										int max = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
											max -= 27;
										// add 1 for the newline before the URL
										max -= shareUrl.length() + 1;
										content += "\n" + s;
										if (item.getDescription() != null
												&& item.getDescription().length() > 0)
											content += "\n"
													+ item.getDescription();
										if (content.length() > max || max <= 0) {
											if (max > 3)
												content = content.substring(0,
														max - 3)
														+ "...\n" + shareUrl;
											else
												content = shareUrl;
										} else
											content += "\n" + shareUrl;

										message.setMessage(content.toString());
										((BaseActivity) getActivity())
												.shareTwitter(message);

									}

								}

							}).execute();
					break;

				default:
					// Index 4, the favourite entry, stores the item in the favourites table under
					// the session's app code.
					new NewsFavTableAdapter(getActivity()).addNew(item,
							mSessionManager.getAppCode());
					break;
				}
			}
		});
		// Nothing is shared until the user picks an entry. Dismissing the dialog runs none of the
		// cases.
		builder.create().show();
	}

}

/*
 * Shows a swipeable picture gallery in an AViewPager and lets the user share the picture on
 * screen. reload picks where the pictures come from. A list passed in through setLstGallery is
 * shown as it is. Otherwise the pictures for mCategory are read from the local
 * PicturesTableAdapter, and a web-service request is made only when that table holds none. The
 * reply arrives in onConnectionDone, is saved to the table and shown. The share button placed in
 * the host activity's nav bar calls onShare for the current page, which offers SMS, mail,
 * Facebook, Twitter and, if configured, adding to favorites.
 */
package com.pribedor.placeapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.GalleryAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PicturesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class GalleryFragment extends BaseFragment implements WebServiceCommunicatorListener {

	/**
	 * Pictures backing the pager; either handed in by setLstGallery or filled from the table or
	 * the web-service reply.
	 */
	private ArrayList<Picture> mItems;

	private GalleryAdapter mAdapter;

	private TextView mTvNoData;

	private View mProgressBar;

	private PicturesWSControl mWSPictures;

	private TranslationsTableAdapter mTATranslations;

	private PicturesTableAdapter mTableAdapter;

	private ConfigsTableAdapter mTAConfigs;

	/**
	 * Value of the "articleid" config, stamped as article id on every picture saved from a
	 * web-service reply.
	 */
	private String funSpotId;

	/**
	 * Category whose pictures are loaded when no list was handed in; with neither, the no-data
	 * text is shown.
	 */
	private GalleryCategory mCategory;

	private AViewPager mViewPager;

	/**
	 * Page opened when the adapter is first built from a handed-in list; it is not applied when
	 * pictures come from the table or the web service.
	 */
	private int posision = 0;


	public void setCategory(GalleryCategory category) {
		this.mCategory = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Sliding of the dashboard is turned off while the gallery is shown and turned back on in
		// onDestroyView.
		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setSlidingEnable(false);
		}
		View v = inflater.inflate(R.layout.fragment_gallery, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}

	@Override
	protected void initComponents() {
		// reload and the web-service callbacks use these views and adapters, so they must be set
		// before onActivityCreated calls reload.
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mWSPictures = new PicturesWSControl(getActivity(), this);
		mTableAdapter = new PicturesTableAdapter(getActivity());
		funSpotId = mTAConfigs.getConfig("articleid");
		mViewPager = (AViewPager) getView().findViewById(R.id.vpg);
		mTvNoData = (TextView) getView().findViewById(R.id.tv_nodata);
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTvNoData.setText(mTATranslations.getTranslation("no_item", "No Item").getValue());
		mProgressBar = (View) getView().findViewById(R.id.ln_progressbar);
	}

	@Override
	protected void addListener() {

	}

	public ArrayList<Picture> getLstGallery() {
		return mItems;
	}

	/**
	 * Must be called before onActivityCreated for reload to show this list directly instead of
	 * querying the table or web service.
	 */
	public void setLstGallery(ArrayList<Picture> lstGallery, int position) {
		this.mItems = lstGallery;
		this.posision = position;
	}

	public void reload() {
		if (mItems != null && !mItems.isEmpty()) {
			// The adapter is created once; later reloads only swap its data, so the pager keeps
			// its page rather than jumping back to posision.
			if (mAdapter == null) {
				mAdapter = new GalleryAdapter(getActivity(), mItems, mViewPager);
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(posision);
			} else {
				mAdapter.setData(mItems);
			}
			mTvNoData.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
		} else {
			if (mCategory != null) {
				mItems = mTableAdapter.getPictures(mCategory.getId());
				// An empty table triggers a network fetch whose result is handled in
				// onConnectionDone; the no-data text stays as it is until then.
				if (mItems.size() == 0) {
					mWSPictures.getPicturesGallery(mCategory.getId(), "US");
				} else {
					mAdapter = new GalleryAdapter(getActivity(), mItems, mViewPager);
					mViewPager.setAdapter(mAdapter);
				}
			} else {
				mTvNoData.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
			}
		}
		// The share button appears only when there is at least one picture, and it always shares
		// the page currently on screen.
		if (mItems != null) {
			if (mItems.size() == 0) {
				((BaseActivity) getActivity()).hideNavBtnRight();
			} else {
				((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onShare(mAdapter.getItem(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
					}
				});
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setSlidingEnable(true);
		}
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mProgressBar.setVisibility(View.VISIBLE);
		mTvNoData.setVisibility(View.GONE);

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mProgressBar.setVisibility(View.GONE);
		mTvNoData.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mProgressBar.setVisibility(View.GONE);
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_GALLERY_ITEMS) {
			mItems = mWSPictures.parsePicturesGallery(response);
			// Old rows for the category are cleared first, so the table ends up holding exactly
			// the pictures in this reply.
			mTableAdapter.clearPictures(mCategory.getId());
			for (Picture item : mItems) {
				item.setCatId(mCategory.getId());
				item.setArticleID(Long.parseLong(funSpotId));
				mTableAdapter.addPicture(item);
			}
			mAdapter = new GalleryAdapter(getActivity(), mItems, mViewPager);
			mViewPager.setAdapter(mAdapter);
			if (mItems.size() == 0) {
				mTvNoData.setVisibility(View.VISIBLE);
			}
			if (mItems != null) {
				if (mItems.size() == 0) {
					((BaseActivity) getActivity()).hideNavBtnRight();
				} else {
					((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onShare(mAdapter.getItem(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
						}
					});
				}
			}

		}

	}

	public void onShare(final Picture item, int position) {

		String[] shareItems;
		// A fifth "Add to Favorite" entry is added only when favorites are enabled in config and
		// the dashboard is not already showing favorites; its index 4 falls to the default case
		// below.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris")) && !DashboardFragmentActivity.isFav) {
			shareItems = new String[5];
			shareItems[4] = mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue();
		} else {
			shareItems = new String[4];
		}
		shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
		shareItems[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
		shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
		shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Remote address of the picture file, also used as the key for its copy in the
				// image loader's disc cache.
				final String url = "http://gallery.example/upload/location/" + item.getArticleID() + "/" + item.getUrl();
				Uri uri;
				switch (which) {
				case 0:
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle()).append("\n");
						content.append(url);
						content.append("\n" + mShareUrl);
						uri = Uri.parse("smsto:");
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
					html.append("<br/>").append(url);
					html.append("<br/>").append(mShareUrl);
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/html");
					uri = Uri.parse("mailto:");
					intent.setData(uri);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));
					// The cached file is copied with a ".png" suffix so mail apps can tell its
					// type.
					File file = ImageLoader.getInstance().getDiscCache().get(url);
					File newFile = new File(file.getAbsolutePath() + ".png");
					// The attachment is added only if the copy exists; a picture that was never
					// cached is sent as text alone.
					if (file.exists()) {
						try {
							Utils.copyFileUsingFileStreams(file, newFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (newFile.exists()) {
						uri = Uri.parse("file://" + newFile);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
					}
					startActivity(Intent.createChooser(intent, "Send email..."));
					break;

				case 2:
					ShareKitMessage mKitMessage = new ShareKitMessage();
					mKitMessage.setMessage("" + item.getTitle());
					mKitMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					mKitMessage.setCaption(item.getCity());
					mKitMessage.setName(item.getTitle());
					mKitMessage.setLink(mShareUrl);
					mKitMessage.setPicture(url);
					((BaseActivity) getActivity()).shareFB(mKitMessage);
					break;

				case 3:
					// The tweet is built only after mShareUrl has been shortened, in the task's
					// callback.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
						@Override
						public void onSuccess(String longURL, String shortUrl) {
							// The callback can arrive after the fragment has left its activity; it
							// then does nothing.
							if (getActivity() == null) {
								return;
							}
							ShareKitMessage mKitMessage = new ShareKitMessage();
							String content = item.getTitle();
							File mFile = ImageLoader.getInstance().getDiscCache().get(url);
							if (mFile != null && mFile.exists()) {
								mKitMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
								mKitMessage.setPicture(mFile.getPath());
							} else {
								mKitMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
							}
							// 140-char limit, reduced when a picture is attached and by the short link
							int maxLength = 140;
							if (mKitMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
								maxLength -= 27;
							}
							// Example: with a picture attached and a 22-char short link, maxLength
							// = 140 - 27 - 23 = 90. A 120-char title is then cut to 87 chars plus
							// "...", a newline and the link, 113 chars in all.
							maxLength -= shortUrl.length() + 1;
							if (content.length() <= maxLength) {
								content += "\n" + shortUrl;
							} else if (maxLength > 3) {
								content = content.substring(0, maxLength - 3) + "...\n" + shortUrl;
							} else {
								content = shortUrl;
							}
							mKitMessage.setMessage(content.toString());
							((BaseActivity) getActivity()).shareTwitter(mKitMessage);
						}
					}).execute();
					break;
				default:

					// Only reached for index 4, the favorite entry; the picture is stored under
					// the session's app code.
					new PicturesFavTableAdapter(getActivity()).addPicture(item, new SessionManager(getActivity()).getAppCode());
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On rotation every page's image is reset to scale 1 so that a zoom fitted to the old size
		// is dropped.
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			TouchImageView img = ((TouchImageView) mViewPager.getChildAt(i).findViewById(R.id.imv));
			img.setScale(1);
		}
	}

}

/*
 * Shows one slider entry, an event or a news item taken from the "item" extra, as a single-row
 * vertical list, and lets the user share it. The adapter's share callback calls onShare, which
 * works out the date text, photo address and link once and then opens a dialog whose four choices
 * map by index to SMS, mail, Facebook and Twitter. Each choice builds its own text from the title,
 * date text, description and link; the Twitter path first shortens the link and then trims the
 * text to fit 140 characters.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.SliderDetailVerticalAdapter;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sollatra.mobileintra.R;

/**
 * Vertical detail of one home slider entry (an event or a news item), passed as the "item" extra.
 * The row's share button opens SMS, mail, Facebook and Twitter sharing.
 */
public class SliderVerticalDetailsActivity extends BaseActivity {

	/**
	 * Holds the single-row adapter built in initComponents.
	 */
	private ListView mListView;

	@Override
	protected int initLayout() {
		return R.layout.activity_list;
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("title"));

		mListView = (ListView) findViewById(R.id.list);
		// 10 dp of padding above and below the row, converted to pixels for this screen.
		int padding = (int) Utils.convertDpToPixel(10f, this);
		mListView.setPadding(0, padding, 0, padding);

		ArrayList<EventNews> items = new ArrayList<EventNews>();
		// The list holds exactly one element, the entry from the extras.
		items.add((EventNews) getIntent().getSerializableExtra("item"));
		mListView.setAdapter(new SliderDetailVerticalAdapter(this, items, new SliderDetailVerticalAdapter.OnButtonClickListener() {
			@Override
			public void onShare(EventNews data, int position) {
				SliderVerticalDetailsActivity.this.onShare(data);
			}
		}));
	}

	@Override
	protected void addListener() {
	}

	/**
	 * Image address of the entry: a bare file name sits in the news or event folder of the item,
	 * a value with a slash is already an address.
	 */
	private String getPhotoUrl(EventNews item) {
		String url = item.getPhoto();
		// A bare name such as a.jpg on news entry 42 becomes the news upload folder, then 42, then
		// a.jpg; entries of any other type use the EventGroup folder instead.
		if (!url.contains("/")) {
			if ("NV".equals(item.getType()))
				url = "http://media.example/upload/news/" + item.getId() + "/" + item.getPhoto();
			else
				url = "http://media.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
		}
		return url;
	}

	@SuppressLint("SimpleDateFormat")
	public void onShare(final EventNews item) {
		// The order of this array fixes the which values handled in the switch below: 0 SMS, 1
		// mail, 2 Facebook, 3 Twitter.
		String[] items = {
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue()
		};

		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		// Events show their period, news their publication date.
		final String dateText;
		// News, and events whose start and end are equal, get one dd/MM/yyyy date; other events
		// get the translated from/to text with both dates.
		if ("NV".equals(item.getType()) || item.getDateStart() == item.getDateEnd()) {
			dateText = formater.format(new Date(item.getDateStart()));
		} else {
			dateText = mTATranslations.getTranslation("from", "").getValue() + " " + formater.format(new Date(item.getDateStart()))
					+ " " + mTATranslations.getTranslation("to", "").getValue() + " " + formater.format(new Date(item.getDateEnd()));
		}
		final boolean hasPhoto = !TextUtils.isEmpty(item.getPhoto());
		// Computed only when the entry has a photo; mail and Twitter use it as the key into the
		// image loader's disc cache.
		final String photoUrl = hasPhoto ? getPhotoUrl(item) : null;
		// The entry's own page is shared when it has one, the app's share address otherwise.
		final String link = TextUtils.isEmpty(item.getNewsUrl()) ? mShareUrl : item.getNewsUrl();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // sms
					// Starting the SMS app throws when no app handles smsto:, and the catch lets
					// the dialog close without a crash.
					try {
						StringBuilder sb = new StringBuilder();
						sb.append(item.getTitle());
						sb.append("\n").append(dateText);
						if (!TextUtils.isEmpty(item.getDescription()))
							sb.append("\n").append(item.getDescription());
						// The link always ends the message, after the optional description.
						sb.append("\n").append(link);
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
						intent.putExtra("sms_body", sb.toString());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 1: // mail
					StringBuilder sb2 = new StringBuilder();
					sb2.append("<b>").append(item.getTitle()).append("</b>");
					sb2.append("<br/>").append(dateText);
					// Description line breaks become br tags, since the body is built as HTML and
					// converted with Html.fromHtml.
					if (!TextUtils.isEmpty(item.getDescription()))
						sb2.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					sb2.append("<br/>").append(link);

					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/html");
					intent.setData(Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb2.toString()));
					// The shown photo is attached from the image cache, copied with a .png
					// suffix as the other share screens do.
					if (hasPhoto) {
						File file = ImageLoader.getInstance().getDiscCache().get(photoUrl);
						// The cached file is copied next to itself with a .png suffix; the
						// attachment is added whenever that .png file exists.
						File pngFile = new File(file.getAbsolutePath() + ".png");
						if (file.exists())
							try {
								Utils.copyFileUsingFileStreams(file, pngFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (pngFile.exists())
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pngFile));
					}
					startActivity(Intent.createChooser(intent, "Send email..."));
					break;

				case 2: // facebook
					ShareKitMessage message = new ShareKitMessage();
					StringBuilder sb3 = new StringBuilder();
					sb3.append(item.getTitle());
					sb3.append("\n").append(dateText);
					if (!TextUtils.isEmpty(item.getDescription()))
						sb3.append("\n").append(item.getDescription());
					message.setMessage(sb3.toString());
					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					// Facebook gets the photo by its web address, not by a cached file.
					if (hasPhoto)
						message.setPicture(photoUrl);
					message.setName(item.getTitle());
					message.setCaption(item.getDescription());
					message.setDescription(item.getDescription());
					message.setLink(link);
					shareFB(message);
					break;

				case 3: // twitter
					// The tweet is composed only in the success callback, once the short link is
					// known.
					new ShortenUrlTask(SliderVerticalDetailsActivity.this, link, new ShortenUrlTask.ShortenSuccessListener() {
						@Override
						public void onSuccess(String longURL, String shortUrl) {
							ShareKitMessage message = new ShareKitMessage();
							// The picture goes with the tweet only when it is already cached.
							File file = hasPhoto ? ImageLoader.getInstance().getDiscCache().get(photoUrl) : null;
							// A photo not found in the cache turns the tweet into a plain status
							// without a picture.
							if (file != null && file.exists()) {
								message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
								message.setPicture(file.getPath());
							} else {
								message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
							}

							// 140 characters, less 27 for a picture and the link with its newline
							int maxLength = 140;
							if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
								maxLength -= 27;
							// With a 20-character short link and a picture this leaves 140 - 27 -
							// 21 = 92 characters for the text.
							maxLength -= shortUrl.length() + 1;

							String content = item.getTitle() + "\n" + dateText;
							if (!TextUtils.isEmpty(item.getDescription()))
								content += "\n" + item.getDescription();

							// Text that fits gets the link appended; longer text is cut to
							// maxLength - 3 characters and ended with "...", so with 92 a
							// 120-character text keeps 89 characters; when 3 or fewer remain, only
							// the link is sent.
							if (content.length() <= maxLength && maxLength > 0)
								content += "\n" + shortUrl;
							else if (maxLength > 3)
								content = content.substring(0, maxLength - 3) + "...\n" + shortUrl;
							else
								content = shortUrl;

							message.setMessage(content);
							shareTwitter(message);
						}
					}).execute();
					break;
				}
			}
		});
		builder.create().show();
	}
}

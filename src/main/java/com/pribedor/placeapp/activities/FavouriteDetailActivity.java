/*
 * Shows a swipeable pager of saved store items, events or news, built from the "items" list passed
 * in the launching Intent, and lets the user share the page on screen. initComponents fills the
 * pager, jumps to the requested position and wires the back and share buttons. The share button
 * reads the pager's current index and hands that item to onShare. onShare opens a four-choice
 * dialog and sends the item to an SMS, email, Facebook or Twitter method picked by its runtime
 * type. Each method builds text from the title, description and, for store items, the price, and
 * may attach an image built from SERVER_MEDIA_URL.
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

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.FavouriteDetailAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.ShareKitMessage.MessageType;
import com.pribedor.placeapp.objects.StoreItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.sollatra.mobileintra.R;

public class FavouriteDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Base of every image address built below: folder, owner ID and file name are appended. The
	 * same string is the ImageLoader disc-cache key and the fallback Facebook link and picture.
	 */
	private static final String SERVER_MEDIA_URL = "http://media.example/upload/";

	private ViewPager mPager;
	private FavouriteDetailAdapter mAdapter;
	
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
		
		mPager = (ViewPager)findViewById(R.id.viewpager);
		// The elements of this list are later tested in onShare against StoreItem, Event and News;
		// elements of any other type can be shown but sharing them does nothing.
		mAdapter = new FavouriteDetailAdapter(this, (List)getIntent().getSerializableExtra("items"));
		mPager.setAdapter(mAdapter);
		
		// A missing extra gives 0, and the pager already starts on page 0, so only a later page
		// needs an explicit move.
		int pos = getIntent().getIntExtra("position", 0);
		if(pos > 0) {
			mPager.setCurrentItem(pos);
		}
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The index is read when the button is tapped, so the item shared is the page on
				// screen at that moment, not the one first opened.
				onShare(mAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
			}
		});
	}

	@Override
	protected void addListener() {
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called straight after super.finish() so the slide-out animation replaces the default
		// exit transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imv_menu:
				finish();
				break;
			default:
				break;
		}
	}
	
	public void onShare(final Object item, int position) {
		// The order of these labels fixes the "which" index in the dialog below: 0 SMS, 1 Mail, 2
		// Facebook, 3 Twitter. Reordering them means reordering the switch cases too.
		String items[] = new String[]{
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue(),
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Within each choice the item is matched against StoreItem, then Event, then News;
				// an item of none of these types makes the tap do nothing.
				switch (which) {
					case 0:
						if(item instanceof StoreItem)
							shareSMS((StoreItem)item);
						else if(item instanceof Event)
							shareSMS((Event)item);
						else if(item instanceof News)
							shareSMS((News)item);
						break;
					case 1:
						if(item instanceof StoreItem)
							shareEmail((StoreItem)item);
						else if(item instanceof Event)
							shareEmail((Event)item);
						else if(item instanceof News)
							shareEmail((News)item);
						break;
					case 2:
						if(item instanceof StoreItem)
							shareFaceBook((StoreItem)item);
						else if(item instanceof Event)
							shareFaceBook((Event)item);
						else if(item instanceof News)
							shareFaceBook((News)item);
						break;
					case 3:
						if(item instanceof StoreItem)
							shareTwitter((StoreItem)item);
						else if(item instanceof Event)
							shareTwitter((Event)item);
						else if(item instanceof News)
							shareTwitter((News)item);
						break;
					default:
						break;
				}
			}
		});
		builder.create().show();
	}
	
	// share sms
	private void shareSMS(StoreItem item) {
		// startActivity throws when no app handles "smsto:"; the catch prints the stack trace and
		// the tap has no visible effect.
		try {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append(item.getTitle());
			if(item.getDescription() != null && item.getDescription().length() > 0)
				messageBuilder.append("\n").append(item.getDescription());
			// Only a positive price is added; zero or negative leaves the line out. With price
			// 12.5 the text gains a new line holding the translated label, a space, "12.5", a
			// space and the currency from the "DeviseSigle" config.
			if(item.getPrice() > 0)
				messageBuilder.append("\n").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue()).append(" ").append(item.getPrice()).append( " "+mTAConfigs.getConfig("DeviseSigle", "$"));
			
			// "smsto:" carries no number, so the user picks the recipient; the text travels in the
			// "sms_body" extra.
			Uri smsUri = Uri.parse("smsto:");
	        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
	        sendIntent.putExtra("sms_body", messageBuilder.toString());
	        startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void shareSMS(Event item) {
		try {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append(item.getTitle());
			if(item.getDescription() != null && item.getDescription().length() > 0)
				messageBuilder.append("\n").append(item.getDescription());
			
			Uri smsUri = Uri.parse("smsto:");
	        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
	        sendIntent.putExtra("sms_body", messageBuilder.toString());
	        startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void shareSMS(News item) {
		try {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append(item.getTitle());
			if(item.getDescription() != null && item.getDescription().length() > 0)
				messageBuilder.append("\n").append(item.getDescription());
			
			Uri smsUri = Uri.parse("smsto:");
	        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
	        sendIntent.putExtra("sms_body", messageBuilder.toString());
	        startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// share email
	private void shareEmail(StoreItem item) {
		StringBuilder messageBuilder = new StringBuilder();
		// The body is built as HTML so the title can be bold.
		messageBuilder.append("<b>").append(item.getTitle()).append("</b>");
		if(item.getDescription() != null && item.getDescription().length() > 0)
			messageBuilder.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
		if(item.getPrice() > 0)
			messageBuilder.append("<br/>").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue()).append(" ").append(item.getPrice()).append(" "+mTAConfigs.getConfig("DeviseSigle", "$"));
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setType("text/html");
		Uri data = Uri.parse("mailto:");
		emailIntent.setData(data);
		// Html.fromHtml turns the markup into styled text, so the mail app receives formatting
		// rather than literal tags.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(messageBuilder.toString()));
		// The image is attached only if ImageLoader has already saved it to its disc cache under
		// this address; an image that was never downloaded is silently left out.
		if(item.getLogo() != null && item.getLogo().length() > 0) {
			String url = SERVER_MEDIA_URL + "itemstore" + "/" + item.getStoreID() + "/" + item.getLogo();
			File f = ImageLoader.getInstance().getDiscCache().get(url);
			if(f.exists()) {
				Uri uri = Uri.parse("file://" + f);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
		// The chooser lets the user pick among the mail apps that match the "mailto:" data.
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	private void shareEmail(Event item) {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("<b>").append(item.getTitle()).append("</b>");
		if(item.getDescription() != null && item.getDescription().length() > 0)
			messageBuilder.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setType("text/html");
		Uri data = Uri.parse("mailto:");
		emailIntent.setData(data);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(messageBuilder.toString()));
		if(item.getPhoto() != null && item.getPhoto().length() > 0) {
			// The cache key is the address the photo was loaded from.
			String url = SERVER_MEDIA_URL + "EventGroup" + "/" + item.getID() + "/" + item.getPhoto();
			File f = ImageLoader.getInstance().getDiscCache().get(url);
			if(f.exists()) {
				Uri uri = Uri.parse("file://" + f);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	private void shareEmail(News item) {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("<b>").append(item.getTitle()).append("</b>");
		if(item.getDescription() != null && item.getDescription().length() > 0)
			messageBuilder.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setType("text/html");
		Uri data = Uri.parse("mailto:");
		emailIntent.setData(data);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(messageBuilder.toString()));
		if(item.getPhoto() != null && item.getPhoto().length() > 0) {
			String url = SERVER_MEDIA_URL + "news" + "/" + item.getID() + "/" + item.getPhoto();
			File f = ImageLoader.getInstance().getDiscCache().get(url);
			if(f.exists()) {
				Uri uri = Uri.parse("file://" + f);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	
	// share FB
	private void shareFaceBook(StoreItem item) {
		ShareKitMessage message = new ShareKitMessage();
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(item.getTitle());
		if(item.getDescription() != null && item.getDescription().length() > 0)
			messageBuilder.append("\n").append(item.getDescription());
		if(item.getPrice() > 0)
			messageBuilder.append("\n").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue()).append(" ").append(item.getPrice()).append(" "+mTAConfigs.getConfig("DeviseSigle", "$"));
		message.setMessage(messageBuilder.toString());
		// With a logo the post becomes a story carrying name, caption, description, link and
		// picture; without one it becomes a status carrying only the message text.
		if(item.getLogo() != null && item.getLogo().length() > 0) {
			message.setType(MessageType.NMShareTypeStory);
			
			message.setName(item.getTitle());
			// The caption shows the price when it is positive and falls back to the title
			// otherwise.
			if(item.getPrice() > 0)
				message.setCaption(mTATranslations.getTranslation("item_price", "Prix: ").getValue()+" "+item.getPrice()+" "+mTAConfigs.getConfig("DeviseSigle", "$"));
			else
				message.setCaption(item.getTitle());
			message.setDescription(item.getDescription());
			String url = SERVER_MEDIA_URL + "itemstore" + "/" + item.getStoreID() + "/" + item.getLogo();
			// A null or empty item URL makes the link point at the image address itself.
			message.setLink((item.getUrl() != null && item.getUrl().length() != 0) ? item.getUrl() : url);
			message.setPicture(url);
		} else
			message.setType(MessageType.NMShareTypeStatus);
		shareFB(message);
	}
	private void shareFaceBook(Event item) {
		ShareKitMessage message = new ShareKitMessage();
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(item.getTitle());
		if(item.getDescription() != null && item.getDescription().length() > 0)
			messageBuilder.append("\n").append(item.getDescription());
		message.setMessage(messageBuilder.toString());
		if(item.getPhotoUrl() != null && item.getPhotoUrl().length() > 0) {
			// The story link uses the event's URL when it is non-null, otherwise the event image
			// address; the picture is always that image address.
			message.setType(MessageType.NMShareTypeStory);
			
			message.setName(item.getTitle());
			message.setCaption(item.getDescription());
			message.setDescription(item.getDescription());
			message.setLink((item.getUrl() != null) ? item.getUrl() : SERVER_MEDIA_URL + "EventGroup" + "/" + item.getID() + "/" + item.getPhoto());
			message.setPicture(SERVER_MEDIA_URL + "EventGroup" + "/" + item.getID() + "/" + item.getPhoto());
		} else
			message.setType(MessageType.NMShareTypeStatus);
		shareFB(message);
	}
	private void shareFaceBook(News item) {
		ShareKitMessage message = new ShareKitMessage();
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(item.getTitle());
		if(item.getDescription() != null && item.getDescription().length() > 0)
			messageBuilder.append("\n").append(item.getDescription());
		message.setMessage(messageBuilder.toString());
		if(item.getPhoto() != null && item.getPhoto().length() > 0) {
			message.setType(MessageType.NMShareTypeStory);
			
			message.setName(item.getTitle());
			message.setCaption(item.getDescription());
			message.setDescription(item.getDescription());
			// A null or empty news URL makes the link point at the news image address.
			message.setLink((item.getUrl() != null && item.getUrl().length() != 0) ? item.getUrl() : SERVER_MEDIA_URL + "news" + "/" + item.getID() + "/" + item.getPhoto());
			message.setPicture(SERVER_MEDIA_URL + "news" + "/" + item.getID() + "/" + item.getPhoto());
		} else
			message.setType(MessageType.NMShareTypeStatus);
		shareFB(message);
	}
	
	// share Twitter
	private void shareTwitter(StoreItem item) {
		ShareKitMessage message = new ShareKitMessage();
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(item.getTitle());
		
		// The price text is built apart from the message so its length can be reserved before the
		// description is cut.
		StringBuilder priceBuilder = new StringBuilder();
		if(item.getPrice() > 0)
			priceBuilder.append("\n").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue()).append(" ").append(item.getPrice()).append(" "+mTAConfigs.getConfig("DeviseSigle", "$"));
		
		// The post becomes a story only when the logo is already on disk; the picture passed is
		// the local file path, not the web address.
		if(item.getLogo() != null && item.getLogo().length() > 0) {
			String url = SERVER_MEDIA_URL + "itemstore" + "/" + item.getStoreID() + "/" + item.getLogo();
			File f = ImageLoader.getInstance().getDiscCache().get(url);
			if(f.exists()) {
				message.setType(MessageType.NMShareTypeStory);
				message.setPicture(f.getPath());
			} else
				message.setType(MessageType.NMShareTypeStatus);
		} else
			message.setType(MessageType.NMShareTypeStatus);
		if(item.getDescription() != null && item.getDescription().length() > 0) {
			// keep the tweet within 140 characters, leaving room for the picture link and the price
			int maxCount = 140 - messageBuilder.length() - 1;
			// Worked case: a 20-character title, a cached picture and a 12-character price block
			// give maxCount = 140 - 20 - 1 - 23 - 12 = 84. A 100-character description is then cut
			// to its first 83 characters followed by "...".
			if(message.getType() == MessageType.NMShareTypeStory)
				maxCount -= 23;
			maxCount -= priceBuilder.length();
			if(item.getDescription().length() <= maxCount)
				messageBuilder.append("\n").append(item.getDescription());
			else
				messageBuilder.append("\n").append(item.getDescription().substring(0, maxCount-1)).append("...");
			// The price is added only inside this branch, so an item with no description is shared
			// with its title alone.
			messageBuilder.append(priceBuilder);
		}
		message.setMessage(messageBuilder.toString());
		shareTwitter(message);
	}
	private void shareTwitter(Event item) {
		ShareKitMessage message = new ShareKitMessage();
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(item.getTitle());
		
		// The post becomes a story only if the event photo is already in the disc cache, which
		// then gives the local file path.
		if(item.getPhoto() != null && item.getPhoto().length() > 0) {
			String url = SERVER_MEDIA_URL + "EventGroup" + "/" + item.getID() + "/" + item.getPhoto();
			File f = ImageLoader.getInstance().getDiscCache().get(url);
			if(f.exists()) {
				message.setType(MessageType.NMShareTypeStory);
				message.setPicture(f.getPath());
			} else
				message.setType(MessageType.NMShareTypeStatus);
		} else
			message.setType(MessageType.NMShareTypeStatus);
		if(item.getDescription() != null && item.getDescription().length() > 0) {
			// No price applies here, so only the title, newline and picture allowance come off
			// 140. Example: a 30-character title with a cached photo leaves 140 - 30 - 1 - 23 = 86
			// characters for the description.
			int maxCount = 140 - messageBuilder.length() - 1;
			if(message.getType() == MessageType.NMShareTypeStory)
				maxCount -= 23;
			if(item.getDescription().length() <= maxCount)
				messageBuilder.append("\n").append(item.getDescription());
			else
				messageBuilder.append("\n").append(item.getDescription().substring(0, maxCount-1)).append("...");
		}
		message.setMessage(messageBuilder.toString());
		shareTwitter(message);
	}
	private void shareTwitter(News item) {
		ShareKitMessage message = new ShareKitMessage();
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(item.getTitle());
		
		// As with events, the post becomes a story only when the news photo is already cached on
		// disk.
		if(item.getPhoto() != null && item.getPhoto().length() > 0) {
			String url = SERVER_MEDIA_URL + "news" + "/" + item.getID() + "/" + item.getPhoto();
			File f = ImageLoader.getInstance().getDiscCache().get(url);
			if(f.exists()) {
				message.setType(MessageType.NMShareTypeStory);
				message.setPicture(f.getPath());
			} else
				message.setType(MessageType.NMShareTypeStatus);
		} else
			message.setType(MessageType.NMShareTypeStatus);
		if(item.getDescription() != null && item.getDescription().length() > 0) {
			// Same budget as for events: 140 minus title length, one newline, and 23 more when a
			// picture is attached.
			int maxCount = 140 - messageBuilder.length() - 1;
			if(message.getType() == MessageType.NMShareTypeStory)
				maxCount -= 23;
			if(item.getDescription().length() <= maxCount)
				messageBuilder.append("\n").append(item.getDescription());
			else
				messageBuilder.append("\n").append(item.getDescription().substring(0, maxCount-1)).append("...");
		}
		message.setMessage(messageBuilder.toString());
		shareTwitter(message);
	}
}

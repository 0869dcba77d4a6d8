/*
 * Shows the store items passed in the launching Intent under "items" as pages of a ViewPager, one
 * item per page. It sets the navigation title from the mode and ID extras, and it can add share
 * and add-to-cart buttons to the navigation bar. initComponents reads the item list and then calls
 * initAction, which creates mAdapter; the share and cart buttons later read mAdapter at the
 * pager's current index. Two broadcast receivers registered in onCreate close the screen and are
 * unregistered in onDestroy. onShare shows a list dialog, and the row picked sends the item by
 * SMS, mail, Facebook or Twitter, or saves it as a favorite.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.adapters.StoreItemDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.sollatra.mobileintra.R;

public class StoreItemDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys read in initAction; a KEY_MODE of 1, which is also the default, means the
	 * items come from one sub-category, and any other value titles the screen from the base ID or
	 * a plain "title" extra.
	 */
	public final static String KEY_MODE = "_mode";
	public final static String KEY_STORE_BASE_ID = "_base_id";
	public final static String KEY_STORE_SUB_CATELOGY_ID = "_sub_cate_id";

	private ViewPager mViewPager;
	private StoreItemDetailAdapter mAdapter;
	private StoreSubCategoriesTableAdapter mSubCategoriesTableAdapter;
	private List<StoreItem> mItems;
	/**
	 * Closes this screen when the "com.pribedor.placeapp.payment" broadcast arrives.
	 */
	private BroadcastReceiver openPaymentBroastCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Closes this screen when the "com.pribedor.placeapp.viewCards" broadcast arrives.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both receivers must stay registered until onDestroy unregisters them; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(openPaymentBroastCast, new IntentFilter("com.pribedor.placeapp.payment"));
		registerReceiver(receiver, new IntentFilter("com.pribedor.placeapp.viewCards"));
	}
	@Override
	protected int initLayout() {
		return R.layout.activity_viewpager;
	}

	@Override
	protected void initComponents() {
		mSubCategoriesTableAdapter = new StoreSubCategoriesTableAdapter(this);
		// Unchecked cast of the serialized list the caller put under "items"; the adapters built
		// in initAction page through this same list.
		mItems = (List<StoreItem>) getIntent()
				.getSerializableExtra("items");

		mViewPager = (ViewPager) findViewById(R.id.vpg);
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl,
				R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		initAction();
		// The cart button appears only when config PlaceIsMCom is exactly "true" and the static
		// DashboardFragmentActivity.isCard flag is set; otherwise the right button is hidden.
		if (mTAConfigs.getConfig("PlaceIsMCom", "false")
					.equals("true") && DashboardFragmentActivity.isCard) {
			showNavBtnRight(null, R.drawable.plus, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Guards against an empty pager, where there is no current item to add.
					if (mAdapter.getCount() > 0) {
						//put the item into cart table
						StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
								StoreItemDetailActivity.this);
						try {
							// The ID of the page being shown goes to the cart table; a false
							// result and an exception both end in the same failure toast.
							if (mTAStoreItems.addCart(mAdapter.getItem(mViewPager.getCurrentItem()).getID())) {
								// show dialog notification for adding to cart
								CartAlertDialog cartAlertDialog = new CartAlertDialog(StoreItemDetailActivity.this);
								cartAlertDialog.show();
							} else {
								MessageManager.showToast(
										getApplicationContext(),
										"Adding to cart was unsuccessful!");
							}
						} catch (Exception e) {
							MessageManager.showToast(getApplicationContext(),
									"Adding to cart was unsuccessful!");
						}

					}
				}
			});
		} else
			hideNavBtnRight();
	}

	@Override
	protected void addListener() {
		
	}

	private void initAction() {
		// The mode defaults to 1 and the starting page defaults to 0 when the extras are absent.
		int mode = getIntent().getIntExtra(KEY_MODE, 1);
		int position = getIntent().getIntExtra("position", 0);
		
		
		// -1 marks an ID extra that is missing.
		long baseID = getIntent().getLongExtra(KEY_STORE_BASE_ID, -1);
		long subCateID = getIntent().getLongExtra(KEY_STORE_SUB_CATELOGY_ID, -1);

		if (mode == 1) {
			// In mode 1 a sub-category ID is required; without one the activity finishes and
			// returns before mAdapter is created, so the share button below is never added.
			if (subCateID == -1) {
				finish();
				return;
			} else {
				
				// If the lookup returns null, the title is left as it is, but the pager is still
				// filled.
				StoreSubCategory item = mSubCategoriesTableAdapter.getStoreSubCategory(baseID, subCateID);
				if (item != null)
					setNavTitle(item.getTitle());
				
				mAdapter = new StoreItemDetailAdapter(this, mItems);
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(position);
			}
		} else {
			if (baseID != -1) {
				// A missing config value parses as 0, while a value that is not numeric throws
				// NumberFormatException. If baseID matches none of the three store IDs, no title
				// is set. Example: baseID 12 with StoreId2 "12" picks TabStore2, falling back to
				// the translated menu_store_default.
				int mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
				int mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
				int mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
				
				if (baseID == mStore1ID)
					setNavTitle(mTAConfigs.getConfig("TabStore", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
				else if (baseID == mStore2ID)
					setNavTitle(mTAConfigs.getConfig("TabStore2", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
				else if (baseID == mStore3ID)
					setNavTitle(mTAConfigs.getConfig("TabStore3", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
				
				mAdapter = new StoreItemDetailAdapter(this, mItems);
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(position);
			} else {
				// Without a base ID, the caller's "title" extra becomes the navigation title.
				setNavTitle(getIntent().getStringExtra("title"));
				
				mAdapter = new StoreItemDetailAdapter(this, mItems);
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(position);
			}
			
		}
		
		
		// The share button is offered only when there is at least one item; onShare gets the item
		// and the index of the page being shown.
		if (mAdapter.getCount() > 0) {
			showNavBtnRight2(mTAConfigs.getConfig("TabLogoShare"),
					R.drawable.ic_share, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onShare(
									mAdapter.getItem(mViewPager
											.getCurrentItem()), mViewPager.getCurrentItem());
						}
					});
		}
		
		// All three callbacks are empty, so page changes trigger nothing here.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	/**
	 * Closes the screen with a slide-from-left transition, the same one used by onBackPressed.
	 */
	public void onBack(View view)
	{
    	finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
		// Set after super so the closing transition slides the screen out to the right.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	@Override
	public void finish() {

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(openPaymentBroastCast);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onShare(final StoreItem item, final int position) {
    	String[] shareItems;
    	// A fifth "Add to Favorite" row is added only when PlaceIsFavoris is "true" and
    	// DashboardFragmentActivity.isFav is false. With four rows, which stays between 0 and 3,
    	// so the default branch below can only be reached from that fifth row.
    	if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris"))
				&& DashboardFragmentActivity.isFav == false) {
    		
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

			public void onClick(DialogInterface dialog, int which) {
				// This address is the key used to find the item's logo in the ImageLoader disk
				// cache, and Facebook also receives it as the picture.
				final String url = "http://US.uploads.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
				switch (which) {
				case 0: // SMS
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						if (item.getUrl() != null && item.getUrl().length() > 0) {
							content.append("\n")
									.append(item.getUrl());
						}
						if (item.getPrice() > 0) {
							content.append("\n")
									.append(mTATranslations.getTranslation("item_price", "Prix: ").getValue() + " "
									+ item.getPrice() + " " + mTAConfigs.getConfig("DeviseSigle", "$"));
						}
						if (item.getDescription() != null
								&& item.getDescription().length() > 0) {
							content.append("\n").append(
									item.getDescription());
						}
						// mShareUrl always ends the SMS text, even when the item's own URL was
						// added above.
						content.append("\n").append(mShareUrl);

						Uri uri = Uri.parse("smsto:");
						Intent i = new Intent(Intent.ACTION_SENDTO, uri);
						i.putExtra("sms_body", content.toString());
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: { // Mail

					// The mail body is built as HTML, with newlines in the description turned into
					// <br/>, and Html.fromHtml converts it before it is put in EXTRA_TEXT.
					StringBuilder html = new StringBuilder();
					html.append("<b>").append(item.getTitle()).append("</b>");
					if (item.getUrl() != null
							&& item.getUrl().length() > 0) {
						html.append("<br/>").append(item.getUrl());
					}
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						html.append("<br/>").append(
								item.getDescription().replaceAll("\n",
										"<br/>"));
					}
					if (item.getPrice() > 0) {
						html.append("<br/>")
								.append(mTATranslations.getTranslation("item_price", "Prix: ").getValue() + " "
								+ item.getPrice() + " " + mTAConfigs.getConfig("DeviseSigle", "$"));
					}
					html.append("<br/>").append(mShareUrl);

					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					i.setData(uri);
					i.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(html.toString()));
					// The logo is attached only when the item has a logo name and the copied .png
					// file exists; otherwise the mail goes out with text only.
					if (item.getLogo() != null && item.getLogo().length() > 0) {
						File originalImageFile = ImageLoader.getInstance()
								.getDiscCache().get(url);
						File imageFile = new File(originalImageFile
								.getAbsolutePath() + ".png");
						// The cached logo is copied to a .png file before it is attached; the cache
						// keeps the original.
						if (originalImageFile.exists())
							try {
								Utils.copyFileUsingFileStreams(originalImageFile, imageFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (imageFile.exists()) {
							Uri imageUri = Uri.parse("file://" + imageFile);

							i.putExtra(Intent.EXTRA_STREAM,
									imageUri);
						}
					}
					startActivity(Intent.createChooser(i,
							"Send email..."));
					break;
				}
				case 2:{// FaceBook
					// Posts as a story. The picture is set only when a logo exists, the caption is
					// the price line when the price is above 0 and the title otherwise, and the
					// link falls back to mShareUrl when the item has no URL.
					ShareKitMessage m = new ShareKitMessage();
				
					StringBuilder content = new StringBuilder();
					content.append(item.getTitle());
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						content.append("\n").append(
								item.getDescription());
					}
					if (item.getPrice() > 0) {
						content.append("\n")
								.append(mTATranslations.getTranslation("item_price", "Prix: ").getValue() + " "
								+ item.getPrice() + " " + mTAConfigs.getConfig(
								"DeviseSigle", "$"));
					}
					m.setMessage(content.toString());
					
					m.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					if (item.getLogo() != null && item.getLogo().length() > 0)
						m.setPicture(url);
					m.setName(item.getTitle());
					if (item.getPrice() > 0) {
						String price = mTATranslations.getTranslation("item_price", "Prix: ").getValue() + " "
						+ item.getPrice() + " " + mTAConfigs.getConfig(
								"DeviseSigle", "$");
						m.setCaption(price);
					} else {
						m.setCaption(item.getTitle());
					}
					m.setDescription(item.getDescription());
					m.setLink(item.getUrl() == null || item.getUrl().length() == 0 ? mShareUrl : item.getUrl());
					
					shareFB(m);
				
					break;
				}
				case 3:{// Twitter
					// mShareUrl is shortened first. If the item has no URL of its own, the tweet
					// is built at once; otherwise the item URL is shortened in a nested task and
					// both short links end the tweet.
					new ShortenUrlTask(StoreItemDetailActivity.this, mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {
								@SuppressWarnings("deprecation")
								@Override
								public void onSuccess(String longUrl,
										String shareUrl) {
									if (item.getUrl() == null
											|| item.getUrl().length() == 0) {
										ShareKitMessage m = new ShareKitMessage();

										if (item.getLogo() != null
												&& item.getLogo().length() > 0) {
											File file = ImageLoader
													.getInstance().getDiscCache()
													.get(url);
											// A story with a picture is used only when the logo is
											// already in the disk cache; otherwise a plain status
											// is sent.
											if (file != null && file.exists()) {
												m.setType(ShareKitMessage.MessageType.NMShareTypeStory);
												m.setPicture(file.getPath());
											} else {
												m.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
										} else {
											m.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}

										// Text budget: 140, minus 27 reserved for a picture link
										// on stories, minus the short link and its newline.
										// Example: story with a 20-character link gives
										// 140-27-21=92. Text of 92 characters or fewer gets "\n"
										// and the link; longer text is cut to 89 characters plus
										// "...\n" and the link; if the budget is 3 or less, only
										// the link is sent.
										int length = 140;
										if (m.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											length -= 27;// http....jpg length
										}

										length -= (shareUrl.length() + 1);

										StringBuilder content = new StringBuilder();
										content.append(item.getTitle());
										if (item.getPrice() > 0) {
											content.append("\n")
													.append(mTATranslations.getTranslation("item_price", "Prix: ").getValue()+ " "
													+ item.getPrice() + " " + mTAConfigs.getConfig(
													"DeviseSigle", "$"));
										}
										if (item.getDescription() != null
												&& item.getDescription()
														.length() > 0) {
											content.append("\n").append(
													item.getDescription());
										}
										if (content.length() <= length && length > 0)
											content.append("\n")
													.append(shareUrl);
										else if (length > 3) {
											content = new StringBuilder(
													content.substring(0,
															length - 3))
													.append("...\n")
													.append(shareUrl);
										} else
											content = new StringBuilder(
													shareUrl);

										m.setMessage(content.toString());
										shareTwitter(m);
									} else {
										new ShortenUrlTask(
												StoreItemDetailActivity.this,
												item.getUrl(),
												new ShortenUrlTask.ShortenSuccessListener() {
													@SuppressWarnings("deprecation")
													@Override
													public void onSuccess(
															String longUrl,
															String shortUrl) {
														ShareKitMessage m = new ShareKitMessage();

														if (item.getLogo() != null
																&& item.getLogo()
																		.length() > 0) {
															File file = ImageLoader
																	.getInstance()
																	.getDiscCache()
																	.get(url);
															if (file != null
																	&& file.exists()) {
																m.setType(ShareKitMessage.MessageType.NMShareTypeStory);
																m.setPicture(file
																		.getPath());
															} else {
																m.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
															}
														} else {
															m.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														}

														// Same budget as above, but both links and their
														// newlines are deducted. Example: story with two
														// 20-character links gives 140-27-21-21=71, so
														// longer text is cut to 68 characters before "...".
														int length = 140;
														if (m.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
															length -= 27;// http....jpg
																			// length
														}

														length -= (shortUrl
																.length() + 1);
														length -= (shareUrl
																.length() + 1);

														StringBuilder content = new StringBuilder();
														content.append(item
																.getTitle());
														if (item.getPrice() > 0) {
															content.append("\n")
																	.append(mTATranslations.getTranslation("item_price", "Prix: ").getValue()+ " "
																	+ item.getPrice() + " " + mTAConfigs.getConfig(
																			"DeviseSigle", "$"));
														}
														if (item.getDescription() != null
																&& item.getDescription()
																		.length() > 0) {
															content.append("\n")
																	.append(item.getDescription());
														}
														if (content
																.length() <= length
																&& length > 0)
															content.append(
																	"\n")
																	.append(shortUrl)
																	.append("\n")
																	.append(shareUrl);
														else if (length > 3) {
															content = new StringBuilder(
																	content.substring(
																			0,
																			length - 3))
																	.append("...\n")
																	.append(shortUrl)
																	.append("\n")
																	.append(shareUrl);
														} else
															content = new StringBuilder(
																	shortUrl)
																	.append("\n")
																	.append(shareUrl);

														m.setMessage(content
																.toString());
														shareTwitter(m);
													}
												}).execute();
									}
								}
							}).execute();
					break;}
				// Only the fifth "Add to Favorite" row reaches this branch; the item is saved
				// under the session's app code.
				default: // Favorite
					new StoreItemsFavTableAdapter(StoreItemDetailActivity.this)
					.addStoreItem(item, mSessionManager.getAppCode());
					break;
				}
			}
		});

		builder.create().show();

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the result on to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

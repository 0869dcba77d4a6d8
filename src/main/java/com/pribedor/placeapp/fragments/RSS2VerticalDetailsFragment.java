/*
 * Shows one RSS2Item, taken from the host activity's intent extra "item", as the only row of a
 * list whose header holds social-network icons and a language button. initComponents finds the
 * list, pads it and builds that header, reading each social link from the configs table and hiding
 * icons that have no link; onActivityCreated then wraps the item in an adapter whose share button
 * calls onShare. Tapping an icon opens BrowserActivity with a translated title and the configured
 * link, and the language button starts LanguageActivity. onShare offers SMS, mail, Facebook and
 * Twitter. The Twitter path shortens one or two URLs in asynchronous tasks, then fits the text
 * into a 140-character budget.
 */
package com.pribedor.placeapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.RSS2ItemVerticalDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Acts as the click listener for every header icon; onClick tells them apart by comparing view
 * identity, not ids.
 */
public class RSS2VerticalDetailsFragment extends BaseFragment implements View.OnClickListener {

    private ListView mListView;
    private RSS2ItemVerticalDetailAdapter mAdapter;
    /**
     * Supplies the localized labels for icons, menus and the dialog title, each with a built-in
     * fallback string.
     */
    private TranslationsTableAdapter mTATranslations;
    /**
     * Source of the social links, read once in addSocialMenu.
     */
    private ConfigsTableAdapter mTAConfigs;
    private ImageView mImvDailyMotion;
    private ImageView mImvFacebook;
    private ImageView mImvGooglePlus;
    private ImageView mImvLinked;
    private ImageView mImvTwitter;
    private ImageView mImvYoutube;
    private ImageView mImvInstagram;
    private ImageView mImvVine;
    private ImageView mImvSettingLanguage;

    /**
     * Each link is null when its config key is missing; a null link hides the matching icon, so
     * onClick only ever sees icons whose link was found.
     */
    private String mSDailyMotionURL, mSFacebookURL, mSGooglePlusURL, mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSInstagramURL, mSVineURL;
    /**
     * Inflated against mListView but not attached by the inflater; addHeaderView attaches it as
     * the list's first row.
     */
    private View mHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the layout that holds R.id.list; initComponents looks the list up later through
        // getView().
        return inflater.inflate(R.layout.fragment_list2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<RSS2Item> items = new ArrayList<RSS2Item>();
        // The list always holds exactly this one item, so the adapter shows a single detail row
        // below the header.
        RSS2Item item = (RSS2Item) getActivity().getIntent().getSerializableExtra("item");
        items.add(item);
        // The adapter's share callback is routed to this fragment's public onShare, so the share
        // menu lives here rather than in the adapter.
        mAdapter = new RSS2ItemVerticalDetailAdapter(getActivity(), items, new RSS2ItemVerticalDetailAdapter.OnButtonClickListener() {
            @Override
            public void onShare(RSS2Item item, int position) {
                RSS2VerticalDetailsFragment.this.onShare(item, position);
            }
        });
        // Depends on initComponents having already assigned mListView and added the header; with
        // mListView still null this line throws.
        mListView.setAdapter(mAdapter);
    }
    

    @Override
    protected void initComponents() {
        mTATranslations = new TranslationsTableAdapter(getActivity());
        mTAConfigs = new ConfigsTableAdapter(getActivity());
        // The padding set next goes on top and bottom only, with zero on the sides.
        mListView = (ListView) getView().findViewById(R.id.list);
        int padding = (int) Utils.convertDpToPixel(10f, getActivity());
        mListView.setPadding(0, padding, 0, padding);
        // Must run after both table adapters are created, because addSocialMenu reads configs and
        // translations.
        addSocialMenu();
    }

    @Override
    protected void addListener() {
    }
    
    @Override
    public void onClick(View v) {
        // Each icon's tag holds its translated label, set in addSocialMenu together with the
        // listener; a null tag falls back to an empty browser title.
        if(v == mImvFacebook) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
        }
        else if(v == mImvDailyMotion) {
            // The only branch that alters its link: "/#/" is appended to the configured
            // DailyMotion URL before it is opened.
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL + "/#/");
        }
        else if(v == mImvGooglePlus) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
        }
        else if(v == mImvLinked) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
        }
        else if(v == mImvTwitter) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
        }
        else if(v == mImvYoutube) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
        } 
        else if(v == mImvInstagram) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
        } 
        else if(v == mImvVine) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
        }
        else if(v == mImvSettingLanguage) {
            // The language icon always gets a listener, unlike the social icons, which get one
            // only when their link exists.
            Intent i = new Intent(getActivity(), LanguageActivity.class);
            // Request code 1; the result comes back to onActivityResult, which only hands it to
            // the superclass.
            startActivityForResult(i, 1);
            // Called on the host activity right after the start so the new screen slides in from
            // the right.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    
    /**
     * Builds the header and wires it up; only the language button has a listener before the links
     * are read, and each social icon gets its listener only in its non-null branch below.
     */
    private void addSocialMenu() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView, false);
        mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
        mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
        mImvSettingLanguage.setOnClickListener(this);
        
        // Runs during initComponents, before onActivityCreated sets the adapter; older Android
        // versions reject headers added after setAdapter.
        mListView.addHeaderView(mHeaderView);
        
        // Null is passed as the fallback, so a missing key leaves the link null, and the checks
        // below then hide that icon.
        mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
        mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
        mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
        mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
        mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
        mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
        
        mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
        mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
        
        // Each block below follows one pattern: a null link sets GONE; otherwise the icon is made
        // visible, tagged with its translated label (for example "menu_fb", falling back to
        // "Facebook") and given this listener.
        if(mSFacebookURL == null) {
            mImvFacebook.setVisibility(View.GONE);
        } else {
            mImvFacebook.setVisibility(View.VISIBLE);
            mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
            mImvFacebook.setOnClickListener(this);
        }
        if(mSDailyMotionURL == null) {
            mImvDailyMotion.setVisibility(View.GONE);
        } else {
            mImvDailyMotion.setVisibility(View.VISIBLE);
            mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
            mImvDailyMotion.setOnClickListener(this);
        }
        if(mSYoutubeURL == null) {
            mImvYoutube.setVisibility(View.GONE);
        } else {
            mImvYoutube.setVisibility(View.VISIBLE);
            mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
            mImvYoutube.setOnClickListener(this);
        }
        if(mSTwitterURL == null) {
            mImvTwitter.setVisibility(View.GONE);
        } else {
            mImvTwitter.setVisibility(View.VISIBLE);
            mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
            mImvTwitter.setOnClickListener(this);
        }
        if(mSLinkedURL == null) {
            mImvLinked.setVisibility(View.GONE);
        } else {
            mImvLinked.setVisibility(View.VISIBLE);
            mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
            mImvLinked.setOnClickListener(this);
        }
        if(mSGooglePlusURL == null) {
            mImvGooglePlus.setVisibility(View.GONE);
        } else {
            mImvGooglePlus.setVisibility(View.VISIBLE);
            mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
            mImvGooglePlus.setOnClickListener(this);
        }
        if(mSInstagramURL == null) {
            mImvInstagram.setVisibility(View.GONE);
        } else {
            mImvInstagram.setVisibility(View.VISIBLE);
            mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
            mImvInstagram.setOnClickListener(this);
        }
        if(mSVineURL == null) {
            mImvVine.setVisibility(View.GONE);
        } else {
            mImvVine.setVisibility(View.VISIBLE);
            mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
            mImvVine.setOnClickListener(this);
        }
    }
    
    /**
     * The title and link reach BrowserActivity as the string extras "_title" and "_url"; link may
     * carry the DailyMotion suffix added in onClick.
     */
    private void openBrowser(String title, String link){
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("_title", title);
        intent.putExtra("_url", link);
        // Started through the host activity, so no result comes back to this fragment.
        getActivity().startActivity(intent);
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
    
    /** share */
    public void onShare(final RSS2Item item, int position) {
        // Array order fixes the indices handled in the switch below: 0 SMS, 1 Mail, 2 Facebook, 3
        // Twitter. Each label is translated, with an English fallback.
        String[] menus = new String[]{mTATranslations.getTranslation("sms", "SMS").getValue(),mTATranslations.getTranslation("mail", "Mail").getValue(),mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),mTATranslations.getTranslation("menu_tw", "Twitter").getValue()};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(menus,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in menus.
                switch (which) {
                    case 0:
                        try {
                            // share by sms
                            StringBuilder builderSMS = new StringBuilder();
                            // The SMS body is the title, then the link if it is non-empty, then
                            // mShareUrl, one per line.
                            builderSMS.append(item.getTitle());
                            if(!TextUtils.isEmpty(item.getLink())) {
                                builderSMS.append("\n").append(item.getLink());
                            }
                            builderSMS.append("\n").append(mShareUrl);
                            // "smsto:" with no number leaves the recipient for the user to choose
                            // in the messaging app.
                            Uri uri = Uri.parse("smsto:");
                            Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
                            intent.putExtra("sms_body", builderSMS.toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            // Any failure, such as no app handling ACTION_SENDTO, is only printed
                            // and the dialog just closes.
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // share by mail
                        StringBuilder builderMail = new StringBuilder();
                        // The body is built as HTML: bold title, optional link, description with
                        // newlines turned into <br/>, then mShareUrl; Html.fromHtml converts it to
                        // styled text for EXTRA_TEXT.
                        builderMail.append("<b>").append(item.getTitle()).append("</b>");
                        if(!TextUtils.isEmpty(item.getLink())) {
                            builderMail.append("<br/>").append(item.getLink());
                        }
                        if(item.getDescription() != null && item.getDescription().length() > 0) {
                            builderMail.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
                        }
                        builderMail.append("<br/>").append(mShareUrl);
                        // Create the email Intent.
                        Intent intentMail = new Intent(Intent.ACTION_SENDTO);
                        intentMail.setType("text/html");
                        Uri uriTo = Uri.parse("mailto:");
                        intentMail.setData(uriTo);
                        intentMail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(builderMail.toString()));
                        if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                            // The cached image file is copied to a file with a ".png" suffix so
                            // the mail app gets a file with an extension. The cache keeps the
                            // original path. A later share still attaches the
                            // file because only filePNG's existence is checked.
                            File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
                            File filePNG = new File(file.getAbsolutePath() + ".png");
                            if(file.exists()) {
                                try {
                                    Utils.copyFileUsingFileStreams(file, filePNG);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } 
                            // Checked separately from file.exists() so that a copy made by an
                            // earlier share is still attached.
                            if(filePNG.exists()) {
                                Uri imageUri = Uri.parse("file://" + filePNG);
                                intentMail.putExtra(Intent.EXTRA_STREAM, imageUri);
                            }
                        }
                        // The chooser lets the user pick among the apps that handle the mailto
                        // intent.
                        startActivity(Intent.createChooser(intentMail, "Send email..."));
                        break;
                    case 2:
                        // share by Facebook
                        ShareKitMessage messageFacebook = new ShareKitMessage();
                        // Concatenating with "" hands setMessage a String built from the title.
                        messageFacebook.setMessage("" + item.getTitle());
                        if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                            messageFacebook.setPicture(item.getImageUrl());
                        }
                        // The Facebook post is always a story; the picture is the remote image
                        // URL, not the cached file.
                        messageFacebook.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                        messageFacebook.setName(item.getTitle());
                        messageFacebook.setCaption(item.getDescription());
                        messageFacebook.setDescription(mShareUrl);
                        // Falls back to mShareUrl when the item has no link of its own.
                        messageFacebook.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());
                        ((BaseActivity) getActivity()).shareFB(messageFacebook);
                        break;
                    case 3:
                        // shorten sharing url
                        new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
                            
                            @Override
                            public void onSuccess(String longURL, String shortenURL) {
                                // The shortening runs asynchronously, so the fragment may have
                                // been detached by now; without this check the cast to
                                // BaseActivity below would fail on null.
                                if(getActivity() == null) {
                                    return;
                                }
                                final String shortenShareUrl = shortenURL;
                                
                                // An item without a link needs only the share URL shortened;
                                // otherwise a second ShortenUrlTask is started from inside this
                                // callback, so the two requests run one after the other.
                                if(TextUtils.isEmpty(item.getLink())) {
                                    // share link to app by twitter
                                    ShareKitMessage messageTwitter = new ShareKitMessage();
                                    if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                                        File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
                                        if(file != null && file.exists()) {
                                            // Story is chosen only when the image is already in
                                            // the disc cache; the picture is then the cached
                                            // file's local path, otherwise the tweet is a plain
                                            // status.
                                            messageTwitter.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                            messageTwitter.setPicture(file.getPath());
                                        } else {
                                            messageTwitter.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                        }
                                    } else {
                                        messageTwitter.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                    }
                                    // tweet length limit, minus room for an attached picture
                                    int rest = 140;
                                    if(messageTwitter.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                        rest -= 27;
                                    }
                                    // The 1 covers the newline before the URL. Example: a status
                                    // with a 20-character URL gives rest = 140 - 21 = 119.
                                    rest -= shortenShareUrl.length() + 1;
                                    String content = item.getTitle();
                                    if(item.getDescription() != null) {
                                        content += ("\n" + item.getDescription());
                                    }
                                    // Three outcomes: the text fits and the URL is appended; or it
                                    // is cut to rest - 3 characters plus "..."; or, with no room
                                    // at all, only the URL is sent. Example: rest 119 and a
                                    // 150-character text gives 116 + 4 + 20 = 140 characters.
                                    if(content.length() <= rest && rest > 0) {
                                        content += ("\n" + shortenShareUrl);
                                    } else if(rest > 3){
                                        content = content.substring(0, rest - 3);
                                        content += "...\n" + shortenShareUrl;
                                    } else {
                                        // Reached when rest is 3 or less, since then not even
                                        // "..." plus one character fits.
                                        content = shortenShareUrl;
                                    }
                                    messageTwitter.setMessage(content.toString());
                                    ((BaseActivity) getActivity()).shareTwitter(messageTwitter);
                                } else {
                                    // shorten link
                                    new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
                                        
                                        @Override
                                        public void onSuccess(String longURL, String shortenURL) {
                                            // share link to item by twitter
                                            ShareKitMessage messageTwitter = new ShareKitMessage();
                                            if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                                                File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
                                                if(file != null && file.exists()) {
                                                    messageTwitter.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                                    messageTwitter.setPicture(file.getPath());
                                                } else {
                                                    messageTwitter.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                }
                                            } else {
                                                messageTwitter.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                            }
                                            int rest = 140;
                                            if(messageTwitter.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                                rest -= 27;
                                            }
                                            // Both URLs are reserved, each with its newline.
                                            // Example: status, two 20-character URLs: rest = 140 -
                                            // 21 - 21 = 98, and a long text becomes 95 + "...\n" +
                                            // 20 + "\n" + 20 = 140 characters.
                                            rest -= shortenURL.length() + 1;
                                            rest -= shortenShareUrl.length() + 1;
                                            String content = item.getTitle();
                                            if(item.getDescription() != null) {
                                                content += ("\n" + item.getDescription());
                                            }
                                            // Same three outcomes as the single-URL path, but the
                                            // item's short link always comes before the short
                                            // share URL.
                                            if(content.length() <= rest && rest > 0) {
                                                content += ("\n" + shortenURL + "\n" + shortenShareUrl);
                                            } else if(rest > 3){
                                                content = content.substring(0, rest - 3);
                                                content += "...\n" + shortenURL + "\n" + shortenShareUrl;
                                            } else {
                                                content = shortenURL + "\n" + shortenShareUrl;
                                            }
                                            messageTwitter.setMessage(content.toString());
                                            // This callback arrives after a second asynchronous
                                            // task, so the activity check at the outer callback no
                                            // longer covers it and is repeated here.
                                            if(getActivity() != null) {
                                                ((BaseActivity) getActivity()).shareTwitter(messageTwitter);
                                            }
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
        // The dialog dismisses itself after a tap; each branch above then starts its share
        // independently.
        builder.create().show();
    }
}

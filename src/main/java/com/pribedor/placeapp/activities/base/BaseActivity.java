/*
 * Base screen for the app: it builds the layout a subclass names, reads colors and a share URL
 * from the configs table, sets up the top navigation bar, and offers Facebook and Twitter sharing.
 * onCreate runs the steps in a fixed order: content view, Facebook callback setup, table adapters,
 * then initConfigs, initNavigation, and the subclass hooks initComponents and addListener. The
 * colors loaded in initConfigs feed the navigation bar and button backgrounds. Page changes swap
 * fragments into the frame_main container, and mFragment keeps the page currently shown.
 */
package com.pribedor.placeapp.activities.base;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.ProgressBarFragment;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.pribedor.placeapp.views.TwitterShareKitDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import net.sollatra.mobileintra.R;

import sdc.crashhandler.android.CrashManager;

public abstract class BaseActivity extends FragmentActivity implements TwitterShareKitDialog.TwitterShareDialogDelegate
{
    /**
     * Member variables
     */
    protected View navBar;
    protected ImageView navBtnLeft, navBtnRight, navBtnRight2;
    protected TextView navTitle;
    protected ProgressBar navProgressBar;

    protected int mTextColor;
    protected int mColorNav;
    protected int mColorNavText;
    protected int mColorActive;

    protected SessionManager mSessionManager;

    protected ConfigsTableAdapter mTAConfigs;
    protected TranslationsTableAdapter mTATranslations;

    /**
     * Page last placed by setNewPage, so the next call can remove it.
     */
    protected Fragment mFragment;

    /**
     * URL read from the "urlshare" config, with a fixed default when the config is missing.
     */
    public String mShareUrl;
    /**
     * initiate your layout like "setContentView"
     * @return
     */
    protected abstract int initLayout();

    /**
     * for findViewById and etc...
     */
    protected abstract void initComponents();

    /**
     *  addListener
     */
    protected abstract void addListener();

    /**
     * Creates a new drawable from the nav color and the active color on each call, so views never
     * share one background instance.
     */
    public Drawable getButtonBackground() {
        return new IStateListDrawable(mColorNav, mColorActive);
    }

    @SuppressLint("NewApi")
    public void setBtnBackground(View v)
    {
        // View.setBackground only exists from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
        {
            v.setBackground(getButtonBackground());
        }
        else
        {
            v.setBackgroundDrawable(getButtonBackground());
        }
    }

    public int getTextColor()
    {
        return mTextColor;
    }

    public int getColorNav()
    {
        return mColorNav;
    }

    public int getColorNavText()
    {
        return mColorNavText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layout = initLayout();
        // A subclass returning 0 gets no content view, and initNavigation then finds no views.
        if (layout != 0)
            setContentView(layout);

        // Set up Facebook sharing
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Created before the dialog registers its callback; onActivityResult forwards results to
        // this manager so the Facebook callback below fires.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                Toast.makeText(getApplicationContext(), "Posted to Facebook", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel()
            {

            }

            @Override
            public void onError(FacebookException error)
            {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        mSessionManager = new SessionManager(this);
        mTAConfigs = new ConfigsTableAdapter(this);
        mTATranslations = new TranslationsTableAdapter(this);

        // Colors are loaded before initNavigation because it paints the bar with mColorNav and
        // mColorNavText; subclass hooks run last so they see the finished views.
        initConfigs();
        initNavigation();
        initComponents();
        addListener();
        checkForUpdates();
    }

    protected void initConfigs()
    {
        // Config values hold hex digits without '#', e.g. "FF0000" becomes parseColor("#FF0000"),
        // which is opaque red; 8 digits include alpha.
        String config = null;
        config = mTAConfigs.getConfig("color_text");
        if (config != null)
            mTextColor = Color.parseColor("#" + config);
        else
            mTextColor = Color.BLACK;

        config = mTAConfigs.getConfig("color_nav");
        // With no config, mColorNav keeps the int default 0, which is fully transparent.
        if (config != null)
            mColorNav = Color.parseColor("#" + config);

        config = mTAConfigs.getConfig("color_nav_text");
        if (config != null)
            mColorNavText = Color.parseColor("#" + config);
        else
            mColorNavText = Color.BLACK;

        config = mTAConfigs.getConfig("color_active", null);
        // Same as the nav color: a missing value leaves mColorActive at 0, transparent.
        if (config != null)
            mColorActive = Color.parseColor("#" + config);
        mShareUrl = mTAConfigs.getConfig("urlshare", "http://wikifun.com");
    }

    @Override
    public void finish()
    {
        hideKeyBoard();
        super.finish();
        // overridePendingTransition must follow finish directly to replace the default exit
        // animation; here the screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // New screens slide in from the right, mirroring the finish animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * init navigation
     */
    public void initNavigation()
    {
        navBtnLeft = (ImageView) findViewById(R.id.nav_btn_left);
        navBtnRight = (ImageView) findViewById(R.id.nav_btn_right);
        navBtnRight2 = (ImageView) findViewById(R.id.nav_btn_right2);
        navTitle = (TextView) findViewById(R.id.nav_title);
        navProgressBar = (ProgressBar) findViewById(R.id.nav_progress_bar);
        // Selecting the title lets a marquee-ellipsized TextView scroll its text.
        navTitle.setSelected(true);
        navBar = findViewById(R.id.rl_title_bar);
        String s = mTAConfigs.getConfig("color_bg");
        try
        {
            // A missing config gives "#null" and parseColor throws; the catch keeps the layout's
            // own background, and also covers a layout without frame_main.
            findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + s));
        }
        catch (Exception e)
        {
        }

        if (s != null)
            setNavTitleTextColor(mColorNavText);
        navBar.setBackgroundColor(mColorNav);
    }

    public void showNavBar()
    {
        if (navBar != null)
            navBar.setVisibility(View.VISIBLE);
    }

    public void hideNavBar()
    {
        if (navBar != null)
            navBar.setVisibility(View.GONE);
    }

    /**
     * Loads the icon from url through the shared ImageLoader, with idImgHolder shown while
     * loading, on failure, or for an empty URI; a null url shows the resource directly.
     */
    protected void showNavBtn(ImageView navBtn, String url, int idImgHolder, View.OnClickListener listener)
    {
        if (navBtn != null)
        {
            DisplayImageOptions options;
            if (url != null)
            {
                options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(idImgHolder).showImageOnFail(idImgHolder).showImageForEmptyUri(idImgHolder)
                        .displayer(new SimpleBitmapDisplayer()).build();
                ImageLoader.getInstance().displayImage(url, navBtn, options);
            }
            else
                navBtn.setImageResource(idImgHolder);
            // With no listener, a do-nothing listener replaces any listener set by an earlier
            // call, so an old action no longer fires.
            if (listener != null)
                navBtn.setOnClickListener(listener);
            else
                navBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
            navBtn.setVisibility(View.VISIBLE);
        }
    }

    public void showNavBtnLeft(String url, int idImgHolder, View.OnClickListener listener)
    {
        showNavBtn(navBtnLeft, url, idImgHolder, listener);
    }

    public void hideNavBtnLeft()
    {
        if (navBtnLeft != null)
            navBtnLeft.setVisibility(View.GONE);
    }

    public void showNavBtnRight(String url, int idImgHolder, View.OnClickListener listener)
    {
        showNavBtn(navBtnRight, url, idImgHolder, listener);
    }

    public void hideNavBtnRight()
    {
        if (navBtnRight != null)
            navBtnRight.setVisibility(View.GONE);
    }

    public void showNavBtnRight2(String url, int idImgHolder, View.OnClickListener listener)
    {
        showNavBtn(navBtnRight2, url, idImgHolder, listener);
    }

    public void hideNavRight2()
    {
        if (navBtnRight2 != null)
            navBtnRight2.setVisibility(View.GONE);
    }

    public void setNavBackgroundColor(int color)
    {
        if (navBar != null)
            navBar.setBackgroundColor(color);
    }

    @SuppressLint("NewApi")
    public void setNavBackgroundDrawable(Drawable drawable)
    {
        if (navBar != null)
        {
            if (Build.VERSION.SDK_INT >= 16)
            {
                navBar.setBackground(drawable);
            }
            else
            {
                navBar.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setNavTitle(String title)
    {
        if (navTitle != null)
            navTitle.setText(title);
    }

    public void setNavTitle(int titleId)
    {
        if (navTitle != null)
            navTitle.setText(titleId);
    }

    public void setNavTitleTextColor(int color)
    {
        if (navTitle != null)
            navTitle.setTextColor(color);
    }

    public void setNewPage(Fragment fragment)
    {
        try
        {
            // Clearing the back stack first makes the new fragment the only page, so Back does not
            // return to earlier pages.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                // Pop every entry; the count shrinks with each pop
                int count = getSupportFragmentManager().getBackStackEntryCount();
                for (int i = 0; i < count; i++)
                    getSupportFragmentManager().popBackStackImmediate();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_main, fragment, "currentFragment");
            // commitAllowingStateLoss avoids the exception a normal commit throws after the
            // activity state has been saved.
            transaction.commitAllowingStateLoss();
            if (mFragment != null)
                transaction.remove(mFragment);
            mFragment = fragment;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If the progress page is already in frame_main, only its text changes; otherwise a new one
     * replaces the current page and the back stack is cleared.
     */
    public void openProgressBar(String title)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (fragment instanceof ProgressBarFragment)
        {
            ((ProgressBarFragment) fragment).setText(title);
        }
        else
        {
            fragment = new ProgressBarFragment();
            ((ProgressBarFragment) fragment).setText(title);

            if (fragment != null)
                setNewPage(fragment);
        }
    }

    public String getNavTitle()
    {
        return navTitle != null ? navTitle.getText().toString() : null;
    }

    protected void hideKeyBoard()
    {
        try
        {
            // The work is posted to the focused view so it runs on a later UI pass; with no
            // focused view getCurrentFocus returns null, and the outer catch makes the call a
            // no-op.
            getCurrentFocus().post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    catch (IllegalStateException e)
                    {
                        // Ignore exception
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
        }
        catch (IllegalStateException e)
        {
            // Ignore exception
        }
        catch (Exception e)
        {

        }
    }

    public void showNavProgressBar(boolean isShow)
    {
        if (navProgressBar != null)
        {
            if (isShow)
                navProgressBar.setVisibility(View.VISIBLE);
            else
                navProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers the crash handler every time the screen comes to the foreground.
        checkForCrashes();
    }

    private void checkForCrashes()
    {
        if ("1" != null && "1".length() > 0)
        {
            CrashManager.register(this, "1");
        }
    }

    private void checkForUpdates()
    {
    }

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed for the ShareDialog callback registered in onCreate to receive the result of the
        // Facebook share.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the Facebook share dialog with the description and also copies it to the clipboard, so
     * the user can paste the text.
     */
    @SuppressLint("NewApi")
	public void share(String description)
    {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(description)
                .build();

        ShareDialog.show(this, content);

        // Below API 11 only the older android.text ClipboardManager exists; newer devices use
        // ClipData with the content ClipboardManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            clipboard.setText(description);
        }
        else
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            ClipData clip = ClipData.newPlainText("Facebook Share Message", description);
            clipboard.setPrimaryClip(clip);
        }
		Toast.makeText(this, "Copied Message to Clipboard", Toast.LENGTH_LONG).show();
    }

    /**
     * Same flow as share, but the dialog gets the item's description, title and image, while the
     * clipboard gets the item's message text.
     */
    @SuppressLint("NewApi")
	public void shareFB(ShareKitMessage item)
    {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentDescription(item.getDescription())
                .setImageUrl(Uri.parse(item.getLink()))
                .setContentTitle(item.getName());

        // A non-empty picture URL replaces the image URL set from the link above.
        if (!TextUtils.isEmpty(item.getPicture()))
        {
            builder.setImageUrl(Uri.parse(item.getPicture()));
        }

        ShareLinkContent content = builder.build();

        ShareDialog.show(this, content);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            clipboard.setText(item.getMessage());
        }
        else
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            ClipData clip = ClipData.newPlainText("Facebook Share Message", item.getMessage());
            clipboard.setPrimaryClip(clip);
        }
		Toast.makeText(this, "Copied Message to Clipboard", Toast.LENGTH_LONG).show();
    }

    /**
     * This activity is passed as the delegate, so the dialog reports back through onSuccess or
     * onFail.
     */
    public void shareTwitter(final ShareKitMessage item)
    {
        TwitterShareKitDialog.share(this, this, item);
    }

    /**
     * Twitter delegate callback, called after a successful post.
     */
    @Override
    public void onSuccess()
    {
        Toast.makeText(this, "Posted to Twitter", Toast.LENGTH_LONG).show();
    }

    /**
     * Twitter delegate callback; shows the error text it is given.
     */
    @Override
    public void onFail(String error)
    {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
}

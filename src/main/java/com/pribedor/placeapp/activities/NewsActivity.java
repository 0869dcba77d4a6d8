/*
 * Shows the news list in the store layout, with a back button in the navigation bar that acts like
 * the system back key. The title comes from configuration, with a translated text as fallback.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.NewsFragment;

import net.sollatra.mobileintra.R;

public class NewsActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return (R.layout.activity_store);
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void initComponents() {
        String mPBLogo = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(mPBLogo, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The "TabNews" config value is used when present; otherwise the translation of
        // "menu_news" is used, falling back to the key itself.
        setNavTitle(mTAConfigs.getConfig("TabNews",mTATranslations.getTranslation("menu_news","menu_news").getValue()));
        NewsFragment fragment = new NewsFragment();
        // The list mode is given by the NEWS constant of NewsFragment, not by any Intent extra.
        fragment.setNewsList(NewsFragment.NEWS);
        setNewPage(fragment);
    }

}

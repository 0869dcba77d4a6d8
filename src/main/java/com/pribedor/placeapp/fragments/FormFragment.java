/*
 * Shows two form pages in a ViewPager with two text tabs above it: FormNewFormFragment at page 0
 * and FormMyFormFragment at page 1. initComponents() loads the tab labels and colours, attaches
 * FormPagerAdapter and styles the tabs for page 0. addListener() keeps the tab colours in step
 * with page swipes and lets tapping a tab switch pages. Activity results are forwarded to the
 * fragment on the current page.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

public class FormFragment extends BaseFragment {
    private ViewPager mPager;
    private TextView mTabMyForm;
    private TextView mTabNewForm;
    /**
     * Colour pairs for the selected and normal tab states; changeTab() applies them.
     */
    private int mSelectedBackgroundColor;
    private int mSelectedTextColor;
    private int mNormalBackgroundColor;
    private int mNormalTextColor;
    private ConfigsTableAdapter mTAConfigs;
    private TranslationsTableAdapter mTATranslation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_form, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(false);
    }

    @Override
    protected void initComponents() {
        mTAConfigs = new ConfigsTableAdapter(getActivity());
        mTATranslation = new TranslationsTableAdapter(getActivity());

        mPager = (ViewPager) getView().findViewById(R.id.viewpager);

        mTabMyForm = (TextView) getView().findViewById(R.id.tab_my_form);
        mTabMyForm.setText(mTATranslation.getTranslation("my_form", "My Form").getValue());
        mTabNewForm = (TextView) getView().findViewById(R.id.tab_new_form);
        mTabNewForm.setText(mTATranslation.getTranslation("new_form", "New Form").getValue());
        mSelectedBackgroundColor = Color.parseColor("#323232");
        mSelectedTextColor = Color.WHITE;
        // Normal text colour comes from the "color_text" config as a hex string without '#',
        // defaulting to black; a malformed value makes Color.parseColor throw
        // IllegalArgumentException.
        mNormalTextColor = Color.parseColor("#" + mTAConfigs.getConfig("color_text", "000000"));
        mNormalBackgroundColor = Color.parseColor("#d4d4d4");

        // Uses the child fragment manager, so the page fragments are owned by this fragment rather
        // than the activity.
        mPager.setAdapter(new FormPagerAdapter(getChildFragmentManager()));
        changeTab(0);
    }

    /**
     * Index 0 means the "New Form" page is shown, so mTabNewForm gets the selected colours; any
     * other index gives them to mTabMyForm.
     */
    private void changeTab(int index) {

        if (index == 0) {
            mTabMyForm.setTextColor(mNormalTextColor);
            mTabMyForm.setBackgroundColor(mNormalBackgroundColor);
            mTabNewForm.setTextColor(mSelectedTextColor);
            mTabNewForm.setBackgroundColor(mSelectedBackgroundColor);
        } else {
            mTabMyForm.setTextColor(mSelectedTextColor);
            mTabMyForm.setBackgroundColor(mSelectedBackgroundColor);
            mTabNewForm.setTextColor(mNormalTextColor);
            mTabNewForm.setBackgroundColor(mNormalBackgroundColor);
        }
    }

    @Override
    protected void addListener() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Tab-to-page mapping follows FormPagerAdapter's order: "My Form" is page 1 and "New Form"
        // is page 0. Each setCurrentItem fires onPageSelected, which recolours the tabs.
        mTabMyForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(1);
            }
        });
        mTabNewForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(0);
            }
        });
    }

    public void loadData(boolean refresh) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * instantiateItem returns the fragment already attached for the current page, so the result
     * reaches the form page that is showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((Fragment) mPager.getAdapter().instantiateItem(mPager, mPager.getCurrentItem())).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both page fragments are created once in the constructor, and getItem() returns those same
     * instances; the list order fixes which page is index 0 and which is index 1.
     */
    private class FormPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments = new ArrayList<>();

        public FormPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments.add(new FormNewFormFragment());
            mFragments.add(new FormMyFormFragment());
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}

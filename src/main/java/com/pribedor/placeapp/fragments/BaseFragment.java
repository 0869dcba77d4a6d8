/*
 * Base for the app's fragments. On creation it reads the share URL from the config table. Once the
 * activity is created, it calls initComponents and then addListener, so subclasses find their
 * views and build adapters before wiring listeners that use them. On view teardown it removes the
 * view from its parent and clears the shared set of displayed images.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.utils.AnimateFirstDisplayListener;

public abstract class BaseFragment extends Fragment {

    protected String mShareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final ConfigsTableAdapter cAdapter = new ConfigsTableAdapter(getActivity());
        // The second argument is the default passed to the config lookup for the "urlshare" key.
        mShareUrl = cAdapter.getConfig("urlshare", "http://share.example");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // This order matters, because subclass addListener methods use fields such as mList that
        // initComponents assigns.
        initComponents();
        addListener();
    }

    @Override
    public void onDestroyView() {

        // The view is detached from its parent ViewGroup, and the static displayedImages set is
        // cleared before the superclass teardown runs.
        ViewGroup parent = (ViewGroup) getView().getParent();
        parent.removeView(getView());
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onDestroyView();
    }

    protected abstract void initComponents();

    protected abstract void addListener();
}

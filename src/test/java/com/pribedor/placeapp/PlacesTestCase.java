package com.pribedor.placeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import net.sollatra.mobileintra.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Helpers of the places, map, themes, coupons, favourites and contacts tests. */
abstract class PlacesTestCase extends AppTestCase {

    /** The fragment an activity shows in its main frame. */
    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list);
    }

    /** The list of an activity's page once it has rows or shows its no-data text. */
    static ListView loaded(FragmentActivity activity) throws InterruptedException {
        ListView list = list(page(activity));
        View noData = page(activity).getView().findViewById(R.id.tv_nodata);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 || noData.getVisibility() == View.VISIBLE);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String noData(FragmentActivity activity) {
        return text(page(activity).getView(), R.id.tv_nodata);
    }

    /** Taps a button of the alert dialog shown last. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Taps an entry of the list dialog shown last (a share menu). */
    static void choose(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, 0);
        idle();
    }

    /** The device's last known position, as the location provider reports it. */
    static void locate(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A parameter of the last request the server received. */
    String sent(String parameter) {
        return server.received.get(server.received.size() - 1).get(parameter);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        T activity = startNext(from, type);
        idle();
        return activity;
    }
}

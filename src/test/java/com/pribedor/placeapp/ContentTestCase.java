package com.pribedor.placeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;

import java.net.URL;

import net.sollatra.mobileintra.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;


/** Helpers of the content tests (home, news, events, RSS feeds, search, web sites). */
abstract class ContentTestCase extends AppTestCase {

    /** Starts the app once the server's configuration takes the values (key, value, ...). */
    protected DashboardFragmentActivity startWith(String... keysAndValues) throws InterruptedException {
        configure(keysAndValues);
        return startDashboard();
    }

    /** Starts the app again, as after a reboot, once the configuration takes the values. */
    protected DashboardFragmentActivity restartWith(String... keysAndValues) throws InterruptedException {
        new SessionManager(RuntimeEnvironment.getApplication()).setLoaded(false);
        return startWith(keysAndValues);
    }

    /** Starts the stopped place service again at its address. */
    protected void serverUp() throws Exception {
        server.start(new URL(System.getProperty("placeservice.url")).getPort());
    }

    /** The address of a path on the content server (feeds and sites) that the configuration names. */
    protected String content(String path) {
        String site = server.select("Config", "code", "YOUR_APP_CODE").get(0).field("PlaceAppSite");
        return site.substring(0, site.indexOf("/site/")) + path;
    }

    /** The view of the page shown in the activity's main frame. */
    protected static View page(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main).getView();
    }

    protected static Fragment pageFragment(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The list under the view once it shows at least the given number of rows below its headers. */
    protected static ListView listOf(View root, int rows) throws InterruptedException {
        ListView list = root.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= rows);
        return list;
    }

    /** Taps a row of the list (counted below its headers). */
    protected static void tap(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The view of a row of the list (counted below its headers). */
    protected static View row(ListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** Waits until the view of the id under the root is shown. */
    protected static void waitShown(View root, int id) throws InterruptedException {
        waitFor(() -> root.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Whether a shown text or web view under the view holds the text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            return web.getLastLoadData() != null && web.getLastLoadData().data.contains(text)
                    || web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text);
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Chooses an entry of the list dialog shown last (a share menu). */
    protected static void choose(String entry) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }
}

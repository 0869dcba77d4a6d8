package com.pribedor.placeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;

import net.sollatra.mobileintra.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import placeservice.PlaceService.Row;

/** Helpers of the content tests (home, news, events, RSS feeds, search, web sites). */
abstract class ContentTestCase extends AppTestCase {

    /** Starts the app with the given configuration values (key, value, ...) over the server's. */
    protected DashboardFragmentActivity startWith(String... keysAndValues) throws InterruptedException {
        Row config = new Row();
        config.put("code", "YOUR_APP_CODE");
        config.put("Langue", "en");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.insert("Config", config);
        return startDashboard();
    }

    /** Starts the app again after the server's configuration took the given values. */
    protected DashboardFragmentActivity restartWith(String... keysAndValues) throws InterruptedException {
        new SessionManager(RuntimeEnvironment.getApplication()).setLoaded(false);
        return startWith(keysAndValues);
    }

    /** The address of a path on the content server (feeds and sites) that the configuration names. */
    protected String content(String path) {
        String site = server.select("Config", "code", "YOUR_APP_CODE").get(0).field("PlaceAppSite");
        return site.substring(0, site.indexOf("/site/")) + path;
    }

    /** The page shown in the activity's main frame. */
    protected static Fragment page(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The page's list once it shows at least the given number of rows (its headers left out). */
    protected static ListView listOf(Fragment page, int rows) throws InterruptedException {
        return listOf(page.getView(), rows);
    }

    protected static ListView listOf(View root, int rows) throws InterruptedException {
        ListView list = root.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= rows);
        return list;
    }

    /** Taps a row of the list, counting from its first row below the headers. */
    protected static void tap(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The row's view of a list, counting from its first row below the headers. */
    protected static View row(ListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Chooses an entry of the list dialog shown last (a share menu). */
    protected static void choose(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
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

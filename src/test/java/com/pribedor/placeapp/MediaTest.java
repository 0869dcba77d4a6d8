package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.GalleryActivity;
import com.pribedor.placeapp.activities.MyPicturesActivity;
import com.pribedor.placeapp.controls.adapters.GalleryAdapter;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Video;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.sollatra.mobileintra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import placeservice.PlaceService.Row;
import placeservice.ShortenerService;

/** Gallery (menu 5), videos (11) and postcard (31), from the dashboard. */
public class MediaTest extends AppTestCase {

    private ShortenerService shortener;

    @Before
    public void startShortener() throws Exception {
        shortener = new ShortenerService();
        System.setProperty("shortener.url", shortener.start(0));
    }

    @After
    public void stopShortener() {
        shortener.stop();
    }

    @Test
    public void galleryListsThePlacesCategoriesAndShowsTheChosenOnesPictures() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 5);
        ListView list = dashboard.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Festival", ((GalleryCategory) list.getAdapter().getItem(1)).getTitle());

        shadowOf(list).performItemClick(1);
        ViewPager pager = startNext(dashboard, GalleryActivity.class).findViewById(R.id.vpg);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("stage.jpg", ((GalleryAdapter) pager.getAdapter()).getItem(0).getTitle());
        assertEquals("6", lastRequest("PlaceApplicationPicturesForGetGallery").get("thegalleryId"));
    }

    @Test
    public void aGalleryWithoutCategoriesShowsThePlacesPicturesAndKeepsThemForLater() throws Exception {
        config("PlaceIsGalleryTheme", "false");
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 5);
        ViewPager pager = dashboard.findViewById(R.id.vpg);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("The lighthouse", ((GalleryAdapter) pager.getAdapter()).getItem(1).getTitle());

        openModule(dashboard, 7);
        openModule(dashboard, 5);
        ViewPager again = dashboard.findViewById(R.id.vpg);
        assertEquals(3, again.getAdapter().getCount());
        assertEquals(1, requests("PlaceApplicationGetPictures").size());
    }

    @Test
    public void aSavedPictureOpensFromTheFavourites() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 5);
        ListView list = dashboard.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        GalleryActivity gallery = startNext(dashboard, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.vpg);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        gallery.findViewById(R.id.nav_btn_right).performClick();
        choose("Add to Favorite");

        openModule(dashboard, 27);
        ListView favourites = dashboard.findViewById(R.id.list);
        assertEquals(1, favourites.getAdapter().getCount());
        shadowOf(favourites).performItemClick(0);
        ViewPager saved = startNext(dashboard, MyPicturesActivity.class).findViewById(R.id.vpg);
        assertEquals("nets.jpg", ((GalleryAdapter) saved.getAdapter()).getItem(saved.getCurrentItem()).getTitle());
    }

    @Test
    public void aPictureSharedOnTwitterCarriesTheShortAddressOfTheApp() throws Exception {
        GalleryActivity gallery = openFirstCategory(startDashboard());
        gallery.findViewById(R.id.nav_btn_right).performClick();
        choose("Twitter");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing() && editText(ShadowDialog.getLatestDialog()) != null);
        String tweet = editText(ShadowDialog.getLatestDialog()).getText().toString();
        String shortUrl = tweet.substring(tweet.indexOf('\n') + 1);
        assertEquals("boats.jpg", tweet.substring(0, tweet.indexOf('\n')));
        assertEquals("http://harbour.example/app", shortener.expand(shortUrl));
    }

    @Test
    public void aTweetIsNotOfferedWhenTheShortenerRefusesTheAddress() throws Exception {
        config("urlshare", "harbour app");
        GalleryActivity gallery = openFirstCategory(startDashboard());
        gallery.findViewById(R.id.nav_btn_right).performClick();
        choose("Twitter");
        waitFor(() -> "Unable to shorten the link".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shortener.shortened.isEmpty());
        assertNull(editText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void videosListThePlacesVideosAndPlayTheTappedOne() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 11);
        ListView list = dashboard.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Festival night", ((Video) list.getAdapter().getItem(1)).getTitle());

        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/upload/videos/1/festival.mp4"));
    }

    @Test
    public void videosTellOfAnEmptyListAndOfAServerOutOfReach() throws Exception {
        server.table("Video").clear();
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 11);
        TextView noData = dashboard.findViewById(R.id.tv_nodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No data available", noData.getText().toString());

        System.setProperty("placeservice.url", "http://127.0.0.1:1/MobileApplication/PlaceServiceV8.asmx");
        openModule(dashboard, 7);
        openModule(dashboard, 11);
        TextView error = dashboard.findViewById(R.id.tv_nodata);
        waitFor(() -> "Can't connect to server".equals(error.getText().toString()));
    }

    @Test
    public void aSavedVideoPlaysFromTheFavourites() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 11);
        ListView list = dashboard.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ic_share).performClick();
        choose("Add to Favorite");

        openModule(dashboard, 27);
        ListView favourites = dashboard.findViewById(R.id.list);
        assertEquals("A walk on the quay", ((Video) favourites.getAdapter().getItem(0)).getTitle());
        shadowOf(favourites).performItemClick(0);
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getDataString().endsWith("/upload/videos/1/quay.mp4"));
    }

    private GalleryActivity openFirstCategory(DashboardFragmentActivity dashboard) throws Exception {
        openModule(dashboard, 5);
        ListView list = dashboard.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        GalleryActivity gallery = startNext(dashboard, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.vpg);
        waitFor(() -> pager.getAdapter() != null);
        return gallery;
    }

    /** A Config row of the app that overrides one key. */
    private void config(String key, String value) {
        Row row = new Row();
        row.put("code", "YOUR_APP_CODE");
        row.put("Langue", "en");
        row.put(key, value);
        server.insert("Config", row);
    }

    /** Taps the entry of the showing list dialog that has the label. */
    private static void choose(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the dialog");
    }

    private static EditText editText(Dialog dialog) {
        return dialog == null || dialog.getWindow() == null ? null : find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<Map<String, String>> requests(String action) {
        return server.received.stream().filter(r -> action.equals(r.get("action"))).toList();
    }

    private Map<String, String> lastRequest(String action) {
        List<Map<String, String>> list = requests(action);
        return list.get(list.size() - 1);
    }
}

/*
 * Robolectric tests that drive the app's screens against an in-process server stub. They cover
 * classified ads, theme notifications, beacons, the demo code, alert and language settings, push
 * messages, background updates and the offline download. Each test starts the dashboard or a
 * splash, opens modules and activities through the inherited helpers, and waits on the main looper
 * until views or toasts settle. It then checks what the screens show and, through server.received,
 * server.table and server.find, what reached or was kept by the stub. The private helpers below
 * chain those steps (list, shown, fill, confirm, openAds and others) so the tests read as user
 * actions.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.activities.*;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.*;
import com.pribedor.placeapp.receivers.IntentReceiver;
import com.pribedor.placeapp.services.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sollatra.mobileintra.R;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import placeservice.PlaceService.Row;

public class OtherJobsTest extends AppTestCase {

    /**
     * Beacon titles are expected to start with this prefix, with the beacon's third id appended;
     * beacon() builds beacons whose first two ids produce it.
     */
    private static final String UUID = "id1: f7826da6-4fa2-4e98-8024-bc5b71e0893e id2: 1 id3: ";

    // classified ads

    @Test
    public void classifiedAdsShowThemesSubThemesAdsAndTheirPictures() throws Exception {
        // Module 22 lists the ad themes; openAds then walks themes, sub-themes and ads, and each
        // level waits for its rows before reading them.
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 22);
        assertEquals(List.of("Vehicles", "Real estate"), shown(list(dashboard), R.id.tv_title));
        AdsListActivity ads = openAds(dashboard, 0);
        assertEquals(List.of("Small city car", "Old roadster", "Family van"), shown(list(ads), R.id.tv_title));
        // Waits until the first ad's row shows the 64-pixel picture from the content host rather
        // than a placeholder.
        showsPicture(list(ads), 0);
        list(ads).performItemClick(null, 0, 0);

        // The detail is a pager; child 0 is the page of the ad that was tapped.
        AdsItemDetailActivity detail = startNext(ads, AdsItemDetailActivity.class);
        View page = ((ViewPager) detail.findViewById(R.id.vpg)).getChildAt(0);
        assertEquals("Small city car", text(page, R.id.tv_title));
        assertEquals(List.of("Professional", "Contact: Marc", "Send an email", "Call", "More pictures"),
                List.of(text(page, R.id.tv_type), text(page, R.id.tv_contact_name), text(page, R.id.btn_contact_email),
                        text(page, R.id.btn_contact_tel), text(page, R.id.btn_images)));
        page.findViewById(R.id.btn_images).performClick();
        // The images pager gets its adapter asynchronously, so the count is read only after
        // waitFor sees it set.
        ViewPager images = startNext(detail, AdsImagesActivity.class).findViewById(R.id.vpg);
        waitFor(() -> images.getAdapter() != null);
        assertEquals(2, images.getAdapter().getCount());
    }

    @Test
    public void anAdSentFromTheFormIsKeptAndListedUnderItsSubTheme() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        AddAdsActivity form = openAdForm(dashboard);
        ((Spinner) form.findViewById(R.id.spn_subtheme)).setSelection(1);
        // The picture button starts a picker; the result is fed back through the shadow with a
        // temporary copy of a stub image as its data.
        form.findViewById(R.id.btn_picture).performClick();
        File picture = File.createTempFile("tandem", ".jpg");
        Files.copy(Paths.get("stubs/placeservice/content/upload/annonce/5001/car.jpg"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The title is typed with spaces around it; the assertion below expects the sent title as
        // "Tandem", so the form trims it.
        fill(form, R.id.edt_title, " Tandem ", R.id.edt_price, "90", R.id.edt_contact, "Ana", R.id.edt_email, "ana@harbour.example");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.findViewById(R.id.tv_result) != null);
        Map<String, String> sent = last("PlaceApplicationAddAnnonce");
        // Sub-theme index 1 is sent as subthemeid 102, the second sub-theme (Bikes) that
        // openAds(dashboard, 1) lists below; contactisshow goes out as 0.
        assertEquals("13002 102 Tandem 90 Ana 0", sent.get("cityid") + " " + sent.get("subthemeid") + " " + sent.get("title")
                + " " + sent.get("price") + " " + sent.get("contact") + " " + sent.get("contactisshow"));
        // Reopening the ads under Bikes shows the new ad after the existing one.
        ListView bikes = list(openAds(dashboard, 1));
        assertEquals(List.of("City bike", "Tandem"), shown(bikes, R.id.tv_title));
        showsPicture(bikes, 1); // the picture went through the FTP server
    }

    @Test
    public void theAdFormWantsATitleAndReportsAnAdTheServerRefuses() throws Exception {
        // Submitting with an empty title is refused by the form itself, before any request is
        // made.
        AddAdsActivity form = openAdForm(startDashboard());
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please choose a city and a category and give a title", ShadowToast.getTextOfLatestToast());

        server.table("AdsCity").clear(); // the city chosen is no longer one of the place's
        fill(form, R.id.edt_title, "Lamp");
        form.findViewById(R.id.btn_submit).performClick();
        // The form sends this time, but the server refuses the ad once its city table is cleared.
        waitFor(() -> "The ad could not be posted".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one add request was made, from the second submit; the stub's Ads table still
        // holds four rows, so the refused ad was not stored.
        assertEquals(1, count("PlaceApplicationAddAnnonce"));
        assertEquals(4, server.table("Ads").size());
    }

    @Test
    public void theStartAdvertisementShowsOncePerVersionBeforeTheDashboard() throws Exception {
        // The advertisement is enabled with a date range around the present and version 3; the
        // splash compares these before deciding to show it.
        configure("PlaceIsPub", "true", "PlacePubDateBegin", "2000-01-01T00:00:00+0000",
                "PlacePubDateEnd", "2100-01-01T00:00:00+0000", "PlacePubVersion", "3",
                "PlacePubScreen", "http://content.example/upload/pub/harbour-festival.png"); // served here: content.url
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself once its start-up work is done, and only then is the next
        // activity recorded.
        waitFor(splash::isFinishing);
        AdvertisementActivity ad = startNext(splash, AdvertisementActivity.class);
        waitFor(() -> ad.findViewById(R.id.layout_content).getBackground() != null);
        AdvertisementActivity again = Robolectric.buildActivity(AdvertisementActivity.class).setup().get(); // its picture in memory
        // A third instance is built only to be left with Back before its display time runs out.
        AdvertisementActivity left = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        left.onBackPressed();
        // Six seconds of main-looper time let the delayed steps of every advertisement instance
        // run.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        startNext(ad, DashboardFragmentActivity.class);
        startNext(again, DashboardFragmentActivity.class);
        assertNull(shadowOf(left).getNextStartedActivity()); // the user left it before its time was up

        // Version 3 is now recorded as seen, so a new splash goes straight to the dashboard after
        // two idle seconds.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get(); // seen: not shown again
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        startNext(splash, DashboardFragmentActivity.class);
    }

    // notifications by theme

    @Test
    public void aNotificationIsSentAboutAThemeOfThePlace() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Module 29 is the full notification form; its theme spinner fills asynchronously.
        openModule(dashboard, 29);
        View form = current(dashboard).getView();
        Spinner themes = form.findViewById(R.id.spn_theme);
        waitFor(() -> themes.getAdapter() != null);
        assertEquals(List.of("Street lighting", "Cleanliness"), List.of(themes.getItemAtPosition(0), themes.getItemAtPosition(1)));
        themes.setSelection(1);
        fill(form, R.id.edt_title, "Bins full", R.id.edt_address, "2 Quay Street", R.id.edt_city, "Marseille",
                R.id.edt_name, "Ana", R.id.edt_email, "ana@harbour.example", R.id.edt_description, "Since Monday");
        form.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Your notification has been sent".equals(ShadowToast.getTextOfLatestToast()));
        // The first stored notification has themeid 32, the id the server gives the second theme
        // chosen above.
        Row kept = server.table("Notify").get(0);
        assertEquals("32 Bins full 2 Quay Street Marseille", kept.field("themeid") + " " + kept.field("title") + " "
                + kept.field("address") + " " + kept.field("city"));
        // After a successful send the form clears its title field.
        assertEquals("", text(form, R.id.edt_title));
    }

    @Test
    public void theNotificationFormsCheckTheirFieldsAndTheShortOneAsksNoAddress() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 29);
        View full = current(dashboard).getView();
        waitFor(() -> ((Spinner) full.findViewById(R.id.spn_theme)).getAdapter() != null);
        // Title and address are given but no city, so the full form stops at the city check
        // without sending.
        fill(full, R.id.edt_title, "Lamp out", R.id.edt_address, "2 Quay Street");
        full.findViewById(R.id.btn_send).performClick();
        assertEquals("Please input the city name!", ShadowToast.getTextOfLatestToast());

        // Module 33 is the short form: its address field is hidden and no address key is sent.
        openModule(dashboard, 33);
        View form = current(dashboard).getView();
        assertEquals(View.GONE, form.findViewById(R.id.edt_address).getVisibility());
        fill(form, R.id.edt_title, "Benches", R.id.edt_name, "Ana", R.id.edt_email, "ana@harbour", R.id.edt_description, "On the quay");
        form.findViewById(R.id.btn_send).performClick();
        // An email with no dot after the @ is rejected locally with a toast.
        assertEquals("wrong email format", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.edt_email, "ana@old-harbour.example");
        form.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Your notification has been sent".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(last("PlaceApplicationAddNotify").containsKey("address"));

        // Clearing the theme table makes the server refuse the next send.
        server.table("NotifyTheme").clear(); // the theme is no longer the place's
        fill(form, R.id.edt_title, "Shade", R.id.edt_name, "Ana", R.id.edt_email, "ana@harbour.example", R.id.edt_description, "Trees");
        form.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Your notification could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        // The Notify table keeps only the one row from the accepted send above.
        assertEquals(1, server.table("Notify").size());
    }

    // iBeacon

    @Test
    public void beaconsInRangeAreListedAndOneOpensWithItsDetails() throws Exception {
        // Declares the Bluetooth LE feature and turns the adapter on before the beacon module
        // opens.
        bluetooth(true);
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 36);
        // The two beacons share a transmit power of -59; the distances asserted below agree with
        // 10^((txPower - rssi) / 20): rssi -79 gives 10^(20/20) = 10.00 m, and -69 gives
        // 10^(10/20) ≈ 3.16 m.
        BeaconManager.getInstanceForApplication(dashboard).setBeaconsInRange(List.of(beacon("7", -79), beacon("8", -69)));
        ListView beacons = list(dashboard);
        assertEquals(List.of(UUID + "7", UUID + "8"), shown(beacons, R.id.tv_title));
        assertEquals(List.of("Distance: 10.00 m", "Distance: 3.16 m"), shown(beacons, R.id.tv_distance));

        // Tapping row 1 opens the detail of the second beacon, id3 8.
        beacons.performItemClick(null, 1, 0);
        BeaconActivity detail = startNext(dashboard, BeaconActivity.class);
        assertEquals(UUID + "8", text(current(detail).getView(), R.id.beacon_details));
    }

    @Test
    public void theBeaconScanNeedsBluetoothLowEnergyTurnedOn() throws Exception {
        // Without the bluetooth() call the package manager reports no BLE feature, so the module
        // only shows a toast.
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 36);
        assertEquals("Device does not have Bluetooth Low Energy", ShadowToast.getTextOfLatestToast());

        // Now the feature is present but the adapter is off, so the module asks the system to
        // enable it, and a cancelled answer is reported by toast.
        bluetooth(false);
        openModule(dashboard, 36);
        Intent ask = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(dashboard).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth not enabled", ShadowToast.getTextOfLatestToast());
    }

    // demo

    @Test
    public void aDemoCodeTheServerKnowsOpensItsApp() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 38);
        View demo = current(dashboard).getView();
        // The code is checked with the server and the app asks for confirmation; only after
        // confirm() is the new app code stored in the session.
        fill(demo, R.id.edt_entercode, "DEMO42");
        demo.findViewById(R.id.btn_connect).performClick();
        confirm();
        assertEquals("DEMO42", session().getAppCode());

        // Switching apps restarts from the splash, which loads the demo app, named Demo Fair.
        SplashActivity splash = startNext(dashboard, SplashActivity.class);
        waitFor(splash::isFinishing);
        assertEquals("Demo Fair", startNext(splash, DashboardFragmentActivity.class).getNavTitle());
    }

    @Test
    public void theDemoScreenWantsACodeAndRefusesAnUnknownOne() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 38);
        View demo = current(dashboard).getView();
        assertEquals(View.GONE, demo.findViewById(R.id.btn_return).getVisibility()); // on the main app
        demo.findViewById(R.id.btn_connect).performClick();
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());
        fill(demo, R.id.edt_entercode, "DEMO41");
        demo.findViewById(R.id.btn_connect).performClick();
        // An unknown code is answered with a toast, and the stored app code stays unchanged.
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("YOUR_APP_CODE", session().getAppCode());
    }

    // settings: alerts and language

    @Test
    public void alertSettingsAreReadFromAndSavedToTheServer() throws Exception {
        // A registration id must be known before the alert screen reads or saves per-device
        // settings.
        register("device-7");
        AlertActivity alerts = openAlerts(startDashboard());
        ListView list = alerts.findViewById(R.id.lstv);
        assertEquals(List.of("Road works", "Events nearby"), shown(list, R.id.tv_name)); // the mandatory one is not offered
        // Clicking the second row's view toggles that alert; saving writes it as a selected
        // AlertDevice row for AlertId 2 and updates the local table.
        list.getAdapter().getView(1, null, list).performClick();
        alerts.findViewById(R.id.SAVEALERT).performClick();
        waitFor(() -> "Savde successfully!".equals(ShadowToast.getTextOfLatestToast()));
        Row saved = server.find("AlertDevice", "AlertId", "2");
        assertEquals("device-7 true", saved.field("device") + " " + saved.field("selected"));
        assertTrue(new AlertsTableAdapter(alerts).getAlerts().get(1).isSelected());
    }

    @Test
    public void alertsNeedADeviceIdAndARefusedSaveIsReported() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        AlertActivity alerts = openAlerts(dashboard);
        // Without a device id, no per-device alert request is made and the save button stays
        // hidden.
        assertEquals(0, count("PlaceApplicationGetAlertDevice"));
        assertEquals(View.GONE, alerts.findViewById(R.id.SAVEALERT).getVisibility());

        register("device-8");
        alerts = openAlerts(dashboard);
        ListView list = alerts.findViewById(R.id.lstv);
        // Alert 1 is made mandatory on the stub after the list loaded, so the save that includes
        // it is refused and nothing is stored.
        server.find("Alert", "AlertId", "1").put("AlertIsObligatoire", "true"); // made mandatory meanwhile
        list.getAdapter().getView(0, null, list).performClick();
        alerts.findViewById(R.id.SAVEALERT).performClick();
        waitFor(() -> "Saved fail!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("AlertDevice").isEmpty());
    }

    @Test
    public void aChosenLanguageRestartsTheAppInIt() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openSettings(dashboard);
        current(dashboard).getView().findViewById(R.id.ln_language).performClick();
        LanguageActivity languages = startNext(dashboard, LanguageActivity.class);
        ListView list = languages.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The languages list uses the platform's simple row layout, so titles are read from
        // android.R.id.text1; row 0, English, starts checked.
        assertEquals(List.of("English", "Français"), shown(list, android.R.id.text1));
        assertEquals(0, list.getCheckedItemPosition());
        // Choosing the second row and confirming stores "fr" in the session before the app
        // restarts.
        list.performItemClick(null, 1, 1);
        confirm();
        assertEquals("fr", session().getLanguage("en"));

        SplashActivity splash = startNext(languages, SplashActivity.class);
        // The restarted splash asks the server for its data in French.
        waitFor(() -> server.received.stream().anyMatch(r -> "fr".equals(r.get("thelangue"))));
        assertTrue(new LanguagesTableAdapter(splash).getLanguages().isEmpty()); // the English data is gone
    }

    // push messages

    @Test
    public void pushMessagesAreNotifiedWithTheirCountUntilTheDashboardOpens() throws Exception {
        // Each broadcast is followed by idle() so the receiver has run before the next step.
        receive(new Intent(IntentReceiver.ACTION_RECEIVE).putExtra("message", "Fireworks at 10 pm"));
        receive(new Intent(IntentReceiver.ACTION_RECEIVE).putExtra("message", "Market moved to the quay"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages share a single notification, which shows the latest text and a count of 2;
        // tapping it opens the splash.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Market moved to the quay 2", shown.extras.getString(Notification.EXTRA_TEXT) + " " + shown.number);
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening the dashboard removes the notification, so the count starts again at 1 for the
        // next message.
        startDashboard();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        receive(new Intent(IntentReceiver.ACTION_RECEIVE).putExtra("message", "Concert tonight"));
        assertEquals(1, shadowOf(manager).getAllNotifications().get(0).number);
    }

    // background update and offline download

    @Test
    public void theBackgroundUpdateRefreshesThePartsWhoseVersionRose() throws Exception {
        register("device-9");
        // The update service is created before the dashboard; the version values it stores reach 1
        // for both ads and alerts.
        Robolectric.buildService(UpdateService.class).create();
        DashboardFragmentActivity dashboard = startDashboard();
        waitFor(() -> session().getAnnonceVersion() == 1 && session().getAlertVersion() == 1);
        assertEquals(3, new AlertsTableAdapter(dashboard).getAlerts().size());
        assertEquals(2, new AdsImageTableAdapter(dashboard).get(5001).size());

        // Posting an ad raises the ads' version on the stub, and the next check re-fetches the ads
        // while leaving alerts alone.
        AddAdsActivity form = openAdForm(dashboard); // a new ad raises the ads' version
        fill(form, R.id.edt_title, "Scooter");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.findViewById(R.id.tv_result) != null);
        // The number of ads-list requests so far is the base for counting those the update makes.
        long asked = count("PlaceApplicationAdsList");
        openModule(dashboard, 0);
        waitFor(() -> session().getAnnonceVersion() == 2);
        assertEquals(asked + 4, count("PlaceApplicationAdsList")); // each sub-theme's ads again, once
        // Sub-theme 101 now holds four ads locally after the refresh.
        assertEquals(4, new AdsTableAdapter(dashboard).get(101).size());
        assertEquals(1, count("PlaceApplicationGetAlertDevice")); // their version is the same
    }

    @Test
    public void aNewMainVersionUpdatesTheConfigurationAndTellsTheDashboard() throws Exception {
        Robolectric.buildService(UpdateService.class).create();
        // Raising the main version on the stub, together with a changed tab label, makes the
        // dashboard report the update in a dialog, store version 2 and rename its menu entry.
        server.find("Version", "PlaceMainVersion", "1").put("PlaceMainVersion", "2");
        configure("TabAnnonce", "Small ads");
        DashboardFragmentActivity dashboard = startDashboard();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your app was updated!", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(2, session().getAppVersion());
        assertTrue(menuTitles(dashboard).contains("Small ads"));
    }

    @Test
    public void theDownloadKeepsThePlacesDataForUseOffline() throws Exception {
        register("device-9");
        // The download walks each module's data; the assertions below check each part it keeps: ad
        // images, cached pictures, languages, notification themes, alerts and news.
        configure("PlaceAppIsChooseTheme", "true"); // themes by category: their walk must end the download too
        DashboardFragmentActivity dashboard = startDashboard();
        // A short idle lets the dashboard finish laying out before its right-hand button is
        // tapped.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        dashboard.findViewById(R.id.nav_btn_right).performClick();
        // The right-hand menu is a popup; the loop finds the download entry by title and clicks
        // it.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Download all datas".equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        // The progress dialog stays open until the whole download is done.
        waitFor(() -> !downloading.isShowing());
        assertEquals(1, new AdsImageTableAdapter(dashboard).get(5003).size()); // after an ad without pictures
        for (String picture : new String[] {"content.example/upload/location/1/boats.jpg",
                "US.content.example/upload/videos/1/quay.jpg", "US.content.example/upload/annonce/5003/van-back.jpg"}) {
            // Each picture must be a file in the image loader's disc cache, keyed by its full URL.
            assertTrue(picture, ImageLoader.getInstance().getDiscCache().get("http://" + picture).isFile());
        }
        assertEquals(2, new LanguagesTableAdapter(dashboard).getLanguages().size());
        assertEquals(2, new NotifyThemesTableAdapter(dashboard).getAll().size());
        assertEquals(3, new AlertsTableAdapter(dashboard).getAlerts().size());
        assertFalse(new NewsTableAdapter(dashboard).getNews(false).isEmpty()); // beside the home's news

        // With the stub stopped, the ads of the first sub-theme still list three titles from local
        // storage.
        server.stop();
        openModule(dashboard, 22);
        assertEquals(3, shown(list(openAds(dashboard, 0)), R.id.tv_title).size());
    }

    /** From the ads' themes on the dashboard: the ads of a sub-theme of the first theme. */
    private static AdsListActivity openAds(DashboardFragmentActivity dashboard, int subTheme) throws InterruptedException {
        // Row 1 of the dashboard list opens the sub-themes of the first theme; the helper checks
        // that both sub-themes are listed and the first has its picture, then opens the one asked
        // for.
        list(dashboard).performItemClick(null, 1, 0);
        AdsSubThemeActivity subThemes = startNext(dashboard, AdsSubThemeActivity.class);
        assertEquals(List.of("Cars", "Bikes"), shown(list(subThemes), R.id.tv_title));
        showsPicture(list(subThemes), 0);
        list(subThemes).performItemClick(null, subTheme, 0);
        return startNext(subThemes, AdsListActivity.class);
    }

    private static AddAdsActivity openAdForm(DashboardFragmentActivity dashboard) throws InterruptedException {
        openModule(dashboard, 22);
        ListView themes = list(dashboard);
        // The row's own view is clicked, not the list item, which opens the add form.
        themes.getAdapter().getView(0, null, themes).performClick();
        AddAdsActivity form = startNext(dashboard, AddAdsActivity.class);
        // The form is ready only when both spinners hold two entries each, so the sub-themes and
        // cities have both loaded.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spn_subtheme)).getCount() == 2
                && ((Spinner) form.findViewById(R.id.spn_city)).getCount() == 2);
        return form;
    }

    private static AlertActivity openAlerts(DashboardFragmentActivity dashboard) throws InterruptedException {
        openSettings(dashboard);
        current(dashboard).getView().findViewById(R.id.ln_alert).performClick();
        AlertActivity alerts = startNext(dashboard, AlertActivity.class);
        // The alert list is ready once its progress bar is hidden.
        waitFor(() -> alerts.findViewById(R.id.ln_progressbar).getVisibility() == View.GONE);
        return alerts;
    }

    /** The settings entry below the sliding menu. */
    private static void openSettings(DashboardFragmentActivity dashboard) {
        dashboard.findViewById(R.id.tv_left_menu_bottom).performClick();
        idle();
        // onPanelClosed is called directly, as the sliding panel would on closing, with idling
        // around it so posted work runs.
        dashboard.onPanelClosed(null);
        idle();
    }

    /** Continues on the confirmation the app asks for. */
    private static void confirm() throws InterruptedException {
        // Waits for an AlertDialog that is showing with this exact message, then presses its
        // positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "Confirm your choice?".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void bluetooth(boolean on) {
        // Always reports the BLE feature as present; only the adapter's on or off state depends on
        // the argument.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private static Beacon beacon(String minor, int rssi) {
        // Every beacon gets the same first two ids and a transmit power of -59; only the third id
        // and the signal strength vary.
        return new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("1").setId3(minor)
                .setRssi(rssi).setTxPower(-59).build();
    }

    /** The push service registers the device. */
    private static void register(String deviceId) {
        receive(new Intent(IntentReceiver.ACTION_REGISTRATION).putExtra("registration_id", deviceId));
    }

    private static void receive(Intent push) {
        // The broadcast goes to the application, and idling runs the receiver before the caller
        // goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
    }

    /**
     * Returns the last request the stub received for the action, as later matches overwrite
     * earlier ones; null if none came.
     */
    private Map<String, String> last(String action) {
        Map<String, String> found = null;
        for (Map<String, String> request : server.received) {
            found = action.equals(request.get("action")) ? request : found;
        }
        return found;
    }

    /**
     * Counts every request the stub received for the action.
     */
    private long count(String action) {
        return server.received.stream().filter(r -> action.equals(r.get("action"))).count();
    }

    private static SessionManager session() {
        // Builds a new session manager on the application for each read.
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The list of the page an activity shows, once it lists something. */
    private static ListView list(Activity activity) throws InterruptedException {
        // Waits until the current fragment's list has an adapter with at least one row, then looks
        // the list up again.
        waitFor(() -> {
            ListView list = current(activity).getView().findViewById(R.id.list);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return current(activity).getView().findViewById(R.id.list);
    }

    private static Fragment current(Activity activity) {
        // The page an activity shows is the fragment in its frame_main container.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The texts of the given view of each row the list shows. */
    private static List<String> shown(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew with no view to reuse; rows without the given view are
            // skipped, so the result can be shorter than the row count.
            TextView view = adapter.getView(i, null, list).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Waits until a row shows its picture from the content host (64 x 48 there), not the placeholder. */
    private static void showsPicture(ListView list, int position) throws InterruptedException {
        // The row is built once, and the wait watches that row's image view.
        ImageView image = list.getAdapter().getView(position, null, list).findViewById(R.id.imv);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
    }

    /** Types texts into fields: (id, text) pairs. */
    private static void fill(Object parent, Object... idsAndTexts) {
        // Arguments are read in pairs, with an id at even positions and its text after it; an odd
        // count makes the last id read past the end of the array.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = (Integer) idsAndTexts[i];
            // The parent may be an activity or a view, so both kinds of lookup are handled.
            View field = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
            ((TextView) field).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

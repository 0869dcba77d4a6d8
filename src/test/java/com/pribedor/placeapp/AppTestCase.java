package com.pribedor.placeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Parcel;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.objects.MenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.sollatra.mobileintra.R;

import placeservice.ContentServer;
import placeservice.FtpService;
import placeservice.PlaceService;
import placeservice.PlaceService.Row;
import placeservice.ShortenerService;

/** Runs the app under Robolectric against the replacement place service on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected PlaceService server;
    /** The outside servers that the app's settings point at: URL shortener and FTP server. */
    protected ShortenerService shortener;
    protected FtpService ftp;

    @Before
    public void startServer() throws Exception {
        // an installed app is signed; the splash logs its signatures' digests
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("3082")};
        server = new PlaceService(new File("stubs/placeservice/data"));
        System.setProperty("placeservice.url", server.start(0));
        System.setProperty("content.url", ContentServer.start(server));
        shortener = new ShortenerService();
        System.setProperty("shortener.url", shortener.start(0));
        ftp = new FtpService(Files.createTempDirectory("ftp").toFile(), "FTP_USER", "FTP_PASSWORD");
        System.setProperty("ftp.host", "127.0.0.1");
        System.setProperty("ftp.port", String.valueOf(ftp.start(0)));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        shortener.stop();
        ftp.stop();
    }

    /** Adds configuration values (key, value, ...) of the app, in English, to the server's data. */
    protected void configure(String... keysAndValues) {
        Row config = new Row();
        config.put("code", "YOUR_APP_CODE");
        config.put("Langue", "en");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.insert("Config", config);
    }

    /** Runs the main looper until the condition holds (web-service calls run on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the app from its launcher activity and returns the dashboard it opens. */
    protected static DashboardFragmentActivity startDashboard() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        DashboardFragmentActivity dashboard = startNext(splash, DashboardFragmentActivity.class);
        idle();
        return dashboard;
    }

    /** The titles of the dashboard's menu, in order. */
    protected static List<String> menuTitles(DashboardFragmentActivity dashboard) {
        ListView menu = dashboard.findViewById(R.id.lstv_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Opens a module as a user does: taps its entry of the sliding menu, which closes the menu. */
    protected static void openModule(DashboardFragmentActivity dashboard, int menuId) {
        ListView menu = dashboard.findViewById(R.id.lstv_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getID() == menuId) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                idle();
                dashboard.onPanelClosed(null);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + menuId + " in " + menuTitles(dashboard));
    }

    /** The title (tv_title) of each row of a list, or the row itself when it is a text. */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(String.valueOf(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_title))).getText()));
        }
        return titles;
    }

    /** A field of each row. */
    protected static List<String> fields(List<Row> rows, String field) {
        List<String> values = new ArrayList<>();
        for (Row row : rows) {
            values.add(row.field(field));
        }
        return values;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        // the system hands the new activity a copy of the intent, its extras copied too
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<T> controller = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return controller.setup().get();
    }
}

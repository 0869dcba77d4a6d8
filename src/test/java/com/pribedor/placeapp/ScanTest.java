/*
 * Tests the scanner modules. The QR and bar code readers start ZBarScannerActivity and then show
 * or open what it returns. The RFID reader is given an NFC tag as a new intent. scan taps the scan
 * button, takes the intent the module started and hands back a chosen result, as the scanner
 * would. reader takes the started RFIDReaderActivity intent and builds that activity. The last
 * test chains a form list, the reader and the form questions screen, with the server's form list
 * replaced by a single RFID form.
 */
package com.pribedor.placeapp;

import static com.pribedor.placeapp.LoyaltyTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ListView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.FormQuestionsActivity;
import com.pribedor.placeapp.activities.RFIDReaderActivity;
import com.pribedor.placeapp.objects.Form;

import java.util.List;

import net.sollatra.mobileintra.R;
import net.sourceforge.zbar.Symbol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import placeservice.PlaceService.Row;

public class ScanTest extends AppTestCase {

    /**
     * Mock NFC tag with a four-byte id and no technologies, shared by both RFID tests so they
     * expect the same result text.
     */
    private static final Tag TAG = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x2B, 0x7F}, new int[0], new Bundle[0], 0);

    @Test
    public void theQRCodeReaderShowsTheScannedTextAndOpensALink() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 26);
        // The scanner itself is not run: the result intent is handed straight back with the
        // scanned text under SCAN_RESULT.
        Intent request = scan(dashboard, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HT-TICKET-0042"));
        // The QR reader asks for QR codes only.
        assertArrayEquals(new int[] {Symbol.QRCODE}, request.getIntArrayExtra("SCAN_MODES"));
        assertEquals("HT-TICKET-0042", text(dashboard, R.id.tv_result));
        // Plain text is shown but starts nothing.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // A scanned URL opens the in-app browser, titled after the module.
        scan(dashboard, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1/menu"));
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/menu", browser.getStringExtra("_url"));
        assertEquals("QR code reader", browser.getStringExtra("_title"));
    }

    @Test
    public void theBarCodeReaderAsksForBarCodesAndTellsWhyNothingWasScanned() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 34);
        dashboard.findViewById(R.id.btn_scan).performClick();
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        // The bar code reader asks for thirteen scan modes.
        assertEquals(13, request.getIntArrayExtra("SCAN_MODES").length);
        // Here the real scanner runs, and whatever result code and data it sets are passed back
        // unchanged; the module answers them with the toast checked below.
        Activity camera = Robolectric.buildActivity(ZBarScannerActivity.class, request).setup().get();
        shadowOf(dashboard).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        assertEquals("Camera unavailable", ShadowToast.getTextOfLatestToast());

        scan(dashboard, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3760123450017"));
        assertEquals("3760123450017", text(dashboard, R.id.tv_result));
    }

    @Test
    public void theRFIDReaderOfTheMenuShowsTheTagHeldToTheDevice() throws Exception {
        // NFC is declared present before the dashboard starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 35);
        ActivityController<RFIDReaderActivity> reader = reader(dashboard);
        assertEquals("RFID reader", String.valueOf(reader.get().getNavTitle()));
        // The tag arrives the way NFC hands it to a running activity: as a new intent carrying
        // EXTRA_TAG.
        reader.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, TAG));
        assertEquals("04A12B7F", text(reader.get(), R.id.tv_result));
    }

    @Test
    public void anRFIDFormOpensWithTheTagThatTheReaderReturns() throws Exception {
        // The forms switch is turned on in the configuration before the dashboard starts.
        configure("PlaceIsForm", "true");
        // the forms' own part of the service is not this test's: a list of one RFID form
        server.action("PlaceApplicationGetFormList", (s, r) -> {
            Row form = new Row();
            form.put("AppFormId", "7");
            form.put("AppFormTitle", "Boat inspection");
            form.put("AppFormType", "RF");
            return List.of(form);
        });
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 37);
        ListView list = dashboard.findViewById(R.id.list);
        // The list fills from the server's reply, so the test waits for its one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // No row view is passed; position 0 is the RFID form.
        list.performItemClick(null, 0, 0);
        ActivityController<RFIDReaderActivity> reader = reader(dashboard);
        reader.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, TAG));
        idle();
        // The reader closes once it has read a tag, and the dashboard then opens the form's
        // questions.
        assertEquals(true, reader.get().isFinishing());

        Intent questions = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(FormQuestionsActivity.class.getName(), questions.getComponent().getClassName());
        // The tag's id text travels inside the form as its scan result.
        assertEquals("04A12B7F", ((Form) questions.getSerializableExtra("form")).getScanResult());
    }

    /** Taps the scan button and hands the result to the screen that started the scanner. */
    private static Intent scan(DashboardFragmentActivity dashboard, int resultCode, Intent result) {
        dashboard.findViewById(R.id.btn_scan).performClick();
        // Taken off the queue, so each call sees the intent that its own tap started.
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ZBarScannerActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(dashboard).receiveResult(request, resultCode, result);
        idle();
        return request;
    }

    /**
     * Takes the started intent off the queue and runs the reader through setup, so it is resumed
     * before a tag is sent to it.
     */
    private static ActivityController<RFIDReaderActivity> reader(DashboardFragmentActivity dashboard) {
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(RFIDReaderActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RFIDReaderActivity.class, next).setup();
    }
}

/*
 * Drives the forms module (37) end to end against the test servers. The new-forms page lists two
 * forms, and openForm opens one as a question screen. The tests answer each kind of question,
 * attach a camera picture, and then submit or save. The server's FormResponse, FormAnswer and
 * FormExchange rows and the FTP folder are read back to check what arrived. The my-forms page
 * groups forms as Saved, Sent and Closed; its review screen shows the server's answers and
 * exchanges, and its bin deletes. Failure paths are also covered: refused forms, a refused upload,
 * a picture with no waiting question, and a cancelled scan.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.FormQuestionsActivity;
import com.pribedor.placeapp.activities.FormReviewQuestionsActivity;
import com.pribedor.placeapp.fragments.FormMyFormFragment;
import com.pribedor.placeapp.fragments.FormNewFormFragment;
import com.pribedor.placeapp.objects.Form;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import placeservice.FtpService;
import placeservice.PlaceService.Row;

/**
 * Every test waits with waitFor or idle after a click that reaches the server, since answers
 * arrive asynchronously.
 */
public class FormTest extends AppTestCase {

    /**
     * Runs before each test so the device id is known; the submit test expects the response's
     * MobileId to equal it.
     */
    @Before
    public void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b8c1de0a94b37");
    }

    @Test
    public void aNewFormIsFilledInAndSentWithItsPicture() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        ListView forms = newForms(dashboard);
        // The fixture holds exactly two forms; newForms waits for that count.
        assertEquals(List.of("Incident report", "Equipment check"), titles(forms));
        FormQuestionsActivity form = openForm(dashboard, forms, 0);
        ViewGroup questions = form.findViewById(R.id.layout_question);
        // The six questions are answered by child index: 0 text, 3 radio, 4 checkboxes, 5 photo.
        assertEquals(6, questions.getChildCount());
        ((EditText) questions.getChildAt(0).findViewById(R.id.edt_answer)).setText("Broken bench");
        ((RadioGroup) questions.getChildAt(3).findViewById(R.id.rg_answer)).getChildAt(1).performClick();
        // Checkboxes 1 and 2 are checked, leaving 0 unchecked.
        ViewGroup services = questions.getChildAt(4).findViewById(R.id.ln_answer);
        ((CheckBox) services.getChildAt(1)).setChecked(true);
        ((CheckBox) services.getChildAt(2)).setChecked(true);
        // The photo button opens a chooser; item 0 starts the camera with an EXTRA_OUTPUT file the
        // form picked itself.
        questions.getChildAt(5).findViewById(R.id.btn_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivity();
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test plays the camera by writing 3 bytes to that file; the result carries null data,
        // so the form must use the file it named.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals("Your form has been sent", ShadowToast.getTextOfLatestToast());
        // The new response gets id 4 on the fixture server, and its answers are looked up under
        // that id.
        Row response = server.find("FormResponse", "AppFormRespId", "4");
        assertEquals("5f2b8c1de0a94b37", response.field("MobileId"));
        // A form opened without a scan stores an empty AppFormScan.
        assertEquals("", response.field("AppFormScan"));
        List<Row> answers = server.select("FormAnswer", "ResponseId", "4");
        assertEquals("Broken bench", answers.get(0).field("Text"));
        // Answer rows 2 to 5 carry the chosen items' ids in this order.
        assertEquals(List.of("1031", "1042", "1052", "1053"), fields(answers.subList(2, 6), "ItemId"));
        String file = answers.get(6).field("File");
        // The uploaded file is named after the response id: "4_" followed by the camera file's
        // name.
        assertEquals("4_" + picture.getName(), file);
        // The FTP copy's length must match the 3 bytes written, so the whole picture was uploaded.
        assertEquals(3, ftp.file(file).length());
    }

    @Test
    public void aSavedFormIsKeptOfflineAndSentLater() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        FormQuestionsActivity form = openForm(dashboard, newForms(dashboard), 0);
        ((EditText) ((ViewGroup) form.findViewById(R.id.layout_question)).getChildAt(0)
                .findViewById(R.id.edt_answer)).setText("Graffiti");
        // Save finishes the form at once with no server request; the check below scans every
        // received action.
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(form.isFinishing());
        assertEquals("Your form has been saved", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.stream().noneMatch(r -> r.get("action").equals("PlaceApplicationFormSave")));

        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Taking the network away shows that the saved form is listed from the device alone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openModule(dashboard, 37);
        ExpandableListView mine = myForms(dashboard);
        // All three groups are present even offline; group 0 is Saved.
        assertEquals(List.of("Saved", "Sent", "Closed"), groups(mine));
        Form saved = (Form) mine.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Incident report", saved.getTitle());

        // Restored before opening the review, because its submit must reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        FormReviewQuestionsActivity review = openMyForm(dashboard, mine, 0);
        assertEquals(6, ((ViewGroup) review.findViewById(R.id.layout_question)).getChildCount());
        review.findViewById(R.id.btn_submit).performClick();
        waitFor(review::isFinishing);
        // The saved form goes up as response 4, just as a form sent straight away would.
        assertEquals("Graffiti", server.select("FormAnswer", "ResponseId", "4").get(0).field("Text"));
    }

    @Test
    public void myFormsShowTheServersAnswersAndExchanges() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 37);
        ExpandableListView mine = myForms(dashboard);
        ExpandableListAdapter groups = mine.getExpandableListAdapter();
        // On the fixture, nothing is saved locally; the Sent group (1) and Closed group (2) each
        // start with a server form.
        assertEquals(0, groups.getChildrenCount(0));
        assertEquals("Incident report", ((Form) groups.getChild(1, 0)).getTitle());
        assertEquals("Equipment check", ((Form) groups.getChild(2, 0)).getTitle());

        FormReviewQuestionsActivity review = openMyForm(dashboard, mine, 1);
        ViewGroup questions = review.findViewById(R.id.layout_question);
        // The review screen is filled from the server's answers: the text, the date as MM/dd/yyyy,
        // and checkbox 2.
        assertEquals("Broken street lamp", ((EditText) questions.getChildAt(0).findViewById(R.id.edt_answer)).getText().toString());
        assertEquals("02/03/2024", ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).getText().toString());
        assertTrue(((CheckBox) ((ViewGroup) questions.getChildAt(4).findViewById(R.id.ln_answer)).getChildAt(2)).isChecked());
        ListView exchanges = review.findViewById(R.id.list_exchange);
        // Two exchanges already exist on the server for this response.
        assertEquals(2, exchanges.getAdapter().getCount());
        View first = exchanges.getAdapter().getView(0, null, exchanges);
        assertEquals("A team is on its way.", ((TextView) first.findViewById(R.id.tv_exchange_text)).getText().toString());

        ShadowToast.reset(); // made again while the gallery was open: no question waits for the picture
        // Called directly, with no photo question waiting for a result, so the form can only
        // refuse the picture.
        review.onActivityResult(FormReviewQuestionsActivity.SELECT_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(
                Files.write(File.createTempFile("picked", ".jpg").toPath(), new byte[] {1}).toFile())));
        idle();
        assertEquals("Cannot attach picture!", ShadowToast.getTextOfLatestToast());

        // no message, nothing sent; a message is kept by the server
        review.findViewById(R.id.btn_submit).performClick();
        idle();
        // Submit with an empty message sends nothing, so no exchange-save request is seen.
        assertTrue(server.received.stream().noneMatch(r -> r.get("action").equals("PlaceApplicationFormExchangeSave")));
        ((EditText) review.findViewById(R.id.edt_exchange_text)).setText("Still dark tonight");
        review.findViewById(R.id.btn_submit).performClick();
        waitFor(review::isFinishing);
        // The new message becomes the third exchange (index 2) of response 1, after the two
        // already there.
        assertEquals("Still dark tonight", server.select("FormExchange", "ResponseId", "1").get(2).field("AppFormExchText"));
    }

    @Test
    public void aSentFormIsRemovedFromTheServerAndASavedOneOnlyHere() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 37);
        ExpandableListView mine = myForms(dashboard);
        // Removing a sent form (group 1) deletes it on the server too, so response 1 disappears.
        removeChild(mine, 1);
        waitFor(() -> mine.getExpandableListAdapter().getChildrenCount(1) == 0);
        assertNull(server.find("FormResponse", "AppFormRespId", "1"));

        FormQuestionsActivity form = openForm(dashboard, newForms(dashboard), 0);
        form.findViewById(R.id.btn_save).performClick();
        openModule(dashboard, 37);
        ExpandableListView again = myForms(dashboard);
        // Request count taken before removing the saved form; it must not change, since a saved
        // form lives only on the device.
        int requests = server.received.size();
        removeChild(again, 0);
        assertEquals(0, again.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(requests, server.received.size());
    }

    @Test
    public void aFormTheServerRefusesOrAFileTheFtpServerRefusesIsNotSent() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        ListView forms = newForms(dashboard);
        FormQuestionsActivity form = openForm(dashboard, forms, 0);
        // Taking the form off the server makes the response-id request fail; the form stays open
        // so its answers are kept.
        Row withdrawn = server.find("Form", "AppFormId", "1");
        server.table("Form").remove(withdrawn);
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Cannot get response id!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // Put back so that the later parts of the test can submit again.
        server.insert("Form", withdrawn);

        // A second FTP server with a different password replaces the test one on a fresh port
        // (start(0) returns the port used), so the login fails.
        ftp.stop();
        File otherFolder = Files.createTempDirectory("ftp").toFile();
        FtpService other = new FtpService(otherFolder, "FTP_USER", "another password");
        System.setProperty("ftp.port", String.valueOf(other.start(0)));
        form = openForm(dashboard, forms, 0);
        ViewGroup questions = form.findViewById(R.id.layout_question);
        questions.getChildAt(5).findViewById(R.id.btn_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivity();
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] {1});
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Upload fail!".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing reached the other folder, and the form reported "Upload fail!".
        assertEquals(0, otherFolder.list().length);
        other.stop();

        // made again while the gallery was open: no question waits for the picture
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[] {1});
        form = openForm(dashboard, forms, 0);
        form.onActivityResult(FormQuestionsActivity.SELECT_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals("Cannot attach picture!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScanFormOpensOnlyWithAScan() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        ListView forms = newForms(dashboard);
        // Form 1 needs a scan: the tap starts a scan intent from the dashboard instead of a
        // question screen.
        forms.performItemClick(null, 1, 1);
        Intent scan = shadowOf(dashboard).getNextStartedActivity();
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // A cancelled scan opens nothing.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        forms.performItemClick(null, 1, 1);
        scan = shadowOf(dashboard).getNextStartedActivity();
        // A successful scan passes its SCAN_RESULT text on to the question screen, which shows it.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EQ-0107"));
        FormQuestionsActivity form = startNext(dashboard, FormQuestionsActivity.class);
        assertEquals("EQ-0107", ((TextView) form.findViewById(R.id.tv_scan_result)).getText().toString());
        waitFor(() -> form.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(form::isFinishing);
        // Submitted without answers: the response keeps the scan text and has no answer rows.
        assertEquals("EQ-0107", server.find("FormResponse", "AppFormRespId", "4").field("AppFormScan"));
        assertTrue(server.select("FormAnswer", "ResponseId", "4").isEmpty());
    }

    /**
     * Finds the fragment in frame_main, then searches its child fragments for the first one of the
     * given type; it throws if no page matches.
     */
    private static <T extends Fragment> T page(DashboardFragmentActivity dashboard, Class<T> type) {
        Fragment forms = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        for (Fragment page : forms.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Opens module 37 first, then waits until the new-forms list holds the two fixture forms.
     */
    private static ListView newForms(DashboardFragmentActivity dashboard) throws InterruptedException {
        openModule(dashboard, 37);
        ListView list = page(dashboard, FormNewFormFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    /**
     * Waits until the list has an adapter and is visible, so its group and child counts are final.
     */
    private static ExpandableListView myForms(DashboardFragmentActivity dashboard) throws InterruptedException {
        ExpandableListView list = page(dashboard, FormMyFormFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static FormQuestionsActivity openForm(DashboardFragmentActivity dashboard, ListView forms, int position)
            throws InterruptedException {
        // The position is also passed as the row id; the form is ready only when submit shows and
        // at least one question is laid out.
        forms.performItemClick(null, position, position);
        FormQuestionsActivity form = startNext(dashboard, FormQuestionsActivity.class);
        waitFor(() -> form.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE
                && ((ViewGroup) form.findViewById(R.id.layout_question)).getChildCount() > 0);
        return form;
    }

    /** Opens the first form of a group of my forms. */
    private static FormReviewQuestionsActivity openMyForm(DashboardFragmentActivity dashboard, ExpandableListView mine,
            int group) throws InterruptedException {
        // Expanded first, because performItemClick takes a flat position that counts group headers
        // and only expanded children.
        mine.expandGroup(group);
        idle();
        mine.performItemClick(null, mine.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        FormReviewQuestionsActivity review = startNext(dashboard, FormReviewQuestionsActivity.class);
        waitFor(() -> review.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE
                && ((ViewGroup) review.findViewById(R.id.layout_question)).getChildCount() > 0);
        return review;
    }

    /** Taps the bin of the first form of a group and confirms. */
    private static void removeChild(ExpandableListView mine, int group) {
        // Builds the row through the adapter rather than finding it on screen, so the group need
        // not be expanded.
        View row = mine.getExpandableListAdapter().getChildView(group, 0, false, null, mine);
        row.findViewById(R.id.ic_remove).performClick();
        // Confirms the delete dialog, then idles so that the removal has run before the caller
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads each group object as its title, in adapter order.
     */
    private static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add((String) list.getExpandableListAdapter().getGroup(i));
        }
        return titles;
    }
}

/*
 * Drives the gallery, video and postcard modules through the dashboard under Robolectric and
 * checks what each screen shows, starts or stores. Screens load asynchronously, so the tests poll
 * with waitFor before they read adapters or views. The fake server's tables are cleared to produce
 * empty states, and the requests it received are filtered by action name to count or inspect
 * calls. Share menus are list dialogs driven by choose, and editText digs the tweet field out of
 * the latest dialog's view tree. Postcards are made from a picker or camera result, saved as files
 * in the app's PostCard folder, then decoded and checked pixel by pixel.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.GalleryActivity;
import com.pribedor.placeapp.activities.MyPicturesActivity;
import com.pribedor.placeapp.activities.PostCardCameraActivity;
import com.pribedor.placeapp.activities.PostCardPickActivity;
import com.pribedor.placeapp.activities.PostcardPicturesActivity;
import com.pribedor.placeapp.controls.adapters.GalleryAdapter;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.views.TouchImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Gallery (menu 5), videos (11) and postcard (31), from the dashboard. */
public class MediaTest extends AppTestCase {

    @Test
    public void galleryListsThePlacesCategoriesAndShowsTheChosenOnesPictures() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 5);
        ListView list = dashboard.findViewById(R.id.list);
        // The categories arrive after a server call, so the adapter stays null until they do.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Festival", ((GalleryCategory) list.getAdapter().getItem(1)).getTitle());

        // Row 1 is the Festival category checked above, and tapping it starts the gallery for that
        // category.
        shadowOf(list).performItemClick(1);
        ViewPager pager = startNext(dashboard, GalleryActivity.class).findViewById(R.id.vpg);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("stage.jpg", ((GalleryAdapter) pager.getAdapter()).getItem(0).getTitle());
        // The picture request for the tapped category carries that category's gallery id, and only
        // the last such request is read, so any earlier ones don't matter.
        assertEquals("6", lastRequest("PlaceApplicationPicturesForGetGallery").get("thegalleryId"));
    }

    @Test
    public void aGalleryWithoutCategoriesShowsThePlacesPicturesAndKeepsThemForLater() throws Exception {
        // With the gallery theme off, module 5 skips the category list and puts the place's
        // pictures straight into a pager on the dashboard.
        configure("PlaceIsGalleryTheme", "false");
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 5);
        waitFor(() -> dashboard.findViewById(R.id.vpg) != null);
        ViewPager pager = dashboard.findViewById(R.id.vpg);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("The lighthouse", ((GalleryAdapter) pager.getAdapter()).getItem(1).getTitle());

        // Leaving for module 7 and coming back rebuilds the page. The single GetPictures request
        // counted below shows that the pictures were reused rather than fetched again.
        openModule(dashboard, 7);
        openModule(dashboard, 5);
        ViewPager again = dashboard.findViewById(R.id.vpg);
        assertEquals(3, again.getAdapter().getCount());
        assertEquals(1, requests("PlaceApplicationGetPictures").size());
    }

    @Test
    public void aCategoryWithoutPicturesSaysSoAndOffersNoShare() throws Exception {
        // Emptying the picture table makes the opened category load no pictures.
        server.table("GalleryPicture").clear();
        GalleryActivity gallery = openFirstCategory(startDashboard());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tv_nodata).getVisibility());
        // In the other tests nav_btn_right opens the share menu, so hiding it removes sharing.
        assertEquals(View.GONE, gallery.findViewById(R.id.nav_btn_right).getVisibility());
    }

    @Test
    public void aZoomedPictureHoldsTheGalleryOnItUntilZoomedOut() throws Exception {
        ViewPager pager = openFirstCategory(startDashboard()).findViewById(R.id.vpg);
        // Lets the pager create and lay out its pages, so that child 0 exists.
        idle();
        TouchImageView picture = pager.getChildAt(0).findViewById(R.id.imv);
        // A plain down event at (10, 10). The same event is fed to the pager twice, once for each
        // zoom level.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        picture.setScale(2);
        // At scale 2 the pager returns false, so it doesn't take the gesture, and back at scale 1
        // it does.
        assertFalse(pager.onTouchEvent(down));
        picture.setScale(1);
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void aSavedPictureOpensFromTheFavourites() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        GalleryActivity gallery = openFirstCategory(dashboard);
        ((ViewPager) gallery.findViewById(R.id.vpg)).setCurrentItem(1);
        // Shares the picture at position 1, which the favourites later open as nets.jpg.
        gallery.findViewById(R.id.nav_btn_right).performClick();
        choose("Add to Favorite");

        // Module 27 lists the favourites, and the one saved picture makes it a single row.
        openModule(dashboard, 27);
        ListView favourites = dashboard.findViewById(R.id.list);
        assertEquals(1, favourites.getAdapter().getCount());
        shadowOf(favourites).performItemClick(0);
        ViewPager saved = startNext(dashboard, MyPicturesActivity.class).findViewById(R.id.vpg);
        // The favourites screen opens positioned on the saved picture, so the test checks the
        // current item rather than item 0.
        assertEquals("nets.jpg", ((GalleryAdapter) saved.getAdapter()).getItem(saved.getCurrentItem()).getTitle());
    }

    @Test
    public void aPictureSharedOnTwitterCarriesTheShortAddressOfTheApp() throws Exception {
        GalleryActivity gallery = openFirstCategory(startDashboard());
        // Shares the first picture of the first category.
        gallery.findViewById(R.id.nav_btn_right).performClick();
        choose("Twitter");
        // The tweet dialog appears only after the link has been shortened, so the test polls until
        // its field is there.
        waitFor(() -> editText(ShadowDialog.getLatestDialog()) != null);
        String tweet = editText(ShadowDialog.getLatestDialog()).getText().toString();
        // The tweet is the picture title, a newline, then the short link. For "boats.jpg" followed
        // by a newline and the link, this keeps just the link, which the fake shortener maps back
        // to the app's address.
        String shortUrl = tweet.substring(tweet.indexOf('\n') + 1);
        assertEquals("boats.jpg", tweet.substring(0, tweet.indexOf('\n')));
        assertEquals("http://harbour.example/app", shortener.expand(shortUrl));
    }

    @Test
    public void aTweetIsNotOfferedWhenTheShortenerRefusesTheAddress() throws Exception {
        // A share address that the shortener refuses, as the toast expected below shows.
        configure("urlshare", "harbour app");
        GalleryActivity gallery = openFirstCategory(startDashboard());
        gallery.findViewById(R.id.nav_btn_right).performClick();
        choose("Twitter");
        waitFor(() -> "Unable to shorten the link".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was recorded as shortened and no tweet field appeared, so the failure stops the
        // share before the dialog opens.
        assertTrue(shortener.shortened.isEmpty());
        assertNull(editText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void videosListThePlacesVideosAndPlayTheTappedOne() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 11);
        ListView list = dashboard.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Two videos come back, and row 1 is Festival night.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Festival night", ((Video) list.getAdapter().getItem(1)).getTitle());

        // Tapping a video starts an ACTION_VIEW intent whose data is that video's upload path.
        shadowOf(list).performItemClick(1);
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/upload/videos/1/festival.mp4"));
    }

    @Test
    public void videosTellOfAnEmptyListAndOfAServerOutOfReach() throws Exception {
        // An empty video table gives the no-data text.
        server.table("Video").clear();
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 11);
        TextView noData = dashboard.findViewById(R.id.tv_nodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No data available", noData.getText().toString());

        // Points the service at port 1 on the loopback address, where the test expects no server
        // to answer, so the next load fails to connect.
        System.setProperty("placeservice.url", "http://127.0.0.1:1/MobileApplication/PlaceServiceV8.asmx");
        // Switching to module 7 and back makes the videos page load again, this time with the new
        // address.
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
        // Builds row 0 straight from the adapter, so its share icon can be clicked without the
        // list laying out its rows.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ic_share).performClick();
        choose("Add to Favorite");

        openModule(dashboard, 27);
        ListView favourites = dashboard.findViewById(R.id.list);
        // The favourite is the video from row 0, A walk on the quay.
        assertEquals("A walk on the quay", ((Video) favourites.getAdapter().getItem(0)).getTitle());
        shadowOf(favourites).performItemClick(0);
        // A favourite video plays through the same kind of intent as in the list, with data ending
        // in the quay file's path.
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getDataString().endsWith("/upload/videos/1/quay.mp4"));
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the colour checks on the saved files
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postcardsAreSavedWithTheChosenFrameAndListedTogether() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 31);
        // Makes one postcard with frame 0 and one with frame 1, both from the same blue photo.
        makePostcard(dashboard, 0);
        makePostcard(dashboard, 1);

        File[] saved = dashboard.getExternalFilesDir("PostCard").listFiles();
        // listFiles has no set order, and sorting by path fixes one. The checks below expect the
        // frame-0 postcard to sort first.
        Arrays.sort(saved);
        assertEquals(2, saved.length);
        Bitmap first = decode(saved[0]);
        Bitmap second = decode(saved[1]);
        // Both postcards keep the blue photo at their centre.
        assertEquals(Color.BLUE, rounded(first.getPixel(first.getWidth() / 2, first.getHeight() / 2)));
        // Two pixels in from the left edge at mid-height, frame 0 leaves red and frame 1 does not,
        // which tells the two frames apart.
        assertEquals(Color.RED, rounded(first.getPixel(2, first.getHeight() / 2)));
        assertTrue(rounded(second.getPixel(2, second.getHeight() / 2)) != Color.RED);

        // The view button lists the saved postcards, and both of them appear as pages.
        dashboard.findViewById(R.id.btn_view).performClick();
        PostcardPicturesActivity pictures = startNext(dashboard, PostcardPicturesActivity.class);
        assertEquals(2, ((ViewPager) pictures.findViewById(R.id.vpg)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPostcardIsNotSavedBeforeAPictureIsChosenAndTheCameraNeedsOneAndItsPermission() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 31);
        // The gallery pick is cancelled and then save is pressed. The screen answers with a new
        // ACTION_PICK instead of saving, so the folder stays empty.
        dashboard.findViewById(R.id.btn_choose_picture).performClick();
        PostCardPickActivity pick = startNext(dashboard, PostCardPickActivity.class);
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        pick.findViewById(R.id.btn_take_picture).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(pick).getNextStartedActivityForResult().intent.getAction());
        assertEquals(0, dashboard.getExternalFilesDir("PostCard").listFiles().length);
        // Empties the dashboard's queue of started activities, so the null check below reflects
        // only what the camera button starts.
        shadowOf(dashboard).clearNextStartedActivities();

        dashboard.findViewById(R.id.btn_take_picture).performClick();
        // When the device reports no camera, the button only shows a toast and starts nothing.
        assertEquals("No camera avaiable", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // Registering camera 0 makes the device report a camera, so the button now opens the
        // camera screen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        dashboard.findViewById(R.id.btn_take_picture).performClick();
        PostCardCameraActivity camera = startNext(dashboard, PostCardCameraActivity.class);
        // The camera screen first asks for the camera permission, which shows up as a request for
        // a result under code 1003.
        assertEquals(1003, shadowOf(camera).getNextStartedActivityForResult().requestCode);
        shadowOf(camera).clearNextStartedActivities();
        // A denial starts nothing further.
        camera.onRequestPermissionsResult(1003, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, calling onReset(null) makes the screen start the
        // image-capture intent.
        camera.onReset(null);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Serves the blue photo's bytes at the output URI that the capture intent named, so the
        // screen reads that photo when it opens the result.
        shadowOf(camera.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(photoBytes()));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView preview = camera.findViewById(R.id.imv);
        // The preview fills in only after the result has been handled, so the test polls for it.
        waitFor(() -> preview.getDrawable() != null);
        camera.findViewById(R.id.btn_take_picture).performClick();
        // The screen finishes once the postcard has been written, and exactly one file is
        // expected.
        waitFor(camera::isFinishing);
        assertEquals(1, dashboard.getExternalFilesDir("PostCard").listFiles().length);
    }

    @Test
    public void theSavedPostcardsAreSharedAndDeletedOneByOne() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 31);
        // With no saved postcards, the list screen shows the no-data text and hides the share
        // button.
        dashboard.findViewById(R.id.btn_view).performClick();
        PostcardPicturesActivity empty = startNext(dashboard, PostcardPicturesActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.nav_btn_right2).getVisibility());

        File folder = dashboard.getExternalFilesDir("PostCard");
        File first = new File(folder, "postcard_1.jpg");
        File second = new File(folder, "postcard_2.jpg");
        // Single-byte files are enough here, because the assertions below look only at counts and
        // paths, not at image content.
        Files.write(first.toPath(), new byte[] {1});
        Files.write(second.toPath(), new byte[] {2});
        dashboard.findViewById(R.id.btn_view).performClick();
        PostcardPicturesActivity pictures = startNext(dashboard, PostcardPicturesActivity.class);
        ViewPager pager = pictures.findViewById(R.id.vpg);
        assertEquals(2, pager.getAdapter().getCount());
        // Passing false jumps to page 1 without a scroll animation.
        pager.setCurrentItem(1, false);
        // Assumes the screen orders its pages the same way the folder lists its files.
        String current = pagerFile(folder, 1);

        // nav_btn_right2 shares the current page: the chooser wraps an ACTION_SEND whose stream is
        // that file's URI.
        pictures.findViewById(R.id.nav_btn_right2).performClick();
        Intent chooser = shadowOf(pictures).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(current)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // nav_btn_right deletes the current page's file, and the pager drops to one page.
        pictures.findViewById(R.id.nav_btn_right).performClick();
        assertFalse(new File(current).exists());
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.vpg)).getAdapter().getCount());
    }

    /** The file at a position of the postcard pictures screen (the folder's listing order). */
    private static String pagerFile(File folder, int position) {
        // A position past the end of the listing throws ArrayIndexOutOfBoundsException.
        return folder.listFiles()[position].getAbsolutePath();
    }

    /** Chooses a blue photo in the picker, swipes to a frame and saves the postcard. */
    private static void makePostcard(DashboardFragmentActivity dashboard, int frame) throws Exception {
        dashboard.findViewById(R.id.btn_choose_picture).performClick();
        PostCardPickActivity pick = startNext(dashboard, PostCardPickActivity.class);
        // Choosing a picture starts an ACTION_PICK for a result, and its intent is needed to route
        // the reply back.
        Intent picker = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Each frame gets its own photo file in the pick screen's cache folder, and that file's
        // URI is returned as the picked data.
        File photo = new File(pick.getCacheDir(), "photo" + frame + ".png");
        Files.write(photo.toPath(), photoBytes());
        shadowOf(pick).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView preview = pick.findViewById(R.id.imv);
        // The preview fills in after the pick result has been handled, so saving waits for it.
        waitFor(() -> preview.getDrawable() != null);
        ((ViewPager) pick.findViewById(R.id.viewpager)).setCurrentItem(frame, false);
        // With the frame pager turned to the chosen page just above, btn_take_picture saves the
        // postcard and the screen finishes.
        pick.findViewById(R.id.btn_take_picture).performClick();
        waitFor(pick::isFinishing);
        Thread.sleep(2);
    }

    /** A blue photo, as a PNG file's bytes. */
    private static byte[] photoBytes() {
        // A solid 300×400 bitmap. PNG is lossless and ignores the quality of 100, so the bytes
        // decode back to pure blue.
        Bitmap blue = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(File file) throws Exception {
        // Reads the whole file first and then decodes it. BitmapFactory returns null for bytes it
        // can't decode.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
    }

    /** A colour with each channel rounded to 0 or 255 (JPEG shifts them a little). */
    private static int rounded(int color) {
        // Channels above 127 become 255 and the rest become 0, and alpha is dropped, so for
        // example (250, 3, 10) becomes Color.RED.
        return Color.rgb(Color.red(color) > 127 ? 255 : 0, Color.green(color) > 127 ? 255 : 0, Color.blue(color) > 127 ? 255 : 0);
    }

    private GalleryActivity openFirstCategory(DashboardFragmentActivity dashboard) throws Exception {
        // Opens module 5 with its category list, taps row 0 and returns the gallery once its pager
        // has an adapter.
        openModule(dashboard, 5);
        ListView list = dashboard.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        GalleryActivity gallery = startNext(dashboard, GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.vpg);
        waitFor(() -> pager.getAdapter() != null);
        return gallery;
    }

    /** Taps the entry of the showing list dialog that has the label. */
    private static void choose(String label) {
        // Expects the latest dialog to be an AlertDialog with a list, and matches its items by
        // their String.valueOf text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(items).performItemClick(i);
                // Runs the work the tap posts, so the dialog's action has happened before the
                // caller goes on.
                idle();
                return;
            }
        }
        // A missing label fails the test and names that label.
        throw new AssertionError("no " + label + " in the dialog");
    }

    private static EditText editText(Dialog dialog) {
        // Returns null when no dialog is showing or it has no window yet, which lets waitFor keep
        // polling until the field exists.
        return dialog == null || dialog.getWindow() == null ? null : find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first and pre-order: the view itself is tested before its children, and
        // the first match in child order wins, with null when none matches.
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
        // Keeps the server's received requests whose action entry equals the name, in the order
        // they were received. toList gives an unmodifiable list.
        return server.received.stream().filter(r -> action.equals(r.get("action"))).toList();
    }

    private Map<String, String> lastRequest(String action) {
        // Fails with IndexOutOfBoundsException when no request of that action was received.
        List<Map<String, String>> list = requests(action);
        return list.get(list.size() - 1);
    }
}

/*
 * Drives the favourites screen through the dashboard. makeFavourites saves one favourite of each
 * of seven kinds, then opens module 27. The museum is saved through its detail screen; the other
 * six go straight through their table adapters. Both tests start from that state. One checks the
 * listed titles and what each row opens. The other deletes rows in delete mode, then reopens the
 * module to check the deletions were stored.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.MyPicturesActivity;
import com.pribedor.placeapp.activities.NewsDetailActivity;
import com.pribedor.placeapp.activities.PlaceDetailActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.controls.adapters.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;

import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;

/** Favourites (menu 27) of every kind: made by a screen's favourite action or its table adapter, listed, opened, deleted. */
public class FavouritesTest extends PlacesTestCase {

    /**
     * Passed unchanged as the second argument of every table adapter's add call below.
     */
    static final String APP = "YOUR_APP_CODE";

    /** Saves the maritime museum through its detail's "Add to Favorite", and a favourite of each other kind. */
    DashboardFragmentActivity makeFavourites() throws InterruptedException {
        // Settings given as key/value pairs before the dashboard starts; StoreId1 is 7, the same
        // store id the mug is given below.
        configure("PlaceIsShowMag", "true", "StoreId1", "7", "PlaceIsShowVideo", "true", "PlaceIsGallery", "true");
        DashboardFragmentActivity dashboard = startDashboard();
        // The place opened here is the one listed later as Maritime Museum.
        PlaceDetailActivity place = PlacesTest.openPlace(dashboard, 0, 0);
        place.findViewById(R.id.nav_btn_right).performClick();
        choose(4);
        StoreItem mug = new StoreItem();
        mug.setTitle("Harbour mug");
        mug.setStoreID(7);
        // Each adapter is built on the place activity and written to directly, without going
        // through any screen.
        new StoreItemsFavTableAdapter(place).addStoreItem(mug, APP);
        Picture sunset = new Picture();
        sunset.setTitle("Sunset");
        new PicturesFavTableAdapter(place).addPicture(sunset, APP);
        // The event is built by the map test's helper with id 83, which is why the list shows it
        // as "Event 83".
        new EventsFavTableAdapter(place).addEvent(MapTest.event(83, "Old Port", "Quai du Port", 43.29, 5.37), APP);
        News news = new News();
        news.setTitle("Museum reopens");
        new NewsFavTableAdapter(place).addNew(news, APP);
        Coupon coffee = new Coupon();
        coffee.setID(502);
        coffee.setTitle("Free coffee");
        new CouponsFavTableAdapter(place).addCoupon(coffee, APP);
        Video clip = new Video();
        clip.setID(85);
        clip.setTitle("Harbour clip");
        new VideosFavTableAdapter(place).addVideo(clip, APP);
        // Opened only after every favourite is stored, so the page reads all seven.
        openModule(dashboard, 27);
        return dashboard;
    }

    @Test
    public void favouritesOfEveryKindAreListedAndOpenTheirDetail() throws Exception {
        DashboardFragmentActivity dashboard = makeFavourites();
        ListView favourites = list(page(dashboard));
        // The expected order is not the order of saving: the museum, saved first, is sixth, so the
        // screen does not list favourites in the order they were added.
        assertEquals(List.of("Harbour mug", "Sunset", "Event 83", "Museum reopens", "Free coffee", "Maritime Museum", "Harbour clip"),
                titles(favourites));
        // One detail class for each of rows 0 to 5 in list order; row 6, the video, is checked
        // separately because it starts a viewing intent instead.
        List<Class<? extends Activity>> details = List.of(StoreItemDetailActivity.class, MyPicturesActivity.class,
                EventDetailActivity.class, NewsDetailActivity.class, CouponDetailActivity.class, PlaceDetailActivity.class);
        // Row i is tapped and the next started activity must be of class details.get(i).
        for (int i = 0; i < details.size(); i++) {
            tap(favourites, i);
            next(dashboard, details.get(i));
        }
        tap(favourites, 6);
        Intent video = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
    }

    @Test
    public void deletedFavouritesStayDeletedAndACancelKeepsThem() throws Exception {
        DashboardFragmentActivity dashboard = makeFavourites();
        ListView favourites = list(page(dashboard));
        // Clicked once before deleting; once the list is empty it is expected to be GONE.
        View recycle = dashboard.findViewById(R.id.nav_btn_right);
        recycle.performClick();
        row(favourites, 0).findViewById(R.id.btn_delete).performClick();
        // Declining the confirmation must leave all seven rows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, favourites.getAdapter().getCount());
        // Always deletes row 0 and confirms; the loop ends only when every confirmed delete
        // shrinks the adapter by one.
        while (favourites.getAdapter().getCount() > 0) {
            row(favourites, 0).findViewById(R.id.btn_delete).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(View.GONE, recycle.getVisibility());

        // Switching to module 8 and back reopens the favourites page, so the empty list checked
        // below is read from storage rather than from the old adapter.
        openModule(dashboard, 8);
        openModule(dashboard, 27);
        assertEquals(List.of(), titles(list(page(dashboard))));
        // With no favourites left, the page shows its no-data text instead.
        assertEquals(View.VISIBLE, page(dashboard).getView().findViewById(R.id.tv_nodata).getVisibility());
    }
}

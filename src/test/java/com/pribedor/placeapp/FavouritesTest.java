package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;

import java.util.Arrays;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;

/** Favourites (menu 27) of every kind: made by the screens' favourite actions, listed, opened and deleted. */
public class FavouritesTest extends PlacesTestCase {

    /** Saves the maritime museum through its detail screen's "Add to Favorite", then a favourite of each other kind. */
    DashboardFragmentActivity makeFavourites() throws InterruptedException {
        config("PlaceIsShowMag", "true", "StoreId1", "7", "PlaceIsShowVideo", "true", "PlaceIsGallery", "true");
        DashboardFragmentActivity dashboard = startDashboard();
        PlaceDetailActivity place = PlacesTest.openPlace(dashboard, 0, 0);
        place.findViewById(R.id.nav_btn_right).performClick();
        choose(4);
        Context c = place;
        StoreItem mug = new StoreItem();
        mug.setID(81);
        mug.setTitle("Harbour mug");
        mug.setStoreID(7);
        new StoreItemsFavTableAdapter(c).addStoreItem(mug, "YOUR_APP_CODE");
        Picture sunset = new Picture();
        sunset.setID(82);
        sunset.setTitle("Sunset");
        new PicturesFavTableAdapter(c).addPicture(sunset, "YOUR_APP_CODE");
        Event concert = MapTest.event(83, "Old Port", "Quai du Port", 43.29, 5.37);
        new EventsFavTableAdapter(c).addEvent(concert, "YOUR_APP_CODE");
        News opening = new News();
        opening.setID(84);
        opening.setTitle("Museum reopens");
        new NewsFavTableAdapter(c).addNew(opening, "YOUR_APP_CODE");
        Coupon coffee = new Coupon();
        coffee.setID(502);
        coffee.setTitle("Free coffee");
        new CouponsFavTableAdapter(c).addCoupon(coffee, "YOUR_APP_CODE");
        Video clip = new Video();
        clip.setID(85);
        clip.setTitle("Harbour clip");
        clip.setVideo("clip.mp4");
        new VideosFavTableAdapter(c).addVideo(clip, "YOUR_APP_CODE");
        return dashboard;
    }

    static ListView openFavourites(DashboardFragmentActivity dashboard) {
        openModule(dashboard, 27);
        return list(page(dashboard));
    }

    @Test
    public void favouritesOfEveryKindAreListedAndOpenTheirDetail() throws Exception {
        DashboardFragmentActivity dashboard = makeFavourites();
        ListView favourites = openFavourites(dashboard);
        assertEquals(List.of("Harbour mug", "Sunset", "Event 83", "Museum reopens", "Free coffee", "Maritime Museum", "Harbour clip"),
                titles(favourites));

        List<Class<?>> details = Arrays.asList(StoreItemDetailActivity.class, MyPicturesActivity.class, EventDetailActivity.class,
                NewsDetailActivity.class, CouponDetailActivity.class, PlaceDetailActivity.class);
        for (int i = 0; i < details.size(); i++) {
            tap(favourites, i);
            next(dashboard, details.get(i).asSubclass(android.app.Activity.class));
        }
        tap(favourites, 6);
        Intent video = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
    }

    @Test
    public void deletedFavouritesStayDeletedAndACancelKeepsThem() throws Exception {
        DashboardFragmentActivity dashboard = makeFavourites();
        ListView favourites = openFavourites(dashboard);
        View recycle = dashboard.findViewById(R.id.nav_btn_right);
        recycle.performClick();

        row(favourites, 0).findViewById(R.id.btn_delete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, favourites.getAdapter().getCount());
        while (favourites.getAdapter().getCount() > 0) {
            row(favourites, 0).findViewById(R.id.btn_delete).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(View.VISIBLE, page(dashboard).getView().findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, recycle.getVisibility());

        openModule(dashboard, 8);
        assertEquals(List.of(), titles(openFavourites(dashboard)));
        assertEquals(View.VISIBLE, page(dashboard).getView().findViewById(R.id.tv_nodata).getVisibility());
    }
}

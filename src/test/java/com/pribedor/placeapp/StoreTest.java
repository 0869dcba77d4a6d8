/*
 * Drives the store modules from the dashboard's menu down through categories, sub-categories and
 * items to an item's detail, using the data of the test's place server. The shared helpers follow
 * one pattern: shownList waits until a list shows with an adapter, because the web-service calls
 * run on other threads. tap then clicks a row and idles the looper, so the next screen has started
 * before startNext picks it up. Other checks read the requests that reached the server, its tables
 * changed during a test, and the app's local favourites table.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.activities.StoreSubCategoryActivity;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;

import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stores 1-3 (menu 1-3): store lock, categories, sub-categories, items, item detail, favourites. */
public class StoreTest extends AppTestCase {

    @Test
    public void storeOneLeadsFromCategoriesToAnItemThatGoesInTheCart() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Module 1 shows its categories in the dashboard's R.id.lstv list, not in R.id.list as the
        // other store screens do.
        openModule(dashboard, 1);
        ListView categories = shownList(dashboard, R.id.lstv);
        assertEquals(List.of("Clothing", "Souvenirs"), titles(categories));

        tap(categories, 0);
        StoreSubCategoryActivity subCategories = startNext(dashboard, StoreSubCategoryActivity.class);
        ListView subList = shownList(subCategories, R.id.list);
        assertEquals(List.of("T-shirts", "Caps"), titles(subList));

        tap(subList, 0);
        StoreItemActivity items = startNext(subCategories, StoreItemActivity.class);
        assertEquals("T-shirts", ((TextView) items.findViewById(R.id.nav_title)).getText().toString());
        ListView itemList = shownList(items, R.id.list);
        assertEquals(List.of("Harbour T-shirt", "Lighthouse T-shirt"), titles(itemList));

        // Position 1 of the items is "Lighthouse T-shirt", the title the cart must then show
        // first.
        tap(itemList, 1);
        StoreItemDetailActivity detail = startNext(items, StoreItemDetailActivity.class);
        // The detail's title bar shows the sub-category's name, "T-shirts", not the item's.
        assertEquals("T-shirts", ((TextView) detail.findViewById(R.id.nav_title)).getText().toString());
        Dialog added = addToCart(detail);
        assertTrue(added instanceof CartAlertDialog);
        assertEquals("Lighthouse T-shirt", CartTest.cartTitles().get(0));
    }

    @Test
    public void aLockedStoreOpensOnlyWithItsCodeOnTheServer() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 3);
        EditText code = dashboard.findViewById(R.id.edt_passcode);
        View ok = dashboard.findViewById(R.id.btn_ok);

        // With an empty code the toast appears at once, with no wait; a wrong code needs a server
        // answer, so it is awaited.
        ok.performClick();
        assertEquals("Code is required", ShadowToast.getTextOfLatestToast());
        code.setText("1111");
        ok.performClick();
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        // The last request received carries thestoreid 502: module 3's store is sent under that
        // id.
        assertEquals("502", server.received.get(server.received.size() - 1).get("thestoreid"));
        // After a wrong code the passcode field is still shown.
        assertTrue(dashboard.findViewById(R.id.edt_passcode).isShown());

        code.setText("8350");
        ok.performClick();
        // store 3 opens at its sub-categories, and stays open afterwards
        assertEquals(List.of("Boat trips", "Guided walks"), titles(shownList(dashboard, R.id.list)));
        // Switching to another module and back does not ask for the code again.
        openModule(dashboard, 1);
        openModule(dashboard, 3);
        assertEquals(List.of("Boat trips", "Guided walks"), titles(shownList(dashboard, R.id.list)));
    }

    @Test
    public void storeTwoListsItsItemsAtOnceAndAnEmptyStoreSaysSo() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 2);
        assertEquals(List.of("Apricots 1 kg", "Figs 500 g"), titles(shownList(dashboard, R.id.list)));

        // Removes every StoreTheme row whose StoreId is 501 on the server, so module 1 finds no
        // categories and shows its no-data text.
        server.table("StoreTheme").removeIf(row -> row.field("StoreId").equals("501"));
        openModule(dashboard, 1);
        waitFor(() -> dashboard.findViewById(R.id.tv_nodata) != null && dashboard.findViewById(R.id.tv_nodata).isShown());
    }

    @Test
    public void aListThatCannotBeLoadedOffersToTryAgain() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 1);
        tap(shownList(dashboard, R.id.lstv), 1);
        // Keeps the server's address so it can be put back, then points the app at port 1 on the
        // loopback address, where the load fails.
        String address = System.getProperty("placeservice.url");
        System.setProperty("placeservice.url", "http://127.0.0.1:1/MobileApplication/PlaceServiceV8.asmx");
        StoreSubCategoryActivity subCategories = startNext(dashboard, StoreSubCategoryActivity.class);
        TextView noData = subCategories.findViewById(R.id.tv_nodata);
        // A failed load sets an error on the no-data text and leaves it shown.
        waitFor(() -> noData.getError() != null);
        assertTrue(noData.isShown());

        System.setProperty("placeservice.url", address);
        // With the address restored, tapping the no-data text loads the list again, here the
        // sub-categories of the second category.
        noData.performClick();
        assertEquals(List.of("Postcards"), titles(shownList(subCategories, R.id.list)));
    }

    @Test
    public void anItemCanBeKeptAsAFavourite() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 2);
        tap(shownList(dashboard, R.id.list), 0);
        StoreItemDetailActivity detail = startNext(dashboard, StoreItemDetailActivity.class);
        // The second right-hand button of the title bar opens a list dialog whose row 4 adds the
        // item to the favourites.
        detail.findViewById(R.id.nav_btn_right2).performClick();
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Add to Favorite", choices.getAdapter().getItem(4));
        shadowOf(choices).performItemClick(4);
        idle();
        // The favourite is stored in the app's local table under store 503 and the app code.
        assertEquals("Apricots 1 kg", new StoreItemsFavTableAdapter(RuntimeEnvironment.getApplication())
                .getAll(503, "YOUR_APP_CODE").get(0).getTitle());
    }

    /** Taps "Add to cart" on the detail's page and returns the dialog that it opens. */
    static Dialog addToCart(StoreItemDetailActivity detail) {
        // Idles first, so the detail's loading is done before the button is clicked.
        idle();
        detail.findViewById(R.id.btn_add_cart).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The list of a screen once it shows (web-service calls run on other threads). */
    static ListView shownList(Activity activity, int id) throws InterruptedException {
        waitFor(() -> {
            ListView list = activity.findViewById(id);
            return list != null && list.isShown() && list.getAdapter() != null;
        });
        ListView list = activity.findViewById(id);
        // Makes the shadow list create its rows, so row clicks and titles work on a list that has
        // not been laid out.
        shadowOf(list).populateItems();
        return list;
    }

    static void tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Runs the work that the click posted, such as starting the next activity.
        idle();
    }
}

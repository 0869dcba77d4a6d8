/*
 * Drives the cart and checkout screens under Robolectric against the test place service. fillCart
 * opens store module 2 and adds two items through their detail screens, and checkout goes from the
 * cart dialog to CartActivity and types the buyer's details. sendOrder and pay then carry the
 * order into the PayPal result path. The tests read the totals off the screen, the cart from the
 * local store-items table through cart(), and the order rows from the server's Command and
 * CommandItem tables. The first order of a test is looked up as 7001 and the second as 7002.
 */
package com.pribedor.placeapp;

import static com.pribedor.placeapp.StoreTest.addToCart;
import static com.pribedor.placeapp.StoreTest.shownList;
import static com.pribedor.placeapp.StoreTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.objects.CartStoreItem;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import placeservice.PlaceService.Row;

/** The cart (menu 16), checkout, validation of the order and its PayPal payment. */
public class CartTest extends AppTestCase {

    @Test
    public void theCartListsWhatWasAddedWithItsTotals() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        fillCart(dashboard);
        // fillCart leaves the last cart dialog open, and its edit button shows the cart page whose
        // list is read next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        idle();
        ListView lines = shownList(dashboard, R.id.nscroll_lstv);
        assertEquals(List.of("Apricots 1 kg", "Figs 500 g"), titles(lines));
        // Items 10.5 plus shipping 6.0 give 16.5, the same total that the server's order holds
        // later.
        assertTotals(dashboard, "10.5", "6.0", "16.5");

        // Checkout from the cart page starts CartActivity, whose first step is titled Your
        // Address.
        dashboard.findViewById(R.id.btn_checkout).performClick();
        CartActivity checkout = startNext(dashboard, CartActivity.class);
        assertEquals("Your Address", text(checkout, R.id.nav_title));
    }

    @Test
    public void quantitiesAndRemovalsChangeTheTotalsAndShippingIsFreeFromAnAmount() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        fillCart(dashboard);
        // Opening the cart module directly reaches the same nscroll_lstv list as the dialog's edit
        // button.
        openModule(dashboard, 16);
        ListView lines = shownList(dashboard, R.id.nscroll_lstv);

        ((EditText) lines.getChildAt(0).findViewById(R.id.edt_quantity)).setText("3");
        assertTotals(dashboard, "22.5", "12.0", "34.5");
        ((EditText) lines.getChildAt(0).findViewById(R.id.edt_quantity)).setText("16");
        assertTotals(dashboard, "100.5", "0.0", "100.5");
        assertEquals(16, cart().get(0).getCount());

        // Removing the apricots line leaves only the figs, with 4.5 for items and 3.0 for
        // shipping.
        lines.getChildAt(0).findViewById(R.id.imv_remove).performClick();
        idle();
        assertTotals(dashboard, "4.5", "3.0", "7.5");
        assertEquals(List.of("Figs 500 g"), cartTitles());
        // The list's child views are laid out again after the removal, so that getChildAt(0) is
        // the figs row.
        shadowOf(lines).populateItems();
        lines.getChildAt(0).findViewById(R.id.imv_remove).performClick();
        idle();
        // An empty cart hides the totals zone and shows the no-data text instead.
        assertTrue(dashboard.findViewById(R.id.tv_nodata).isShown());
        assertFalse(dashboard.findViewById(R.id.ln_cart_total_zone).isShown());
    }

    @Test
    public void checkoutRefusesMissingDetailsThenTheUnpaidOrderIsKeptAsUnpaid() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        CartActivity cart = checkout(dashboard);
        Spinner countries = cart.findViewById(R.id.spn_country);
        // The country spinner holds three entries, with Belgium at position 1.
        assertEquals(3, countries.getAdapter().getCount());
        assertEquals("Belgium", countries.getAdapter().getItem(1).toString());
        countries.setSelection(1);

        // An empty first name is refused with its own toast before the email is looked at.
        type(cart, R.id.edt_first_name, "");
        cart.findViewById(R.id.btn_validate).performClick();
        assertEquals("Please input data!", ShadowToast.getTextOfLatestToast());
        type(cart, R.id.edt_first_name, "Lea");
        // An address without an at sign is refused with the wrong email format toast.
        type(cart, R.id.edt_email, "lea.example.org");
        cart.findViewById(R.id.btn_validate).performClick();
        assertEquals("wrong email format", ShadowToast.getTextOfLatestToast());
        type(cart, R.id.edt_email, "lea@sea-side.example.org");
        // With every field accepted, validate moves to the summary, which shows the name, the
        // country and both cart lines.
        cart.findViewById(R.id.btn_validate).performClick();
        idle();
        assertEquals("Lea Martin", text(cart, R.id.tv_name));
        assertEquals("Belgium", text(cart, R.id.tv_country));
        assertEquals(List.of("Apricots 1 kg", "Figs 500 g"), titles(cart.findViewById(R.id.list)));

        // The second validate click sends the order and yields the intent that starts
        // PaymentActivity.
        Intent payment = sendOrder(cart);
        // PaymentActivity is built from that intent, and its own result code and intent are handed
        // back to the cart as they are; the test expects this to be reported as a cancel.
        ShadowActivity paypal = shadowOf(Robolectric.buildActivity(PaymentActivity.class, payment).setup().get());
        shadowOf(cart).receiveResult(payment, paypal.getResultCode(), paypal.getResultIntent());
        idle();
        assertEquals("The user canceled.", ShadowToast.getTextOfLatestToast());
        // After the cancel, the page says the order can't be validated. The server keeps order
        // 7001 as unpaid, with Belgium, the 16.5 total and two lines (the first for item 3001),
        // and the local cart is emptied.
        waitFor(() -> paymentText(dashboard).contains("can’t be validated"));
        Row order = server.find("Command", "CommandId", "7001");
        assertEquals("unpaid", order.field("State"));
        assertEquals("Belgium", order.field("countryname"));
        assertEquals("16.5", order.field("total"));
        List<Row> lines = server.select("CommandItem", "commandid", "7001");
        assertEquals(2, lines.size());
        assertEquals("3001", lines.get(0).field("itemid"));
        assertTrue(cart().isEmpty());
    }

    @Test
    public void anOrderIsPaidOnlyWithAnApprovedPayPalConfirmation() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // A confirmation in state created leaves order 7001 in state created, and the page says it
        // can't be validated.
        pay(checkout(dashboard), "created");
        waitFor(() -> paymentText(dashboard).contains("can’t be validated"));
        assertEquals("created", server.find("Command", "CommandId", "7001").field("State"));

        // Only the approved state marks the second order, 7002, as paid, and the page title then
        // names HT-7002.
        pay(checkout(dashboard), "approved");
        waitFor(() -> paymentText(dashboard).contains("HT-7002"));
        assertEquals("paid", server.find("Command", "CommandId", "7002").field("State"));
    }

    @Test
    public void aShopWithoutPayPalValidatesTheOrderWithoutPayment() throws Exception {
        // With AppStoreType set to 11 on the server, the two validate clicks (details, then order)
        // finish the order with no PayPal step.
        configure("AppStoreType", "11");
        DashboardFragmentActivity dashboard = startDashboard();
        CartActivity cart = checkout(dashboard);
        cart.findViewById(R.id.btn_validate).performClick();
        idle();
        cart.findViewById(R.id.btn_validate).performClick();
        waitFor(() -> paymentText(dashboard).contains("HT-7001"));
        // The order is stored as validated, with ispaypal false and an empty paypalreturn.
        assertEquals("validated", server.find("Command", "CommandId", "7001").field("State"));
        assertEquals("false", server.find("Command", "CommandId", "7001").field("ispaypal"));
        assertEquals("", server.find("Command", "CommandId", "7001").field("paypalreturn"));
    }

    /** Puts apricots and figs of store 2 in the cart; the last cart dialog stays open. */
    private static void fillCart(DashboardFragmentActivity dashboard) throws Exception {
        // Store module 2 lists the products, and the loop opens rows 0 and 1 in turn through their
        // detail activity.
        openModule(dashboard, 2);
        for (int i = 0; i < 2; i++) {
            tap(shownList(dashboard, R.id.list), i);
            StoreItemDetailActivity detail = startNext(dashboard, StoreItemDetailActivity.class);
            // After the first item, the dialog's continue button closes it so that the second row
            // can be tapped. After the second item the dialog stays open for the caller's edit or
            // checkout button.
            if (i == 0) {
                addToCart(detail).findViewById(R.id.btn_continue).performClick();
            } else {
                addToCart(detail);
            }
        }
    }

    /** Fills the cart and the buyer's details and proceeds to checkout from the cart dialog. */
    private static CartActivity checkout(DashboardFragmentActivity dashboard) throws Exception {
        fillCart(dashboard);
        // The checkout click starts CartActivity from the dialog. Its intent is taken from the
        // application's shadow and built here, so that the test holds the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_checkout).performClick();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Typing waits until the country spinner has an adapter, because the adapter is set only
        // after the activity starts.
        waitFor(() -> ((Spinner) cart.findViewById(R.id.spn_country)).getAdapter() != null);
        type(cart, R.id.edt_first_name, "Lea");
        type(cart, R.id.edt_last_name, "Martin");
        type(cart, R.id.edt_address, "4 Rue Paradis");
        type(cart, R.id.edt_city, "Brussels");
        type(cart, R.id.edt_phone, "+3220000000");
        type(cart, R.id.edt_email, "lea@example.org");
        return cart;
    }

    /** Validates the order; returns the payment that the app asks PayPal for. */
    private static Intent sendOrder(CartActivity cart) throws Exception {
        cart.findViewById(R.id.btn_validate).performClick();
        // A one-element array lets the lambda keep the intent it finds across polls.
        Intent[] payment = new Intent[1];
        waitFor(() -> {
            IntentForResult next = shadowOf(cart).getNextStartedActivityForResult();
            // While polling, any other started activity is passed over, and only the
            // PaymentActivity intent is kept.
            if (next != null && next.intent.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
                payment[0] = next.intent;
            }
            return payment[0] != null;
        });
        return payment[0];
    }

    /** The test hands the app PayPal's confirmation of a payment in the given state. */
    private static void pay(CartActivity cart, String state) throws Exception {
        // The first click validates the buyer's details, and sendOrder clicks again to send the
        // order.
        cart.findViewById(R.id.btn_validate).performClick();
        idle();
        Intent payment = sendOrder(cart);
        // The confirmation JSON carries a payment response whose state comes from the caller,
        // while the id PAY-1 and the intent sale stay fixed.
        JSONObject confirmation = new JSONObject().put("response_type", "payment")
                .put("response", new JSONObject().put("id", "PAY-1").put("state", state).put("intent", "sale"));
        // The confirmation goes back under the paymentConfirmation extra key, together with
        // RESULT_OK.
        Intent paid = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", new PaymentConfirmation(confirmation));
        shadowOf(cart).receiveResult(payment, Activity.RESULT_OK, paid);
        idle();
    }

    static List<CartStoreItem> cart() {
        // Reads the cart afresh from the local store-items table on each call.
        return new StoreItemsTableAdapter(RuntimeEnvironment.getApplication()).getCartStoreItems();
    }

    static List<String> cartTitles() {
        List<String> titles = new ArrayList<>();
        for (CartStoreItem item : cart()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Each total is matched as a whole label with the EUR suffix, so the numbers are compared in
     * one-decimal text such as 16.5.
     */
    private static void assertTotals(Activity screen, String items, String shipping, String total) {
        assertEquals("Total Item: " + items + " EUR", text(screen, R.id.tv_total_item));
        assertEquals("Total Shipping: " + shipping + " EUR", text(screen, R.id.tv_total_shipping));
        assertEquals("Total: " + total + " EUR", text(screen, R.id.tv_total));
    }

    private static String paymentText(DashboardFragmentActivity dashboard) {
        // Reads the title of the page in the dashboard's main frame, where the order outcome is
        // shown.
        View page = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_main).getView();
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A missing view gives an empty string rather than an exception.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}

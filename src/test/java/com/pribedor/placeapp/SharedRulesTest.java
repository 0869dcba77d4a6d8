/*
 * Checks static helpers of Utils, Configs and BaseWSControl that many screens call: distance
 * units, SOAP date parsing, store slots read from the configuration table, and the network check.
 * Each test uses the Robolectric application context, so configuration rows written through
 * ConfigsTableAdapter are there for the Utils calls that follow.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.utils.Configs;
import com.pribedor.placeapp.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the shared classes that many screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void distancesAreInMilesKilometresOrNauticalMiles() {
        // Paris to Marseille, about 661 km
        double miles = Utils.distance(48.8566, 2.3522, 43.2965, 5.3698, 'M');
        // Kilometres come out within 5 of 661. The other units are the miles value scaled: by
        // 1.609344 for kilometres and by 0.8684 for nautical miles.
        assertEquals(661, Utils.distance(48.8566, 2.3522, 43.2965, 5.3698, 'K'), 5);
        assertEquals(miles * 1.609344, Utils.distance(48.8566, 2.3522, 43.2965, 5.3698, 'K'), 1e-6);
        assertEquals(miles * 0.8684, Utils.distance(48.8566, 2.3522, 43.2965, 5.3698, 'N'), 1e-6);
        // The same point given twice gives zero.
        assertEquals(0, Utils.distance(43.2965, 5.3698, 43.2965, 5.3698, 'K'), 1e-9);
    }

    @Test
    public void soapDatesKeepTheirOffsetAndABadOneIsNow() {
        // The +0200 offset is honoured: the expected milliseconds are the UTC instant two hours
        // earlier than the local time written.
        assertEquals(1777622400000L, BaseWSControl.getSOAPDateLong("2026-05-01T10:00:00+0200"));
        long before = System.currentTimeMillis();
        // An unparsable date gives the current time, so the value is no earlier than the clock
        // read just before the call.
        assertTrue(BaseWSControl.getSOAPDateLong("soon") >= before);
    }

    @Test
    public void onlyAStoreSlotWithACartHasItsIdAndCart() {
        ConfigsTableAdapter configs = new ConfigsTableAdapter(context);
        configs.addConfig("StoreId1", "40");
        configs.addConfig("MagasinTypeId1", "11");
        configs.addConfig("StoreId2", "41");
        configs.addConfig("MagasinTypeId2", "2");

        // Slot 1, of type 11, gives its store id and shows a cart. Slot 2, of type 2, gives 0 and
        // no cart, and an unknown store id gives no cart either.
        assertEquals(40, Utils.getStoreId(context, 1));
        assertEquals(0, Utils.getStoreId(context, 2));
        assertEquals(1, Utils.isShowCart(context, 40));
        assertEquals(0, Utils.isShowCart(context, 41));
        assertEquals(0, Utils.isShowCart(context, 99));
    }

    @Test
    public void withoutAConnectedNetworkTheAppIsOffline() {
        // Robolectric starts with an active network; clearing it makes both checks report offline.
        assertTrue(Configs.isNetworkAvailable(context));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Configs.isNetworkAvailable(context));
        assertFalse(Utils.isNetworkConnected(context));
    }
}

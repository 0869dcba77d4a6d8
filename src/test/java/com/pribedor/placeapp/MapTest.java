/*
 * Checks that the map module puts a marker at the configured place and one marker per stored
 * event, and that it centres the camera on the configured place. The events are written straight
 * into the events table before the module opens, so the map reads them from local storage. markers
 * flattens a map's markers into one string that can be compared, and event builds test events that
 * share a city and a zip.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.adapters.db.EventsTableAdapter;
import com.pribedor.placeapp.fragments.events.MapFragment;
import com.pribedor.placeapp.objects.Event;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;

/** The map (menu 4): the place of the configuration and the events as markers. */
public class MapTest extends PlacesTestCase {

    /**
     * Joins each marker's title and LatLng text in marker order, so the order matters to the
     * assertions. For example, Old Port at 5.3740 prints as "Old Port lat/lng: (43.2951,5.374)"
     * because the double drops its trailing zero.
     */
    static String markers(GoogleMap map) {
        List<String> markers = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) {
            markers.add(marker.getTitle() + " " + marker.getPosition());
        }
        return markers.toString();
    }

    /** The markers of a screen's map (directions, themes map). */
    static String markers(FragmentActivity activity) {
        // Expects the screen to hold a SupportMapFragment under R.id.map, and the cast fails on
        // any other fragment.
        return markers(((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap());
    }

    /**
     * Only the id, location, address and coordinates vary: the title is "Event " plus the id, and
     * every event built here gets the same city and zip.
     */
    static Event event(long id, String location, String address, double latitude, double longitude) {
        Event event = new Event();
        event.setID(id);
        event.setTitle("Event " + id);
        event.setLocation(location);
        event.setAddress(address);
        event.setCity("Marseille");
        event.setZip("13001");
        event.setLatitude(latitude);
        event.setLongitude(longitude);
        return event;
    }

    @Test
    public void theMapMarksThePlaceOfTheConfigurationAndTheStoredEvents() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // the events that the events screens stored
        EventsTableAdapter events = new EventsTableAdapter(dashboard);
        events.addEvent(event(31, "Old Port", "Quai du Port", 43.2951, 5.3740), 4, 0);
        events.addEvent(event(32, "Town Hall", "anyType{}", 43.2966, 5.3696), 4, 1);
        openModule(dashboard, 4);
        GoogleMap map = ((MapFragment) page(dashboard)).getMap();
        // The configured place comes first, then the events in the order they were added, and each
        // event's marker is titled with its location rather than its "Event 31" style title.
        assertEquals("[1 Quay Street lat/lng: (43.2965,5.3698), Old Port lat/lng: (43.2951,5.374), Town Hall lat/lng: (43.2966,5.3696)]",
                markers(map));
        assertEquals("Marseille 13002", map.getMarkers().get(0).getSnippet());
        // The address of Town Hall is the literal anyType{}, and its expected snippet shows
        // nothing of it, starting with the comma before the zip and the city.
        assertEquals(",13001Marseille", map.getMarkers().get(2).getSnippet());
        // The camera centres on the configured place, not on an event.
        assertEquals(new LatLng(43.2965, 5.3698), map.getCameraPosition().target);
        assertEquals(10f, map.getCameraPosition().zoom, 0);
    }
}

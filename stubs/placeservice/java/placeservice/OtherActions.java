/*
 * The replacement place service's actions for classified ads, notifications, iBeacon, demo, settings and alerts, background update and download (see PlaceService).
 */
package placeservice;

final class OtherActions {

    private OtherActions() {
    }

    static void register(PlaceService service) {
    }
}

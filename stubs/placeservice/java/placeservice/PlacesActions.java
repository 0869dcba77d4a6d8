/*
 * The replacement place service's actions for places, place groups, map, themes, coupons, favourites, contact and my contacts (see PlaceService).
 */
package placeservice;

final class PlacesActions {

    private PlacesActions() {
    }

    static void register(PlaceService service) {
    }
}

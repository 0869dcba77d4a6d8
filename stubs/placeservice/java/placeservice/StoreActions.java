/*
 * The replacement place service's actions for stores 1-3, store lock, cart, checkout, validation and payment (see PlaceService).
 */
package placeservice;

final class StoreActions {

    private StoreActions() {
    }

    static void register(PlaceService service) {
    }
}

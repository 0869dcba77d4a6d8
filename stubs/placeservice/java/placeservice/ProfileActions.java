/*
 * The replacement place service's actions for profile, loyalty, membership cards and scans (see PlaceService).
 */
package placeservice;

final class ProfileActions {

    private ProfileActions() {
    }

    static void register(PlaceService service) {
    }
}

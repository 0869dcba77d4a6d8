/*
 * The replacement place service's actions for gallery, videos and postcard (see PlaceService).
 */
package placeservice;

final class MediaActions {

    private MediaActions() {
    }

    static void register(PlaceService service) {
    }
}

/*
 * The replacement place service's actions for home, news, events, RSS feeds, search and web sites (see PlaceService).
 */
package placeservice;

final class ContentActions {

    private ContentActions() {
    }

    static void register(PlaceService service) {
    }
}

/*
 * The replacement place service's actions for gallery, videos and postcard (see PlaceService).
 */
package placeservice;

import static placeservice.PlaceActions.param;
import static placeservice.PlaceActions.without;

final class MediaActions {

    private MediaActions() {
    }

    static void register(PlaceService service) {
        // the pictures, gallery categories and videos of a place (theFunspotId is its article id)
        service.action("PlaceApplicationGetPictures",
                (s, r) -> s.select("Picture", "articleid", param(r, "theFunspotId")));
        service.action("PlaceApplicationGetGalleryPictures",
                (s, r) -> without(s.select("GalleryCategory", "articleid", param(r, "theFunspotId")), "articleid"));
        service.action("PlaceApplicationGetVideo",
                (s, r) -> s.select("Video", "articleid", param(r, "theFunspotId")));
        // the pictures of one gallery category
        service.action("PlaceApplicationPicturesForGetGallery",
                (s, r) -> without(s.select("GalleryPicture", "gallery", param(r, "thegalleryId")), "gallery"));
    }
}

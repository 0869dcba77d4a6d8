/*
 * The replacement place service's actions for places, place groups, map, themes, coupons, favourites, contact and my contacts (see PlaceService).
 */
package placeservice;

import static placeservice.PlaceActions.param;
import static placeservice.PlaceActions.without;

final class PlacesActions {

    private PlacesActions() {
    }

    static void register(PlaceService service) {
        // the places of an app in a language, each with its group
        service.action("PlaceApplicationGetPlacesPlace", (s, r) -> without(
                s.select("Place", "code", param(r, "thecode"), "Langue", param(r, "thelangue")), "code", "Langue"));
        // the coupons and the events of an article (the app's own or a place's)
        service.action("PlaceApplicationGetCoupon", (s, r) -> without(
                s.select("Coupon", "articleid", param(r, "theFunspotId")), "articleid"));
        service.action("PlaceApplicationGetPlaceEvent", (s, r) -> without(
                s.select("PlaceEvent", "articleid", param(r, "theFunspotId")), "articleid"));
        // the apps a user may switch to: categories of an app key in a language, the apps of a
        // category, or every app of the key
        service.action("PlaceApplicationGetAppThemeList", (s, r) -> without(
                s.select("ThemeCategory", "appkey", param(r, "thecode"), "Langue", param(r, "thelangue")), "appkey", "Langue"));
        service.action("PlaceApplicationGetThemeListApplications", (s, r) -> without(
                s.select("Theme", "appkey", param(r, "thecode"), "themeid", param(r, "themeid")), "appkey", "themeid"));
        service.action("PlaceApplicationGetApplicationsV2", (s, r) -> without(
                s.select("Theme", "appkey", param(r, "thecode")), "appkey", "themeid"));
        // the contacts of an app's article
        service.action("PlaceApplicationGetContact", (s, r) -> without(
                s.select("Contact", "code", param(r, "thecode"), "articleid", param(r, "thefunspot")), "code", "articleid"));
    }
}

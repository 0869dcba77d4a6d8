/*
 * The replacement place service's actions for classified ads, notifications, iBeacon, demo, settings and alerts, background update and download (see PlaceService).
 */
package placeservice;

import static placeservice.PlaceActions.param;
import static placeservice.PlaceActions.without;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import placeservice.PlaceService.Row;

final class OtherActions {

    private OtherActions() {
    }

    static void register(PlaceService service) {
        // classified ads: one theme and sub-theme tree per ads account (thecode) and language; the
        // lists and the ad form read the same tree under their own element names
        service.action("PlaceApplicationAdsThemeList", (s, r) -> rename(
                s.select("AdsTheme", "code", r.get("thecode"), "Langue", r.get("thelangue")),
                "id", "themeid", "title", "themetitle", "logo", "themelogo"));
        service.action("PlaceApplicationAdsSubThemeList", (s, r) -> rename(
                s.select("AdsSubTheme", "code", r.get("thecode"), "theme", r.get("themeid"), "Langue", r.get("thelangue")),
                "id", "subthemeid", "title", "subthemetitle", "logo", "subthemelogo"));
        service.action("PlaceApplicationAdsThemeListForm", (s, r) -> rename(
                s.select("AdsTheme", "code", r.get("thecode"), "Langue", r.get("thelangue")),
                "id", "AnTypeId", "title", "AnTypeTitle"));
        service.action("PlaceApplicationAdsSubThemeListForm", (s, r) -> rename(
                s.select("AdsSubTheme", "code", r.get("thecode"), "theme", r.get("thetheme"), "Langue", r.get("thelangue")),
                "id", "AnSubTypeId", "title", "AnSubTypeTitle"));
        service.action("PlaceApplicationCityList",
                (s, r) -> without(s.select("AdsCity", "code", r.get("thecode")), "code"));
        service.action("PlaceApplicationAdsList", (s, r) -> without(
                s.select("Ads", "code", r.get("thecode"), "AnSubThemeId", r.get("thesubtheme")), "code", "AnSubThemeId"));
        service.action("PlaceApplicationGetAnnonceImage",
                (s, r) -> without(s.select("AdsImage", "AnnonceId", r.get("annonceid")), "AnnonceId"));
        // an ad names a city and a sub-theme of its account and has a title; its price, when
        // given, is a number. It is listed at once under its sub-theme and raises the ads'
        // version. The reply is its id, 0 when refused.
        service.action("PlaceApplicationAddAnnonce", (s, r) -> {
            String code = param(r, "thecode");
            String price = param(r, "price").trim();
            if (s.select("AdsCity", "code", code, "villeId", param(r, "cityid")).isEmpty()
                    || s.select("AdsSubTheme", "code", code, "id", param(r, "subthemeid")).isEmpty()
                    || param(r, "title").trim().isEmpty()
                    || !(price.isEmpty() || price.matches("\\d+([.,]\\d+)?"))) {
                return List.of(Row.text("0"));
            }
            String id = nextId(s, "Ads", "AnnonceId");
            Row ad = new Row();
            ad.put("code", code);
            ad.put("AnSubThemeId", param(r, "subthemeid"));
            ad.put("AnnonceId", id);
            ad.put("AnType", "PAR");
            ad.put("AnDateCreation", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
            ad.put("AnPrice", price);
            ad.put("AnTitle", param(r, "title").trim());
            ad.put("AnEmailContact", param(r, "mail"));
            ad.put("AnTelContact", param(r, "tel"));
            ad.put("AnDescription", param(r, "description"));
            ad.put("AnCreatorName", param(r, "contact"));
            ad.put("AnImage", param(r, "picturename"));
            ad.put("AnContactIsShow", String.valueOf("1".equals(param(r, "contactisshow"))));
            ad.put("AnNomContact", param(r, "contact"));
            ad.put("AnCityId", param(r, "cityid"));
            ad.put("AnDeviceId", param(r, "udid"));
            s.insert("Ads", ad);
            // the ads have changed: apps that keep them refresh them at their next version check
            for (Row version : s.table("Version")) {
                if (version.containsKey("PlaceAnnonceVersion")) {
                    version.put("PlaceAnnonceVersion", String.valueOf(Integer.parseInt(version.get("PlaceAnnonceVersion")) + 1));
                }
            }
            return List.of(Row.text(id));
        });

        // notifications: the themes of a place (thefunspot is its article id) in a language; a
        // notification names one of them and has a title, a name, an email and a description.
        // The reply is its id, none when refused.
        service.action("PlaceApplicationNotifyThemeListForm", (s, r) -> without(
                s.select("NotifyTheme", "funspot", r.get("thefunspot"), "Langue", r.get("thelangue")), "funspot", "Langue"));
        service.action("PlaceApplicationAddNotify", (s, r) -> {
            if (s.find("NotifyTheme", "NotifyThemeId", param(r, "themeid")) == null
                    || blank(r, "title", "name", "email", "description")) {
                return List.of();
            }
            Row notify = new Row();
            notify.putAll(r);
            notify.remove("action");
            String id = nextId(s, "Notify", "NotifyId");
            notify.put("NotifyId", id);
            s.insert("Notify", notify);
            return List.of(Row.text(id));
        });

        // demo: a known demo code is answered with its app's language, an unknown one with nothing
        service.action("PlaceApplicationGetDemo", (s, r) -> {
            Row demo = s.find("Demo", "code", param(r, "thecode"));
            return demo == null ? List.of() : List.of(Row.text(demo.field("Langue")));
        });

        // settings: the languages of an app; the alerts of an app in a language, each selected as
        // the device last saved it (or as the alert's default); saving names an alert of the app
        // that the device may choose (not a mandatory one)
        service.action("PlaceApplicationGetLangue",
                (s, r) -> without(s.select("Language", "code", r.get("thecode")), "code"));
        service.action("PlaceApplicationGetAlertDevice", (s, r) -> {
            List<Row> alerts = without(s.select("Alert", "code", r.get("thecode"), "Langue", r.get("thelangue")), "code", "Langue");
            for (Row alert : alerts) {
                Row saved = savedAlert(s, r, alert.field("AlertId"));
                if (saved != null) {
                    alert.put("AlertIsSelected", saved.field("selected"));
                }
            }
            return alerts;
        });
        service.action("PlaceApplicationSaveAlertDevice", (s, r) -> {
            List<Row> alerts = s.select("Alert", "code", param(r, "thecode"), "AlertId", param(r, "thealertId"));
            String selected = param(r, "selected");
            if (alerts.isEmpty() || param(r, "thedeviceid").isEmpty() || "true".equals(alerts.get(0).field("AlertIsObligatoire"))
                    || !(selected.equals("true") || selected.equals("false"))) {
                return List.of(Row.text("false"));
            }
            Row saved = savedAlert(s, r, param(r, "thealertId"));
            if (saved == null) {
                saved = new Row();
                saved.put("code", param(r, "thecode"));
                saved.put("device", param(r, "thedeviceid"));
                saved.put("AlertId", param(r, "thealertId"));
                s.insert("AlertDevice", saved);
            }
            saved.put("selected", selected);
            return List.of(Row.text("true"));
        });
    }

    private static Row savedAlert(PlaceService s, Map<String, String> r, String alertId) {
        List<Row> saved = s.select("AlertDevice", "code", param(r, "thecode"), "device", param(r, "thedeviceid"), "AlertId", alertId);
        return saved.isEmpty() ? null : saved.get(0);
    }

    /** Copies of the rows with only the given fields, renamed: (field, element) pairs. */
    private static List<Row> rename(List<Row> rows, String... fieldsAndElements) {
        List<Row> copies = new ArrayList<>();
        for (Row row : rows) {
            Row copy = new Row();
            for (int i = 0; i < fieldsAndElements.length; i += 2) {
                copy.put(fieldsAndElements[i + 1], row.field(fieldsAndElements[i]));
            }
            copies.add(copy);
        }
        return copies;
    }

    private static boolean blank(Map<String, String> r, String... names) {
        for (String name : names) {
            if (param(r, name).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String nextId(PlaceService s, String table, String field) {
        long max = 0;
        for (Row row : s.table(table)) {
            try {
                max = Math.max(max, Long.parseLong(row.field(field)));
            } catch (NumberFormatException e) {
                // not a numbered row
            }
        }
        return String.valueOf(max + 1);
    }
}

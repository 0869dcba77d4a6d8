/*
 * The actions of the replacement place service (see PlaceService): what each SOAP action reads
 * from the data and what it keeps of what the app sends.
 */
package placeservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import placeservice.PlaceService.Row;

final class PlaceActions {

    private PlaceActions() {
    }

    static void register(PlaceService service) {
        // start-up: translations of a language, the configuration and versions of an app code
        service.action("PlaceApplicationGetTraductionFile",
                (s, r) -> without(s.select("Translation", "Langue", r.get("thelangue")), "Langue"));
        // one result: the configuration rows of the code and language, each a part of the app's
        service.action("PlaceApplicationGetMainDatasLangue", (s, r) -> {
            Row config = new Row();
            for (Row part : without(s.select("Config", "code", r.get("thecode"), "Langue", r.get("thelangue")), "code", "Langue")) {
                config.putAll(part);
            }
            return config.isEmpty() ? List.of() : List.of(config);
        });
        service.action("PlaceApplicationIsUpdate",
                (s, r) -> without(s.select("Version", "code", r.get("thecode")), "code"));
        // the app lock: the code sent is compared with the app's access code
        service.action("PlaceApplicationUnLock", (s, r) -> {
            Row lock = s.find("AppLock", "code", r.get("thecode"));
            boolean ok = lock != null && lock.field("password").equals(r.get("thepwd"));
            return List.of(Row.text(String.valueOf(ok)));
        });
        ContentActions.register(service);
        PlacesActions.register(service);
        StoreActions.register(service);
        ProfileActions.register(service);
        MediaActions.register(service);
        FormActions.register(service);
        OtherActions.register(service);
    }

    /** Copies of the rows without the given fields (those that only select them). */
    static List<Row> without(List<Row> rows, String... fields) {
        List<Row> copies = new ArrayList<>();
        for (Row row : rows) {
            Row copy = new Row();
            copy.putAll(row);
            for (String field : fields) {
                copy.remove(field);
            }
            copies.add(copy);
        }
        return copies;
    }

    static String param(Map<String, String> request, String name) {
        String value = request.get(name);
        return value == null ? "" : value;
    }
}

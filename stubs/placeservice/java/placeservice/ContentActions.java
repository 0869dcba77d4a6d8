/*
 * The replacement place service's actions for home, news, events, RSS feeds, search and web sites (see PlaceService).
 */
package placeservice;

import static placeservice.PlaceActions.param;
import static placeservice.PlaceActions.without;

import java.util.List;
import java.util.Map;

import placeservice.PlaceService.Row;

final class ContentActions {

    private ContentActions() {
    }

    static void register(PlaceService service) {
        // the RSS feeds and web sites that the configuration names are served on this machine
        String content = ContentServer.start(service);
        for (String table : List.of("Config", "EventNews", "News", "Event", "RssItem")) {
            for (Row row : service.table(table)) {
                row.replaceAll((key, value) -> value.replace("${content}", content));
            }
        }
        // the home slider: the place's events and news of a language
        service.action("PlaceApplicationGetHomeEventNews", (s, r) -> without(
                s.select("EventNews", "articleid", param(r, "theFunspotId"), "Langue", param(r, "thelangue")),
                "articleid", "Langue"));
        service.action("PlaceApplicationGetNews", (s, r) -> without(
                s.select("News", "articleid", param(r, "theFunspotId"), "Langue", param(r, "thelangue")),
                "articleid", "Langue", "Home"));
        // the news shown on the home screen, at most "top" of them
        service.action("PlaceApplicationGetNewsHomeHome", (s, r) -> top(without(
                s.select("News", "articleid", param(r, "theFunspotId"), "Langue", param(r, "thelangue"), "Home", "true"),
                "articleid", "Langue", "Home"), r));
        service.action("PlaceApplicationGetEventCategory", (s, r) -> without(
                s.select("EventCategory", "articleid", param(r, "theFunspotId"), "Langue", param(r, "thelangue")),
                "articleid", "Langue"));
        // the events of one category
        service.action("PlaceApplicationGetEventLanguage", (s, r) -> without(
                s.select("Event", "articleid", param(r, "theFunspotId"), "Langue", param(r, "thelangue"),
                        "EventCategoryId", param(r, "thecategoryId")),
                "articleid", "Langue", "EventCategoryId", "Home"));
        service.action("PlaceApplicationGetEventHomeLangueHomeV2", (s, r) -> top(without(
                s.select("Event", "articleid", param(r, "theFunspotId"), "Langue", param(r, "thelangue"), "Home", "true"),
                "articleid", "Langue", "EventCategoryId", "Home"), r));
    }

    /** The first rows, as many as the request's "top" asks. */
    private static List<Row> top(List<Row> rows, Map<String, String> request) {
        int top = Integer.parseInt(param(request, "top"));
        return rows.subList(0, Math.min(top, rows.size()));
    }
}

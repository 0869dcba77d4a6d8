/*
 * The replacement place service's actions for stores 1-3, store lock, cart, checkout, validation and payment (see PlaceService).
 */
package placeservice;

import static placeservice.PlaceActions.param;
import static placeservice.PlaceActions.without;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import placeservice.PlaceService.Row;

final class StoreActions {

    /** What a PayPal payment confirmation holds when the payment went through. */
    private static final Pattern APPROVED = Pattern.compile("\"state\"\\s*:\\s*\"approved\"");

    private StoreActions() {
    }

    static void register(PlaceService service) {
        // a store's categories, sub-categories of a category, items of a sub-category, in a language
        service.action("PlaceApplicationGetThemeV2", (s, r) -> without(s.select("StoreTheme",
                "StoreId", param(r, "thestoreid"), "Langue", param(r, "thelangue")), "Langue"));
        service.action("PlaceApplicationGetSubThemeV2", (s, r) -> without(s.select("StoreSubTheme",
                "StoreId", param(r, "thestoreid"), "ThemeId", param(r, "themeid"), "Langue", param(r, "thelangue")), "Langue"));
        service.action("PlaceApplicationGetItemV2", (s, r) -> without(s.select("StoreItem",
                "StoreId", param(r, "thestoreid"), "SubThemeId", param(r, "subthemeid"), "Langue", param(r, "thelangue")), "Langue"));
        // the countries a store delivers to
        service.action("PlaceApplicationCountryList", (s, r) -> without(s.select("StoreCountry",
                "StoreId", param(r, "thestoreid"), "Langue", param(r, "thelangue")), "StoreId", "Langue"));
        // a locked store: the code sent is compared with the store's code
        service.action("PlaceApplicationGetItemStoreUnlock", (s, r) -> {
            Row lock = s.find("StoreLock", "StoreId", param(r, "thestoreid"));
            boolean ok = lock != null && lock.field("password").equals(param(r, "thepwd"));
            return List.of(Row.text(String.valueOf(ok)));
        });
        // an order: created with the buyer's details, filled item by item, then validated
        service.action("PlaceApplicationCreateCommand", StoreActions::createCommand);
        service.action("PlaceApplicationCommandAddItem", (s, r) -> {
            Row command = s.find("Command", "CommandId", param(r, "commandid"));
            Row item = s.find("StoreItem", "ItemId", param(r, "itemid"));
            if (command == null || item == null || !"created".equals(command.field("State"))) {
                return List.of(Row.text("false"));
            }
            Row line = new Row();
            for (String field : new String[] {"commandid", "itemid", "title", "price", "shipfeed", "vat", "inventory", "quantity", "country"}) {
                line.put(field, param(r, field));
            }
            s.insert("CommandItem", line);
            return List.of(Row.text("true"));
        });
        // paid through PayPal (or nothing to pay): the order is paid only with an approved confirmation
        service.action("PlaceApplicationValidateCommand", (s, r) -> {
            Row command = s.find("Command", "CommandId", param(r, "commandid"));
            if (command == null || !"created".equals(command.field("State"))) {
                return List.of(Row.text("0"));
            }
            boolean needsPayment = "true".equals(command.field("ispaypal")) && number(command.field("total")) > 0;
            if (needsPayment && !APPROVED.matcher(param(r, "paypalreturn")).find()) {
                return List.of(Row.text("0"));
            }
            command.put("State", needsPayment ? "paid" : "validated");
            command.put("paypalreturn", param(r, "paypalreturn"));
            return List.of(Row.text(command.field("CommandId")));
        });
        // not paid (PayPal cancelled or refused): the order is kept as unpaid with the comment
        service.action("PlaceApplicationValidateCommandNoPaypal", (s, r) -> {
            Row command = s.find("Command", "CommandId", param(r, "commandid"));
            if (command == null || !"created".equals(command.field("State"))) {
                return List.of(Row.text("0"));
            }
            command.put("State", "unpaid");
            command.put("comment", param(r, "comment"));
            return List.of(Row.text(command.field("CommandId")));
        });
    }

    /** Keeps the order with its totals and the buyer's details; refuses one without the details the checkout asks for. */
    private static List<Row> createCommand(PlaceService s, Map<String, String> r) {
        for (String field : new String[] {"firstname", "lastname", "address", "city", "phone", "email", "countryname"}) {
            if (param(r, field).trim().isEmpty()) {
                return List.of();
            }
        }
        Row command = new Row();
        long id = 7001 + s.table("Command").size();
        command.put("CommandId", String.valueOf(id));
        command.put("CommandNumber", "HT-" + id);
        command.put("State", "created");
        for (String field : new String[] {"thecode", "ispaypal", "thedeviceid", "totalitem", "totalshipping", "total", "address",
                "phone", "email", "countryname", "firstname", "lastname", "city", "zip"}) {
            command.put(field, param(r, field));
        }
        s.insert("Command", command);
        Row reply = new Row();
        reply.put("CommandId", command.field("CommandId"));
        reply.put("CommandNumber", command.field("CommandNumber"));
        return List.of(reply);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

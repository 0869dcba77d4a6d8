/*
 * The replacement place service's actions for profile, loyalty, membership cards and scans (see PlaceService).
 */
package placeservice;

import static placeservice.PlaceActions.param;
import static placeservice.PlaceActions.without;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import placeservice.PlaceService.Row;

final class ProfileActions {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ProfileActions() {
    }

    static void register(PlaceService service) {
        // users of an app code: a login is refused (no result) unless email and password match
        service.action("PlaceApplicationLogIn", (s, r) -> {
            Row user = user(s, param(r, "thecode"), param(r, "theemail"));
            if (user == null || !user.field("password").equals(param(r, "thepwd"))) {
                return List.of();
            }
            return List.of(signedIn(user));
        });
        service.action("PlaceApplicationGetCity",
                (s, r) -> without(s.select("City", "zip", param(r, "thezip")), "zip"));
        // a new user of the app code; an email already registered is refused. The service makes
        // the password (it would mail it) and the user's QR code.
        service.action("PlaceApplicationUserRegister", (s, r) -> {
            String code = param(r, "thecode");
            String email = param(r, "theemail").trim();
            if (email.isEmpty() || user(s, code, email) != null) {
                return List.of();
            }
            long id = nextId(s, "User", "UserId");
            String name = (param(r, "thefirstname").trim() + " " + param(r, "thelastname").trim()).trim();
            Row user = new Row();
            user.put("code", code);
            user.put("UserId", String.valueOf(id));
            user.put("UserName", name.isEmpty() ? email : name);
            user.put("UserQRCode", String.format("QR-%06d", id));
            user.put("email", email);
            user.put("password", String.format("%06d", RANDOM.nextInt(1000000)));
            user.put("firstname", param(r, "thefirstname"));
            user.put("lastname", param(r, "thelastname"));
            user.put("cityid", param(r, "thecityid"));
            s.insert("User", user);
            return List.of(signedIn(user));
        });
        service.action("PlaceApplicationGetQRCODE", (s, r) -> {
            Row user = s.find("User", "UserId", param(r, "theuserid"));
            return user == null ? List.of() : List.of(Row.text(user.field("UserQRCode")));
        });
        // the app's loyalty programmes, each with the points of the user (none for another app's user)
        service.action("PlaceApplicationLoyaltyProgram", (s, r) -> {
            String code = param(r, "thecode");
            String userId = param(r, "theuserid");
            if (s.select("User", "code", code, "UserId", userId).isEmpty()) {
                return List.of();
            }
            List<Row> programs = new ArrayList<>();
            for (Row program : without(s.select("LoyaltyProgram", "code", code), "code")) {
                List<Row> points = s.select("LoyaltyPoints", "UserId", userId, "LoyaltyId", program.field("LoyaltyId"));
                program.put("LoyaltyNb", points.isEmpty() ? "0" : points.get(0).field("LoyaltyNb"));
                programs.add(program);
            }
            return programs;
        });
        service.action("PlaceApplicationLoyaltyGift", (s, r) -> {
            String loyaltyId = param(r, "theloyaltyid");
            if (s.select("LoyaltyProgram", "code", param(r, "thecode"), "LoyaltyId", loyaltyId).isEmpty()) {
                return List.of();
            }
            return without(s.select("LoyaltyGift", "LoyaltyId", loyaltyId), "LoyaltyId");
        });
        // membership cards: a scanned code names a card that can be bought; buying one asks the
        // place to validate it, so the user's new card is inactive until then
        service.action("PlaceApplicationScanMemberCard", (s, r) -> {
            Row type = s.find("MemberCardType", "qrcode", param(r, "theqrcode"));
            if (type == null) {
                return List.of();
            }
            Row card = new Row();
            card.put("MCardCode", type.field("MCardCode"));
            card.put("MCardTitle", type.field("MCardTitle"));
            card.put("ExpirationDate", type.field("ExpirationDate"));
            return List.of(card);
        });
        service.action("PlaceApplicationBuyMemberCard", (s, r) -> {
            Row type = s.find("MemberCardType", "qrcode", param(r, "theqrcode"));
            String userId = param(r, "theuserid");
            if (type == null || s.find("User", "UserId", userId) == null) {
                return List.of();
            }
            Row card = new Row();
            card.put("UserId", userId);
            card.put("MCardAnnuId", String.valueOf(nextId(s, "MemberCard", "MCardAnnuId")));
            card.put("MCardTitle", type.field("MCardTitle"));
            card.put("MCardAnnuActif", "false");
            card.put("MCardAnnuQuantity", type.field("MCardAnnuQuantity"));
            card.put("MCardAnnuRest", type.field("MCardAnnuQuantity"));
            card.put("MCardAnnuDateExpire", type.field("ExpirationDate"));
            card.put("MCCardAnnuCode", type.field("MCardCode"));
            card.put("MCCardAnnuQCode", param(r, "theqrcode"));
            s.insert("MemberCard", card);
            return without(List.of(card), "UserId");
        });
        service.action("PlaceApplicationMemberCardList",
                (s, r) -> without(s.select("MemberCard", "UserId", param(r, "theuserid")), "UserId"));
    }

    /** The user of an app code with the email (compared without case), or null. */
    private static Row user(PlaceService s, String code, String email) {
        for (Row user : s.select("User", "code", code)) {
            if (user.field("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    /** The login and registration reply: the user's id, name and QR code. */
    private static Row signedIn(Row user) {
        Row reply = new Row();
        for (String field : new String[] {"UserId", "UserName", "UserQRCode"}) {
            reply.put(field, user.field(field));
        }
        return reply;
    }

    private static long nextId(PlaceService s, String table, String field) {
        long max = 0;
        for (Row row : s.table(table)) {
            max = Math.max(max, Long.parseLong(row.field(field)));
        }
        return max + 1;
    }
}

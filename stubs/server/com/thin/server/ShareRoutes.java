// Server stand-in area: calorie sharing between two users bound by invite code (overview, detail, messages, widget).
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;

final class ShareRoutes {
    static final class Pair { final User a, b; final String since = today(); final List<JsonObject> events = new ArrayList<>(); Pair(User a, User b) { this.a = a; this.b = b; } }
    private static final Set<String> EMOJI = Set.of("kiss", "teary", "party", "poop", "angry");

    static void register(ThinServer s) {
        s.get("app/v1/calorieShare/overview", r -> overview(s, r.user));
        s.get("app/v1/calorieShare/settings", r -> settings(r.user));
        s.post("app/v1/calorieShare/settings", r -> {
            JsonObject st = r.user.obj("shareSettings");
            for (String k : List.of("share_calories", "share_water", "share_food_stickers")) if (r.s(k) != null) st.addProperty(k, r.i(k, 0) == 1 ? 1 : 0);
            event(r.user, "settings_updated", "", null);
            return settings(r.user);
        });
        s.get("app/v1/calorieShare/detail", r -> {
            String d = LocalDate.parse(r.s("date", today())).toString();
            Pair p = pair(r.user);
            return o("date", d, "self", daily(r.user, r.user, d), "friend", p == null ? o() : daily(friend(r.user), r.user, d), "shared_days", sharedDays(p));
        });
        s.get("app/v1/calorieShare/history", r -> {
            Pair p = bound(r.user);
            List<JsonObject> msgs = new ArrayList<>();
            for (int i = p.events.size() - 1; i >= 0; i--) if (Set.of("emoji", "remind_record").contains(str(p.events.get(i), "type"))) msgs.add(message(s, p.events.get(i), r.user));
            int from = Math.min(msgs.size(), Integer.parseInt(r.s("cursor", "0"))), to = Math.min(msgs.size(), from + Math.max(1, r.i("limit", 50)));
            return o("items", msgs.subList(from, to), "next_cursor", to < msgs.size() ? String.valueOf(to) : "", "has_more", to < msgs.size());
        });
        s.post("app/v1/calorieShare/remindRecord", r -> { bound(r.user); event(r.user, "remind_record", "", r.s("client_message_id")); return o(); });
        s.post("app/v1/calorieShare/emoji/send", r -> {
            bound(r.user);
            String code = r.need("emoji_code");
            if (!EMOJI.contains(code)) throw fail(422, "不支持的表情");
            return message(s, event(r.user, "emoji", code, r.s("client_message_id")), r.user);
        });
        s.post("app/v1/calorieShare/view", r -> { if (pair(r.user) != null) event(r.user, "viewed", "", null); return o(); });
        s.get("app/v1/calorieShare/widget", r -> widget(r.user));
        s.post("app/v1/calorieShare/bind", r -> {
            String code = r.need("invite_code").trim();
            User f = s.users().stream().filter(x -> code.equals(x.inviteCode)).findFirst().orElseThrow(() -> fail("邀请码无效"));
            if (f == r.user) throw fail("不能绑定自己");
            if (pair(r.user) != null) throw fail("你已绑定好友，请先解除绑定");
            if (pair(f) != null) throw fail("对方已绑定其他好友");
            Pair p = new Pair(r.user, f);
            r.user.data.put("pair", p); f.data.put("pair", p);
            event(r.user, "bound", "", null);
            return overview(s, r.user);
        });
        s.post("app/v1/calorieShare/remark", r -> { bound(r.user); r.user.obj("shareSettings").addProperty("friend_remark", r.s("remark", "")); return settings(r.user); });
        s.post("app/v1/calorieShare/unbind", r -> {
            Pair p = bound(r.user);
            p.a.data.remove("pair"); p.b.data.remove("pair");
            p.a.obj("shareSettings").remove("friend_remark"); p.b.obj("shareSettings").remove("friend_remark");
            return o();
        });
    }

    static Pair pair(User u) { return (Pair) u.data.get("pair"); }
    private static Pair bound(User u) { Pair p = pair(u); if (p == null) throw fail("还没有绑定好友"); return p; }
    private static User friend(User u) { Pair p = pair(u); return p == null ? null : p.a == u ? p.b : p.a; }
    private static int sharedDays(Pair p) { return p == null ? 0 : (int) (LocalDate.parse(today()).toEpochDay() - LocalDate.parse(p.since).toEpochDay()) + 1; }
    private static int flag(User u, String k) { JsonObject st = u.obj("shareSettings"); return st.has(k) ? st.get(k).getAsInt() : k.equals("share_calories") ? 1 : 0; }

    private static JsonObject event(User from, String type, String emoji, String clientId) {
        Pair p = bound(from);
        if (clientId != null && !clientId.isBlank()) for (JsonObject e : p.events) if (clientId.equals(str(e, "client_id")) && str(e, "from").equals(from.id)) return e;
        JsonObject e = o("event_id", String.valueOf(nextId()), "type", type, "from", from.id, "emoji_code", emoji, "client_id", clientId, "at", now());
        p.events.add(e);
        return e;
    }
    private static JsonObject person(User u, User viewer) {
        String remark = viewer != u ? str(viewer.obj("shareSettings"), "friend_remark") : "";
        return o("user_id", u.id, "nickname", u.nickname, "remark", remark, "avatar_url", u.avatar);
    }
    private static JsonObject message(ThinServer s, JsonObject e, User viewer) {
        User sender = s.users().stream().filter(x -> x.id.equals(str(e, "from"))).findFirst().orElse(viewer);
        return o("message_id", e.get("event_id"), "sender", person(sender, viewer), "direction", sender == viewer ? "outgoing" : "incoming", "type", e.get("type"),
                "emoji_code", e.get("emoji_code"), "text", "", "created_at", stamp(e.get("at").getAsLong()));
    }
    private static JsonObject overview(ThinServer s, User u) {
        Pair p = pair(u);
        JsonObject last = null;
        if (p != null) for (JsonObject e : p.events) if (!str(e, "from").equals(u.id)) last = e;
        return o("status", p == null ? "unbound" : "bound", "invite_code", u.inviteCode, "friend", p == null ? null : person(friend(u), u), "shared_days", sharedDays(p),
                "latest_event", last == null ? null : o("event_id", last.get("event_id"), "type", last.get("type"), "direction", "incoming", "emoji_code", last.get("emoji_code"), "text", "", "occurred_at", stamp(last.get("at").getAsLong())),
                "settings", settings(u), "widget_snapshot", widget(u));
    }
    private static JsonObject settings(User u) {
        User f = friend(u);
        return o("friend_remark", str(u.obj("shareSettings"), "friend_remark"), "friend_avatar_url", f == null ? "" : f.avatar, "my_nickname", u.nickname, "my_avatar_url", u.avatar,
                "share_calories", flag(u, "share_calories"), "share_water", flag(u, "share_water"), "share_food_stickers", flag(u, "share_food_stickers"));
    }
    private static List<JsonObject> diets(User u, String d) {
        List<JsonObject> l = new ArrayList<>(u.list("diets").stream().filter(x -> day(x.get("date").getAsLong()).equals(d)).toList());
        l.sort(Comparator.comparingLong(x -> x.get("date").getAsLong()));
        return l;
    }
    private static JsonObject record(JsonObject x, boolean kcal, boolean image) {
        long at = x.get("date").getAsLong();
        return o("record_id", str(x, "id"), "record_time", stamp(at).substring(11, 16), "date", day(at), "created_at", stamp(x.get("created_at").getAsLong()), "createtime", str(x, "created_at"),
                "food_name", str(x, "name"), "kcal", kcal ? (int) Math.round(num(x, "calories")) : 0, "image_url", image ? str(x, "image") : "", "sticker_url", "");
    }
    private static JsonObject daily(User u, User viewer, String d) {
        boolean self = u == viewer, kcal = self || flag(u, "share_calories") == 1, water = self || flag(u, "share_water") == 1, img = self || flag(u, "share_food_stickers") == 1;
        List<JsonObject> l = diets(u, d);
        double target = num(u.obj("plan"), "calorie_target"), waterMl = u.list("water").stream().filter(x -> x.has("date") && day(x.get("date").getAsLong()).equals(d)).mapToDouble(x -> num(x, "amount")).sum();
        double[] m = new double[3];
        for (JsonObject x : l) { m[0] += num(x, "carbohydrates"); m[1] += num(x, "protein"); m[2] += num(x, "fat"); }
        JsonObject nutrition = kcal ? o("carbohydrates", r1(m[0]), "protein", r1(m[1]), "fat", r1(m[2])) : o();
        if (target > 0) { nutrition.addProperty("carbohydrates_target", r1(target * 0.55 / 4)); nutrition.addProperty("protein_target", r1(target * 0.2 / 4)); nutrition.addProperty("fat_target", r1(target * 0.25 / 9)); }
        List<JsonObject> recs = new ArrayList<>();
        for (JsonObject x : l) recs.add(record(x, kcal, img));
        return o("user", person(u, viewer), "share_calories", flag(u, "share_calories"), "share_water", flag(u, "share_water"), "share_food_stickers", flag(u, "share_food_stickers"),
                "consumed_kcal", kcal ? (int) Math.round(l.stream().mapToDouble(x -> num(x, "calories")).sum()) : 0, "target_kcal", (int) target,
                "water_ml", water ? (int) waterMl : null, "water_target_ml", water && u.obj("plan").has("water_target") ? u.obj("plan").get("water_target").getAsInt() : null,
                "nutrition", nutrition, "diet_records", recs);
    }
    private static JsonObject widgetUser(User u, User viewer, String d) {
        JsonObject full = daily(u, viewer, d);
        JsonArray recs = full.getAsJsonArray("diet_records");
        return o("user", full.get("user"), "share_calories", full.get("share_calories"), "consumed_kcal", full.get("consumed_kcal"), "target_kcal", full.get("target_kcal"),
                "latest_record", recs.isEmpty() ? null : recs.get(recs.size() - 1));
    }
    static JsonObject widget(User u) {
        String d = today();
        User f = friend(u);
        return o("date", d, "self", widgetUser(u, u, d), "friend", f == null ? null : widgetUser(f, u, d), "updated_at", stamp(now()));
    }
}

// Server stand-in area: water records per day, week/month statistics, beverages (system and custom) and their order.
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;

final class WaterRoutes {
    private static final String[][] SYSTEM = {{"water", "白开水", "#5AB0F6"}, {"tea", "茶", "#8BC34A"}, {"coffee", "咖啡", "#A1887F"}, {"milk", "牛奶", "#E0E0E0"}, {"juice", "果汁", "#F6B35A"}, {"soup", "汤", "#E57373"}};

    static void register(ThinServer s) {
        s.get("app/v1/water/today", r -> dayOf(r.user, LocalDate.parse(r.s("date", today())).toString()));
        s.post("app/v1/water/add", r -> {
            int amount = amount(r);
            String date = LocalDate.parse(r.need("record_date")).toString(), time = r.s("record_time", "12:00:00");
            JsonObject rec = o("id", String.valueOf(nextId()), "amount", amount, "record_date", date, "record_time", time, "created_at", stamp(now()),
                    "date", dayStart(date) + seconds(time));
            beverage(rec, r.user, r.s("beverage_id", ""));
            r.user.list("water").add(rec);
            return rec;
        });
        s.post("app/v1/water/edit", r -> {
            JsonObject rec = byId(r.user.list("water"), r.need("id"));
            rec.addProperty("amount", amount(r));
            if (!r.s("beverage_id", "").isEmpty()) beverage(rec, r.user, r.s("beverage_id", ""));
            return rec;
        });
        s.post("app/v1/water/delete", r -> { r.user.list("water").remove(byId(r.user.list("water"), r.need("id"))); return o(); });
        s.get("app/v1/water/list", r -> list(r.user, r.need("type"), LocalDate.parse(r.s("date", today()))));
        s.get("app/v1/water/beverages", r -> o("list", beverages(r.user)));
        s.get("app/v1/water/beverageIcons", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String[] b : SYSTEM) l.add(o("icon", b[0], "icon_url", img("beverage_" + b[0] + ".png")));
            return o("list", l);
        });
        s.post("app/v1/water/beverages/sort", r -> {
            List<JsonObject> l = beverages(r.user);
            for (JsonElement e : r.json.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                l.stream().filter(b -> str(b, "id").equals(it.get("id").getAsString())).findFirst().ifPresent(b -> b.addProperty("sort_order", it.get("sort_order").getAsInt()));
            }
            l.sort(Comparator.comparingInt(b -> b.get("sort_order").getAsInt()));
            return o("list", l);
        });
        s.post("app/v1/water/beverages/add", r -> {
            String name = r.s("name", ""), icon = r.s("icon", "");
            if (name.isEmpty() || name.length() > 10) throw fail("饮品名称需为1到10个字");
            if (Arrays.stream(SYSTEM).noneMatch(b -> b[0].equals(icon))) throw fail("图标不存在");
            List<JsonObject> l = beverages(r.user);
            JsonObject b = o("id", "c" + nextId(), "name", name, "icon", icon, "icon_url", img("beverage_" + icon + ".png"), "color_hex", r.s("color_hex", "#5AB0F6"), "source", "custom", "sort_order", l.size());
            l.add(b);
            return b;
        });
    }

    private static int amount(ThinServer.Req r) {
        int a = r.i("amount", 0);
        if (a < 1 || a > 5000) throw fail("饮水量需在1到5000毫升之间");
        return a;
    }
    private static long seconds(String time) {
        String[] p = time.split(":");
        return Integer.parseInt(p[0]) * 3600L + (p.length > 1 ? Integer.parseInt(p[1]) * 60L : 0) + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
    }
    static List<JsonObject> beverages(User u) {
        List<JsonObject> l = u.list("beverages");
        if (l.isEmpty()) for (String[] b : SYSTEM)
            l.add(o("id", b[0], "name", b[1], "icon", b[0], "icon_url", img("beverage_" + b[0] + ".png"), "color_hex", b[2], "source", "system", "sort_order", l.size()));
        return l;
    }
    private static void beverage(JsonObject rec, User u, String id) {
        JsonObject b = beverages(u).stream().filter(x -> str(x, "id").equals(id)).findFirst().orElse(beverages(u).get(0));
        rec.addProperty("beverage_id", str(b, "id")); rec.addProperty("beverage_name", str(b, "name"));
        rec.addProperty("beverage_icon_url", str(b, "icon_url")); rec.addProperty("beverage_color_hex", str(b, "color_hex"));
    }
    static int target(User u) { JsonObject p = u.obj("plan"); return p.has("water_target") && p.get("water_target").getAsInt() > 0 ? p.get("water_target").getAsInt() : 2000; }
    private static List<JsonObject> on(User u, String date) { return u.list("water").stream().filter(x -> str(x, "record_date").equals(date)).toList(); }

    static JsonObject dayOf(User u, String date) {
        List<JsonObject> recs = on(u, date);
        int total = recs.stream().mapToInt(x -> x.get("amount").getAsInt()).sum(), target = target(u);
        return o("date", date, "target_amount", target, "total_amount", total, "remaining_amount", Math.max(0, target - total),
                "progress", Math.min(1.0, total / (double) target), "count", recs.size(), "records", recs);
    }

    private static JsonObject list(User u, String type, LocalDate at) {
        LocalDate from, to;
        switch (type) {
            case "week" -> { from = at.minusDays(at.getDayOfWeek().getValue() - 1); to = from.plusDays(6); }
            case "month" -> { from = at.withDayOfMonth(1); to = at.withDayOfMonth(at.lengthOfMonth()); }
            default -> throw fail(400, "参数错误 type");
        }
        List<JsonObject> grouped = new ArrayList<>(), recs = new ArrayList<>();
        int total = 0, days = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            List<JsonObject> l = on(u, d.toString());
            int sum = l.stream().mapToInt(x -> x.get("amount").getAsInt()).sum();
            total += sum; recs.addAll(l);
            if (!d.isAfter(LocalDate.parse(today()))) days++;
            grouped.add(o("date", d.toString(), "total_amount", sum));
        }
        return o("type", type, "date", at.toString(), "start_date", from.toString(), "end_date", to.toString(), "total_amount", total,
                "avg_daily_amount", days == 0 ? 0 : Math.round(total / (double) days), "days_count", days, "record_count", recs.size(),
                "target_amount", target(u), "grouped_by_date", grouped, "records", recs);
    }
}

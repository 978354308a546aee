// Server stand-in area: sport catalogue, custom and popular plans, training/daily records with MET-based kcal, day summary.
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;

final class SportRoutes {
    private static final String[][] AREAS = {{"all", "全部"}, {"chest", "胸部"}, {"arms", "手臂"}, {"core", "核心"}, {"legs", "腿部"}};
    private static final Object[][] MOVES = {{"pushup", "俯卧撑", "chest,arms", 12, 3, "reps", 8.0, "双手略宽于肩撑地，身体成一条直线|屈肘下放至胸部接近地面|推起回到起始位置"},
            {"dips", "臂屈伸", "arms", 10, 3, "reps", 5.0, "双手撑在身后的椅面，双腿前伸|屈肘下放至上臂与地面平行|伸直手臂撑起身体"},
            {"crunch", "卷腹", "core", 20, 3, "reps", 3.8, "仰卧屈膝，双手轻放耳侧|收紧腹部抬起肩背|缓慢下放回到地面"},
            {"plank", "平板支撑", "core", 30, 3, "seconds", 4.0, "双肘撑地，位于肩膀正下方|收紧腹部和臀部，身体成一条直线|保持均匀呼吸"},
            {"squat", "深蹲", "legs", 15, 3, "reps", 5.0, "双脚与肩同宽站立|屈髋屈膝下蹲至大腿与地面平行|脚跟发力站起"},
            {"lunge", "弓步蹲", "legs", 12, 3, "reps", 4.0, "双脚并拢站立|一腿向前迈步，下蹲至双膝约成直角|前脚发力回到站姿，换腿重复"},
            {"jumping_jack", "开合跳", "legs,core", 30, 3, "seconds", 8.0, "双脚并拢，双臂放在体侧|跳起分腿，双手在头顶击掌|跳回起始姿势"}};
    private static final Object[][] DAILY = {{"walk", "步行", 3.5}, {"run", "跑步", 9.8}, {"cycling", "骑行", 7.5}, {"swim", "游泳", 8.0}, {"yoga", "瑜伽", 2.5}};
    private static final Object[][] PRESETS = {{"burn", "新手燃脂", "warm", 7, "jumping_jack,squat,pushup"}, {"core", "核心塑形", "green", 14, "crunch,plank,lunge"}};

    static void register(ThinServer s) {
        s.get("app/v1/sport/catalog", r -> {
            List<JsonObject> areas = new ArrayList<>(), moves = new ArrayList<>(), daily = new ArrayList<>();
            for (String[] a : AREAS) areas.add(o("id", a[0], "title", a[1], "is_all", a[0].equals("all")));
            for (Object[] m : MOVES) moves.add(move((String) m[0]));
            for (Object[] d : DAILY) daily.add(o("id", d[0], "title", d[1], "thumbnail_url", img("sport/" + d[0] + ".png"), "met", d[2]));
            return o("areas", areas, "moves", moves, "daily_types", daily);
        });
        s.get("app/v1/sport/moves/*", r -> {
            Object[] m = row(MOVES, r.wild[0]);
            List<String> parts = new ArrayList<>();
            for (String a : ((String) m[2]).split(",")) parts.add(row(AREAS, a)[1].toString());
            return o("move", move((String) m[0]), "gif_url", img("sport/" + m[0] + ".gif"), "steps", ((String) m[7]).split("\\|"), "muscle_front_url", img("sport/" + m[0] + "_front.png"),
                    "muscle_back_url", img("sport/" + m[0] + "_back.png"), "primary_muscles", parts, "secondary_muscles", List.of(), "body_parts", parts, "equipment", List.of(), "met", m[6]);
        });
        s.get("app/v1/sport/plans/custom", r -> custom(r.user));
        s.post("app/v1/sport/plans/custom/save", r -> {
            JsonObject p = custom(r.user), j = r.json;
            if (num(j, "base_revision") != num(p, "revision")) throw fail(409, "训练编排版本已变化");
            JsonArray items = new JsonArray();
            for (JsonElement e : j.has("items") ? j.getAsJsonArray("items") : new JsonArray()) {
                JsonObject it = e.getAsJsonObject();
                if (num(it, "reps") <= 0 || num(it, "sets") <= 0) throw fail(422, "次数和组数需大于0");
                items.add(o("move", move(str(it, "move_id")), "reps", it.get("reps"), "sets", it.get("sets"), "kilograms", num(it, "kilograms")));
            }
            JsonObject plan = r.user.obj("sportPlan");
            plan.add("items", items);
            for (String k : List.of("warm_up_seconds", "warm_up_duration_seconds", "set_rest_seconds", "move_rest_seconds")) plan.addProperty(k, (int) num(j, k));
            plan.addProperty("revision", (long) num(p, "revision") + 1);
            return custom(r.user);
        });
        s.post("app/v1/sport/plans/preferences", r -> {
            JsonObject plan = r.user.obj("sportPlan");
            custom(r.user);
            plan.addProperty("warm_up_seconds", (int) num(r.json, "warm_up_seconds")); plan.addProperty("warm_up_duration_seconds", (int) num(r.json, "warm_up_duration_seconds"));
            return o();
        });
        s.get("app/v1/sport/plans/popular", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Object[] p : PRESETS) {
                JsonObject plan = preset(r.user, p);
                l.add(o("id", p[0], "title", p[1], "subtitle", plan.getAsJsonArray("items").size() + "个动作", "duration_days", p[3], "minutes_per_session", minutes(plan),
                        "cover_url", img("sport/preset_" + p[0] + ".png"), "theme", p[2]));
            }
            return o("plans", l);
        });
        s.get("app/v1/sport/plans/popular/*", r -> { Object[] p = row(PRESETS, r.wild[0]); return o("id", p[0], "title", p[1], "plan", preset(r.user, p)); });
        s.post("app/v1/sport/records/preview", r -> build(r.user, r.json));
        s.post("app/v1/sport/records/add", r -> {
            String req = str(r.json, "client_request_id");
            for (JsonObject x : r.user.list("sportRecords")) if (!req.isEmpty() && str(x, "client_request_id").equals(req)) return view(x);
            JsonObject rec = build(r.user, r.json);
            rec.addProperty("id", String.valueOf(nextId())); rec.addProperty("client_request_id", req);
            rec.addProperty("day", LocalDate.ofInstant(Instant.ofEpochMilli(rec.get("started_at").getAsLong()), tz(str(r.json, "time_zone"))).toString());
            r.user.list("sportRecords").add(rec);
            return view(rec);
        });
        s.get("app/v1/sport/records", r -> {
            String type = r.s("type", ""), date = r.s("date", "");
            List<JsonObject> l = new ArrayList<>(r.user.list("sportRecords").stream().filter(x -> (type.isEmpty() || type.equals(str(x, "type"))) && (date.isEmpty() || date.equals(str(x, "day")))).toList());
            l.sort(Comparator.comparingLong(x -> -x.get("started_at").getAsLong()));
            int from = Math.min(l.size(), Integer.parseInt(r.s("cursor", "0"))), to = Math.min(l.size(), from + 20);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject x : l.subList(from, to)) items.add(view(x));
            return o("items", items, "total_duration_seconds", l.stream().mapToInt(x -> x.get("duration_seconds").getAsInt()).sum(),
                    "total_kcal", r1(l.stream().mapToDouble(x -> num(x, "kcal")).sum()), "next_cursor", to < l.size() ? String.valueOf(to) : null, "total_count", l.size());
        });
        s.get("app/v1/sport/records/*", r -> view(byId(r.user.list("sportRecords"), r.wild[0])));
        s.post("app/v1/sport/records/*/delete", r -> { r.user.list("sportRecords").remove(byId(r.user.list("sportRecords"), r.wild[0])); return o(); });
        s.get("app/v1/sport/summary", r -> {
            String d = r.s("date", today());
            double kcal = r.user.list("sportRecords").stream().filter(x -> d.equals(str(x, "day"))).mapToDouble(x -> num(x, "kcal")).sum();
            return o("date", d, "exercise_kcal", r1(kcal));
        });
    }

    private static Object[] row(Object[][] t, String id) { for (Object[] x : t) if (x[0].equals(id)) return x; throw fail(404, "内容不存在"); }
    private static JsonObject move(String id) {
        Object[] m = row(MOVES, id);
        return o("id", m[0], "title", m[1], "area_ids", List.of(((String) m[2]).split(",")), "thumbnail_url", img("sport/" + m[0] + ".png"), "default_reps", m[3], "default_sets", m[4], "count_unit", m[5]);
    }
    private static JsonObject custom(User u) {
        JsonObject p = u.obj("sportPlan");
        if (!p.has("revision")) { p.add("items", new JsonArray()); p.addProperty("warm_up_seconds", 60); p.addProperty("warm_up_duration_seconds", 60); p.addProperty("set_rest_seconds", 30); p.addProperty("move_rest_seconds", 60); p.addProperty("revision", 1); }
        JsonObject v = p.deepCopy();
        Double w = BodyRoutes.latestWeight(u);
        if (w != null) v.addProperty("weight_kg", w);
        return v;
    }
    private static JsonObject preset(User u, Object[] p) {
        JsonObject v = custom(u);
        JsonArray items = new JsonArray();
        for (String id : ((String) p[4]).split(",")) { Object[] m = row(MOVES, id); items.add(o("move", move(id), "reps", m[3], "sets", m[4], "kilograms", 0)); }
        v.add("items", items); v.addProperty("revision", 0);
        return v;
    }
    private static int minutes(JsonObject plan) {
        double sec = num(plan, "warm_up_seconds");
        for (JsonElement e : plan.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            sec += num(it, "sets") * (perSet(it) + num(plan, "set_rest_seconds")) + num(plan, "move_rest_seconds");
        }
        return (int) Math.max(1, Math.round(sec / 60));
    }
    private static double perSet(JsonObject it) { JsonObject m = it.getAsJsonObject("move"); return str(m, "count_unit").equals("seconds") ? num(it, "reps") : num(it, "reps") * 3; }
    private static ZoneId tz(String id) { try { return ZoneId.of(id); } catch (Exception e) { return zone(); } }

    private static JsonObject build(User u, JsonObject j) {
        String type = str(j, "type");
        int dur = (int) num(j, "duration_seconds");
        if (dur <= 0 || !j.has("started_at") || !Set.of("training", "daily").contains(type)) throw fail(422, "运动记录不完整");
        Double w = j.has("weight_kg") && !j.get("weight_kg").isJsonNull() ? (Double) num(j, "weight_kg") : BodyRoutes.latestWeight(u);
        JsonObject rec = o("type", type, "started_at", j.get("started_at"), "duration_seconds", dur, "weight_kg", w);
        List<JsonObject> items = new ArrayList<>();
        if (type.equals("training")) {
            JsonArray in = j.has("items") ? j.getAsJsonArray("items") : new JsonArray();
            if (in.isEmpty()) throw fail(422, "训练动作为空");
            double total = 0, kcal = 0;
            for (JsonElement e : in) { JsonObject it = e.getAsJsonObject(); it.add("move", move(str(it, "move_id"))); total += num(it, "sets") * perSet(it); }
            for (JsonElement e : in) {
                JsonObject it = e.getAsJsonObject(), m = it.getAsJsonObject("move");
                double met = (double) row(MOVES, str(m, "id"))[6], k = w == null ? 0 : met * 3.5 * w * (dur / 60.0) * (num(it, "sets") * perSet(it) / total) / 200;
                kcal += k;
                items.add(o("title", m.get("title"), "count_unit", m.get("count_unit"), "reps", it.get("reps"), "sets", it.get("sets"), "kilograms", num(it, "kilograms"), "met", met, "kcal", w == null ? null : r1(k)));
            }
            rec.addProperty("title", str(j, "title").isEmpty() ? "自定义训练" : str(j, "title"));
            rec.add("thumbnail_url", items.isEmpty() ? null : in.get(0).getAsJsonObject().getAsJsonObject("move").get("thumbnail_url"));
            if (w != null) rec.addProperty("kcal", r1(kcal));
            rec.addProperty("kcal_source", w == null ? "none" : "estimate");
            rec.addProperty("completed_count", in.size());
        } else {
            String dt = str(j, "daily_type_id"), ref = dt.isEmpty() ? str(j, "estimate_daily_type_id") : dt;
            if (dt.isEmpty() && str(j, "title").isBlank()) throw fail(422, "请填写运动名称");
            Object[] d = ref.isEmpty() ? null : row(DAILY, ref);
            rec.addProperty("title", dt.isEmpty() ? str(j, "title") : (String) d[1]);
            rec.addProperty("thumbnail_url", img("sport/" + (d == null ? "daily" : d[0]) + ".png"));
            if (j.has("manual_kcal") && !j.get("manual_kcal").isJsonNull()) { rec.addProperty("kcal", num(j, "manual_kcal")); rec.addProperty("kcal_source", "manual"); }
            else if (d != null && w != null) { rec.addProperty("kcal", r1((double) d[2] * 3.5 * w * dur / 60.0 / 200)); rec.addProperty("kcal_source", "estimate"); }
            else rec.addProperty("kcal_source", "none");
        }
        rec.add("items", arr(items));
        rec.addProperty("id", "");
        return rec;
    }
    private static JsonObject view(JsonObject rec) { JsonObject v = rec.deepCopy(); v.remove("client_request_id"); v.remove("day"); return v; }
}

// Server stand-in area: body plan and targets (guide), weight records, diet check-in, period cycles.
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;

final class BodyRoutes {
    static final class Period { Integer duration; long rev = 1; final List<String[]> cycles = new ArrayList<>(); final Map<String, JsonObject> sym = new HashMap<>(); final Set<String> reqs = new HashSet<>(); }
    static Period period(User u) { return u.get("period", Period::new); }

    static void register(ThinServer s) {
        s.post("app/v1/diet/saveSlimPlan", r -> {
            JsonObject p = r.user.obj("plan");
            for (String k : List.of("gender", "age", "goal_days", "calorie_target", "water_target", "step_target")) p.addProperty(k, r.i(k, 0));
            for (String k : List.of("height", "weight", "target_weight")) p.addProperty(k, r.d(k, 0));
            for (String k : List.of("birthday", "goal", "activity_level", "meal_scenarios")) p.addProperty(k, r.s(k, ""));
            saveWeight(r.user, r.d("weight", 0), today());
            return p;
        });
        s.post("app/v1/diet/setTarget", r -> {
            JsonObject p = r.user.obj("plan");
            for (String k : List.of("calorie_target", "water_target", "step_target")) if (r.s(k) != null) p.addProperty(k, r.i(k, 0));
            return o("calorie_target", p.get("calorie_target"), "water_target", p.get("water_target"), "step_target", p.get("step_target"));
        });
        s.post("app/v1/weight/save", r -> {
            double w = weight(r);
            String date = LocalDate.parse(r.s("record_date", today())).toString();
            List<JsonObject> l = r.user.list("weights");
            JsonObject rec = r.s("record_time") == null ? saveWeight(r.user, w, date) : add(r.user, w, date, time(r.s("record_time")));
            Double prev = before(l, rec);
            return o("record", rec, "previous_weight", prev, "current_weight", w, "change", prev == null ? null : r1(w - prev),
                    "change_type", prev == null ? null : w < prev ? "down" : w > prev ? "up" : "same");
        });
        s.post("app/v1/weight/edit", r -> {
            List<JsonObject> l = r.user.list("weights");
            JsonObject rec = byId(l, r.need("id"));
            rec.addProperty("weight", weight(r));
            rec.addProperty("record_date", LocalDate.parse(r.need("record_date")).toString());
            rec.addProperty("record_time", time(r.need("record_time")));
            resort(r.user);
            return rec;
        });
        s.post("app/v1/weight/delete", r -> { r.user.list("weights").remove(byId(r.user.list("weights"), r.need("id"))); resort(r.user); return o(); });
        s.post("app/v1/weight/setDisplayUnit", r -> {
            String unit = r.need("display_unit");
            if (!List.of("kg", "jin", "lb").contains(unit)) throw fail("不支持的单位");
            r.user.obj("plan").addProperty("display_unit", unit);
            return o("display_unit", unit);
        });
        s.get("app/v1/weight/list", r -> weightList(r.user, r.need("type"), LocalDate.parse(r.s("date", today()))));
        s.post("app/v1/diet/checkIn", r -> {
            String d = LocalDate.parse(r.s("record_date", today())).toString();
            boolean first = !checked(r.user, d);
            r.user.get("checkins", HashSet<String>::new).add(d);
            LocalDate mon = LocalDate.parse(d).minusDays(LocalDate.parse(d).getDayOfWeek().getValue() - 1);
            List<JsonObject> week = new ArrayList<>();
            for (int i = 0; i < 7; i++) week.add(o("date", mon.plusDays(i).toString(), "checked_in", checked(r.user, mon.plusDays(i).toString())));
            return o("record_date", d, "accumulated_days", persistDays(r.user), "first_record_today", first, "week", week);
        });
        s.get("app/v1/menstrual/snapshot", r -> { female(r.user); return snapshot(r.user, r.s("month", today().substring(0, 7)), r.s("date", today())); });
        s.post("app/v1/menstrual/cycles/action", r -> {
            female(r.user);
            Period p = period(r.user);
            String month = r.need("month"), date = r.s("date"), id = r.s("cycle_id", "");
            if (r.l("base_revision", -1) != p.rev) throw fail(2, "经期记录已在其他地方更新").with(snapshot(r.user, month, date));
            if (!p.reqs.add(r.need("client_request_id"))) return snapshot(r.user, month, date);
            String[] cycle = p.cycles.stream().filter(c -> c[0].equals(id)).findFirst().orElse(null);
            switch (r.need("action")) {
                case "start" -> {
                    String d = LocalDate.parse(r.need("date")).toString();
                    if (p.cycles.stream().anyMatch(c -> d.compareTo(c[1]) >= 0 && d.compareTo(c[2]) <= 0)) throw fail("该日期已在经期内");
                    String end = plusDays(d, dur(p) - 1);
                    for (String[] c : p.cycles) if (c[1].compareTo(d) > 0 && c[1].compareTo(end) <= 0) end = plusDays(c[1], -1);
                    p.cycles.add(new String[]{String.valueOf(nextId()), d, end});
                    p.cycles.sort(Comparator.comparing(c -> c[1]));
                }
                case "end" -> { if (cycle == null || r.need("date").compareTo(cycle[1]) < 0) throw fail("经期记录不存在"); cycle[2] = r.need("date"); }
                case "cancel" -> { if (cycle == null) throw fail("经期记录不存在"); p.cycles.remove(cycle); }
                case "save_symptoms" -> p.sym.put(r.need("date"), JsonParser.parseString(r.need("symptoms")).getAsJsonObject());
                case "set_default_duration" -> { int n = r.i("duration_days", 0); if (n < 1 || n > 30) throw fail("经期天数需在1到30天之间"); p.duration = n; }
                default -> throw fail("不支持的操作");
            }
            p.rev++;
            return snapshot(r.user, month, date);
        });
    }

    static JsonObject saveWeight(User u, double kg, String date) {
        List<JsonObject> l = u.list("weights");
        JsonObject rec = l.stream().filter(x -> str(x, "record_date").equals(date)).reduce((a, b) -> b).orElse(null);
        if (rec == null) return add(u, kg, date, stamp(now()).substring(11));
        rec.addProperty("weight", kg);
        resort(u);
        return rec;
    }
    private static JsonObject add(User u, double kg, String date, String time) {
        JsonObject rec = o("id", nextId(), "weight", kg, "record_date", date, "record_time", time, "created_at", stamp(now()));
        u.list("weights").add(rec);
        resort(u);
        return rec;
    }
    private static void resort(User u) {
        List<JsonObject> l = u.list("weights");
        l.sort(Comparator.comparing(BodyRoutes::at));
        if (!l.isEmpty()) u.obj("plan").addProperty("weight", num(l.get(l.size() - 1), "weight"));
    }
    private static String at(JsonObject x) { return str(x, "record_date") + " " + str(x, "record_time"); }
    private static Double before(List<JsonObject> l, JsonObject rec) {
        return l.stream().filter(x -> at(x).compareTo(at(rec)) < 0).reduce((a, b) -> b).map(x -> num(x, "weight")).orElse(null);
    }
    private static double weight(ThinServer.Req r) {
        double w = r.d("weight", 0);
        if (w < 20 || w > 300) throw fail("体重数值不正确");
        return w;
    }
    private static String time(String t) {
        String[] p = t.trim().split(":");
        if (p.length < 2) throw fail(400, "参数错误 record_time");
        return String.format("%02d:%02d:%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0);
    }

    static JsonObject weightList(User u, String type, LocalDate at) {
        LocalDate from, to, prevFrom;
        switch (type) {
            case "day" -> { from = to = at; prevFrom = null; }
            case "week" -> { from = at.minusDays(at.getDayOfWeek().getValue() - 1); to = from.plusDays(6); prevFrom = from.minusWeeks(1); }
            case "month" -> { from = at.withDayOfMonth(1); to = at.withDayOfMonth(at.lengthOfMonth()); prevFrom = from.minusMonths(1); }
            case "year" -> { from = at.withDayOfYear(1); to = at.withDayOfYear(at.lengthOfYear()); prevFrom = from.minusYears(1); }
            default -> throw fail(400, "参数错误 type");
        }
        List<JsonObject> all = u.list("weights"), recs = in(all, from, to);
        Map<String, Double> byDay = byDay(recs);
        List<JsonObject> trend = new ArrayList<>();
        byDay.forEach((d, w) -> trend.add(o("date", d, "weight", w)));
        Double avg = recs.isEmpty() ? null : r1(dayAverage(byDay));
        Double current = recs.isEmpty() ? null : num(recs.get(recs.size() - 1), "weight");
        Double compare = null;
        if (prevFrom == null) {
            if (current != null) compare = before(all, recs.get(0)) == null ? null : r1(current - before(all, recs.get(0)));
        } else {
            List<JsonObject> prev = in(all, prevFrom, from.minusDays(1));
            if (avg != null && !prev.isEmpty()) compare = r1(avg - dayAverage(byDay(prev)));
        }
        JsonObject plan = u.obj("plan");
        double target = num(plan, "target_weight");
        return o("type", type, "date", at.toString(), "date_range", o("start", from.toString(), "end", to.toString()), "start_date", from.toString(), "end_date", to.toString(),
                "latest_weight", latestWeight(u), "current_weight", current, "target_weight", target > 0 ? target : null, "avg_weight", avg, "comparison_change", compare,
                "total_change", recs.size() < 2 ? null : r1(num(recs.get(recs.size() - 1), "weight") - num(recs.get(0), "weight")),
                "trend_data", trend, "records", recs, "display_unit", plan.has("display_unit") ? str(plan, "display_unit") : "kg");
    }
    /** A day's weight is its last record, as in trend_data. */
    private static Map<String, Double> byDay(List<JsonObject> recs) {
        Map<String, Double> byDay = new LinkedHashMap<>();
        for (JsonObject x : recs) byDay.put(str(x, "record_date"), num(x, "weight"));
        return byDay;
    }
    private static double dayAverage(Map<String, Double> byDay) { return byDay.values().stream().mapToDouble(w -> w).average().orElse(0); }
    private static List<JsonObject> in(List<JsonObject> l, LocalDate from, LocalDate to) {
        return l.stream().filter(x -> str(x, "record_date").compareTo(from.toString()) >= 0 && str(x, "record_date").compareTo(to.toString()) <= 0).toList();
    }
    static Double latestWeight(User u) { List<JsonObject> l = u.list("weights"); return l.isEmpty() ? null : num(l.get(l.size() - 1), "weight"); }
    private static boolean checked(User u, String d) {
        return u.get("checkins", HashSet<String>::new).contains(d) || u.list("diets").stream().anyMatch(x -> day(x.get("date").getAsLong()).equals(d));
    }
    private static void female(User u) { if (!u.obj("plan").has("gender") || u.obj("plan").get("gender").getAsInt() != 0) throw fail("当前账号无法访问女性健康记录"); }
    private static int dur(Period p) { return p.duration == null ? 5 : p.duration; }

    static JsonObject snapshot(User u, String month, String date) {
        Period p = period(u);
        LocalDate first = LocalDate.parse(month + "-01"), from = first.minusDays(first.getDayOfWeek().getValue() % 7), to = from.plusDays(41);
        LocalDate at = LocalDate.parse(date == null ? today() : date);
        if (at.isBefore(from)) from = at; if (at.plusDays(6).isAfter(to)) to = at.plusDays(6);
        Map<String, String> status = new HashMap<>();
        for (String[] c : p.cycles) for (String d = c[1]; d.compareTo(c[2]) <= 0; d = plusDays(d, 1)) status.put(d, "marked");
        if (!p.cycles.isEmpty()) {
            int n = p.cycles.size();
            long gap = n < 2 ? 28 : Math.max(21, (LocalDate.parse(p.cycles.get(n - 1)[1]).toEpochDay() - LocalDate.parse(p.cycles.get(0)[1]).toEpochDay()) / (n - 1));
            LocalDate next = LocalDate.parse(p.cycles.get(n - 1)[1]).plusDays(gap);
            for (; !next.isAfter(to); next = next.plusDays(gap))
                for (int i = 0; i < dur(p); i++) status.putIfAbsent(next.plusDays(i).toString(), "predicted");
        }
        List<JsonObject> days = new ArrayList<>(), overview = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            String k = d.toString();
            JsonObject day = o("date", k, "status", status.getOrDefault(k, "none"), "is_period_start", p.cycles.stream().anyMatch(c -> c[1].equals(k)), "record", p.sym.get(k));
            days.add(day);
            if (!d.isBefore(at) && d.isBefore(at.plusDays(7))) overview.add(day);
        }
        List<JsonObject> cycles = new ArrayList<>();
        for (String[] c : p.cycles) cycles.add(o("cycle_id", c[0], "start_date", c[1], "end_date", c[2]));
        return o("revision", p.rev, "month", month, "today", today(), "menstrual_duration_days", dur(p), "overview", o("days", overview), "days", days, "cycles", cycles);
    }
}

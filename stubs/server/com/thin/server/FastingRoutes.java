// Server stand-in area: fasting plans, the user's plan instance (start / end / save), records and statistics.
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;

final class FastingRoutes {
    private static final Object[][] PLANS = {{"12-12", 12, null, 0}, {"14-10", 14, null, 0}, {"16-8", 16, "推荐", 0}, {"18-6", 18, null, 1}, {"20-4", 20, null, 1}, {"23-1", 23, null, 1}};

    static void register(ThinServer s) {
        s.get("app/v1/fasting/plans", r -> { List<JsonObject> l = new ArrayList<>(); for (Object[] p : PLANS) l.add(plan((String) p[0])); return o("plans", l); });
        s.get("app/v1/fasting/notices", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int i = 0; i < PLANS.length; i++) l.add(o("notice_id", PLANS[i][0], "title", PLANS[i][0].toString().replace('-', ':'), "content", "断食" + PLANS[i][1] + "小时，进食" + (24 - (int) PLANS[i][1]) + "小时", "sort_order", i + 1));
            return o("notices", l);
        });
        s.get("app/v1/fasting/my-plan", r -> view(mine(r.user)));
        s.post("app/v1/fasting/my-plan/update", r -> {
            JsonObject m = instance(r);
            String id = r.s("plan_id", str(m, "plan_id")); // a start-time change sends no plan_id
            JsonObject p = plan(id);
            if (p.get("requires_vip").getAsInt() == 1 && !r.user.vip()) throw fail(200001, "该断食方案为会员方案");
            m.addProperty("plan_id", id);
            if (r.s("planned_start_at") != null) {
                long at = r.l("planned_start_at", now());
                if (m.has("actual_start_at") && at <= now()) m.addProperty("actual_start_at", at); else { m.remove("actual_start_at"); m.addProperty("planned_start_at", at); }
            }
            return view(m);
        });
        s.post("app/v1/fasting/start", r -> {
            JsonObject m = instance(r);
            if (m.has("actual_start_at")) throw fail("已在断食中");
            m.addProperty("actual_start_at", now()); m.remove("eating_started_at");
            return view(m);
        });
        s.post("app/v1/fasting/end", r -> {
            JsonObject m = active(instance(r));
            long end = Math.max(m.get("actual_start_at").getAsLong(), Math.min(now(), r.l("ended_at", now())));
            JsonObject rec = r.i("save_record", 0) == 1 ? record(r.user, m, end) : null;
            next(m, end);
            return o("ended_at", end, "record", rec, "my_plan", view(m), "eating_started_at", end);
        });
        s.post("app/v1/fasting/save", r -> {
            JsonObject m = active(instance(r));
            long end = Math.min(now(), r.l("completed_at", now()));
            if (end - m.get("actual_start_at").getAsLong() < plan(str(m, "plan_id")).get("fasting_seconds").getAsLong()) throw fail("还未达到断食目标时长");
            JsonObject rec = record(r.user, m, end);
            next(m, end);
            return o("record", rec, "eating_started_at", end, "my_plan", view(m));
        });
        s.get("app/v1/fasting/records", r -> {
            List<JsonObject> recs = new ArrayList<>(r.user.list("fastRecords"));
            recs.sort(Comparator.comparingLong(x -> -x.get("start_at").getAsLong()));
            LocalDate d = Instant.ofEpochSecond(r.l("date", now())).atZone(zone()).toLocalDate(), mon = d.minusDays(d.getDayOfWeek().getValue() - 1);
            long ws = mon.atStartOfDay(zone()).toEpochSecond(), we = mon.plusDays(7).atStartOfDay(zone()).toEpochSecond() - 1;
            List<JsonObject> days = new ArrayList<>();
            int weekDone = 0;
            for (int i = 0; i < 7; i++) {
                String k = mon.plusDays(i).toString();
                long done = recs.stream().filter(x -> day(x.get("end_at").getAsLong()).equals(k) && str(x, "status").equals("completed")).count();
                boolean any = recs.stream().anyMatch(x -> day(x.get("end_at").getAsLong()).equals(k));
                weekDone += done;
                days.add(o("day_start_at", dayStart(k), "status", done > 0 ? "completed" : any ? "recorded" : "none", "completed_count", done));
            }
            int streak = 0;
            for (String k = today(); doneOn(recs, k); k = plusDays(k, -1)) streak++;
            int from = Math.min(recs.size(), Integer.parseInt(r.s("cursor", "0"))), to = Math.min(recs.size(), from + Math.max(1, r.i("limit", 10)));
            return o("week_start_at", ws, "week_end_at", we, "week_completed_count", weekDone, "total_recorded_seconds", recs.stream().mapToLong(x -> x.get("duration_seconds").getAsLong()).sum(),
                    "consecutive_completed_days", streak, "week_days", days, "records", recs.subList(from, to), "next_cursor", to < recs.size() ? String.valueOf(to) : null);
        });
        s.get("app/v1/fasting/stats", r -> {
            String period = r.s("period", "week");
            LocalDate d = Instant.ofEpochSecond(r.l("date", now())).atZone(zone()).toLocalDate();
            LocalDate from = switch (period) { case "month" -> d.withDayOfMonth(1); case "year" -> d.withDayOfYear(1); default -> d.minusDays(d.getDayOfWeek().getValue() - 1); };
            LocalDate to = switch (period) { case "month" -> from.plusMonths(1); case "year" -> from.plusYears(1); default -> from.plusDays(7); };
            List<JsonObject> recs = r.user.list("fastRecords").stream().filter(x -> str(x, "status").equals("completed")).toList(), buckets = new ArrayList<>();
            for (LocalDate b = from; b.isBefore(to); b = period.equals("year") ? b.plusMonths(1) : b.plusDays(1)) {
                long bs = b.atStartOfDay(zone()).toEpochSecond(), be = (period.equals("year") ? b.plusMonths(1) : b.plusDays(1)).atStartOfDay(zone()).toEpochSecond();
                List<JsonObject> in = recs.stream().filter(x -> x.get("end_at").getAsLong() >= bs && x.get("end_at").getAsLong() < be).toList();
                buckets.add(o("bucket_start_at", bs, "completed_seconds", in.stream().mapToLong(x -> x.get("duration_seconds").getAsLong()).sum(), "completed_count", in.size()));
            }
            Set<String> doneDays = new HashSet<>();
            Map<String, Integer> dist = new LinkedHashMap<>();
            for (JsonObject x : recs) {
                LocalDate e = LocalDate.parse(day(x.get("end_at").getAsLong()));
                if (e.isBefore(from) || !e.isBefore(to)) continue;
                doneDays.add(e.toString()); dist.merge(str(x, "plan_id"), 1, Integer::sum);
            }
            LocalDate last = to.isAfter(LocalDate.now(zone())) ? LocalDate.now(zone()).plusDays(1) : to;
            long eligible = Math.max(0, last.toEpochDay() - from.toEpochDay());
            int total = dist.values().stream().mapToInt(Integer::intValue).sum();
            List<JsonObject> share = new ArrayList<>();
            dist.forEach((k, v) -> share.add(o("plan_id", k, "plan_name", plan(k).get("name"), "count", v, "percent", v * 100 / total)));
            return o("period_start_at", from.atStartOfDay(zone()).toEpochSecond(), "period_end_at", to.atStartOfDay(zone()).toEpochSecond() - 1, "buckets", buckets,
                    "completed_days", doneDays.size(), "eligible_days", eligible, "completion_rate_percent", eligible == 0 ? 0 : doneDays.size() * 100 / eligible, "plan_distribution", share);
        });
    }

    static JsonObject plan(String id) {
        for (int i = 0; i < PLANS.length; i++) if (PLANS[i][0].equals(id)) {
            int h = (int) PLANS[i][1];
            return o("plan_id", id, "name", id.replace('-', ':'), "fasting_seconds", h * 3600L, "eating_seconds", (24 - h) * 3600L, "badge_text", PLANS[i][2], "sort_order", i + 1, "requires_vip", PLANS[i][3]);
        }
        throw fail("断食方案不存在");
    }
    static JsonObject mine(User u) {
        JsonObject m = u.obj("fasting");
        if (!m.has("plan_instance_id")) {
            m.addProperty("plan_instance_id", String.valueOf(nextId())); m.addProperty("plan_id", "16-8");
            m.addProperty("planned_start_at", LocalDate.now(zone()).atTime(20, 0).atZone(zone()).toEpochSecond()); m.addProperty("auto_start", false);
        }
        return m;
    }
    private static JsonObject instance(Req r) {
        JsonObject m = mine(r.user);
        if (!str(m, "plan_instance_id").equals(r.need("plan_instance_id"))) throw fail("断食计划已变化，请刷新");
        return m;
    }
    private static JsonObject active(JsonObject m) { if (!m.has("actual_start_at")) throw fail("当前没有进行中的断食"); return m; }
    static JsonObject view(JsonObject m) {
        return o("plan_instance_id", m.get("plan_instance_id"), "plan", plan(str(m, "plan_id")), "planned_start_at", m.get("planned_start_at"), "actual_start_at", m.get("actual_start_at"),
                "auto_start", m.get("auto_start"), "eating_started_at", m.get("eating_started_at"));
    }
    private static JsonObject record(User u, JsonObject m, long end) {
        JsonObject p = plan(str(m, "plan_id"));
        long start = m.get("actual_start_at").getAsLong(), goal = p.get("fasting_seconds").getAsLong();
        JsonObject rec = o("record_id", String.valueOf(nextId()), "plan_instance_id", m.get("plan_instance_id"), "status", end - start >= goal ? "completed" : "ended_early", "plan_id", p.get("plan_id"),
                "plan_name", p.get("name"), "start_at", start, "end_at", end, "duration_seconds", end - start, "planned_fasting_seconds", goal);
        u.list("fastRecords").add(rec);
        return rec;
    }
    private static void next(JsonObject m, long end) {
        m.remove("actual_start_at"); m.addProperty("eating_started_at", end); m.addProperty("plan_instance_id", String.valueOf(nextId()));
        m.addProperty("planned_start_at", end + plan(str(m, "plan_id")).get("eating_seconds").getAsLong());
    }
    private static boolean doneOn(List<JsonObject> recs, String k) { return recs.stream().anyMatch(x -> day(x.get("end_at").getAsLong()).equals(k) && str(x, "status").equals("completed")); }
}

// Server stand-in area: body dimension records of the home tab (save, overview, trend by month or year, history, delete).
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;

final class HomeRoutes {
    private static final Set<String> PARTS = Set.of("arm", "hip", "calf", "neck", "chest", "waist", "thigh");

    static void register(ThinServer s) {
        // body dimensions
        s.post("app/v1/dimension/save", r -> {
            String part = part(r.need("part"));
            double v;
            try { v = Double.parseDouble(r.need("value")); } catch (NumberFormatException e) { throw fail(422, "数值不正确"); }
            if (v < 10 || v > 300) throw fail(422, "围度需在10到300厘米之间");
            JsonObject rec = o("id", String.valueOf(nextId()), "part", part, "value", fmt(v), "record_date", date(r.s("record_date")), "created_at", stamp(now()));
            r.user.list("dimensions").add(rec);
            return o("record", rec);
        });
        s.get("app/v1/dimension/overview", r -> {
            JsonObject m = latest(r.user, date(r.s("date")));
            return o("date", date(r.s("date")), "status", m.size() == 0 ? "no_data" : "recorded", "measurements", m);
        });
        s.get("app/v1/dimension/trend", r -> {
            String part = part(r.need("part")), type = r.s("period_type", "month"), period = r.need("period");
            String from, to;
            if (type.equals("year")) { from = Year.parse(period) + "-01-01"; to = Year.parse(period) + "-12-31"; }
            else if (type.equals("month")) { YearMonth m = YearMonth.parse(period); from = m.atDay(1).toString(); to = m.atEndOfMonth().toString(); }
            else throw fail(422, "period_type 不正确");
            // Per day (month) or per month (year), the last value recorded in it.
            Map<String, String> points = new TreeMap<>();
            for (JsonObject x : dims(r.user, part)) {
                String d = str(x, "record_date");
                if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) points.put(type.equals("year") ? d.substring(0, 7) : d, str(x, "value"));
            }
            List<JsonObject> trend = new ArrayList<>();
            points.forEach((d, v) -> trend.add(o("date", d, "value", v)));
            return o("part", part, "period_type", type, "period", period, "range_start", from, "range_end", to, "latest_measurements", latest(r.user, to), "trend_data", trend);
        });
        s.get("app/v1/dimension/records", r -> {
            String part = part(r.need("part"));
            List<JsonObject> l = new ArrayList<>(dims(r.user, part));
            Collections.reverse(l);
            int page = Math.max(1, r.i("page", 1)), limit = Math.max(1, r.i("limit", 20)), from = Math.min(l.size(), (page - 1) * limit);
            return o("part", part, "page", String.valueOf(page), "limit", String.valueOf(limit), "total", String.valueOf(l.size()), "records", l.subList(from, Math.min(l.size(), from + limit)));
        });
        s.post("app/v1/dimension/delete", r -> { JsonObject x = byId(r.user.list("dimensions"), r.need("id")); r.user.list("dimensions").remove(x); return o("id", x.get("id")); });
    }

    private static String date(String d) {
        if (d == null || d.isBlank()) return today();
        try { return LocalDate.parse(d.trim().substring(0, Math.min(10, d.trim().length()))).toString(); } catch (Exception e) { throw fail(422, "日期格式不正确"); }
    }

    // ---- dimensions ----
    private static String part(String p) { if (!PARTS.contains(p)) throw fail(422, "不支持的部位"); return p; }
    private static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(r1(v)); }
    private static List<JsonObject> dims(User u, String part) {
        List<JsonObject> l = new ArrayList<>(u.list("dimensions").stream().filter(x -> str(x, "part").equals(part)).toList());
        l.sort(Comparator.comparing(x -> str(x, "record_date")));
        return l;
    }
    private static JsonObject latest(User u, String d) {
        JsonObject m = new JsonObject();
        for (String p : new TreeSet<>(PARTS)) {
            JsonObject last = null;
            for (JsonObject x : dims(u, p)) if (str(x, "record_date").compareTo(d) <= 0) last = x;
            if (last != null) m.add(p, o("value", last.get("value"), "record_date", last.get("record_date")));
        }
        return m;
    }
}

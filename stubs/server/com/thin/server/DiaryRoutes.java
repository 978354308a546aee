// Server stand-in area: diet day, range and statistics, computed from the stored diet records (FoodRoutes stores them).
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;

final class DiaryRoutes {
    static final String[] MEALS = {"breakfast", "lunch", "dinner", "snack"};
    static final String[] NUTRIENTS = {"carbohydrates", "fat", "protein", "calcium", "iron", "vitamin_c", "vitamin_b"};
    // Daily targets: macros in grams (the same divisors the app uses for month and year), then calcium, iron, vitamin C and B1 in mg.
    static final double[] TARGETS = {200, 44, 90, 800, 12, 100, 1.4};

    static void register(ThinServer s) {
        s.get("app/v1/diet/today", r -> dayJson(r.user, LocalDate.parse(r.s("date", today())).toString()));
        s.get("app/v1/diet/range", r -> {
            LocalDate from = LocalDate.parse(r.need("start_date")), to = LocalDate.parse(r.need("end_date"));
            if (to.isBefore(from) || from.plusDays(366).isBefore(to)) throw fail(400, "日期范围不正确");
            List<JsonObject> days = new ArrayList<>();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.add(dayJson(r.user, d.toString()));
            return o("days", days);
        });
        s.get("app/v1/diet/stats", r -> stats(r.user, r.s("type", "day"), LocalDate.parse(r.s("date", today()))));
    }

    static double target(User u) { return num(u.obj("plan"), "calorie_target"); }
    static List<JsonObject> records(User u, LocalDate from, LocalDate to) {
        long a = dayStart(from.toString()), b = dayStart(to.plusDays(1).toString());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : u.list("diets")) { long t = d.get("date").getAsLong(); if (t >= a && t < b) l.add(d); }
        l.sort(Comparator.comparingLong(d -> d.get("date").getAsLong()));
        return l;
    }

    static JsonObject dayJson(User u, String date) {
        List<JsonObject> recs = records(u, LocalDate.parse(date), LocalDate.parse(date));
        double total = 0, target = target(u);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : recs) {
            total += num(d, "calories");
            JsonObject food = o("name", str(d, "name"), "image", str(d, "image"), "image_url", str(d, "image"), "original_image_url", str(d, "original_image_url"),
                    "meal_type", str(d, "meal_type"), "portion_percent", (int) num(d, "portion_percent"), "weight_g", num(d, "weight_g"));
            JsonObject rec = o("id", d.get("id").getAsInt(), "image_url", str(d, "image"), "original_image_url", str(d, "original_image_url"),
                    "record_time", stamp(d.get("date").getAsLong()), "meal_type", str(d, "meal_type"), "portion_percent", (int) num(d, "portion_percent"),
                    "weight_g", num(d, "weight_g"), "origin_weight_g", num(d, "origin_weight_g"), "food", food);
            for (String n : List.of("calories", "carbohydrates", "protein", "fat", "fiber")) {
                rec.addProperty(n, num(d, n)); rec.addProperty("origin_" + n, num(d, "origin_" + n)); food.addProperty(n, num(d, n));
            }
            out.add(rec);
        }
        JsonObject plan = u.obj("plan");
        String status = recs.isEmpty() ? "unrecorded" : target > 0 && total > target ? "exceeded" : "not_exceeded";
        return o("date", date, "calorie_status", status, "records", out, "total_calories", r1(total), "calorie_target", target,
                "consume_target", num(plan, "consume_target"), "water_target", num(plan, "water_target"), "step_target", num(plan, "step_target"),
                "remaining_calories", r1(target - total));
    }

    static JsonObject stats(User u, String type, LocalDate date) {
        LocalDate from, to;
        switch (type) {
            case "day" -> { from = date; to = date; }
            case "week" -> { from = date.minusDays(date.getDayOfWeek().getValue() - 1); to = from.plusDays(6); }
            case "month" -> { from = date.withDayOfMonth(1); to = date.withDayOfMonth(date.lengthOfMonth()); }
            case "year" -> { from = date.withDayOfYear(1); to = date.withDayOfYear(date.lengthOfYear()); }
            default -> throw fail(400, "参数错误 type");
        }
        List<JsonObject> recs = records(u, from, to);
        double target = target(u), total = recs.stream().mapToDouble(d -> num(d, "calories")).sum();
        long periodDays = to.toEpochDay() - from.toEpochDay() + 1;
        Set<String> recorded = new HashSet<>();
        recs.forEach(d -> recorded.add(day(d.get("date").getAsLong())));
        int days = Math.max(1, recorded.size());
        double targetTotal = target * periodDays;

        List<JsonObject> trend = new ArrayList<>();
        if (type.equals("day")) {
            double[] hours = new double[24];
            for (JsonObject d : recs) hours[Instant.ofEpochSecond(d.get("date").getAsLong()).atZone(zone()).getHour()] += num(d, "calories");
            for (int h = 0; h < 24; h++) trend.add(o("date", from.toString(), "label", String.format("%02d:00", h), "total_calories", r1(hours[h])));
        } else if (type.equals("year")) {
            for (int m = 1; m <= 12; m++) {
                LocalDate a = from.withMonth(m);
                trend.add(o("date", a.toString(), "label", String.valueOf(m), "total_calories", r1(records(u, a, a.withDayOfMonth(a.lengthOfMonth())).stream().mapToDouble(d -> num(d, "calories")).sum())));
            }
        } else {
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) trend.add(o("date", d.toString(), "label", "", "total_calories", r1(num(dayJson(u, d.toString()), "total_calories"))));
        }

        List<JsonObject> meals = new ArrayList<>();
        for (String m : MEALS) {
            double c = recs.stream().filter(d -> mealOf(d).equals(m)).mapToDouble(d -> num(d, "calories")).sum();
            meals.add(o("meal_type", m, "calories", r1(c), "percent", total > 0 ? r1(c * 100 / total) : 0));
        }
        JsonObject nutrition = new JsonObject();
        for (int i = 0; i < NUTRIENTS.length; i++) {
            String n = NUTRIENTS[i];
            // A day shows its own sums; longer periods show the average over the days with records, each against its daily target.
            double v = recs.stream().mapToDouble(d -> num(d, n)).sum() / (type.equals("day") ? 1 : days);
            nutrition.add(n, o("value", r1(v), "target", TARGETS[i], "percent", r1(v * 100 / TARGETS[i])));
        }
        return o("start_date", from.toString(), "end_date", to.toString(), "total_calories", r1(total),
                "average_calories", r1(type.equals("day") ? total : total / days), "target_calories", target, "target_calories_total", targetTotal,
                "target_completion", targetTotal > 0 ? r1(total * 100 / targetTotal) : 0, "trend", trend, "meal_summary", meals, "nutrition_summary", nutrition);
    }

    static String mealOf(JsonObject d) {
        String m = str(d, "meal_type");
        return Arrays.asList(MEALS).contains(m) ? m : "snack";
    }
}

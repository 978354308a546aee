// Server stand-in area: recipes built from the food catalogue (library recipes, generated custom recipes) and the user's recipe plan.
package com.thin.server;

import static com.thin.server.ThinServer.*;
import static com.thin.server.FoodRoutes.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;

final class RecipeRoutes {
    private static final Map<String, String> MEAL_TEXT = Map.of("breakfast", "早餐", "lunch", "午餐", "dinner", "晚餐", "snack", "加餐");
    private static final Map<String, Double> SHARE = Map.of("breakfast", 0.3, "lunch", 0.4, "dinner", 0.3, "snack", 0.1);
    private static final List<JsonObject> LIBRARY = new ArrayList<>();

    static void register(ThinServer s) {
        if (LIBRARY.isEmpty()) {
            Object[][] seed = {{"均衡减脂食谱", 7, 1400, 0, ""}, {"高蛋白塑形食谱", 5, 1600, 1, ""}, {"轻食素食食谱", 3, 1200, 1, "素食"}};
            for (Object[] x : seed) {
                JsonObject rec = recipe("new", (String) x[0], (int) x[1], (int) x[2], 3, (String) x[4], "", today(), x[0].hashCode());
                rec.addProperty("need_vip", (int) x[3]); rec.addProperty("duration", x[1] + "天"); rec.addProperty("description", "每日约" + x[2] + "千卡，共" + x[1] + "天");
                LIBRARY.add(rec);
            }
        }
        s.post("app/v1/customRecipe/generate", r -> {
            for (JsonObject c : r.user.list("recipes")) if (str(c, "request_id").equals(r.need("client_request_id"))) return render(r.user, c);
            int kcal = r.i("calorie_target", 0), days = r.i("days", 7);
            if (kcal < 800 || kcal > 5000 || days < 1 || days > 30) throw fail(422, "热量目标或天数不正确");
            String start = LocalDate.parse(r.s("start_date", today())).toString();
            JsonObject rec = recipe("custom", "定制食谱 " + start.substring(5), days, kcal, r.i("meals_per_day", 3), r.s("diet_preference", ""), r.s("food_allergens", ""), start, r.need("client_request_id").hashCode());
            rec.addProperty("request_id", r.need("client_request_id")); rec.addProperty("meal_scenarios", r.s("meal_scenarios", ""));
            for (String k : List.of("protein_target", "fat_target", "carbs_target")) if (r.s(k) != null) rec.addProperty(k, r.d(k, 0));
            r.user.list("recipes").add(0, rec);
            if (r.i("save_manual_target", 0) == 1) r.user.obj("recipeTarget").addProperty("value", kcal);
            return render(r.user, rec);
        });
        s.get("app/v1/customRecipe/list", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject c : r.user.list("recipes")) { JsonObject v = render(r.user, c); all.add(o("id", v.get("id"), "name", v.get("name"), "image", v.get("image"), "days", v.get("days"),
                    "start_date", v.get("start_date"), "end_date", v.get("end_date"), "calorie_target", v.get("calorie_target"), "need_vip", 1, "created_at", v.get("created_at"), "createtime", v.get("created_at"))); }
            return page(all, r.i("page", 1), r.i("limit", 20));
        });
        s.get("app/v1/customRecipe/detail", r -> render(r.user, byId(r.user.list("recipes"), r.need("id"))));
        s.post("app/v1/customRecipe/delete", r -> { r.user.list("recipes").remove(byId(r.user.list("recipes"), r.need("id"))); return o(); });
        s.post("app/v1/customRecipe/swapFood", r -> {
            JsonObject[] f = find(r.user, r.i("meal_food_id", 0), false);
            Food cur = food(f[2].get("food_id").getAsInt()), next = r.s("target_food_id") != null ? food(r.i("target_food_id", 0)) : named(r.s("demand", ""));
            if (next == null) next = alternatives(cur, r.i("exclude_food_id", 0)).get(0);
            put(f[2], next, num(f[2], "grams") * cur.kcal() / next.kcal());
            return render(r.user, f[0]);
        });
        s.post("app/v1/customRecipe/removeFood", r -> {
            JsonObject[] f = find(r.user, r.i(r.s("plan_food_id") != null ? "plan_food_id" : "meal_food_id", 0), false);
            if (f[2].get("food_id").getAsInt() != r.i("food_id", 0)) throw fail("食物已变化，请刷新");
            f[2].addProperty("removed", true);
            return render(r.user, f[0]);
        });
        s.post("app/v1/customRecipe/restoreFood", r -> {
            JsonObject[] f = find(r.user, r.i("meal_food_id", 0), false);
            f[2].addProperty("removed", false); f[2].add("food_id", f[2].get("orig_food_id")); f[2].add("grams", f[2].get("orig_grams"));
            return render(r.user, f[0]);
        });
        s.post("app/v1/customRecipe/swapMeal", r -> swapMeal(r.user, r.i("meal_id", 0)));
        s.post("app/v1/recipePlan/swapMeal", r -> swapMeal(r.user, r.i("plan_meal_id", 0)));
        s.post("app/v1/customRecipe/recommendFood", r -> recommend(find(r.user, r.i("meal_food_id", 0), true)[2], r.s("demand", ""), r.i("page", 1), r.i("limit", 10)));
        s.post("app/v1/newRecipe/recommendFood", r -> recommend(find(r.user, r.i("source_meal_food_id", 0), true)[2], r.s("demand", ""), 1, r.i("limit", 3)));
        s.post("app/v1/customRecipe/recordFood", r -> record(r.user, r.i("meal_food_id", 0), r.need("record_date"), r.s("record_time", "12:00"), null, null));
        s.post("app/v1/recipePlan/recordFood", r -> record(r.user, r.i("plan_food_id", 0), r.need("record_date"), r.s("record_time", "12:00"), r.s("image_url"), r.s("original_image_url")));
        s.get("app/v1/newRecipe/list", r -> {
            String kw = r.s("keyword", "");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : LIBRARY) if (str(c, "name").contains(kw) && (r.s("need_vip") == null || r.i("need_vip", 0) == c.get("need_vip").getAsInt())) l.add(libraryView(s, r.user, c));
            return page(l, r.i("page", 1), r.i("limit", 20));
        });
        s.get("app/v1/newRecipe/detail", r -> libraryView(s, r.user, byId(LIBRARY, r.need("id"))));
        s.get("app/v1/recipePlan/current", r -> {
            JsonObject p = r.user.obj("recipePlan");
            return p.has("plan_id") ? o("has_plan", true, "plan", planView(r.user, p, true)) : o("has_plan", false);
        });
        s.post("app/v1/recipePlan/set", r -> {
            String type = r.need("recipe_type"), start = LocalDate.parse(r.s("start_date", today())).toString();
            JsonObject src = type.equals("custom") ? byId(r.user.list("recipes"), r.need("recipe_id")) : byId(LIBRARY, r.need("recipe_id")), old = r.user.obj("recipePlan");
            if (old.has("plan_id") && str(old, "plan_end_date").compareTo(today()) >= 0 && r.i("replace_existing", 0) != 1) throw fail(40901, "已有进行中的食谱计划，是否替换？");
            JsonObject p = src.deepCopy();
            int i = 0;
            for (JsonElement d : p.getAsJsonArray("days_meals")) {
                d.getAsJsonObject().addProperty("plan_date", plusDays(start, i++));
                for (JsonElement m : d.getAsJsonObject().getAsJsonArray("meals")) {
                    m.getAsJsonObject().addProperty("id", nextId());
                    for (JsonElement f : m.getAsJsonObject().getAsJsonArray("foods")) {
                        JsonObject mf = f.getAsJsonObject();
                        mf.add("source_meal_food_id", mf.get("id")); mf.addProperty("id", nextId()); mf.remove("diet_record_id");
                    }
                }
            }
            for (JsonElement e : JsonParser.parseString(r.s("food_replacements", "[]")).getAsJsonArray()) {
                JsonObject rep = e.getAsJsonObject();
                for (JsonObject mf : foods(p)) if (num(mf, "source_meal_food_id") == num(rep, "source_meal_food_id")) {
                    Food cur = food(mf.get("food_id").getAsInt()), next = food((int) num(rep, "target_food_id"));
                    put(mf, next, num(mf, "grams") * cur.kcal() / next.kcal());
                }
            }
            p.addProperty("plan_id", nextId()); p.add("recipe_id", src.get("id")); p.addProperty("recipe_type", type); p.add("recipe_name", src.get("name"));
            p.addProperty("plan_start_date", start); p.addProperty("plan_end_date", plusDays(start, i - 1)); p.addProperty("plan_days", i);
            p.addProperty("start_date", start); p.addProperty("end_date", plusDays(start, i - 1));
            p.addProperty("plan_name", r.s("plan_name", str(src, "name"))); p.addProperty("need_vip", type.equals("custom") ? 1 : src.get("need_vip").getAsInt());
            r.user.data.put("recipePlan", p);
            return planView(r.user, p, false);
        });
    }

    static JsonObject recipe(String type, String name, int days, int kcal, int meals, String pref, String allergens, String start, int seed) {
        List<String> types = switch (Math.max(2, Math.min(5, meals))) {
            case 2 -> List.of("lunch", "dinner"); case 4 -> List.of("breakfast", "lunch", "snack", "dinner");
            case 5 -> List.of("breakfast", "snack", "lunch", "snack", "dinner"); default -> List.of("breakfast", "lunch", "dinner"); };
        Set<Integer> skip = new HashSet<>();
        for (Food f : FOODS) {
            if (f.kcal() < 15 || pref.contains("素") && (f.id() == 201 || f.id() == 203)) skip.add(f.id());
            for (String t : allergens.split("[,，、\\s]+")) if (!t.isBlank() && !t.equals("无") && (f.name().contains(t) || t.contains(f.name()) || catName(f.cat()).contains(t))) skip.add(f.id());
        }
        JsonArray dayArr = new JsonArray();
        for (int d = 0; d < days; d++) {
            JsonArray mealArr = new JsonArray();
            double shareSum = types.stream().mapToDouble(SHARE::get).sum();
            for (int m = 0; m < types.size(); m++) {
                JsonObject meal = o("id", nextId(), "meal_type", types.get(m), "seed", seed + d * 31 + m * 7);
                meal.add("foods", mealFoods(types.get(m), kcal * SHARE.get(types.get(m)) / shareSum, seed + d * 31 + m * 7, skip));
                mealArr.add(meal);
            }
            dayArr.add(o("day_index", d + 1, "plan_date", plusDays(start, d), "calorie_target", kcal, "meals", mealArr));
        }
        return o("id", nextId(), "type", type, "name", name, "need_vip", 1, "start_date", start, "end_date", plusDays(start, days - 1), "days", days, "meals_per_day", String.valueOf(meals),
                "diet_preference", pref, "food_allergens", allergens.isBlank() ? "无" : allergens, "calorie_target", kcal, "created_at", now(), "skip", arr(skip), "days_meals", dayArr);
    }
    private static JsonArray mealFoods(String type, double kcal, int seed, Set<Integer> skip) {
        String[][] plan = switch (type) { case "snack" -> new String[][]{{"fruit", "snack"}}; case "breakfast" -> new String[][]{{"staple"}, {"protein"}, {"fruit", "drink"}};
            default -> new String[][]{{"staple"}, {"protein"}, {"vegetable"}}; };
        double[] split = plan.length == 1 ? new double[]{1} : new double[]{0.45, 0.35, 0.2};
        JsonArray out = new JsonArray();
        for (int i = 0; i < plan.length; i++) {
            List<String> cats = List.of(plan[i]);
            List<Food> c = FOODS.stream().filter(f -> cats.contains(f.cat()) && !skip.contains(f.id())).toList();
            if (c.isEmpty()) continue;
            Food f = c.get(Math.floorMod(seed + i * 3, c.size()));
            JsonObject mf = o("id", nextId(), "removed", false);
            put(mf, f, kcal * split[i] * 100 / f.kcal());
            mf.add("orig_food_id", mf.get("food_id")); mf.add("orig_grams", mf.get("grams"));
            out.add(mf);
        }
        return out;
    }
    private static void put(JsonObject mf, Food f, double grams) { mf.addProperty("food_id", f.id()); mf.addProperty("grams", Math.max(10, Math.min(600, Math.round(grams / 5) * 5))); }

    static JsonObject render(User u, JsonObject rec) {
        JsonObject v = rec.deepCopy();
        v.remove("skip"); v.remove("request_id");
        JsonArray days = new JsonArray(), flat = new JsonArray();
        for (JsonElement de : rec.getAsJsonArray("days_meals")) {
            JsonObject d = de.getAsJsonObject(), dv = o("day_index", d.get("day_index"), "day", d.get("day_index"), "plan_date", d.get("plan_date"), "calorie_target", d.get("calorie_target"));
            double[] tot = new double[4];
            JsonArray meals = new JsonArray();
            for (JsonElement me : d.getAsJsonArray("meals")) {
                JsonObject m = me.getAsJsonObject(); JsonArray fs = new JsonArray(); double kc = 0;
                for (JsonElement fe : m.getAsJsonArray("foods")) {
                    JsonObject mf = fe.getAsJsonObject();
                    if (mf.get("removed").getAsBoolean()) continue;
                    JsonObject fv = foodView(mf.get("food_id").getAsInt(), num(mf, "grams"));
                    fv.add("id", mf.get("id")); fv.add("plan_food_id", mf.get("id")); fv.add("source_meal_food_id", mf.has("source_meal_food_id") ? mf.get("source_meal_food_id") : mf.get("id"));
                    boolean eaten = mf.has("diet_record_id") && u.list("diets").stream().anyMatch(x -> x.get("id").getAsInt() == mf.get("diet_record_id").getAsInt());
                    fv.addProperty("is_eaten", eaten ? 1 : 0); if (eaten) fv.add("diet_record_id", mf.get("diet_record_id"));
                    kc += num(fv, "calories"); tot[0] += num(fv, "calories"); tot[1] += num(fv, "protein"); tot[2] += num(fv, "fat"); tot[3] += num(fv, "carbs");
                    fs.add(fv);
                }
                JsonObject mv = o("id", m.get("id"), "plan_meal_id", m.get("id"), "day", d.get("day_index"), "meal_type", m.get("meal_type"), "meal_type_text", MEAL_TEXT.get(str(m, "meal_type")),
                        "calories", r1(kc), "image", fs.isEmpty() ? null : fs.get(0).getAsJsonObject().get("image"), "foods", fs);
                meals.add(mv); flat.add(mv);
            }
            double t = num(d, "calorie_target");
            double[] tg = {t, num(rec, "protein_target") > 0 ? num(rec, "protein_target") : r1(t * 0.2 / 4), num(rec, "fat_target") > 0 ? num(rec, "fat_target") : r1(t * 0.25 / 9),
                    num(rec, "carbs_target") > 0 ? num(rec, "carbs_target") : r1(t * 0.55 / 4)};
            dv.addProperty("calories", r1(tot[0])); dv.addProperty("protein", r1(tot[1])); dv.addProperty("fat", r1(tot[2])); dv.addProperty("carbs", r1(tot[3]));
            dv.add("targets", o("calories", tg[0], "protein", tg[1], "fat", tg[2], "carbs", tg[3]));
            dv.add("diff", o("calories", r1(tot[0] - tg[0]), "protein", r1(tot[1] - tg[1]), "fat", r1(tot[2] - tg[2]), "carbs", r1(tot[3] - tg[3])));
            dv.addProperty("pass", Math.abs(tot[0] - t) <= t * 0.1);
            dv.add("meals", meals);
            days.add(dv);
        }
        v.add("days_meals", days); v.add("meals", flat);
        if (!flat.isEmpty()) v.add("image", flat.get(0).getAsJsonObject().get("image"));
        return v;
    }
    static JsonObject foodView(int id, double grams) {
        Food f = food(id); double k = grams / 100;
        return o("food_id", f.id(), "name", f.name(), "role", f.cat(), "image", foodImage(f), "portion", r1(grams / f.ug()), "unit", f.unit(), "unit_text", f.unitName(), "grams", grams,
                "calories", r1(f.kcal() * k), "protein", r1(f.protein() * k), "fat", r1(f.fat() * k), "carbs", r1(f.carbs() * k));
    }
    private static JsonObject libraryView(ThinServer s, User u, JsonObject rec) {
        JsonObject v = render(u, rec);
        long users = s.users().stream().filter(x -> { JsonObject p = x.obj("recipePlan"); return str(p, "recipe_type").equals("new") && num(p, "recipe_id") == num(rec, "id"); }).count();
        v.addProperty("user_count", users);
        v.add("display_info", o("days", str(rec, "days") + "天", "duration", str(rec, "duration"), "effect", "", "user_count", users + "人", "need_vip", str(rec, "need_vip")));
        return v;
    }
    private static JsonObject planView(User u, JsonObject p, boolean full) {
        String t = today(), target = t.compareTo(str(p, "plan_start_date")) < 0 ? str(p, "plan_start_date") : t.compareTo(str(p, "plan_end_date")) > 0 ? str(p, "plan_end_date") : t;
        boolean expired = t.compareTo(str(p, "plan_end_date")) > 0;
        List<JsonObject> daily = new ArrayList<>();
        for (JsonElement d : p.getAsJsonArray("days_meals")) daily.add(o("plan_date", d.getAsJsonObject().get("plan_date"), "calorie_target", d.getAsJsonObject().get("calorie_target")));
        JsonObject v = full ? render(u, p) : new JsonObject();
        for (String k : List.of("plan_id", "recipe_id", "recipe_type", "recipe_name", "plan_start_date", "plan_end_date", "plan_days", "plan_name", "need_vip")) v.add(k, p.get(k));
        v.addProperty("is_active", expired ? 0 : 1); v.addProperty("is_expired", expired ? 1 : 0); v.addProperty("target_date", target); v.add("daily_calorie_targets", arr(daily));
        v.addProperty("calorie_target", daily.stream().filter(x -> str(x, "plan_date").equals(target)).mapToInt(x -> x.get("calorie_target").getAsInt()).findFirst().orElse(0));
        return v;
    }

    private static List<JsonObject> foods(JsonObject rec) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement d : rec.getAsJsonArray("days_meals")) for (JsonElement m : d.getAsJsonObject().getAsJsonArray("meals"))
            for (JsonElement f : m.getAsJsonObject().getAsJsonArray("foods")) l.add(f.getAsJsonObject());
        return l;
    }
    private static List<JsonObject> containers(User u, boolean withLibrary) {
        List<JsonObject> l = new ArrayList<>(u.list("recipes"));
        if (u.obj("recipePlan").has("plan_id")) l.add(u.obj("recipePlan"));
        if (withLibrary) l.addAll(LIBRARY);
        return l;
    }
    private static JsonObject[] find(User u, int id, boolean withLibrary) {
        for (JsonObject rec : containers(u, withLibrary)) for (JsonElement d : rec.getAsJsonArray("days_meals")) for (JsonElement m : d.getAsJsonObject().getAsJsonArray("meals"))
            for (JsonElement f : m.getAsJsonObject().getAsJsonArray("foods")) if (f.getAsJsonObject().get("id").getAsInt() == id) return new JsonObject[]{rec, m.getAsJsonObject(), f.getAsJsonObject()};
        throw fail(404, "食谱中的食物不存在");
    }
    private static JsonObject swapMeal(User u, int mealId) {
        for (JsonObject rec : containers(u, false)) for (JsonElement d : rec.getAsJsonArray("days_meals")) for (JsonElement me : d.getAsJsonObject().getAsJsonArray("meals")) {
            JsonObject m = me.getAsJsonObject();
            if (m.get("id").getAsInt() != mealId) continue;
            double kcal = 0;
            for (JsonElement f : m.getAsJsonArray("foods")) if (!f.getAsJsonObject().get("removed").getAsBoolean()) kcal += food(f.getAsJsonObject().get("food_id").getAsInt()).kcal() * num(f.getAsJsonObject(), "grams") / 100;
            int seed = m.get("seed").getAsInt() + 1;
            Set<Integer> skip = new HashSet<>();
            rec.getAsJsonArray("skip").forEach(x -> skip.add(x.getAsInt()));
            m.addProperty("seed", seed); m.add("foods", mealFoods(str(m, "meal_type"), kcal, seed, skip));
            return render(u, rec);
        }
        throw fail(404, "餐次不存在");
    }
    private static List<Food> alternatives(Food cur, int exclude) {
        List<Food> l = FOODS.stream().filter(f -> f.cat().equals(cur.cat()) && f.id() != cur.id() && f.id() != exclude && f.kcal() >= 15).toList();
        if (l.isEmpty()) throw fail("没有可替换的食物");
        return l;
    }
    private static JsonObject recommend(JsonObject mf, String demand, int page, int limit) {
        Food cur = food(mf.get("food_id").getAsInt()), want = named(demand);
        List<Food> l = new ArrayList<>(alternatives(cur, 0));
        if (want != null && want != cur) { l.remove(want); l.add(0, want); }
        double kcal = cur.kcal() * num(mf, "grams") / 100;
        List<JsonObject> c = new ArrayList<>();
        for (Food f : l) { JsonObject v = foodView(f.id(), Math.max(10, Math.round(kcal * 100 / f.kcal() / 5) * 5)); v.remove("role"); c.add(v); }
        JsonObject p = page(c, page, limit);
        p.addProperty("has_more", page * limit < c.size());
        return p;
    }
    private static JsonObject record(User u, int id, String date, String time, String image, String original) {
        JsonObject[] f = find(u, id, false);
        if (f[2].has("diet_record_id") && u.list("diets").stream().anyMatch(x -> x.get("id").getAsInt() == f[2].get("diet_record_id").getAsInt())) throw fail("这道食物已经记录过了");
        JsonObject v = foodView(f[2].get("food_id").getAsInt(), num(f[2], "grams"));
        long at = LocalDateTime.of(LocalDate.parse(date), LocalTime.parse(time.length() == 5 ? time : time.substring(0, Math.min(8, time.length())))).atZone(zone()).toEpochSecond();
        JsonObject rec = o("name", v.get("name"), "date", at, "meal_type", f[1].get("meal_type"), "weight_g", v.get("grams"), "origin_weight_g", v.get("grams"), "portion_percent", 100,
                "image", image != null ? image : str(v, "image"), "original_image_url", original != null ? original : str(v, "image"), "fiber", 0, "origin_fiber", 0);
        for (String[] n : new String[][]{{"calories", "calories"}, {"carbohydrates", "carbs"}, {"protein", "protein"}, {"fat", "fat"}}) { rec.add(n[0], v.get(n[1])); rec.add("origin_" + n[0], v.get(n[1])); }
        addDiet(u, rec);
        f[2].add("diet_record_id", rec.get("id"));
        return o("meal_food_id", id, "plan_food_id", id, "diet_record_id", rec.get("id"), "is_eaten", 1, "record_date", date, "total_calories", r1(dayCalories(u, date)));
    }
    private static JsonObject page(List<JsonObject> all, int page, int limit) {
        int p = Math.max(1, page), n = Math.max(1, limit), from = Math.min(all.size(), (p - 1) * n);
        return o("list", all.subList(from, Math.min(all.size(), from + n)), "total", all.size(), "page", p, "limit", n);
    }
}

// Server stand-in area: food catalogue, recognition (picks a catalogue food from the uploaded bytes), diet records, food library, diary decoration.
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;
import java.util.regex.*;

final class FoodRoutes {
    record Food(int id, String name, String cat, String unit, String unitName, double ug, double kcal, double carbs, double protein, double fat, double fiber,
                double calcium, double iron, double vitaminC, double vitaminB) {} // per 100 g: kcal, g, then mg (vitamin B as B1)
    static final String[][] CATS = {{"staple", "主食"}, {"protein", "肉蛋豆奶"}, {"vegetable", "蔬菜"}, {"fruit", "水果"}, {"drink", "饮品"}, {"snack", "零食"}, {"custom", "自定义"}};
    static final List<Food> FOODS = List.of(
            new Food(101, "米饭", "staple", "bowl", "碗", 150, 116, 25.9, 2.6, 0.3, 0.3, 7, 1.3, 0, 0.02), new Food(102, "全麦面包", "staple", "slice", "片", 40, 246, 41, 13, 3.4, 7, 50, 2.5, 0, 0.3),
            new Food(103, "燕麦片", "staple", "spoon", "勺", 15, 367, 66, 13.5, 6.7, 10, 186, 7, 0, 0.3), new Food(104, "玉米", "staple", "root", "根", 200, 112, 22.8, 4, 1.2, 2.9, 2, 1.1, 16, 0.16),
            new Food(105, "红薯", "staple", "piece", "个", 200, 86, 20, 1.6, 0.1, 3, 23, 0.5, 26, 0.04), new Food(201, "鸡胸肉", "protein", "chunk", "块", 100, 133, 0, 24.6, 5, 0, 3, 0.6, 0, 0.07),
            new Food(202, "鸡蛋", "protein", "piece", "个", 50, 144, 2.8, 13.3, 8.8, 0, 56, 1.6, 0, 0.11), new Food(203, "三文鱼", "protein", "chunk", "块", 100, 139, 0, 17.2, 7.8, 0, 13, 0.3, 0, 0.07),
            new Food(204, "豆腐", "protein", "chunk", "块", 100, 84, 2, 8, 4, 0.4, 164, 1.9, 0, 0.04), new Food(205, "牛奶", "protein", "cup", "杯", 250, 65, 4.8, 3.2, 3.6, 0, 104, 0.3, 1, 0.03),
            new Food(301, "西兰花", "vegetable", "portion", "份", 100, 36, 4.3, 4.1, 0.6, 1.6, 67, 1, 51, 0.09), new Food(302, "番茄", "vegetable", "piece", "个", 150, 20, 4, 0.9, 0.2, 0.5, 10, 0.4, 19, 0.03),
            new Food(303, "黄瓜", "vegetable", "root", "根", 150, 16, 2.9, 0.8, 0.2, 0.5, 24, 0.5, 9, 0.02), new Food(304, "生菜", "vegetable", "portion", "份", 100, 15, 2, 1.3, 0.3, 0.7, 34, 0.9, 13, 0.03),
            new Food(401, "苹果", "fruit", "piece", "个", 200, 53, 13.7, 0.4, 0.2, 1.7, 4, 0.6, 4, 0.02), new Food(402, "香蕉", "fruit", "root", "根", 120, 93, 22, 1.4, 0.2, 1.2, 7, 0.4, 8, 0.02),
            new Food(403, "橙子", "fruit", "piece", "个", 150, 48, 11.1, 0.8, 0.2, 0.6, 20, 0.4, 33, 0.05), new Food(501, "豆浆", "drink", "cup", "杯", 250, 31, 1.2, 3, 1.6, 0.1, 10, 0.5, 0, 0.02),
            new Food(502, "美式咖啡", "drink", "cup", "杯", 300, 2, 0.3, 0.1, 0, 0, 2, 0, 0, 0), new Food(601, "坚果", "snack", "hand", "把", 25, 600, 20, 20, 50, 8, 100, 3, 1, 0.3),
            new Food(602, "酸奶", "snack", "cup", "杯", 200, 86, 10, 3, 3, 0, 118, 0.4, 1, 0.03), new Food(603, "黑巧克力", "snack", "chunk", "块", 20, 550, 45, 8, 38, 10, 73, 11.9, 0, 0.03));
    static final String[] STICKERS = {"爱心", "星星", "笑脸", "彩虹", "太阳", "云朵"};
    private static final List<String> NUM = List.of("weight_g", "origin_weight_g", "origin_calories", "origin_carbohydrates", "origin_protein", "origin_fat", "origin_fiber", "fiber", "calories", "carbohydrates", "protein", "fat");
    private static final List<String> TXT = List.of("name", "meal_type", "original_image_url", "image", "note", "usagesuggestions", "usagesuggestionsdesc", "usagesuggestionstip");

    static Food food(int id) { return FOODS.stream().filter(f -> f.id == id).findFirst().orElseThrow(() -> fail("食物不存在")); }
    static String catName(String c) { return Arrays.stream(CATS).filter(x -> x[0].equals(c)).map(x -> x[1]).findFirst().orElse(""); }
    static String foodImage(Food f) { return img("food/" + f.id + ".png"); }

    static void register(ThinServer s) {
        s.post("app/v1/diet/recognize", r -> {
            vip(r.user);
            String url = r.need("image_url");
            byte[] h = sha(s.file(url));
            Food f = FOODS.get(Math.floorMod((h[0] & 0xff) << 8 | h[1] & 0xff, FOODS.size()));
            JsonObject p = payload(r.user, f, f.ug, r.l("date", now()));
            p.addProperty("image", url); p.addProperty("original_image_url", url);
            return p;
        });
        s.post("app/v1/diet/recognizeText", r -> {
            vip(r.user);
            String text = r.need("content");
            Food f = named(text);
            if (f == null) throw fail("没有识别到食物，请换个说法试试");
            return payload(r.user, f, grams(text, f.ug), r.l("date", now()));
        });
        s.post("app/v1/diet/correctRecognition", r -> {
            vip(r.user);
            String text = r.s("description", "");
            Food f = named(text);
            double g = grams(text, r.d("current_weight_g", f == null ? 100 : f.ug));
            if (f != null) { JsonObject p = payload(r.user, f, g, r.l("date", now())); p.addProperty("meal_type", r.s("meal_type", str(p, "meal_type"))); return p; }
            double ow = r.d("current_origin_weight_g", 0), k = ow > 0 ? g / ow : 1;
            JsonObject p = o("name", r.s("current_name", "食物"), "weight_g", g, "origin_weight_g", g, "portion_percent", 100, "meal_type", r.s("meal_type", "snack"), "date", r.l("date", now()));
            for (String n : List.of("calories", "carbohydrates", "protein", "fat", "fiber")) {
                double v = r1(r.d("current_origin_" + n, 0) * k); p.addProperty("origin_" + n, v); p.addProperty(n, v);
            }
            return advise(r.user, p);
        });
        s.post("app/v1/diet/save", r -> addDiet(r.user, fill(new JsonObject(), r)));
        s.post("app/v1/diet/edit", r -> micros(fill(byId(r.user.list("diets"), r.need("id")), r)));
        s.post("app/v1/diet/delete", r -> { r.user.list("diets").remove(byId(r.user.list("diets"), r.need("id"))); return o(); });
        s.post("app/v1/diet/manualSave", r -> {
            JsonObject j = r.json, done = byRequest(r.user, str(j, "request_id"));
            if (done != null) return done;
            if (str(j, "name").isBlank() || num(j, "calories") < 0) throw fail(422, "请填写食物名称和热量");
            JsonObject rec = o("name", str(j, "name"), "date", j.has("date") ? j.get("date").getAsLong() : now(), "meal_type", str(j, "meal_type"), "image", str(j, "image"),
                    "original_image_url", str(j, "original_image_url"), "weight_g", num(j, "weight_g"), "origin_weight_g", num(j, "weight_g"), "portion_percent", 100,
                    "unit_code", str(j, "unit_code"), "unit_name", str(j, "unit_name"), "quantity", num(j, "quantity"), "request_id", str(j, "request_id"));
            for (String n : List.of("calories", "carbohydrates", "protein", "fat")) { rec.addProperty(n, num(j, n)); rec.addProperty("origin_" + n, num(j, n)); }
            return addDiet(r.user, rec);
        });
        s.get("app/v1/foodLibrary/list", r -> r.user.list("library"));
        s.post("app/v1/foodLibrary/save", r -> {
            JsonObject src = r.s("food_id") != null ? byId(r.user.list("diets"), r.need("food_id")).deepCopy() : fill(new JsonObject(), r);
            int pct = r.s("food_id") != null ? (int) num(src, "portion_percent") : r.i("portion_percent", 100);
            if (r.s("food_id") == null) for (String n : List.of("calories", "carbohydrates", "protein", "fat", "fiber")) src.addProperty("origin_" + n, r1(num(src, n) * 100 / Math.max(1, pct)));
            if (str(src, "name").isBlank()) throw fail("请填写食物名称");
            List<JsonObject> lib = r.user.list("library");
            lib.removeIf(x -> str(x, "name").equals(str(src, "name")));
            src.addProperty("id", nextId()); src.addProperty("portion_percent", pct); src.addProperty("date", now()); src.remove("request_id");
            lib.add(0, src);
            return src;
        });
        s.post("app/v1/foodLibrary/delete", r -> { r.user.list("library").remove(byId(r.user.list("library"), r.need("id"))); return o(); });
        s.get("app/v1/foodCatalog/categories", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int i = 0; i < CATS.length; i++) l.add(o("id", CATS[i][0], "type", CATS[i][0], "name", CATS[i][1], "sort_order", i + 1));
            return o("list", l);
        });
        s.get("app/v1/foodCatalog/foods", r -> {
            String type = r.s("type", ""), kw = r.s("keyword", "");
            List<JsonObject> all = new ArrayList<>();
            for (Food f : FOODS) all.add(catalogJson(r.user, f));
            all.addAll(r.user.list("customFoods"));
            all.removeIf(x -> kw.isEmpty() ? !str(x, "category_code").equals(type) && !type.isEmpty() : !str(x, "name").contains(kw));
            int size = Math.max(1, r.i("page_size", 50)), page = Math.max(1, r.i("page", 1)), from = Math.min(all.size(), (page - 1) * size);
            return o("list", all.subList(from, Math.min(all.size(), from + size)), "total", all.size(), "page", page, "page_size", size, "has_more", from + size < all.size());
        });
        s.post("app/v1/foodCatalog/custom/create", r -> {
            JsonObject j = r.json;
            for (JsonObject c : r.user.list("customFoods")) if (str(c, "request_id").equals(str(j, "request_id"))) return c;
            double q = num(j, "quantity"), w = num(j, "weight_g");
            if (str(j, "name").isBlank() || q <= 0 || num(j, "calories") < 0) throw fail(422, "请填写名称、数量和热量");
            JsonObject c = o("id", nextId(), "name", str(j, "name"), "category_code", "custom", "category_name", catName("custom"), "image", str(j, "image"),
                    "original_image_url", str(j, "original_image_url"), "default_quantity", q, "default_unit_code", str(j, "unit_code"), "weight_g", w, "origin_weight_g", w,
                    "unit_options", List.of(o("code", str(j, "unit_code"), "name", str(j, "unit_name"), "grams_per_unit", w > 0 ? w / q : 0)), "request_id", str(j, "request_id"),
                    "calories", num(j, "calories"), "carbohydrates", num(j, "carbohydrates"), "protein", num(j, "protein"), "fat", num(j, "fat"), "fiber", 0);
            r.user.list("customFoods").add(0, c);
            return c;
        });
        s.post("app/v1/foodCatalog/custom/delete", r -> { r.user.list("customFoods").remove(byId(r.user.list("customFoods"), r.need("food_id"))); return o(); });
        s.post("app/v1/foodCatalog/addToDiet", r -> {
            JsonObject j = r.json;
            String req = str(j, "request_id");
            List<JsonObject> done = r.user.list("diets").stream().filter(x -> !req.isEmpty() && str(x, "request_id").equals(req)).toList();
            if (!done.isEmpty()) return o("list", done);
            JsonArray items = j.has("items") ? j.getAsJsonArray("items") : new JsonArray();
            if (items.isEmpty()) throw fail(422, "请选择食物");
            List<JsonObject> recs = new ArrayList<>();
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject(), f = foodJson(r.user, str(it, "food_id"));
                double k = factor(f, num(it, "quantity"), str(it, "unit_code"));
                JsonObject rec = o("name", str(f, "name"), "date", j.has("date") ? j.get("date").getAsLong() : now(), "meal_type", str(j, "meal_type"), "request_id", req,
                        "image", str(it, "image"), "original_image_url", str(it, "original_image_url"), "weight_g", r1(num(f, "weight_g") * k), "origin_weight_g", r1(num(f, "weight_g") * k),
                        "portion_percent", 100, "quantity", num(it, "quantity"), "unit_code", str(it, "unit_code"), "food_id", str(it, "food_id"));
                for (String n : List.of("calories", "carbohydrates", "protein", "fat", "fiber")) { rec.addProperty(n, r1(num(f, n) * k)); rec.addProperty("origin_" + n, r1(num(f, n) * k)); }
                recs.add(rec);
            }
            recs.forEach(x -> addDiet(r.user, x));
            return o("list", recs);
        });
        s.get("app/v1/background/list", r -> {
            List<JsonObject> l = new ArrayList<>(r.user.list("backgrounds"));
            for (int i = 1; i <= 4; i++) l.add(o("id", i, "image_url", img("bg/" + i + ".png")));
            return l;
        });
        s.get("app/v1/sticker/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int i = 0; i < STICKERS.length; i++) l.add(o("id", i + 1, "name", STICKERS[i], "image", img("sticker/" + (i + 1) + ".png")));
            return l;
        });
        s.post("app/v1/background/save", r -> {
            s.file(r.need("image_url"));
            JsonObject b = o("id", nextId(), "image_url", r.need("image_url"));
            r.user.list("backgrounds").add(0, b);
            return b;
        });
    }

    static void vip(User u) { if (!u.vip()) throw fail(200001, "AI识别为会员功能，开通会员后即可使用"); }
    static Food named(String text) { return FOODS.stream().filter(f -> text.contains(f.name)).max(Comparator.comparingInt(f -> f.name.length())).orElse(null); }
    static double grams(String text, double d) {
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(?:g|克)").matcher(text);
        return m.find() ? Double.parseDouble(m.group(1)) : d;
    }
    static JsonObject payload(User u, Food f, double g, long date) {
        int h = Instant.ofEpochSecond(date).atZone(zone()).getHour();
        String meal = h >= 5 && h <= 10 ? "breakfast" : h >= 11 && h <= 13 ? "lunch" : h >= 17 && h <= 21 ? "dinner" : "snack";
        double k = g / 100;
        JsonObject p = o("name", f.name, "weight_g", g, "origin_weight_g", g, "portion_percent", 100, "portion_percent_min", 10, "portion_percent_max", 100,
                "meal_type", meal, "date", date, "image", foodImage(f), "original_image_url", foodImage(f));
        double[] v = {f.kcal, f.carbs, f.protein, f.fat, f.fiber};
        String[] n = {"calories", "carbohydrates", "protein", "fat", "fiber"};
        for (int i = 0; i < 5; i++) { p.addProperty(n[i], r1(v[i] * k)); p.addProperty("origin_" + n[i], r1(v[i] * k)); }
        return advise(u, p);
    }
    static JsonObject advise(User u, JsonObject p) {
        double target = num(u.obj("plan"), "calorie_target");
        if (target <= 0) return p;
        double left = target - dayCalories(u, day(p.get("date").getAsLong())), after = left - num(p, "calories");
        p.addProperty("remaining_today", Math.round(left)); p.addProperty("remaining_after", Math.round(after));
        p.addProperty("eat_status", after >= 0 ? 1 : 2); p.addProperty("eat_status_msg", after >= 0 ? "可以吃" : "适量吃");
        p.addProperty("eat_reason", String.format("今日还可摄入%d千卡，吃完后%s%d千卡", Math.round(left), after >= 0 ? "剩余" : "超出", Math.abs(Math.round(after))));
        return p;
    }
    static double dayCalories(User u, String d) { return u.list("diets").stream().filter(x -> day(x.get("date").getAsLong()).equals(d)).mapToDouble(x -> num(x, "calories")).sum(); }
    static JsonObject addDiet(User u, JsonObject rec) {
        if (str(rec, "name").isBlank()) throw fail(422, "请填写食物名称");
        if (!rec.has("date")) rec.addProperty("date", now());
        rec.addProperty("id", nextId()); rec.addProperty("created_at", now());
        u.list("diets").add(micros(rec));
        return rec;
    }
    // A record of a catalogue food (by name) carries its micronutrients in mg for the eaten grams: weight_g at portion_percent.
    static JsonObject micros(JsonObject rec) {
        Food f = FOODS.stream().filter(x -> x.name.equals(str(rec, "name"))).findFirst().orElse(null);
        double k = f == null ? 0 : num(rec, "weight_g") / 100 * (rec.has("portion_percent") ? num(rec, "portion_percent") / 100 : 1);
        double[] v = f == null ? new double[4] : new double[] {f.calcium, f.iron, f.vitaminC, f.vitaminB};
        for (int i = 0; i < 4; i++) rec.addProperty(DiaryRoutes.NUTRIENTS[3 + i], v[i] * k);
        return rec;
    }
    private static JsonObject byRequest(User u, String req) { return req.isEmpty() ? null : u.list("diets").stream().filter(x -> str(x, "request_id").equals(req)).findFirst().orElse(null); }
    private static JsonObject fill(JsonObject rec, Req r) {
        for (String k : NUM) if (r.s(k) != null && !r.s(k).isBlank()) rec.addProperty(k, r.d(k, 0));
        for (String k : TXT) if (r.s(k) != null) rec.addProperty(k, r.s(k));
        if (r.s("date") != null && !r.s("date").isBlank()) rec.addProperty("date", r.l("date", now()));
        if (r.s("portion_percent") != null && !r.s("portion_percent").isBlank()) rec.addProperty("portion_percent", r.i("portion_percent", 100));
        return rec;
    }
    static JsonObject catalogJson(User u, Food f) {
        double w = f.ug;
        JsonObject fav = u.list("library").stream().filter(x -> str(x, "name").equals(f.name)).findFirst().orElse(null);
        List<JsonObject> units = new ArrayList<>(List.of(o("code", f.unit, "name", f.unitName, "grams_per_unit", f.ug)));
        units.add(o("code", "g", "name", "克", "grams_per_unit", 1));
        return o("id", f.id, "name", f.name, "category_code", f.cat, "category_name", catName(f.cat), "image", foodImage(f), "original_image_url", foodImage(f),
                "default_quantity", 1, "default_unit_code", f.unit, "unit_options", units, "unit_grams", f.ug, "weight_g", w, "origin_weight_g", w,
                "calories", r1(f.kcal * w / 100), "carbohydrates", r1(f.carbs * w / 100), "protein", r1(f.protein * w / 100), "fat", r1(f.fat * w / 100), "fiber", r1(f.fiber * w / 100),
                "is_favorite", fav != null, "favorite_record_id", fav == null ? 0 : fav.get("id").getAsInt());
    }
    private static JsonObject foodJson(User u, String id) {
        for (Food f : FOODS) if (String.valueOf(f.id).equals(id)) return catalogJson(u, f);
        return byId(u.list("customFoods"), id);
    }
    private static double factor(JsonObject f, double q, String unit) {
        if (q <= 0) throw fail(422, "数量需大于0");
        if (unit.isEmpty() || unit.equals(str(f, "default_unit_code"))) return q / num(f, "default_quantity");
        for (JsonElement e : f.getAsJsonArray("unit_options")) {
            JsonObject op = e.getAsJsonObject();
            if (str(op, "code").equals(unit) && num(op, "grams_per_unit") > 0 && num(f, "weight_g") > 0) return q * num(op, "grams_per_unit") / num(f, "weight_g");
        }
        if (unit.equals("g") && num(f, "weight_g") > 0) return q / num(f, "weight_g");
        throw fail(422, "不支持的单位");
    }
}

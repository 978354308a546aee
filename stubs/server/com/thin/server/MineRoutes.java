// Server stand-in area: profile, account removal, feedback, push binding/settings, membership plans and orders (an H5 pay page for them when `pay_wap` is on).
// VIP is granted only after the billing side reports a payment on pay/notify (tests alone call it); orders start unpaid.
package com.thin.server;

import static com.thin.server.ThinServer.*;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.time.Instant;
import java.util.*;

final class MineRoutes {
    private static final String[][] PLANS = {{"1", "月度会员", "25.00", "30.00", "vip_month", "31"}, {"2", "年度会员", "128.00", "298.00", "vip_year", "365"}, {"3", "永久会员", "198.00", "498.00", "vip_forever", "9999"}};

    static void register(ThinServer s) {
        s.config("pay_show_wechat", "1");
        s.config("pay_show_alipay", "1");
        s.config("pay_wap", "0");
        s.post("app/v1/user/profile", r -> {
            if (r.s("nickname") != null) {
                String n = r.s("nickname", "");
                if (n.isEmpty() || n.length() > 20) throw fail("昵称需为1到20个字");
                r.user.nickname = n;
            }
            if (r.s("avatar") != null) { s.file(r.s("avatar")); r.user.avatar = r.s("avatar"); }
            return o("nickname", r.user.nickname, "avatar", r.user.avatar);
        });
        s.post("app/v1/user/logoffAccount", r -> {
            ShareRoutes.Pair p = ShareRoutes.pair(r.user);
            if (p != null) { p.a.data.remove("pair"); p.b.data.remove("pair"); }
            s.revoke(r.user);
            return o();
        });
        s.post("app/v1/feedback/save", r -> {
            String c = r.s("content", "");
            if (c.isEmpty()) throw fail("请填写反馈内容");
            List<String> images = new ArrayList<>();
            for (String u : r.s("images", "").split(",")) if (!u.isBlank()) images.add(u.trim());
            JsonObject f = o("id", nextId(), "content", c, "images", images, "created_at", now());
            r.user.list("feedback").add(f);
            return f;
        });
        s.post("app/v1/push/bind", r -> {
            JsonObject p = push(r.user);
            p.addProperty("device_token", r.need("device_token")); p.addProperty("target", r.s("target", "android"));
            return o("settings", p.get("settings"));
        });
        s.post("app/v1/push/unbind", r -> { push(r.user).remove("device_token"); return o(); });
        s.get("app/v1/push/settings", r -> o("settings", push(r.user).get("settings")));
        s.post("app/v1/push/settings", r -> {
            JsonObject st = push(r.user).getAsJsonObject("settings");
            for (String k : List.of("meal", "weight", "water", "sedentary", "rest")) if (r.s(k) != null) st.addProperty(k, r.i(k, 0) == 1 ? 1 : 0);
            return o("settings", st);
        });
        s.post("app/v1/push/badgeClear", r -> { push(r.user).addProperty("badge", 0); return o(); });
        s.open("GET", "vip_list_new", r -> { List<JsonObject> l = new ArrayList<>(); for (String[] p : PLANS) l.add(plan(p)); return o("vip_list", l); });
        s.post("app/v1/order/create", r -> {
            String goods = r.need("goods_id"), pay = r.need("pay_type");
            String[] p = Arrays.stream(PLANS).filter(x -> x[4].equals(goods) || x[0].equals(goods)).findFirst().orElseThrow(() -> fail("商品不存在"));
            if (!pay.equals("wechat") && !pay.equals("alipay")) throw fail("不支持的支付方式");
            String no = "T" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.now().atZone(zone())) + nextId();
            JsonObject order = o("out_trade_no", no, "user_id", r.user.id, "goods_id", p[4], "days", Integer.parseInt(p[5]), "amount", p[2], "pay_type", pay, "paid", false, "created_at", now());
            s.orders.put(no, order);
            s.lastOrder = no;
            if (tree("1").equals(s.config.get("pay_wap"))) return o("out_trade_no", no, "pay_method", "wap", "data", base() + "pay/wap/" + no);
            // The sign is only a hash of the trade number and amount, cut to 32 hex characters,
            // and the app id and partner id are fixed text. The public WeChat Pay and Alipay app
            // payment services need a signature made with the merchant's own key, so their real
            // SDKs would reject these parameters.
            String sign = hex(sha((no + p[2]).getBytes())).substring(0, 32);
            Object data = pay.equals("wechat")
                    ? o("appid", "thin-server", "partnerid", "thin-server", "prepayid", "wx" + no, "noncestr", sign.substring(0, 16), "timestamp", String.valueOf(now()), "package", "Sign=WXPay", "sign", sign)
                    : "app_id=thin-server&out_trade_no=" + no + "&total_amount=" + p[2] + "&subject=" + p[1] + "&sign=" + sign;
            return o("out_trade_no", no, "pay_method", "app", "data", data);
        });
        s.open("GET", "pay/wap/*", r -> {
            JsonObject order = s.orders.get(r.wild[0]);
            if (order == null) throw fail(404, "订单不存在");
            return new Raw(("<!doctype html><meta charset=\"utf-8\"><title>会员支付</title><p>订单号 " + str(order, "out_trade_no") + "</p><p>金额 ¥" + str(order, "amount") + "</p>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        s.post("app/v1/order/checkStatus", r -> {
            JsonObject order = s.orders.get(r.need("out_trade_no"));
            if (order == null || !str(order, "user_id").equals(r.user.id)) throw fail("订单不存在");
            if (!order.get("paid").getAsBoolean()) throw fail("订单未支付");
            return o("out_trade_no", order.get("out_trade_no"), "status", "paid");
        });
        s.open("POST", "pay/notify", r -> {
            JsonObject order = s.orders.get(r.need("out_trade_no"));
            if (order == null) throw fail(404, "订单不存在");
            if (!order.get("paid").getAsBoolean()) {
                order.addProperty("paid", true); order.addProperty("paid_at", now());
                User u = s.users().stream().filter(x -> x.id.equals(str(order, "user_id"))).findFirst().orElseThrow(() -> fail(404, "用户不存在"));
                u.vipEt = Math.max(now(), u.vipEt) + order.get("days").getAsLong() * 86400;
            }
            return o("out_trade_no", order.get("out_trade_no"), "status", "paid");
        });
    }

    static JsonObject offer() { return plan(PLANS[1]); }
    private static JsonObject plan(String[] p) {
        JsonObject prices = o("wechat", o("amount", p[2], "discount", "0"), "alipay", o("amount", p[2], "discount", "0"));
        return o("id", p[0], "title", p[1], "money", p[2], "original_price", p[3], "discount_price", String.format("%.2f", Double.parseDouble(p[3]) - Double.parseDouble(p[2])),
                "product_id", p[4], "vip_type", p[5], "free_three", "0", "title_img", p[0].equals("2") ? "推荐" : "", "payment_prices", prices);
    }
    private static JsonObject push(User u) {
        JsonObject p = u.obj("push");
        if (!p.has("settings")) p.add("settings", o("meal", 1, "weight", 1, "water", 1, "sedentary", 1, "rest", 1));
        return p;
    }
}

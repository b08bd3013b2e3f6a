/*
 * Stand-in for the estate's service server: the home page features' endpoints (part 2), the
 * neighbours' boards and posts, the points mall, visitor registrations.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Neighbours {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StandIn s) {
        s.route("api/get_linqbbstype.ashx", r -> Reply.ok(s.table("linqbbstype")));

        // posts of the resident's project (bordid "" = every board), newest first, with their replies
        s.route("api/get_linqbbs.ashx", r -> {
            String bordid = r.param("bordid") == null ? "" : r.param("bordid");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject p : rows(s, "linqbbs")) {
                if (str(p, "replyto").isEmpty() && str(p, "xmid").equals(r.param("xmid"))
                        && (bordid.isEmpty() || str(p, "bordid").equals(bordid))) {
                    posts.add(p);
                }
            }
            posts.sort(Comparator.comparingInt((JsonObject p) -> num(p, "bbsid")).reversed());
            JsonArray result = new JsonArray();
            for (JsonObject p : page(posts, r)) result.add(listItem(s, p));
            return Reply.ok(result);
        });

        // a post (title, bordid) or, with replyto, a reply to one; the photos follow as uploads with targetid
        s.route("api/post_linqbbs_add.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            if (u == null) return Reply.fail("用户不存在");
            String replyto = r.param("replyto") == null ? "" : r.param("replyto");
            JsonObject parent = replyto.isEmpty() ? null : s.find("linqbbs", "bbsid", replyto);
            if (!replyto.isEmpty() && parent == null) return Reply.fail("帖子不存在");
            if (parent == null && s.find("linqbbstype", "id", r.param("bordid")) == null) return Reply.fail("请选择类型");
            if (r.param("content") == null || r.param("content").trim().isEmpty()) return Reply.fail("内容不能为空");
            JsonObject p = new JsonObject();
            p.addProperty("bbsid", String.valueOf(s.nextId()));
            p.addProperty("bordid", parent != null ? str(parent, "bordid") : r.param("bordid"));
            p.addProperty("xmid", r.param("xmid"));
            p.addProperty("uid", str(u, "uid"));
            p.addProperty("title", r.param("title") == null ? "" : r.param("title"));
            p.addProperty("content", r.param("content"));
            p.addProperty("replyto", replyto);
            p.addProperty("pubdt", LocalDateTime.now().format(TIME));
            p.addProperty("optint", 0);
            s.table("linqbbs").add(p);
            JsonObject out = new JsonObject();
            out.addProperty("targetid", str(p, "bbsid"));
            return Reply.ok(parent != null ? "评论成功" : "发布成功", out);
        });

        // agreeing counts once per resident
        s.route("api/post_linqBBsdingG.ashx", r -> {
            JsonObject p = s.find("linqbbs", "bbsid", r.param("toid"));
            if (p == null || Account.user(s, r.param("ukey")) == null) return Reply.fail("帖子不存在");
            for (JsonObject a : rows(s, "linqagrees")) {
                if (str(a, "toid").equals(r.param("toid")) && str(a, "ukey").equals(r.param("ukey"))) {
                    return Reply.fail("您已经认同过啦");
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("toid", r.param("toid"));
            a.addProperty("ukey", r.param("ukey"));
            s.table("linqagrees").add(a);
            p.addProperty("optint", p.get("optint").getAsInt() + 1);
            return Reply.ok("认同成功", null);
        });

        s.route("api/get_linqbbs-detail.ashx", r -> {
            JsonObject p = s.find("linqbbs", "bbsid", r.param("bbsid"));
            if (p == null) return Reply.fail("帖子不存在");
            JsonObject d = post(s, p);
            d.addProperty("bordid", str(p, "bordid"));
            d.addProperty("title", str(p, "title"));
            d.addProperty("content", str(p, "content"));
            d.addProperty("optint", p.get("optint").getAsInt());
            d.addProperty("bordopt1", "");
            d.addProperty("tag", "");
            JsonObject u = Account.user(s, str(p, "uid"));
            JsonObject publisher = new JsonObject();
            publisher.addProperty("yzzh", str(u, "uid"));
            publisher.addProperty("yzxm", str(u, "name"));
            publisher.addProperty("sex", str(u, "sex"));
            publisher.addProperty("ifrent", u != null && u.has("ifrent") ? u.get("ifrent").getAsInt() : 0);
            publisher.addProperty("photo", str(u, "photo").isEmpty() ? null : str(u, "photo"));
            d.add("publisher", publisher);
            JsonArray picarray = new JsonArray();
            for (String url : photos(s, p)) {
                JsonObject pic = new JsonObject();
                pic.addProperty("big", url);
                pic.addProperty("small", url);
                picarray.add(pic);
            }
            d.add("picarray", picarray);
            return Reply.ok(d);
        });

        s.route("api/get_linqbbs-replylist.ashx", r -> {
            JsonArray result = new JsonArray();
            for (JsonObject c : page(replies(s, r.param("toid")), r)) {
                JsonObject u = Account.user(s, str(c, "uid"));
                JsonObject o = post(s, c);
                o.addProperty("content", str(c, "content"));
                o.addProperty("publishername", str(u, "name"));
                o.addProperty("ifrent", u != null && u.has("ifrent") ? u.get("ifrent").getAsInt() : 0);
                result.add(o);
            }
            return Reply.ok(result);
        });

        s.route("api/get_giftType.ashx", r -> Reply.ok(s.table("giftTypes")));

        // cId "" = every category; order as the mall's sort menu names it, "my" = what the resident can afford
        s.route("api/get_gifts.ashx", r -> {
            String cId = r.param("cId") == null ? "" : r.param("cId"), order = r.param("order") == null ? "" : r.param("order");
            JsonObject u = Account.user(s, r.param("ukey"));
            List<JsonObject> gifts = new ArrayList<>();
            for (JsonObject g : rows(s, "gifts")) {
                if ((cId.isEmpty() || str(g, "ccatgoryid").equals(cId))
                        && (!order.equals("my") || u != null && num(g, "gneedscore") <= num(u, "Score"))) {
                    gifts.add(g);
                }
            }
            Comparator<JsonObject> by = order.startsWith("time") ? Comparator.comparing(g -> str(g, "gstartdt"))
                    : order.startsWith("price") ? Comparator.comparingInt(g -> num(g, "gneedscore"))
                    : order.startsWith("hot") ? Comparator.comparingInt(g -> num(g, "gcashcount")) : null;
            if (by != null) gifts.sort(order.endsWith("Desc") ? by.reversed() : by);
            int size = r.param("pagesize") == null ? 100 : Integer.parseInt(r.param("pagesize"));
            int from = Math.min(gifts.size(), size * (r.param("page") == null ? 0 : Integer.parseInt(r.param("page"))));
            JsonArray result = new JsonArray();
            for (JsonObject g : gifts.subList(from, Math.min(gifts.size(), from + size))) {
                JsonObject o = g.deepCopy();
                JsonObject type = s.find("giftTypes", "ccatgoryid", str(g, "ccatgoryid"));
                o.addProperty("ctitle", str(type, "ctitle"));
                o.addProperty("gpic", StandIn.MAIN_URL + str(g, "gpic"));
                result.add(o);
            }
            return Reply.ok(result);
        });

        // the pickup stores, nearest to lat/lon first, dis in km
        s.route("api/get_giftPostAddr.ashx", r -> {
            double lat = Double.parseDouble(r.param("lat")), lon = Double.parseDouble(r.param("lon"));
            List<JsonObject> stores = new ArrayList<>();
            for (JsonObject a : rows(s, "giftPostAddrs")) {
                JsonObject o = a.deepCopy();
                o.remove("lat");
                o.remove("lon");
                o.addProperty("dis", String.format("%.2f", km(lat, lon, a.get("lat").getAsDouble(), a.get("lon").getAsDouble())));
                stores.add(o);
            }
            stores.sort(Comparator.comparingDouble(o -> Double.parseDouble(str(o, "dis"))));
            return Reply.ok(stores);
        });

        // redeeming takes count × the gift's points from the resident, who must have them
        s.route("api/post_giftCash.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey")), g = s.find("gifts", "gid", r.param("id"));
            JsonObject store = s.find("giftPostAddrs", "id", r.param("posId"));
            if (u == null || g == null || store == null) return Reply.fail("兑换失败，礼品或门店不存在");
            int count = Integer.parseInt(r.param("count")), cost = num(g, "gneedscore") * count;
            if (count < 1) return Reply.fail("兑换数量有误");
            if (num(u, "Score") < cost) return Reply.fail("您的积分不足");
            u.addProperty("Score", String.valueOf(num(u, "Score") - cost));
            g.addProperty("gcashcount", String.valueOf(num(g, "gcashcount") + count));
            JsonObject cash = new JsonObject();
            cash.addProperty("id", s.nextId());
            cash.addProperty("ukey", r.param("ukey"));
            cash.addProperty("gid", r.param("id"));
            cash.addProperty("posId", r.param("posId"));
            cash.addProperty("count", count);
            s.table("giftCash").add(cash);
            return Reply.ok("兑换成功，请到" + str(store, "title") + "领取", null);
        });

        s.route("api/post_customerVisit.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            if (r.param("name") == null || r.param("name").isEmpty() || r.param("arriveDt") == null) return Reply.fail("访客信息不完整");
            JsonObject v = new JsonObject();
            v.addProperty("id", s.nextId());
            for (String k : new String[]{"ukey", "name", "sex", "carnum", "arriveDt"}) v.addProperty(k, r.param(k));
            s.table("customerVisits").add(v);
            return Reply.ok("登记成功", v);
        });
    }

    /** The fields a post and a reply share. */
    private static JsonObject post(StandIn s, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("bbsid", str(p, "bbsid"));
        o.addProperty("bordname", str(s.find("linqbbstype", "id", str(p, "bordid")), "title"));
        o.addProperty("pubdt_str", str(p, "pubdt"));
        o.addProperty("replycount", replies(s, str(p, "bbsid")).size());
        List<String> photos = photos(s, p);
        o.addProperty("pic", photos.isEmpty() ? StandIn.MAIN_URL : photos.get(0));
        return o;
    }

    private static JsonObject listItem(StandIn s, JsonObject p) {
        JsonObject o = post(s, p);
        o.addProperty("summary", str(p, "content"));
        o.add("publishermodel", publisherModel(s, str(p, "uid")));
        JsonArray replylist = new JsonArray();
        for (JsonObject c : replies(s, str(p, "bbsid"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("summary", str(c, "content"));
            reply.add("publishermodel", publisherModel(s, str(c, "uid")));
            replylist.add(reply);
        }
        o.add("replylist", replylist);
        return o;
    }

    /** The list shows the photo relative to the main URL. */
    private static JsonObject publisherModel(StandIn s, String uid) {
        JsonObject u = Account.user(s, uid), o = new JsonObject();
        o.addProperty("photo", str(u, "photo").replace(StandIn.MAIN_URL, ""));
        o.addProperty("yzxm", str(u, "name"));
        o.addProperty("sex", str(u, "sex"));
        o.addProperty("yzzh", str(u, "uid"));
        return o;
    }

    /** Replies to a post, oldest first. */
    private static List<JsonObject> replies(StandIn s, String bbsid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows(s, "linqbbs")) if (str(p, "replyto").equals(bbsid)) out.add(p);
        out.sort(Comparator.comparingInt(p -> num(p, "bbsid")));
        return out;
    }

    /** Full URLs of the photos uploaded for a post, and of the seed's own. */
    private static List<String> photos(StandIn s, JsonObject p) {
        List<String> out = new ArrayList<>();
        if (p.has("pics")) for (JsonElement e : p.getAsJsonArray("pics")) out.add(StandIn.MAIN_URL + e.getAsString());
        for (JsonObject up : rows(s, "uploads")) {
            if (str(up, "targetid").equals(str(p, "bbsid")) && str(up, "field").equalsIgnoreCase("LinqBbsImg")) {
                out.add(StandIn.MAIN_URL + str(up, "url"));
            }
        }
        return out;
    }

    /** Rows startindex..endindex. */
    private static List<JsonObject> page(List<JsonObject> rows, Request r) {
        int from = r.param("startindex") == null ? 0 : Integer.parseInt(r.param("startindex"));
        int to = r.param("endindex") == null ? rows.size() : Integer.parseInt(r.param("endindex"));
        return rows.subList(Math.min(rows.size(), Math.max(0, from)), Math.min(rows.size(), Math.max(from, to)));
    }

    private static List<JsonObject> rows(StandIn s, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(table)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String str(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
    }

    private static int num(JsonObject o, String field) {
        String v = str(o, field);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}

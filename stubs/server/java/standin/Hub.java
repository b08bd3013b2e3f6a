/* Stand-in for the estate's service server: the start and hub screens' endpoints. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Hub {
    static void register(StandIn s) {
        // {"updateInfo":{appName, appDescription, packageName, versionCode, versionName, apkUrl, forceUpdate}},
        // {} while no version is published (appVersion empty)
        s.route("api/get_checkversion.ashx", r -> {
            JsonObject o = new JsonObject();
            if (s.table("appVersion").size() > 0) o.add("updateInfo", s.table("appVersion").get(0));
            return Reply.json(o);
        });

        // the splash pictures: a new bag only when the app's version (ver) differs from the server's
        s.route("api/get_loadingRes.ashx", r -> {
            JsonObject bag = s.table("loadingRes").get(0).getAsJsonObject();
            if (bag.get("bagversion").getAsString().equals(r.param("ver"))) return Reply.fail("没有新的启动图");
            return Reply.ok(bag);
        });

        // the project's start-up announcement: {code, message, url}
        s.route("api/post_standbyInterface.ashx", r -> {
            JsonObject a = s.find("standby", "xmid", String.valueOf(r.param("xmid")));
            JsonObject o = new JsonObject();
            o.addProperty("code", a == null ? 0 : 1);
            o.addProperty("message", a == null ? "" : a.get("message").getAsString());
            o.addProperty("url", a == null ? "" : a.get("url").getAsString());
            return Reply.json(o);
        });

        // IsSignIn=1: the QR check-in at a volunteer event, code 1 the first time and 2 once checked in;
        // without it the route stays the volunteer sign-up
        Handler signUp = s.handler("api/post_VolunteerActivitiesSign.ashx");
        s.route("api/post_VolunteerActivitiesSign.ashx", r -> {
            if (!"1".equals(r.param("IsSignIn"))) return signUp.handle(r);
            String ukey = r.param("ukey"), bbsid = r.param("bbsId");
            if (s.find("volunteerActivities", "bbsid", String.valueOf(bbsid)) == null || Account.user(s, ukey) == null) {
                return Reply.fail("活动不存在");
            }
            for (JsonElement e : s.table("volunteerCheckIns")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("ukey").getAsString().equals(ukey) && row.get("bbsid").getAsString().equals(bbsid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", 2);
                    o.addProperty("message", "用户已签到");
                    o.add("result", new JsonArray());
                    return Reply.json(o);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("ukey", ukey);
            row.addProperty("bbsid", bbsid);
            s.table("volunteerCheckIns").add(row);
            return Reply.ok("签到成功", row);
        });
    }
}

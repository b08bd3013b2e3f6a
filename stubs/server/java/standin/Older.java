/* Stand-in for the estate's service server: the endpoints of the screens from older versions. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Older {
    static void register(StandIn s) {
        // the old housekeeper tab's slider: the ads of a type, as api/get_ads.ashx keeps them
        s.route("Ads/Ads.ashx", r -> {
            JsonArray ads = new JsonArray();
            for (JsonElement e : s.table("ads")) {
                if (e.getAsJsonObject().get("type").getAsString().equals(r.param("type"))) ads.add(e);
            }
            return Reply.ok(ads);
        });

        // the old "mine" list's check-in: the same one a day, days and points as api/post_sign.ashx
        s.route("Account/sign.ashx", s.handler("api/post_sign.ashx"));

        // the resident's details in a project chosen from the projects table
        s.route("api/get_users_msg.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            if (u == null) return Reply.fail("用户不存在");
            JsonObject p = s.find("projects", "id", r.param("xmid"));
            if (p == null) return Reply.fail("项目不存在");
            JsonObject out = u.deepCopy();
            out.remove("password");
            out.addProperty("xmid", p.get("id").getAsString());
            out.addProperty("xmmc", p.get("title").getAsString());
            return Reply.ok(out);
        });
    }
}

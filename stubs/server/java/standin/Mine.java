/* Stand-in for the estate's service server: the "mine" tab's endpoints. */
package standin;

import com.google.gson.JsonObject;

final class Mine {
    static void register(StandIn s) {
        // ukey plus the one field changed: tel, email or pwd
        s.route("Account/UserUpdate.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            if (u == null) return Reply.fail("用户不存在");
            for (String key : new String[]{"tel", "email"}) {
                if (r.param(key) != null) u.addProperty(key, r.param(key));
            }
            if (r.param("pwd") != null) u.addProperty("password", r.param("pwd"));
            return Reply.ok("修改成功", null);
        });
    }
}

/*
 * Stand-in for the estate's service server: the core account endpoints every area needs,
 * Account/UserLogin.ashx (login against the seed's users) and Account/UserUpload.ashx (file upload).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Account {
    static void register(StandIn s) {
        // loopj form: name = the 11-digit phone (uid), pwd
        s.route("Account/UserLogin.ashx", r -> {
            JsonObject u = user(s, r.param("name"));
            if (u == null || r.param("pwd") == null || !r.param("pwd").equals(u.get("password").getAsString())) {
                return Reply.fail("用户名或密码错误");
            }
            JsonObject out = u.deepCopy();
            out.remove("password");
            return Reply.ok("登录成功", out);
        });

        // multipart: ukey/uKey, optional xmid and targetid, one file part named for its use (repairimg, faceimg ...)
        s.route("Account/UserUpload.ashx", r -> {
            if (r.files().isEmpty()) return Reply.fail("没有文件");
            JsonArray result = new JsonArray();
            for (Request.Part f : r.files()) {
                String path = s.store(f.filename, f.contentType, f.data);
                JsonObject row = new JsonObject();
                row.addProperty("id", s.nextId());
                row.addProperty("ukey", r.param("ukey"));
                row.addProperty("targetid", r.param("targetid"));
                row.addProperty("field", f.name);
                row.addProperty("url", path);
                row.addProperty("name", f.filename);
                s.table("uploads").add(row);
                JsonObject u = user(s, r.param("ukey"));
                if ("faceimg".equalsIgnoreCase(f.name) && u != null) u.addProperty("photo", path);
                JsonObject item = new JsonObject();
                item.addProperty("url", path);
                result.add(item);
            }
            return Reply.ok("上传成功", result);
        });
    }

    /** The resident (row of the seed table users) with this uid, or null. */
    static JsonObject user(StandIn s, String uid) {
        return uid == null ? null : s.find("users", "uid", uid);
    }
}

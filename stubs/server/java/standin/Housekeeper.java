/*
 * Stand-in for the estate's service server: the housekeeper tab's endpoints (part 1): ads, notices,
 * repairs, complaints, the fee check and fee types; and for the face enrolment service
 * (http://iot.sdses.com/s23/rest/guest_extra/v1/add_user).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

final class Housekeeper {
    static void register(StandIn s) {
        s.route("api/get_ads.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            return Reply.ok(s.rows("ads", "type", r.param("type")));
        });

        // newest first, rows [startindex, endindex) of the project's notices of the type
        s.route("api/get_notice.ashx", r -> {
            JsonArray all = new JsonArray();
            String type = r.param("type");
            for (JsonElement e : s.table("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("xmid").getAsString().equals(r.param("xmid"))
                        && (type == null || type.equals("-1") || n.get("type").getAsString().equals(type))) all.add(n);
            }
            JsonArray page = new JsonArray();
            int from = Integer.parseInt(r.param("startindex")), to = Integer.parseInt(r.param("endindex"));
            for (int i = all.size() - 1 - from; i >= 0 && i > all.size() - 1 - to; i--) page.add(all.get(i));
            return Reply.ok(page);
        });

        // fees are open to a resident with fee accounts on record
        s.route("api/get_checkUserstatus.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            if (!"payment".equals(r.param("t"))) return Reply.fail("未知的业务");
            return s.rows("ownerFees", "ukey", r.param("ukey")).size() == 0
                    ? Reply.fail("您的房屋暂无缴费信息，请联系物业") : Reply.ok(null);
        });

        s.route("api/get_ownerFeeType.ashx", r -> Reply.ok(s.rows("ownerFees", "ukey", r.param("ukey"))));

        s.route("api/get_getRepairType.ashx", r -> Reply.ok(s.table("repairTypes")));
        s.route("api/post_addRepairInfo.ashx", r -> post(s, r, "repairs", "repairTypes", "content", "tel", "contacts"));

        s.route("api/get_SuggestionType.ashx", r -> Reply.ok(s.table("suggestionTypes")));
        s.route("api/post_addSuggestionInfo.ashx", r -> post(s, r, "suggestions", "suggestionTypes", "bordid", "title", "content"));

        // a JSON body; rst "0" once the photo is a picture that decodes
        s.route("s23/rest/guest_extra/v1/add_user", r -> {
            JsonObject in = JsonParser.parseString(r.text()).getAsJsonObject();
            JsonObject out = new JsonObject();
            byte[] img;
            try {
                img = Base64.getDecoder().decode(in.get("head_img").getAsString());
            } catch (RuntimeException e) {
                img = new byte[0];
            }
            if (img.length < 4 || (img[0] & 0xff) != 0xff || (img[1] & 0xff) != 0xd8) {
                out.addProperty("rst", "1");
                out.addProperty("message", "人脸照片无效");
                return Reply.json(out);
            }
            JsonObject face = new JsonObject();
            for (String k : new String[]{"org_id", "user_name", "user_tel", "remark"}) face.add(k, in.get(k));
            face.addProperty("photo", s.store("face.jpg", "image/jpeg", img));
            s.table("faces").add(face);
            out.addProperty("rst", "0");
            out.addProperty("message", "成功");
            return Reply.json(out);
        });
    }


    /** Stores a resident's form of a known type under a new id, which comes back as "targetid". */
    private static Reply post(StandIn s, Request r, String table, String types, String... fields) {
        if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
        JsonObject type = s.find(types, "id", String.valueOf(r.param("type")));
        if (type == null) return Reply.fail("请选择类型");
        if (r.param("content") == null || r.param("content").trim().isEmpty()) return Reply.fail("内容不能为空");
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(s.nextId()));
        row.addProperty("ukey", r.param("ukey"));
        row.addProperty("xmid", r.param("xmid"));
        row.addProperty("type", type.get("id").getAsString());
        for (String f : fields) row.addProperty(f, r.param(f));
        row.addProperty("pubdt_str", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        s.table(table).add(row);
        JsonObject target = new JsonObject();
        target.addProperty("targetid", row.get("id").getAsString());
        return Reply.ok("提交成功", target);
    }
}

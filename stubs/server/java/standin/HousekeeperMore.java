/*
 * Stand-in for the estate's service server: the housekeeper tab's endpoints (part 2): decoration
 * forms and gate passes, service stars and their votes, Q&A, volunteer events, sign-ups and
 * applications. Tables: decorateForms, passChecks, serviceStars, serviceStarVotes, qasks,
 * volunteerActivities, volunteerSigns, volunteers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class HousekeeperMore {
    private static final String[] PASS = {"company", "name", "carNum", "mob", "expDt", "mark"};
    private static final String[] VOLUNTEER = {"name", "sex", "Address", "Educational", "Height", "Weight", "Birthday",
            "PhysiclalStatus", "Tel", "IDNumber", "Company", "Type", "Demons"};

    static void register(StandIn s) {
        s.route("api/get_DecorateForm.ashx", r -> Reply.ok(s.rows("decorateForms", "ukey", r.param("ukey"))));
        s.route("api/post_DecorateForm.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            if (blank(r.param("Contents"))) return Reply.fail("请输入资料说明");
            if (s.find("decorateForms", "ukey", r.param("ukey")) != null) return Reply.fail("您已经提交了资料信息");
            JsonObject row = new JsonObject();
            row.addProperty("ID", String.valueOf(s.nextId()));
            row.addProperty("ukey", r.param("ukey"));
            row.addProperty("Contents", r.param("Contents"));
            row.addProperty("pubdt", now());
            s.table("decorateForms").add(row);
            JsonObject id = new JsonObject();
            id.addProperty("ID", row.get("ID").getAsString());
            return Reply.ok("提交成功", id);
        });

        s.route("api/get_PassCheck.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            if (u == null) return Reply.fail("用户不存在");
            JsonArray out = new JsonArray();
            for (JsonObject p : s.rows("passChecks", "ukey", u.get("uid").getAsString())) {
                JsonObject o = p.deepCopy();
                o.addProperty("room", u.get("ldmc").getAsString() + u.get("unitid").getAsString() + "单元" + u.get("roomid").getAsString());
                out.add(o);
            }
            return Reply.ok(out);
        });
        s.route("api/post_PassCheck.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            JsonObject row = new JsonObject();
            row.addProperty("pcid", String.valueOf(s.nextId()));
            row.addProperty("ukey", r.param("ukey"));
            if (!fillPass(row, r)) return Reply.fail("请填写完整的通行证信息");
            s.table("passChecks").add(row);
            return Reply.ok("提交成功，请等待审核", null);
        });
        s.route("api/upd_PassCheck.ashx", r -> {
            JsonObject row = s.find("passChecks", "pcid", String.valueOf(r.param("pcId")));
            if (row == null || !row.get("ukey").getAsString().equals(r.param("ukey"))) return Reply.fail("通行证不存在");
            JsonObject copy = row.deepCopy();
            if (!fillPass(copy, r)) return Reply.fail("请填写完整的通行证信息");
            for (String k : copy.keySet()) row.add(k, copy.get(k));
            return Reply.ok("修改成功，请等待审核", null);
        });

        s.route("api/get_service-star.ashx", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("serviceStars")) {
                JsonObject star = e.getAsJsonObject();
                if (!star.get("XMID").getAsString().equals(r.param("xmid")) || !star.get("Status").getAsString().equals(r.param("status"))) continue;
                JsonObject o = star.deepCopy();
                o.addProperty("voteNum", String.valueOf(s.rows("serviceStarVotes", "starId", star.get("ID").getAsString()).size()));
                out.add(o);
            }
            return Reply.ok(out);
        });
        s.route("api/post_service-star-vote.ashx", r -> {
            JsonObject star = s.find("serviceStars", "ID", String.valueOf(r.param("starId")));
            if (star == null || Account.user(s, r.param("ukey")) == null) return Reply.fail("投票失败");
            if (!star.get("Status").getAsString().equals("0")) return Reply.fail("本期评选已结束");
            for (JsonObject v : s.rows("serviceStarVotes", "ukey", r.param("ukey"))) {
                if (v.get("seasonId").getAsString().equals(star.get("SeasonID").getAsString())) return Reply.fail("您本期已经投过票了");
            }
            JsonObject vote = new JsonObject();
            vote.addProperty("starId", star.get("ID").getAsString());
            vote.addProperty("seasonId", star.get("SeasonID").getAsString());
            vote.addProperty("ukey", r.param("ukey"));
            s.table("serviceStarVotes").add(vote);
            return Reply.ok("投票成功", null);
        });

        // rec "2": the project's recommended questions; rec "": the resident's own
        s.route("api/get_qasklist.ashx", r -> {
            JsonArray out = new JsonArray();
            boolean recommended = "2".equals(r.param("rec"));
            for (JsonObject q : s.rows("qasks", "xmid", r.param("xmid"))) {
                if (recommended ? q.get("recommand").getAsInt() == 2 : q.get("ukey").getAsString().equals(r.param("ukey"))) out.add(q);
            }
            JsonArray newest = new JsonArray();
            for (int i = out.size() - 1; i >= 0; i--) newest.add(out.get(i));
            return Reply.ok(newest);
        });
        s.route("api/post_qaskadd.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            if (u == null) return Reply.fail("用户不存在");
            if (blank(r.param("content"))) return Reply.fail("内容不能为空");
            JsonObject q = new JsonObject();
            q.addProperty("aid", String.valueOf(s.nextId()));
            q.addProperty("xmid", r.param("xmid"));
            q.addProperty("ukey", r.param("ukey"));
            q.addProperty("publisher", u.get("name").getAsString());
            q.addProperty("publiserphoto", u.get("photo").getAsString().replace(StandIn.MAIN_URL, ""));
            q.addProperty("opt", u.get("ldmc").getAsString() + u.get("unitid").getAsString() + "单元" + u.get("roomid").getAsString());
            q.addProperty("content", r.param("content"));
            q.addProperty("pubdt_str", now());
            q.addProperty("answer", "");
            q.addProperty("isanswer", false);
            q.addProperty("ansperson", "");
            q.addProperty("ansdt_str", "");
            q.addProperty("recommand", 0);
            s.table("qasks").add(q);
            return Reply.ok("提问成功，请等待物业回复", null);
        });

        // owner=owner: the events the resident signed up for; content goes out HTML-escaped twice
        s.route("api/get_VolunteerActivities.ashx", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("volunteerActivities")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if ("owner".equals(r.param("owner")) && signUp(s, a.get("bbsid").getAsString(), r.param("ukey")) == null) continue;
                a.addProperty("content", escape(escape(a.get("content").getAsString())));
                out.add(a);
            }
            return Reply.ok(out);
        });
        s.route("api/post_VolunteerActivitiesSign.ashx", r -> {
            JsonObject a = s.find("volunteerActivities", "bbsid", String.valueOf(r.param("bbsId")));
            if (a == null || Account.user(s, r.param("ukey")) == null) return Reply.fail("活动不存在");
            if (a.get("enddate").getAsString().compareTo(now()) < 0) return Reply.fail("活动已结束");
            if (signUp(s, r.param("bbsId"), r.param("ukey")) != null) return Reply.fail("您已报名该活动");
            JsonObject sign = new JsonObject();
            sign.addProperty("bbsid", r.param("bbsId"));
            sign.addProperty("ukey", r.param("ukey"));
            sign.addProperty("signdt", now());
            s.table("volunteerSigns").add(sign);
            return Reply.ok("报名成功", null);
        });

        s.route("api/get_Volunteer.ashx", r -> Reply.ok(s.find("volunteers", "ukey", String.valueOf(r.param("ukey")))));
        s.route("api/post_Volunteer.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            JsonObject row = s.find("volunteers", "ukey", r.param("ukey"));
            if ("Add".equals(r.param("Ope"))) {
                if (row != null) return Reply.fail("您已提交过申请");
                row = new JsonObject();
                row.addProperty("id", String.valueOf(s.nextId()));
                row.addProperty("ukey", r.param("ukey"));
                s.table("volunteers").add(row);
            } else if (row == null || !row.get("id").getAsString().equals(r.param("ID"))) {
                return Reply.fail("申请不存在");
            } else if (row.get("ischeck").getAsInt() == 0) {
                return Reply.fail("申请审核中，暂不能修改");
            }
            for (String k : VOLUNTEER) row.addProperty(k.toLowerCase(), r.param(k));
            row.addProperty("ischeck", 0);
            return Reply.ok("提交成功，请等待审核", null);
        });
    }

    /** Copies the pass form into the row (lower-case keys) as under review; false when a field is empty. */
    private static boolean fillPass(JsonObject row, Request r) {
        for (String k : PASS) {
            if (blank(r.param(k))) return false;
            row.addProperty(k.toLowerCase(), r.param(k));
        }
        row.addProperty("sta", 0);
        return true;
    }

    private static JsonObject signUp(StandIn s, String bbsid, String ukey) {
        for (JsonObject sign : s.rows("volunteerSigns", "bbsid", bbsid)) {
            if (sign.get("ukey").getAsString().equals(ukey)) return sign;
        }
        return null;
    }


    private static String escape(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
}

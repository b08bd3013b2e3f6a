/*
 * Stand-in for the estate's service server: the home page features' endpoints (part 1): daily
 * check-in (also used by the "mine" tab), culture videos and their points, votes, the TCM doctors'
 * booking, health Q&A and the elder-care record.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class HomePage {
    /** Points a daily check-in grants. */
    static final int SIGN_POINTS = 5;
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[][] ELDER_FIELDS = {{"name", "Name"}, {"sex", "Sex"}, {"birthday", "Birthday"},
            {"bloodtype", "BloodType"}, {"height", "Height"}, {"weight", "Weight"}, {"bingshi", "BingShi"},
            {"cyyaowu", "CyYaowu"}, {"gmyaowu", "GmYaowu"}, {"linkman", "LinkMan"}, {"tel", "Tel"},
            {"hobby", "Hobby"}, {"islcl", "IsLcl"}, {"lcltime", "LclTime"}};

    static void register(StandIn s) {
        // table signs {ukey, date}; result: the days of this month the user checked in
        s.route("api/get_signHis.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            String month = LocalDate.now().toString().substring(0, 8);
            JsonArray days = new JsonArray();
            for (JsonObject row : s.rows("signs", "ukey", r.param("ukey"))) {
                String date = row.get("date").getAsString();
                if (date.startsWith(month)) days.add(Integer.parseInt(date.substring(8)));
            }
            return Reply.ok(days);
        });

        s.route("api/post_sign.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            if (u == null) return Reply.fail("用户不存在");
            String today = LocalDate.now().toString();
            for (JsonObject row : s.rows("signs", "ukey", r.param("ukey"))) {
                if (row.get("date").getAsString().equals(today)) return Reply.fail("今天已经签到过了");
            }
            JsonObject row = new JsonObject();
            row.addProperty("ukey", r.param("ukey"));
            row.addProperty("date", today);
            s.table("signs").add(row);
            JsonObject result = new JsonObject();
            result.addProperty("score", addScore(u, SIGN_POINTS));
            return Reply.ok("签到成功", result);
        });

        s.route("api/get_StudyBordList.ashx", r -> Reply.ok(s.table("studyBords")));

        s.route("api/get_StudyList.ashx", r -> Reply.ok(s.rows("studyVideos", "bordid", r.param("bordId"))));

        // table yzscoreHis {ukey, HisID, score, time}: the points a user got for watching a video
        s.route("api/get_yzscoreHis.ashx", r -> Reply.ok(watched(s, r.param("ukey"), r.param("HisID"))));

        // a video grants at most its optint points in all
        s.route("api/post_yzscore.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            JsonObject video = s.find("studyVideos", "gxxtid", r.param("HisID"));
            if (u == null || video == null) return Reply.fail("视频不存在");
            int got = 0;
            for (JsonObject row : watched(s, r.param("ukey"), r.param("HisID"))) got += row.get("score").getAsInt();
            int points = Math.min(Integer.parseInt(r.param("score")), video.get("optint").getAsInt() - got);
            if (points <= 0) return Reply.fail("该视频的积分已经领取过了");
            JsonObject row = new JsonObject();
            row.addProperty("ukey", r.param("ukey"));
            row.addProperty("HisID", r.param("HisID"));
            row.addProperty("score", points);
            row.addProperty("time", LocalDateTime.now().format(MINUTES));
            s.table("yzscoreHis").add(row);
            return Reply.ok("观看视频获得" + points + "积分，您当前的积分为:" + addScore(u, points), null);
        });

        // table votes (seed); table voteHis {VoteID, OptionID, ukey}
        s.route("api/get_ActiveVoting.ashx", r -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : s.table("votes")) {
                JsonObject vote = e.getAsJsonObject().deepCopy();
                String voted = null;
                for (JsonObject his : s.rows("voteHis", "VoteID", vote.get("ID").getAsString())) {
                    if (his.get("ukey").getAsString().equals(r.param("ukey"))) voted = his.get("OptionID").getAsString();
                }
                vote.addProperty("IsEnabled", open(vote) ? "1" : "0");
                vote.addProperty("CheckType", voted != null ? "1" : "0");
                for (JsonElement o : vote.getAsJsonArray("Option")) {
                    JsonObject option = o.getAsJsonObject();
                    String id = option.get("OptionID").getAsString();
                    int count = 0;
                    for (JsonObject his : s.rows("voteHis", "VoteID", vote.get("ID").getAsString())) {
                        if (his.get("OptionID").getAsString().equals(id)) count++;
                    }
                    option.addProperty("votenum", String.valueOf(count));
                    option.addProperty("IsCheck", id.equals(voted) ? "1" : "0");
                }
                result.add(vote);
            }
            return Reply.ok(result);
        });

        s.route("api/post_ActiveVotingHis.ashx", r -> {
            JsonObject vote = s.find("votes", "ID", String.valueOf(r.param("VoteID")));
            boolean known = false;
            if (vote != null) {
                for (JsonElement o : vote.getAsJsonArray("Option")) {
                    known |= o.getAsJsonObject().get("OptionID").getAsString().equals(r.param("OptionID"));
                }
            }
            if (Account.user(s, r.param("ukey")) == null || !known) return Reply.fail("投票不存在");
            if (!open(vote)) return Reply.fail("投票已结束");
            for (JsonObject his : s.rows("voteHis", "VoteID", r.param("VoteID"))) {
                if (his.get("ukey").getAsString().equals(r.param("ukey"))) return Reply.fail("您已经投过票了");
            }
            JsonObject his = new JsonObject();
            his.addProperty("VoteID", r.param("VoteID"));
            his.addProperty("OptionID", r.param("OptionID"));
            his.addProperty("ukey", r.param("ukey"));
            s.table("voteHis").add(his);
            return Reply.ok("投票成功", null);
        });

        s.route("api/get_Doctor.ashx", r -> Reply.ok(s.table("doctors")));

        // table zygYuyue {ID, ZYID, YZZH, yuyueDate, Demons, pubDate}
        s.route("api/post_ZYG_yuyue.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null || s.find("doctors", "id", String.valueOf(r.param("ZYID"))) == null) {
                return Reply.fail("中医师不存在");
            }
            LocalDate date;
            try {
                date = LocalDate.parse(String.valueOf(r.param("yuyueDate")));
            } catch (DateTimeParseException e) {
                return Reply.fail("预约日期有误");
            }
            if (date.isBefore(LocalDate.now())) return Reply.fail("预约日期已过");
            JsonObject row = new JsonObject();
            row.addProperty("ID", String.valueOf(s.nextId()));
            row.addProperty("ZYID", r.param("ZYID"));
            row.addProperty("YZZH", r.param("ukey"));
            row.addProperty("yuyueDate", date.toString());
            row.addProperty("Demons", r.param("Demons"));
            row.addProperty("pubDate", LocalDateTime.now().format(MINUTES));
            s.table("zygYuyue").add(row);
            return Reply.ok("预约成功", row);
        });

        // table qaOnline {id, title, photo, demons, yzzh, adddt, ischeck (1 waiting, 2 answered), reply, replydt}, newest first
        s.route("api/get_QAOnline.ashx", r -> {
            JsonArray result = new JsonArray();
            List<JsonObject> asked = s.rows("qaOnline", "yzzh", r.param("ukey"));
            Collections.reverse(asked);
            for (JsonObject row : asked) {
                JsonObject q = row.deepCopy();
                JsonObject photo = s.find("uploads", "targetid", q.get("id").getAsString());
                q.addProperty("photo", photo == null ? "" : StandIn.MAIN_URL + photo.get("url").getAsString());
                result.add(q);
            }
            return Reply.ok(result);
        });

        s.route("api/post_QAOnline.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            if (r.param("Demons") == null || r.param("Demons").trim().isEmpty()) return Reply.fail("请输入问题描述");
            String id = String.valueOf(s.nextId());
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("title", "");
            row.addProperty("demons", r.param("Demons"));
            row.addProperty("yzzh", r.param("ukey"));
            row.addProperty("adddt", LocalDateTime.now().format(MINUTES));
            row.addProperty("ischeck", 1);
            row.addProperty("reply", "");
            row.addProperty("replydt", "");
            s.table("qaOnline").add(row);
            JsonObject result = new JsonObject();
            result.addProperty("ID", id);
            return Reply.ok("提交成功", result);
        });

        // table oldAgeFiles {id, ukey, name, sex, ...}: one record a resident
        s.route("api/get_OldAgeFile.ashx", r -> Reply.ok(s.rows("oldAgeFiles", "ukey", r.param("ukey"))));

        s.route("api/post_OldAgeFile.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("用户不存在");
            if (r.param("Name") == null || r.param("Name").isEmpty()) return Reply.fail("请输入姓名");
            JsonObject row = null;
            if ("Upd".equals(r.param("Ope"))) {
                for (JsonObject f : s.rows("oldAgeFiles", "id", r.param("ID"))) {
                    if (f.get("ukey").getAsString().equals(r.param("ukey"))) row = f;
                }
                if (row == null) return Reply.fail("档案不存在");
            } else {
                if (!s.rows("oldAgeFiles", "ukey", r.param("ukey")).isEmpty()) return Reply.fail("您已经建立过养老档案");
                row = new JsonObject();
                row.addProperty("id", String.valueOf(s.nextId()));
                row.addProperty("ukey", r.param("ukey"));
                s.table("oldAgeFiles").add(row);
            }
            for (String[] f : ELDER_FIELDS) row.addProperty(f[0], r.param(f[1]) == null ? "" : r.param(f[1]));
            return Reply.ok("提交成功", null);
        });
    }

    private static List<JsonObject> watched(StandIn s, String ukey, String hisId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.rows("yzscoreHis", "ukey", ukey)) {
            if (row.get("HisID").getAsString().equals(hisId)) out.add(row);
        }
        return out;
    }

    /** A vote is open until the end of its endDt. */
    private static boolean open(JsonObject vote) {
        return !LocalDate.parse(vote.get("endDt").getAsString().substring(0, 10)).isBefore(LocalDate.now());
    }

    /** Adds points to the resident's Score (a string in the users table) and returns the new score. */
    static String addScore(JsonObject user, int points) {
        String score = user.has("Score") && !user.get("Score").isJsonNull() ? user.get("Score").getAsString() : "0";
        String sum = String.valueOf(Integer.parseInt(score.isEmpty() ? "0" : score) + points);
        user.addProperty("Score", sum);
        return sum;
    }
}

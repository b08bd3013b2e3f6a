/*
 * Stand-in for the estate's service server: the store's endpoints, api/mall/get_Goods.ashx (the
 * goods of a category, from the seed table "goods", a page at a time).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Store {
    static final int PAGE_SIZE = 10;

    static void register(StandIn s) {
        // GET ukey (the resident's uid), cate (category id), pid, cid, endindex: the 1-based number
        // of the page's first goods (0: from the start), as ClassificationActivity counts it
        s.route("api/mall/get_Goods.ashx", r -> {
            if (Account.user(s, r.param("ukey")) == null) return Reply.fail("请先登录");
            String endindex = r.param("endindex");
            int skip = Math.max(endindex == null || endindex.isEmpty() ? 0 : Integer.parseInt(endindex), 1) - 1;
            JsonArray page = new JsonArray();
            for (JsonElement e : s.table("goods")) {
                JsonObject goods = e.getAsJsonObject();
                if (!goods.get("cate").getAsString().equals(r.param("cate")) || skip-- > 0) continue;
                if (page.size() == PAGE_SIZE) break;
                JsonObject row = goods.deepCopy();
                row.remove("cate");
                page.add(row);
            }
            return Reply.ok(page);
        });
    }
}

/*
 * Stand-in for the door tab's servers: the estate's service server's door endpoints
 * (api/get_EntranceGuard.ashx, api/post_OpenDoor.ashx) and the door platform
 * (http://api.example/ and https://community.example/, /community/api/..., envelope {success,message,data},
 * a token header from its login). It answers from the seed's doors, rooms and regions, keeps bound
 * rooms, opens a door by saying so and hands out one-time visitor passwords.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

final class DoorPlatform {
    private static final Random RANDOM = new Random();

    static void register(StandIn s) {
        // ukey, optional Type: the doors of the resident's project (of that type)
        s.route("api/get_EntranceGuard.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            if (u == null) return Reply.fail("用户不存在");
            JsonArray out = new JsonArray();
            for (JsonObject d : s.rows("doors", "XMID", u.get("xmid").getAsString())) {
                if (r.param("Type") == null || d.get("Type").getAsString().equals(r.param("Type"))) out.add(d);
            }
            return Reply.ok(out);
        });

        // ukey, Type; devNum=IMEI (types 1, 2) or DEVICE_ID + DEVICEPSW (type 3) -> {msg}
        s.route("api/post_OpenDoor.ashx", r -> {
            JsonObject u = Account.user(s, r.param("ukey"));
            String type = r.param("Type");
            JsonObject door = null;
            for (JsonObject d : u == null ? new ArrayList<JsonObject>() : s.rows("doors", "XMID", u.get("xmid").getAsString())) {
                String key = "3".equals(type) ? r.param("DEVICE_ID") : r.param("devNum");
                if (d.get("Type").getAsString().equals(type) && d.get("3".equals(type) ? "DEVICE_ID" : "IMEI").getAsString().equals(key)) door = d;
            }
            if (door == null) return msg("未找到该门禁设备");
            if ("3".equals(type) && !door.get("DEVICEPSW").getAsString().equals(r.param("DEVICEPSW"))) return msg("设备密码错误");
            JsonObject open = new JsonObject();
            open.addProperty("ID", door.get("ID").getAsString());
            open.addProperty("ukey", r.param("ukey"));
            s.table("door_opens").add(open);
            return msg(door.get("Name").getAsString() + "已开门");
        });

        // phone, pass -> data {token}
        s.route("community/api/login", r -> {
            JsonObject a = s.find("platform_accounts", "phone", String.valueOf(r.param("phone")));
            if (a == null) return Reply.platform(false, "用户不存在", null);
            if (!a.get("pass").getAsString().equals(r.param("pass"))) return Reply.platform(false, "密码错误", null);
            JsonObject t = new JsonObject();
            t.addProperty("token", UUID.randomUUID().toString());
            t.addProperty("phone", r.param("phone"));
            s.table("platform_tokens").add(t);
            JsonObject data = new JsonObject();
            data.add("token", t.get("token"));
            return Reply.platform(true, "登录成功", data);
        });

        // the region tree (provinces > cities > areas > streets) that the region pickers show
        s.route("community/api/city", r -> Reply.platform(true, "成功", s.table("platform_regions")));

        // token -> the owner's rooms {cellName, buildingName, unitNum, roomNum}
        s.route("community/api/owner/cells", r -> {
            String phone = phone(s, r);
            if (phone == null) return expired();
            JsonArray out = new JsonArray();
            for (JsonObject o : s.rows("platform_owners", "phone", phone)) {
                JsonObject room = s.find("platform_rooms", "roomId", o.get("roomId").getAsString());
                JsonObject unit = s.find("platform_units", "unitId", room.get("unitId").getAsString());
                JsonObject building = s.find("platform_buildings", "buildingId", unit.get("buildingId").getAsString());
                JsonObject item = new JsonObject();
                item.add("cellName", s.find("platform_cells", "cellId", building.get("cellId").getAsString()).get("cellName"));
                item.add("buildingName", building.get("buildingName"));
                item.add("unitNum", unit.get("unitNum"));
                item.add("roomNum", room.get("roomNum"));
                out.add(item);
            }
            return Reply.platform(true, "成功", out);
        });

        // token, phone -> the doors of the owner's cells and units {doorId, doorName}
        s.route("community/api/door/doors", r -> {
            String phone = phone(s, r);
            return phone == null ? expired() : Reply.platform(true, "成功", doors(s, phone));
        });

        // token, phone, door
        s.route("community/api/door/open", r -> {
            String phone = phone(s, r);
            if (phone == null) return expired();
            if (!ownsDoor(s, phone, r.param("door"))) return Reply.platform(false, "您没有该门的开门权限", null);
            JsonObject open = new JsonObject();
            open.addProperty("doorId", r.param("door"));
            open.addProperty("phone", phone);
            s.table("platform_opens").add(open);
            return Reply.platform(true, "开门成功", null);
        });

        // token, phone, door -> data: a one-time visitor password
        s.route("community/api/door/getkey", r -> {
            String phone = phone(s, r);
            if (phone == null) return expired();
            if (!ownsDoor(s, phone, r.param("door"))) return Reply.platform(false, "您没有该门的开门权限", null);
            JsonObject key = new JsonObject();
            key.addProperty("doorId", r.param("door"));
            key.addProperty("phone", phone);
            key.addProperty("key", String.format("%06d", RANDOM.nextInt(1000000)));
            key.addProperty("used", false);
            s.table("platform_keys").add(key);
            return Reply.platform(true, "成功", key.get("key").getAsString());
        });

        // token, provinceId, cityId, areaId, streetId -> data {data: [{cellId, cellName}]}
        s.route("community/api/cell", r -> {
            if (phone(s, r) == null) return expired();
            JsonArray cells = new JsonArray();
            for (JsonElement e : s.table("platform_cells")) {
                JsonObject c = e.getAsJsonObject();
                boolean match = true;
                for (String k : new String[] {"provinceId", "cityId", "areaId", "streetId"}) {
                    match &= c.get(k).getAsString().equals(r.param(k));
                }
                if (match) cells.add(c);
            }
            JsonObject data = new JsonObject();
            data.add("data", cells);
            return Reply.platform(true, "成功", data);
        });

        // token, cellId -> [{buildingId, buildingName}]
        s.route("community/api/owner/buildings", r -> phone(s, r) == null ? expired()
                : Reply.platform(true, "成功", s.rows("platform_buildings", "cellId", String.valueOf(r.param("cellId")))));

        // token, cellId, buildingId -> [{unitId, unitName}]
        s.route("community/api/owner/units", r -> phone(s, r) == null ? expired()
                : Reply.platform(true, "成功", s.rows("platform_units", "buildingId", String.valueOf(r.param("buildingId")))));

        // token, cellId, buildingId, unitId, roomNum -> data {roomId}
        s.route("community/api/owner/room", r -> {
            if (phone(s, r) == null) return expired();
            JsonObject room = room(s, r.param("unitId"), r.param("roomNum"));
            if (room == null) return Reply.platform(false, "房间号不存在", null);
            JsonObject data = new JsonObject();
            data.add("roomId", room.get("roomId"));
            return Reply.platform(true, "成功", data);
        });

        // token, cellId, buildingId, unitId, roomNum, roomId, ownerType: binds the room to the owner
        s.route("community/api/owner/apply", r -> {
            String phone = phone(s, r);
            if (phone == null) return expired();
            JsonObject room = room(s, r.param("unitId"), r.param("roomNum"));
            if (room == null || !room.get("roomId").getAsString().equals(r.param("roomId"))) {
                return Reply.platform(false, "请先验证房间号", null);
            }
            for (JsonObject o : s.rows("platform_owners", "phone", phone)) {
                if (o.get("roomId").getAsString().equals(r.param("roomId"))) return Reply.platform(false, "您已绑定该房间", null);
            }
            JsonObject owner = new JsonObject();
            owner.addProperty("phone", phone);
            owner.addProperty("roomId", r.param("roomId"));
            owner.addProperty("ownerType", r.param("ownerType"));
            s.table("platform_owners").add(owner);
            return Reply.platform(true, "绑定成功", null);
        });
    }

    private static Reply msg(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", message);
        return Reply.json(o);
    }

    private static Reply expired() {
        return Reply.platform(false, "登录已失效，请重新登录", null);
    }

    /** The phone of the login whose token the request carries, or null. */
    private static String phone(StandIn s, Request r) {
        JsonObject t = r.header("token") == null ? null : s.find("platform_tokens", "token", r.header("token"));
        return t == null ? null : t.get("phone").getAsString();
    }


    private static JsonObject room(StandIn s, String unitId, String roomNum) {
        for (JsonObject room : s.rows("platform_rooms", "unitId", String.valueOf(unitId))) {
            if (room.get("roomNum").getAsString().equals(roomNum)) return room;
        }
        return null;
    }

    /** The doors of the cells the owner has a room in: a cell's gates, and the doors of the owner's units. */
    private static JsonArray doors(StandIn s, String phone) {
        List<String> cells = new ArrayList<>(), units = new ArrayList<>();
        for (JsonObject o : s.rows("platform_owners", "phone", phone)) {
            JsonObject unit = s.find("platform_units", "unitId", s.find("platform_rooms", "roomId", o.get("roomId").getAsString()).get("unitId").getAsString());
            units.add(unit.get("unitId").getAsString());
            cells.add(s.find("platform_buildings", "buildingId", unit.get("buildingId").getAsString()).get("cellId").getAsString());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("platform_doors")) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("unitId") ? units.contains(d.get("unitId").getAsString()) : cells.contains(d.get("cellId").getAsString())) out.add(d);
        }
        return out;
    }

    private static boolean ownsDoor(StandIn s, String phone, String doorId) {
        for (JsonElement d : doors(s, phone)) {
            if (d.getAsJsonObject().get("doorId").getAsString().equals(doorId)) return true;
        }
        return false;
    }
}

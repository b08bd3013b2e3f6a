package com.android.tlkj.longquan.data.door;

/**
 * A verified room number on the door platform: {success, message, data: {roomId}}.
 */
public class VerifyRoomBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String roomId;

        public String getRoomId() {
            return roomId;
        }
    }
}

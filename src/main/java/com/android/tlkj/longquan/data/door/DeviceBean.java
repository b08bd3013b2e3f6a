package com.android.tlkj.longquan.data.door;

import java.util.List;

/**
 * The owner's doors on the door platform: {success, message, data: [...]}.
 */
public class DeviceBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String doorId;
        private String doorName;

        public String getDoorId() {
            return doorId;
        }

        public String getDoorName() {
            return doorName;
        }
    }
}

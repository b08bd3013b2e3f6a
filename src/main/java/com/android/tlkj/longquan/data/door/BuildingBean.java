package com.android.tlkj.longquan.data.door;

import java.util.List;

/**
 * The buildings of a cell on the door platform: {success, message, data: [...]}.
 */
public class BuildingBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String buildingId;
        private String buildingName;

        public String getBuildingId() {
            return buildingId;
        }

        public String getBuildingName() {
            return buildingName;
        }
    }
}

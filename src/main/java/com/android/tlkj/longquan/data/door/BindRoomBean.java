/*
 * Gson target for the bound-room list. Only data is mapped, so the reply's success and message are
 * dropped, and each DataBean gives the cell, building, unit and room as strings.
 */
package com.android.tlkj.longquan.data.door;

import java.util.List;

/**
 * The rooms bound to the owner on the door platform: {success, message, data: [...]}.
 */
public class BindRoomBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String cellName;
        private String buildingName;
        private String unitNum;
        private String roomNum;

        public String getCellName() {
            return cellName;
        }

        public String getBuildingName() {
            return buildingName;
        }

        public String getUnitNum() {
            return unitNum;
        }

        public String getRoomNum() {
            return roomNum;
        }
    }
}

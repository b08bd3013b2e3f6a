package com.android.tlkj.longquan.data.door;

import java.util.List;

/**
 * The units of a building on the door platform: {success, message, data: [...]}.
 */
public class UnitBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String unitId;
        private String unitName;

        public String getUnitId() {
            return unitId;
        }

        public String getUnitName() {
            return unitName;
        }
    }
}

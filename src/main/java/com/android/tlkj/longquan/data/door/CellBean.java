package com.android.tlkj.longquan.data.door;

import java.util.List;

/**
 * The cells of a region on the door platform: {success, message, data: {data: [...]}}.
 */
public class CellBean {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }
    }

    public static class DataBean {
        private String cellId;
        private String cellName;

        public String getCellId() {
            return cellId;
        }

        public String getCellName() {
            return cellName;
        }
    }
}

/*
 * Gson target for a four-level region tree. Each level holds a code, a name and a cityList of the
 * level below, and only the top-level data array is mapped from the reply. The two lower levels
 * implement Serializable; the two upper ones do not.
 */
package com.android.tlkj.longquan.data.door;

import java.io.Serializable;
import java.util.List;

/**
 * The door platform's region tree: provinces, their cities, their areas, their streets.
 */
public class CityBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String code;
        private String name;
        private List<CityListBeanXX> cityList;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<CityListBeanXX> getCityList() {
            return cityList;
        }

        /**
         * Second level: code, name and a cityList of CityListBeanX.
         */
        public static class CityListBeanXX {
            private String code;
            private String name;
            private List<CityListBeanX> cityList;

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public List<CityListBeanX> getCityList() {
                return cityList;
            }

            /**
             * Third level. Java serialization of one CityListBeanX carries its CityListBean list
             * with it, since both classes implement Serializable.
             */
            public static class CityListBeanX implements Serializable {
                private String code;
                private String name;
                private List<CityListBean> cityList;

                public String getCode() {
                    return code;
                }

                public String getName() {
                    return name;
                }

                public List<CityListBean> getCityList() {
                    return cityList;
                }

                /**
                 * Bottom level, a leaf with only a code and a name and no cityList.
                 */
                public static class CityListBean implements Serializable {
                    private String code;
                    private String name;

                    public String getCode() {
                        return code;
                    }

                    public String getName() {
                        return name;
                    }
                }
            }
        }
    }
}

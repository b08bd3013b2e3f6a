/*
 * Mirrors a response made of a code, a message and a list of result entries. Each entry describes
 * one picture bundle (project, bag id, name, version, active window, enable and show-once flags,
 * download count) and nests its own list of pictures. Every field is public, there are no methods,
 * and the field names match the keys in the sample above.
 */
package com.android.tlkj.longquan.data.model;

import java.util.List;

public class TUPIAN {

    /**
     * code : 0
     * message :
     * result : [{"xmid":1,"bagid":1,"bagname":"test","bagversion":"201609010030","mark":"","startdatetime":"2016-09-01 00:30:00","enddatetime":"2016-09-01 00:30:00","opt":"","optint":null,"isenabled":true,"downcount":100,"picurls":"","showonce":true,"pics":[{"picid":1,"picurl":"www.sample-host.example","mark":"","opt":"","optint":null}]}]
     */

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {
        /**
         * xmid : 1
         * bagid : 1
         * bagname : test
         * bagversion : 201609010030
         * mark :
         * startdatetime : 2016-09-01 00:30:00
         * enddatetime : 2016-09-01 00:30:00
         * opt :
         * optint : null
         * isenabled : true
         * downcount : 100
         * picurls :
         * showonce : true
         * pics : [{"picid":1,"picurl":"www.sample-host.example","mark":"","opt":"","optint":null}]
         */

        public int xmid;
        public int bagid;
        public String bagname;
        public String bagversion;
        public String mark;
        /**
         * The start and end times are kept as text in the sample's date-time form and are never
         * parsed here.
         */
        public String startdatetime;
        public String enddatetime;
        public String opt;
        /**
         * optint is typed Object because the sample value is null, so its runtime type is whatever
         * was assigned and it must be checked before any cast.
         */
        public Object optint;
        public boolean isenabled;
        public int downcount;
        public String picurls;
        public boolean showonce;
        /**
         * pics holds the picture entries as objects, while picurls beside it is a separate single
         * String.
         */
        public List<PicsBean> pics;

        public static class PicsBean {
            /**
             * picid : 1
             * picurl : www.sample-host.example
             * mark :
             * opt :
             * optint : null
             */

            public int picid;
            public String picurl;
            public String mark;
            public String opt;
            public Object optint;
        }
    }
}

package com.android.tlkj.longquan.data.model;

/**
 * Field names keep the exact casing of the JSON keys, such as Noncestr and mch_id, and renaming
 * one loses its value.
 */
public class WxPayModel {


        /**
         * Noncestr : YOUR_NONCE_STR
         * Sign : YOUR_SIGN
         * Timestamp : YOUR_TIMESTAMP
         * mch_id : YOUR_MCH_ID
         * prepay_id : YOUR_PREPAY_ID
         * Appid : YOUR_WX_APP_ID
         * Package : Sign=WXPay
         */

        public String Noncestr;
        public String Sign;
        public String Timestamp;
        public String mch_id;
        public String prepay_id;
        public String Appid;
        public String Package;

}

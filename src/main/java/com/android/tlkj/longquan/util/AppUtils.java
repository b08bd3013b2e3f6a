package com.android.tlkj.longquan.util;

public class AppUtils {

    /** Told by a fee tab how many months, for how much, the resident chose of its fee type. */
    public interface PaymentCallback {
        void setCoinsMonth(String type, int month, int money);
    }
}

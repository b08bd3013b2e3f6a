package com.android.tlkj.longquan.data.door;

/**
 * The door platform's login reply: {success, message, data: {token}}.
 */
public class LoginBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}

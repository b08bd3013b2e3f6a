package com.android.tlkj.longquan.update;

import android.content.Context;

/**
 * How an update check behaves: with updatePrompt the user is also told when no newer version exists.
 */
public class UpdateParam {
    boolean updatePrompt;

    public static class Builder {
        private final UpdateParam mParam = new UpdateParam();

        public Builder(Context context) {
        }

        public Builder setUpdatePrompt(boolean updatePrompt) {
            mParam.updatePrompt = updatePrompt;
            return this;
        }

        public UpdateParam build() {
            return mParam;
        }
    }
}

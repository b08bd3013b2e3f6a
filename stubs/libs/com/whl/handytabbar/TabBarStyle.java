/* Stand-in for HandyTabBar's TabBarStyle (com.whl.handytabbar, not served): whether a line marks the selected tab. */
package com.whl.handytabbar;

import android.content.Context;

public class TabBarStyle {
    final int drawIndicator;

    private TabBarStyle(int drawIndicator) {
        this.drawIndicator = drawIndicator;
    }

    public static class Builder {
        private int drawIndicator;

        public Builder(Context context) {
        }

        public Builder setDrawIndicator(int drawIndicator) {
            this.drawIndicator = drawIndicator;
            return this;
        }

        public TabBarStyle build() {
            return new TabBarStyle(drawIndicator);
        }
    }
}

package com.android.tlkj.longquan.data.model;

import java.io.Serializable;

/**
 * The months and amount chosen for one fee type; one per type, so two are equal when their type is.
 */
public class PayCoins implements Serializable {
    public String type;
    public int month;
    public int money;

    public PayCoins(String type, int month, int money) {
        this.type = type;
        this.month = month;
        this.money = money;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PayCoins && type.equals(((PayCoins) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}

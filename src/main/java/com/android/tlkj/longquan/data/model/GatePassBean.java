/*
 * Read-only record of one renovation pass: company, worker, car number, phone, expiry, remark,
 * room, and the review state sta. It is Serializable, so a whole pass fits in an Intent extra.
 */
package com.android.tlkj.longquan.data.model;

import java.io.Serializable;

/**
 * 装修通行证; sta: 0 审核中, 1 已生效, 2 审核未通过
 */
public class GatePassBean implements Serializable {
    private String pcid;
    private String company;
    private String name;
    private String carnum;
    private String mob;
    private String expdt;
    private String mark;
    /**
     * An int, so a reply without sta leaves it at Java's default 0, which reads the same as 审核中.
     */
    private int sta;
    private String room;

    public String getPcid() {
        return pcid;
    }

    public String getCompany() {
        return company;
    }

    public String getName() {
        return name;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getMob() {
        return mob;
    }

    public String getExpdt() {
        return expdt;
    }

    public String getMark() {
        return mark;
    }

    public int getSta() {
        return sta;
    }

    public String getRoom() {
        return room;
    }
}

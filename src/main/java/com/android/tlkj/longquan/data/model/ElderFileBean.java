/*
 * Holds one elder's file as plain strings: identity, body data, medical history, medicines,
 * contact, hobby, and a participation flag with its time. The fields are read only through
 * getters. Because the class is Serializable, a whole record can go into an Intent extra or a
 * Bundle.
 */
package com.android.tlkj.longquan.data.model;

import java.io.Serializable;

/**
 * 养老档案
 */
public class ElderFileBean implements Serializable {
    private String id;
    private String name;
    /**
     * Sex, birthday, height and weight are strings, not numbers or dates, so any parsing or
     * checking is left to the code that reads them.
     */
    private String sex;
    private String birthday;
    private String bloodtype;
    private String height;
    private String weight;
    private String bingshi;
    private String cyyaowu;
    private String gmyaowu;
    private String linkman;
    private String hobby;
    /** 参加/是 or 不参加/否 */
    private String islcl;
    private String lcltime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getBingshi() {
        return bingshi;
    }

    public String getCyyaowu() {
        return cyyaowu;
    }

    public String getGmyaowu() {
        return gmyaowu;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getHobby() {
        return hobby;
    }

    public String getIslcl() {
        return islcl;
    }

    public String getLcltime() {
        return lcltime;
    }
}

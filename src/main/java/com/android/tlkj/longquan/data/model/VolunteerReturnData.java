/*
 * Read-only copy of a volunteer application: personal data, address, contact, id number, company,
 * type, demons, and the review flag ischeck. Every field except ischeck is a String, so height,
 * weight and birthday arrive as text and are never checked here.
 */
package com.android.tlkj.longquan.data.model;

/**
 * 志愿者申请; ischeck 0 审核中
 */
public class VolunteerReturnData {
    private String id;
    private String name;
    private String sex;
    private String address;
    private String educational;
    private String height;
    private String weight;
    private String birthday;
    private String physiclalstatus;
    private String tel;
    private String idnumber;
    private String company;
    private String type;
    private String demons;
    /**
     * An int, so a reply without ischeck leaves it at 0, the value the class comment gives for
     * 审核中.
     */
    private int ischeck;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAddress() {
        return address;
    }

    public String getEducational() {
        return educational;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhysiclalstatus() {
        return physiclalstatus;
    }

    public String getTel() {
        return tel;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getCompany() {
        return company;
    }

    public String getType() {
        return type;
    }

    public String getDemons() {
        return demons;
    }

    public int getIscheck() {
        return ischeck;
    }
}

/*
 * Holds the resident's name, address and contact fields. Only name and xmmc have getters; every
 * other field can only be written through its setter.
 */
package bean;

/**
 * The resident as HomeActivity hands it to the store (prefs "user", as JSON).
 */
public class UserBean {
    private String name;
    private String xmadd;
    private String xmmc;
    private String ldmc;
    private String unitid;
    private String roomid;
    /**
     * LXDH keeps its upper-case form, and Gson matches field names exactly by default, so the JSON
     * key must be spelled the same way.
     */
    private String LXDH;
    private String tel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setXmadd(String xmadd) {
        this.xmadd = xmadd;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public void setLdmc(String ldmc) {
        this.ldmc = ldmc;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setLXDH(String LXDH) {
        this.LXDH = LXDH;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}

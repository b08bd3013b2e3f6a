/*
 * Holds the fields of one Bluetooth door-unlock record as a plain mutable bean. Each private field
 * is read and written only through its own getter and setter, with no validation, copying or
 * derived values, so a value comes back exactly as it was set. Until set, String fields read as
 * null and int fields as 0, so a caller cannot tell an unset number from a real zero.
 */
package com.android.tlkj.longquan.data.model;

/**
 * 蓝牙开锁实体
 * 
 */
public class OpenDoorBean {
	/**
	 * ID is kept as a String, while XMID, LDBH and UNITID beside it are ints, so compare IDs with
	 * equals rather than ==.
	 */
	private String ID;
	private int XMID;
	private String IMEI;
	private int LDBH;
	private int UNITID;
	private int Province;
	private int City;
	private int Type;
	private String Name;
	private String LDMC;
	private String Contents;
	private String XMMC;
	private String DEVICE_ID;
	private String DEVICEPSW;
	private String Mac;
	private String Btkey;
	/**
	 * Timezone and Display are plain ints that default to 0, and no range is enforced when they
	 * are set.
	 */
	private int Timezone;
	private int Display;
	/**
	 * Btkey_type is stored as text, unlike the int Type field, so checks against it need string
	 * equality.
	 */
	private String Btkey_type;

	private String pubDate;


	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public int getXMID() {
		return XMID;
	}

	public void setXMID(int xMID) {
		XMID = xMID;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public int getLDBH() {
		return LDBH;
	}

	public void setLDBH(int lDBH) {
		LDBH = lDBH;
	}

	public int getUNITID() {
		return UNITID;
	}

	public void setUNITID(int uNITID) {
		UNITID = uNITID;
	}

	public int getProvince() {
		return Province;
	}

	public void setProvince(int province) {
		Province = province;
	}

	public int getCity() {
		return City;
	}

	public void setCity(int city) {
		City = city;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getContents() {
		return Contents;
	}

	public void setContents(String contents) {
		Contents = contents;
	}

	public String getXMMC() {
		return XMMC;
	}

	public void setXMMC(String xMMC) {
		XMMC = xMMC;
	}

	public String getLDMC() {
		return LDMC;
	}

	public void setLDMC(String lDMC) {
		LDMC = lDMC;
	}

	public String getDEVICE_ID() {
		return DEVICE_ID;
	}

	public void setDEVICE_ID(String dEVICE_ID) {
		DEVICE_ID = dEVICE_ID;
	}

	public String getDEVICEPSW() {
		return DEVICEPSW;
	}

	public void setDEVICEPSW(String dEVICEPSW) {
		DEVICEPSW = dEVICEPSW;
	}

	public String getMac() {
		return Mac;
	}

	public void setMac(String mac) {
		Mac = mac;
	}

	public String getBtkey() {
		return Btkey;
	}

	public void setBtkey(String btkey) {
		Btkey = btkey;
	}

	public String getBtkey_type() {
		return Btkey_type;
	}

	public void setBtkey_type(String btkey_type) {
		Btkey_type = btkey_type;
	}

	public int getTimezone() {
		return Timezone;
	}

	public void setTimezone(int timezone) {
		Timezone = timezone;
	}

	public int getDisplay() {
		return Display;
	}

	public void setDisplay(int display) {
		Display = display;
	}

}

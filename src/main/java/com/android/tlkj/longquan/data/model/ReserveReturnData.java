/*
 * Holds one returned reservation record, made up of ids, a reservation date, descriptive text and
 * a publish date. All of these are Strings behind direct getters and setters, so no date is parsed
 * or checked here.
 */
package com.android.tlkj.longquan.data.model;

public class ReserveReturnData {

	private String ID;
	private String ZYID;
	private String YZZH;
	/**
	 * yuyueDate and pubDate are raw text, so a caller must parse them before comparing.
	 */
	private String yuyueDate;
	private String Demons;
	private String pubDate;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getZYID() {
		return ZYID;
	}

	public void setZYID(String zYID) {
		ZYID = zYID;
	}

	public String getYZZH() {
		return YZZH;
	}

	public void setYZZH(String yZZH) {
		YZZH = yZZH;
	}


	public String getYuyueDate() {
		return yuyueDate;
	}

	public void setYuyueDate(String yuyueDate) {
		this.yuyueDate = yuyueDate;
	}

	public String getDemons() {
		return Demons;
	}

	public void setDemons(String demons) {
		Demons = demons;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

}

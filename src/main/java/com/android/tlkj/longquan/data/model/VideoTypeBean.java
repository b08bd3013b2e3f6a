/*
 * Describes one video group or board: its id, name, type, an integer option, mark, option text,
 * summary and image. Each field is private behind a plain getter and setter. Its bordid, bordname,
 * type and optint share names and types with the fields in VideoListBean.
 */
package com.android.tlkj.longquan.data.model;

public class VideoTypeBean {

	private String bordid;
	/**
	 * optint and type default to 0 when unset, and no range is checked.
	 */
	private int optint;
	/**
	 * 小组名称
	 */
	private String bordname;
	private int type;
	private String mark;
	private String opt1;
	private String demo;
	private String photo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBordid() {
		return bordid;
	}

	public void setBordid(String bordid) {
		this.bordid = bordid;
	}

	public String getBordname() {
		return bordname;
	}

	public void setBordname(String bordname) {
		this.bordname = bordname;
	}

	public int getOptint() {
		return optint;
	}

	public void setOptint(int optint) {
		this.optint = optint;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getOpt1() {
		return opt1;
	}

	public void setOpt1(String opt1) {
		this.opt1 = opt1;
	}

	public String getDemo() {
		return demo;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}

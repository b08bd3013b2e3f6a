/*
 * Holds one video or article item of a group: video link, ids, title, summary, content, image,
 * author, source, change time, group name, board fields and project contact details. It implements
 * Serializable, so an instance can go through Java serialization whole. Every field sits behind a
 * plain getter and setter with no checks.
 */
package com.android.tlkj.longquan.data.model;

import java.io.Serializable;

public class VideoListBean implements Serializable{

	/**
	 * The video reference is plain text, and nothing here checks its form.
	 */
	private String video;
	private int gxxtid;
	private int gxxtgroup;
	private int xmid;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 摘要
	 */
	private String demo;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 配图
	 */
	private String photo;
	/**
	 * 发布者
	 */
	private String author;
	/**
	 * 来源
	 */
	private String source;
	/**
	 * 修改时间
	 */
	private String modtime;
	/**
	 * 小组名称
	 */
	private String groupname;
	/**
	 * 项目名称
	 */
	private Object xmmc;
	/**
	 * 项目地址
	 */
	private Object xmaddr;
	/**
	 * 项目负责人
	 */
	private Object xmfzr;
	/**
	 * 联系电话
	 */
	private Object lxdh;
	/**
	 * 邮箱
	 */
	private Object email;
	/**
	 * 传真
	 */
	private Object fax;
	/**
	 * bordid is a String, while xmid, gxxtid and gxxtgroup are ints, so ids of the two kinds need
	 * converting before they can be compared.
	 */
	private String bordid;
	private String bordname;
	private String opt1;
	/**
	 * type and optint are ints and read 0 if never set. VideoTypeBean has fields with the same
	 * names and types: bordid, bordname, type and optint.
	 */
	private int type;
	private int optint;

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getXmid() {
		return xmid;
	}

	public void setXmid(int xmid) {
		this.xmid = xmid;
	}

	public int getGxxtgroup() {
		return gxxtgroup;
	}

	public void setGxxtgroup(int gxxtgroup) {
		this.gxxtgroup = gxxtgroup;
	}

	public int getGxxtid() {
		return gxxtid;
	}

	public void setGxxtid(int gxxtid) {
		this.gxxtid = gxxtid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDemo() {
		return demo;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getModtime() {
		return modtime;
	}

	public void setModtime(String modtime) {
		this.modtime = modtime;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	/**
	 * The project fields, from xmmc through fax, are typed Object rather than String, so each
	 * returns whatever was assigned. A caller must check the type or convert, for example with
	 * String.valueOf, before using it as text.
	 */
	public Object getXmmc() {
		return xmmc;
	}

	public void setXmmc(Object xmmc) {
		this.xmmc = xmmc;
	}

	public Object getXmaddr() {
		return xmaddr;
	}

	public void setXmaddr(Object xmaddr) {
		this.xmaddr = xmaddr;
	}

	public Object getXmfzr() {
		return xmfzr;
	}

	public void setXmfzr(Object xmfzr) {
		this.xmfzr = xmfzr;
	}

	public Object getLxdh() {
		return lxdh;
	}

	/**
	 * lxdh is Object like its neighbours, so the setter accepts text or a number alike without
	 * complaint.
	 */
	public void setLxdh(Object lxdh) {
		this.lxdh = lxdh;
	}

	public Object getEmail() {
		return email;
	}

	public void setEmail(Object email) {
		this.email = email;
	}

	public Object getFax() {
		return fax;
	}

	public void setFax(Object fax) {
		this.fax = fax;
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

	public String getOpt1() {
		return opt1;
	}

	public void setOpt1(String opt1) {
		this.opt1 = opt1;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOptint() {
		return optint;
	}

	/**
	 * setOptint takes an int, while TUPIAN's optint is an Object, so a value taken from there
	 * needs converting first.
	 */
	public void setOptint(int optint) {
		this.optint = optint;
	}

}

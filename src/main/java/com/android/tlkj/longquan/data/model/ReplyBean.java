/*
 * Carries one posted item and its reply: title, image, content, post date, a check flag, and the
 * reply text with its date. Each field is private behind a plain getter and setter with no checks.
 */
package com.android.tlkj.longquan.data.model;

public class ReplyBean {

	/**
	 * 回复ID
	 */
	private String id;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 图片
	 */
	private String photo;
	/**
	 * 内容
	 */
	private String demons;
	private String yzzh;
	/**
	 * 发表日期
	 */
	private String adddt;
	/**
	 * ischeck is an int and reads 0 when it was never set.
	 */
	private int ischeck;
	
	private String reply;
	
	/**
	 * replydt is raw text alongside reply, and nothing here parses or orders the two dates.
	 */
	private String replydt;
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDemons() {
		return demons;
	}

	public void setDemons(String demons) {
		this.demons = demons;
	}

	public String getYzzh() {
		return yzzh;
	}

	public void setYzzh(String yzzh) {
		this.yzzh = yzzh;
	}

	public String getAdddt() {
		return adddt;
	}

	public void setAdddt(String adddt) {
		this.adddt = adddt;
	}

	
	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReplydt() {
		return replydt;
	}

	public void setReplydt(String replydt) {
		this.replydt = replydt;
	}
	
	
	

}

package com.android.tlkj.longquan.data.model;

public class Star {

	public int ID;	//今日之星ID
	public int XMID;
	public int SeasonID;	//季度
	public String SeasonName;	//季度名称
	public int PositionID;
	public int YGID;	//员工ID--唯一id
	public String YGXM;	//员工姓名
	public String YGZH;	//员工账号
	public String beginTime;	//开始
	public String endTime;	//结束
	public int ROLEID;	//角色编号
	public int Status;	//状态
	public String Content;	//员工简介
	public String photo;	//员工形象照
	public String EMAIL;
	public String WorkCardNum;	//员工工号
	/**
	 * voteNum is a String, unlike the numeric ids, so it must be parsed before counting or
	 * sorting.
	 */
	public String voteNum;

	//添加到今日之星的员工id--唯一id
	public int pk_YGID;
}

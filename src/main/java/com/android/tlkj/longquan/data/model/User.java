/*
 * Maps the signed-in user onto a local ActiveAndroid table named User, with one column per public
 * field, and adds static helpers to read and clear that table. getUserFromDb returns the first row
 * found, or null when the table is empty. deleteUser removes every row with no condition, so the
 * table serves as a store for a single current user. UserResult wraps a list of users read from
 * the result key.
 */
package com.android.tlkj.longquan.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户
 * 
 */
@Table(name = "User")
public class User extends Model {
	@Column(name = "uid")
	public String uid;
	/** 昵称 */
    @Column(name = "name")
    public String name;
	@Column(name = "sex")
	public String sex;
    @Column(name = "signed")
    public String signed;
	@Column(name = "tel")
	public String tel;
	@Column(name = "photo")
	public String photo;
	@Column(name = "email")
	public String email;

	@Column(name = "roomid")
	public String roomid;
	@Column(name = "unitid")
	public String unitid;
	@Column(name = "LXDH")
	public String LXDH;
	@Column(name = "province")
	public String province;
	@Column(name = "city")
	public String city;
	@Column(name = "xmmc")
	public String xmmc;
	@Column(name = "xmadd")
	public String xmadd;
	@Column(name = "xmid")
	public String xmid;
	@Column(name = "ldbh")
	public String ldbh;
	@Column(name = "ldmc")
	public String ldmc;
	@Column(name = "Score")
	public String Score;

	@Column(name = "optint")
	public String optint;


	/**
	 * STATE is the only int column; every other field, including numeric-looking ids, is stored as
	 * text.
	 */
	@Column(name = "STATE")
	public int STATE;

    @Column( name = "note" )
    public String note;

    //本地设置密码
	@Column(name = "localPwd")
	public String localPwd;
	//上次登陆时间
	@Column(name = "lastLogInTime")
	public String lastLogInTime;

	public static User getUserFromDb() {
		return new Select().from(User.class).executeSingle();
	}

	public static void deleteUser(){
        new Delete().from(User.class).execute();
    }


	public class UserResult extends BaseModel {
		@SerializedName("result")
		public List<User> list;
	}


}

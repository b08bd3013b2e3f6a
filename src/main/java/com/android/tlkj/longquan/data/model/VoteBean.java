/*
 * Represents one poll with its title, text, start and end dates, publish date, several flag and
 * option strings, and its list of choices. Each choice is an OptionBean with an id, title, check
 * flag and vote count. Both classes are Serializable, and a poll serialized with its options needs
 * OptionBean to be Serializable too. Every value, even counts and flags, is held as a String.
 */
package com.android.tlkj.longquan.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 投票
 * 
 */
public class VoteBean implements Serializable{

	/**
	 * 投票ID
	 */
	private String ID;
	/**
	 * 投票标题
	 */
	private String Title;
	private String Contents;
	/**
	 * 开始日期
	 */
	private String startDt;
	/**
	 * 结束日期
	 */
	private String endDt;
	private String pubDate;
	private String Type;
	/**
	 * IsEnabled is text, not a boolean, so it has to be tested by string comparison.
	 */
	private String IsEnabled;
	private String OptInt;
	private String Opt;
	private String CheckType;

	/**
	 * Option is null until it is set, and getOption returns the stored list itself, so changes
	 * made through that list change this poll.
	 */
	private List<OptionBean> Option;



	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContents() {
		return Contents;
	}

	public void setContents(String contents) {
		Contents = contents;
	}

	public String getStartDt() {
		return startDt;
	}

	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}

	public String getEndDt() {
		return endDt;
	}

	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getIsEnabled() {
		return IsEnabled;
	}

	public void setIsEnabled(String isEnabled) {
		IsEnabled = isEnabled;
	}

	public String getOptInt() {
		return OptInt;
	}

	public void setOptInt(String optInt) {
		OptInt = optInt;
	}

	public String getOpt() {
		return Opt;
	}

	public void setOpt(String opt) {
		Opt = opt;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}


	public String getCheckType() {
		return CheckType;
	}

	public void setCheckType(String checkType) {
		CheckType = checkType;
	}

	public List<OptionBean> getOption() {
		return Option;
	}

	public void setOption(List<OptionBean> option) {
		Option = option;
	}


	public static class OptionBean implements Serializable {

		private String OptionID;
		private String Title;
		/**
		 * IsCheck is a String flag, so compare it with equals.
		 */
		private String IsCheck;
		/**
		 * votenum is a String, so summing or sorting by votes needs parsing first, and
		 * Integer.parseInt would throw on a null or non-numeric value.
		 */
		private String votenum;//投票人数

		public String getOptionID() {
			return OptionID;
		}

		public void setOptionID(String optionID) {
			OptionID = optionID;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getIsCheck() {
			return IsCheck;
		}

		public void setIsCheck(String isCheck) {
			IsCheck = isCheck;
		}

		public String getVotenum() {
			return votenum;
		}

		public void setVotenum(String votenum) {
			this.votenum = votenum;
		}
	}
}

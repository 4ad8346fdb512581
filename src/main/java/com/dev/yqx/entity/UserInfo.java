/*
 * Profile of a user as the server sends it, with getters for display and setters for the fields
 * the app edits. A static slot holds the logged-in user's profile: registerInstance puts one there
 * and releaseInstance empties it. getInstance returns the profile in the slot, or fills an empty
 * slot with an empty profile, so it never returns null.
 */
package com.dev.yqx.entity;
import java.util.List;
import java.util.Map;

/** 用户信息: the logged-in user (getInstance) or another user, as /user/userInfo gives it. */
public class UserInfo {
	private String userId;
	/** 昵称 */
	private String userNm;
	/** 头像 */
	private String avatarUid;
	/** 省 */
	private String area1;
	/** 地区 */
	private String area2;
	/** 身份 */
	private String title;
	private String titleId;
	private String sex;
	/** 兴趣爱好: maps of id and name */
	private List<Map<String, Object>> hobby;
	/** 兴趣爱好, for display */
	private String hobbies;
	/** 擅长 */
	private String goodats;
	/** 简介 */
	private String remark;
	/** 学校 */
	private String school;
	/** S 学生, T 老师 */
	private String userType;
	private int noteNum;
	private int videoNum;
	/** 粉丝数 */
	private int fansNum;
	/** 关注数 */
	private int foucsNum;
	/** 1 好友 */
	private String friendFlag;
	/** 1 已关注 */
	private String focusFlag;
	private String onlineFlag;
	/** 认证状态 */
	private String authStatus;

	/**
	 * Shared by all callers; the three static methods lock on the class, so swaps and lazy
	 * creation do not race.
	 */
	private static UserInfo instance;

	/** The logged-in user's profile; an empty one when none is registered. */
	public static synchronized UserInfo getInstance() {
		// After releaseInstance, the next call creates a fresh profile whose strings are null and
		// counts 0, instead of returning null.
		if (instance == null)
			instance = new UserInfo();
		return instance;
	}

	public static synchronized void registerInstance(UserInfo userInfo) {
		// Storing null works like releaseInstance: the next getInstance makes an empty profile.
		instance = userInfo;
	}

	public static synchronized void releaseInstance() {
		instance = null;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserNm() {
		return userNm;
	}

	public void setUserNm(String userNm) {
		this.userNm = userNm;
	}

	public String getAvatarUid() {
		return avatarUid;
	}

	public void setAvatarUid(String avatarUid) {
		this.avatarUid = avatarUid;
	}

	public String getArea1() {
		return area1;
	}

	public void setArea1(String area1) {
		this.area1 = area1;
	}

	public String getArea2() {
		return area2;
	}

	public void setArea2(String area2) {
		this.area2 = area2;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Returns the list held here, so changes made to it change this profile.
	 */
	public List<Map<String, Object>> getHobby() {
		return hobby;
	}

	public void setHobby(List<Map<String, Object>> hobby) {
		this.hobby = hobby;
	}

	public String getHobbies() {
		return hobbies;
	}

	public String getGoodats() {
		return goodats;
	}

	public String getRemark() {
		return remark;
	}

	public String getSchool() {
		return school;
	}

	public String getUserType() {
		return userType;
	}

	public int getNoteNum() {
		return noteNum;
	}

	public int getVideoNum() {
		return videoNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public int getFoucsNum() {
		return foucsNum;
	}

	public String getFriendFlag() {
		return friendFlag;
	}

	public String getFocusFlag() {
		return focusFlag;
	}

	public String getOnlineFlag() {
		return onlineFlag;
	}

	public String getAuthStatus() {
		return authStatus;
	}

}

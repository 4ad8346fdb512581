/*
 * Author of a note as a read-only record: it has only getters, and nothing here sets the fields.
 * name, userNm and userName are three separate fields, each returned as stored.
 */
package com.dev.yqx.entity;

/** 帖子作者, as a note carries it. */
public class Users {
	private String id;
	private String name;
	private String userNm;
	private String userName;
	/** 身份 */
	private String title;
	/** 身份名称 */
	private String titleNm;
	/** 地区 */
	private String area;
	/** 头像 */
	private String avatarUid;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUserNm() {
		return userNm;
	}

	public String getUserName() {
		return userName;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleNm() {
		return titleNm;
	}

	public String getArea() {
		return area;
	}

	public String getAvatarUid() {
		return avatarUid;
	}
}

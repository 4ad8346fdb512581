/*
 * Persistable activity record mapped to table yqx_act, with one column per field under the same
 * name. Every field, including the status code and both comment counts, is held as a String, so
 * callers must parse the counts themselves. The class adds only getters and setters to DataEntity.
 */
package com.dev.yqx.model.beans;

import org.pridetra.db.DataEntity;
import org.pridetra.db.annotation.Column;
import org.pridetra.db.annotation.Table;

/**
 * Description：活动信息 <br/>
 */
@Table(name = "yqx_act")
public class ActBean extends DataEntity<ActBean> {
	/**
	 * Fixed serialization version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 活动编号
	 */
	@Column(name = "eventNo")
	private String eventNo;

	/**
	 * 名称
	 */
	@Column(name = "title")
	private String title;

	/**
	 * 活动状态
	 */
	@Column(name = "eventStatus")
	private String eventStatus;

	/**
	 * 活动状态Name
	 */
	@Column(name = "eventStatusName")
	private String eventStatusName;

	/**
	 * 场次安排
	 */
	@Column(name = "rounds")
	private String rounds;

	/**
	 * 已参与评价量
	 */
	@Column(name = "commentedNum")
	private String commentedNum;

	/**
	 * 待参与评价量
	 */
	@Column(name = "waitCommentNum")
	private String waitCommentNum;

	public String getEventNo() {
		return eventNo;
	}

	public void setEventNo(String eventNo) {
		this.eventNo = eventNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}

	public String getEventStatusName() {
		return eventStatusName;
	}

	public void setEventStatusName(String eventStatusName) {
		this.eventStatusName = eventStatusName;
	}

	public String getRounds() {
		return rounds;
	}

	public void setRounds(String rounds) {
		this.rounds = rounds;
	}

	public String getCommentedNum() {
		return commentedNum;
	}

	public void setCommentedNum(String commentedNum) {
		this.commentedNum = commentedNum;
	}

	public String getWaitCommentNum() {
		return waitCommentNum;
	}

	public void setWaitCommentNum(String waitCommentNum) {
		this.waitCommentNum = waitCommentNum;
	}

}

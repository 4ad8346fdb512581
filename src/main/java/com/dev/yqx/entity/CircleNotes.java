/*
 * Persistent note record mapped by org.pridetra.db annotations to the table yqx_circles_notes,
 * with one column per field. It holds no logic: each getter returns its field as stored and each
 * setter replaces it, so the strings, the resource list and the author start as null and the three
 * counters start at 0 until set. The author id and the nested Users author are kept as separate
 * fields, and nothing here keeps them in step.
 */
package com.dev.yqx.entity;

import java.util.List;
import java.util.Map;

import org.pridetra.db.DataEntity;
import org.pridetra.db.annotation.Column;
import org.pridetra.db.annotation.Table;

/**
 * 类描述：圈子中心展示的数据实体类<br/>
 */
@Table(name="yqx_circles_notes")
public class CircleNotes extends DataEntity<CircleNotes> {

	/**
	 * Kept at 1 so serialized copies are matched by this value rather than by a computed hash of
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;
	@Column(name="noteId")
	private String noteId;
	@Column(name="noteType")
	private String noteType;
	@Column(name="noteFlag")
	private String noteFlag;
	@Column(name="noteDesc")
	private String noteDesc;
	/**
	 * Each resource is an untyped key-value map; no keys are fixed here, so readers must check for
	 * the keys they expect.
	 */
	@Column(name="resources")
	private List<Map<String, Object>> resources;
	@Column(name="resourceFlag")
	private String resourceFlag;
	@Column(name="sendTime")
	private String sendTime;
	@Column(name="tagId")
	private String tagId;
	@Column(name="tagNm")
	private String tagNm;
	@Column(name="reviewFlag")
	private String reviewFlag;
	@Column(name="prisFlag")
	private String prisFlag;
	@Column(name="saveFlag")
	private String saveFlag;
	@Column(name="topicId")
	private String topicId;
	@Column(name="topicNm")
	private String topicNm;
	/**
	 * The counters are primitive ints, so an unset counter reads 0, not null; the setters accept
	 * any int, negatives included.
	 */
	@Column(name="viewTimes")
	private int viewTimes;
	@Column(name="replyTimes")
	private int replyTimes;
	@Column(name="prisTimes")
	private int prisTimes;

	@Column(name="authorId")
	private String authorId;
	/**
	 * atUserId and atUserNm are independent strings; nothing here checks that they match.
	 */
	@Column(name="atUserId")
	private String atUserId;
	@Column(name="atUserNm")
	private String atUserNm;

	/**
	 * Stored beside authorId; setting one does not update the other.
	 */
	@Column(name="author")
	private Users author;

	/**
	 * No-argument constructor that leaves every field at its default.
	 */
	public CircleNotes() {}

	public String getNoteId() {
		return noteId;
	}
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getNoteType() {
		return noteType;
	}
	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}

	public String getNoteFlag() {
		return noteFlag;
	}
	public void setNoteFlag(String noteFlag) {
		this.noteFlag = noteFlag;
	}

	public String getNoteDesc() {
		return noteDesc;
	}
	public void setNoteDesc(String noteDesc) {
		this.noteDesc = noteDesc;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it alter this record.
	 */
	public List<Map<String, Object>> getResources() {
		return resources;
	}

	public String getResourceFlag() {
		return resourceFlag;
	}

	public void setResourceFlag(String resourceFlag) {
		this.resourceFlag = resourceFlag;
	}

	/**
	 * Keeps the caller's list reference; later edits the caller makes to that list show up here.
	 */
	public void setResources(List<Map<String, Object>> resources) {
		this.resources = resources;
	}

	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getTagId() {
		return tagId;
	}
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagNm() {
		return tagNm;
	}
	public void setTagNm(String tagNm) {
		this.tagNm = tagNm;
	}

	public String getReviewFlag() {
		return reviewFlag;
	}

	public void setReviewFlag(String reviewFlag) {
		this.reviewFlag = reviewFlag;
	}

	public String getPrisFlag() {
		return prisFlag;
	}

	public void setPrisFlag(String prisFlag) {
		this.prisFlag = prisFlag;
	}

	public String getSaveFlag() {
		return saveFlag;
	}

	public void setSaveFlag(String saveFlag) {
		this.saveFlag = saveFlag;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicNm() {
		return topicNm;
	}

	public void setTopicNm(String topicNm) {
		this.topicNm = topicNm;
	}

	public int getViewTimes() {
		return viewTimes;
	}

	public void setViewTimes(int viewTimes) {
		this.viewTimes = viewTimes;
	}

	public int getReplyTimes() {
		return replyTimes;
	}

	public void setReplyTimes(int replyTimes) {
		this.replyTimes = replyTimes;
	}

	public int getPrisTimes() {
		return prisTimes;
	}

	public void setPrisTimes(int prisTimes) {
		this.prisTimes = prisTimes;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAtUserId() {
		return atUserId;
	}

	public void setAtUserId(String atUserId) {
		this.atUserId = atUserId;
	}

	public String getAtUserNm() {
		return atUserNm;
	}

	public void setAtUserNm(String atUserNm) {
		this.atUserNm = atUserNm;
	}

	public Users getAuthor() {
		return author;
	}

	public void setAuthor(Users author) {
		this.author = author;
	}

}

/*
 * Persistent recommendation record mapped by org.pridetra.db annotations to the table
 * yqx_recmd_info; its seven string columns are plain fields with getters and setters, all null
 * until set, and no method validates or links them.
 */
package com.dev.yqx.entity;

import org.pridetra.db.DataEntity;
import org.pridetra.db.annotation.Column;
import org.pridetra.db.annotation.Table;

/**
 * 类描述：推荐信息实体类<br/>
 */
@Table(name="yqx_recmd_info")
public class RecmdInfo extends DataEntity<RecmdInfo> {
	
	/**
	 * Fixed at 1 so serialized copies are matched by this value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * noteId and recmdId are separate columns; nothing here ties one to the other.
	 */
	@Column(name="noteId")
	private String noteId;
	@Column(name="recmdId")
	private String recmdId;
	@Column(name="noteType")
	private String noteType;
	@Column(name="recmdFlag")
	private String recmdFlag;
	@Column(name="recmdType")
	private String recmdType;
	@Column(name="title")
	private String title;
	@Column(name="target")
	private String target;

	/**
	 * No-argument constructor; every field stays null until its setter is called.
	 */
	public RecmdInfo() {}

	public String getNoteId() {
		return noteId;
	}
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}
	
	public String getRecmdId() {
		return recmdId;
	}
	public void setRecmdId(String recmdId) {
		this.recmdId = recmdId;
	}
	
	public String getNoteType() {
		return noteType;
	}
	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}
	
	public String getRecmdFlag() {
		return recmdFlag;
	}
	public void setRecmdFlag(String recmdFlag) {
		this.recmdFlag = recmdFlag;
	}
	
	public String getRecmdType() {
		return recmdType;
	}
	public void setRecmdType(String recmdType) {
		this.recmdType = recmdType;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
}

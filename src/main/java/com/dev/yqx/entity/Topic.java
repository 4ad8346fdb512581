/*
 * Topic display model that is not table-mapped: unlike the annotated entities it carries no @Table
 * or @Column, and it is filled from a loosely typed map by mapping(). mapping overwrites each of
 * its fourteen text fields from a fixed key and turns absent or empty values into empty strings,
 * so right after mapping no text field is null. The three extension fields are public and can also
 * be read or written directly, without their accessors.
 */
package com.dev.yqx.entity;

import android.text.TextUtils;

import java.util.Map;

import org.pridetra.db.DataEntity;

/**
 * 类描述：话题的实体类<br/>
 */
public class Topic extends DataEntity<Topic> {

	/**
	 * Fixed at 1, as in the other entity classes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the key topicPhoto; the other fields each read their own topic-prefixed key,
	 * except the extension fields, which use their own names as keys.
	 */
	private String photoPath;//话题的头像路径
	private String name;//话题的名称
	private String time;//话题的时间
	private String type;//话题的附属名称
	private String location;//话题位置
	private String grade;//话题的人气
	private String say;//发布的内容
	private String picPath;//位置图片路径
	/**
	 * 探头条用
	 */
	private String aboutSee;
	/**
	 * 说相关用
	 */
	private String aboutSay;
	/**
	 * 赞相关用
	 */
	private String aboutDz;
	/**
	 * 扩展标题
	 */
	public String extensionTitle;
	/**
	 * 扩展标签
	 */
	public String extensionTag;
	/**
	 * 扩展头像
	 */
	public String extensionPhotoPath;

	/**
	 * The accessors only store and return, so an unmapped Topic returns null from every getter.
	 */
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSay() {
		return say;
	}

	public void setSay(String say) {
		this.say = say;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getAboutSee() {
		return aboutSee;
	}

	public void setAboutSee(String aboutSee) {
		this.aboutSee = aboutSee;
	}

	public String getAboutSay() {
		return aboutSay;
	}

	public void setAboutSay(String aboutSay) {
		this.aboutSay = aboutSay;
	}

	public String getAboutDz() {
		return aboutDz;
	}

	public void setAboutDz(String aboutDz) {
		this.aboutDz = aboutDz;
	}

	public String getExtensionTitle() {
		return extensionTitle;
	}

	public void setExtensionTitle(String extensionTitle) {
		this.extensionTitle = extensionTitle;
	}

	public String getExtensionTag() {
		return extensionTag;
	}

	public void setExtensionTag(String extensionTag) {
		this.extensionTag = extensionTag;
	}

	public String getExtensionPhotoPath() {
		return extensionPhotoPath;
	}

	public void setExtensionPhotoPath(String extensionPhotoPath) {
		this.extensionPhotoPath = extensionPhotoPath;
	}

	/**
	 * 默认映射
	 * @param map
	 * @return
	 */
	public Topic mapping(Map<String, Object> map){
		//话题的头像路径
		setPhotoPath(!TextUtils.isEmpty((String) map.get("topicPhoto")) ? "" + map.get("topicPhoto") : "");
		//话题的名称
		setName(!TextUtils.isEmpty((String) map.get("topicName")) ? "" + map.get("topicName") : "");
		//话题的时间
		setTime(!TextUtils.isEmpty((String) map.get("topicTime")) ? "" + map.get("topicTime") : "");
		//话题的附属名称
		setType(!TextUtils.isEmpty((String) map.get("topicType")) ? "" + map.get("topicType") : "");
		//话题位置
		setLocation(!TextUtils.isEmpty((String) map.get("topicLocation")) ? "" + map.get("topicLocation") : "");
		//话题的人气
		setGrade(!TextUtils.isEmpty((String) map.get("topicGrade")) ? "" + map.get("topicGrade") : "");
		//发布的内容
		setSay(!TextUtils.isEmpty((String) map.get("topicSay")) ? "" + map.get("topicSay") : "");
		//位置图片
		setPicPath(!TextUtils.isEmpty((String) map.get("topicPic")) ? "" + map.get("topicPic") : "");
		//话题相关的看
		setAboutSee(!TextUtils.isEmpty((String) map.get("topicAboutSee")) ? "" + map.get("topicAboutSee") : "");
		//话题相关的说
		setAboutSay(!TextUtils.isEmpty((String) map.get("topicAboutSay")) ? "" + map.get("topicAboutSay") : "");
		//话题相关的赞
		setAboutDz(!TextUtils.isEmpty((String) map.get("topicAboutDz")) ? "" + map.get("topicAboutDz") : "");
		//扩展头像
		setExtensionPhotoPath(!TextUtils.isEmpty((String) map.get("extensionPhotoPath")) ? "" + map.get("extensionPhotoPath") : "");
		//扩展标题
		setExtensionTitle(!TextUtils.isEmpty((String) map.get("extensionTitle")) ? "" + map.get("extensionTitle") : "");
		//扩展标签
		setExtensionTag(!TextUtils.isEmpty((String) map.get("extensionTag")) ? "" + map.get("extensionTag") : "");
		// Every key follows the same rule: the value is cast to String, so a non-String value such
		// as an Integer throws ClassCastException; null, a missing key or an empty string gives an
		// empty string, and anything else is kept as is. For example, topicName "abc" sets name to
		// abc, while a map without topicGrade sets grade to an empty string. A null map throws
		// NullPointerException on the first get. Returning this lets a call be chained, as in new
		// Topic().mapping(map).
		return this;
	}
}

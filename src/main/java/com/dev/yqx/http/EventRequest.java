/*
 * Builds request parameters for the event endpoints: sign-up, viewing works and reviews, and
 * submitting a work. Each static factory joins the current server address with its path, and the
 * caller then fills the fields through setters. The HttpRequest annotation names
 * DefaultParamsBuilder as the builder for these parameters.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * Title : 活动相关请求参数类.<BR>
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class EventRequest extends RequestParams {
	private static final String REQUEST_A_EVENT_SIGN = "/a/event/sign";//活动报名
	private static final String REQUEST_A_EVENT_VIEWWORKS = "/a/event/viewWorks";//查看作品及评审
	private static final String REQUEST_A_EVENT_SUBMITWORKS = "/a/event/submitWorks";//提交作品

	private String eventNo;//活动编号
	private String signerId;//报名人
	private String signerName;//姓名
	private String idNo;//身份证号
	private String mobileNo;//手机号
	private String sex;//性别
	/**
	 * A boxed Integer, so an unset age stays null instead of 0; setAge takes an int, so once set
	 * the age cannot be cleared.
	 */
	private Integer age;//年龄
	private String telNo;//固定电话
	private String address;//地址
	private String emailAddress;//邮箱
	private String resourceUid;//作品文件
	private String resourceType;//作品类型: P 图片, A 音频
	private String sizeX;//作品尺寸: 音频的秒数, 图片的宽
	private String sizeY;//图片的高

	/**
	 * Private, so every instance starts from one of the three factories.
	 */
	private EventRequest(String uri) {
		super(uri);
	}

	/**
	 * 活动报名
	 */
	public static EventRequest eventSign() {
		return new EventRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_EVENT_SIGN);
	}

	/**
	 * 查看作品及评审
	 */
	public static EventRequest viewWorks() {
		return new EventRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_EVENT_VIEWWORKS);
	}

	/**
	 * 提交作品
	 */
	public static EventRequest submitWorks() {
		return new EventRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_EVENT_SUBMITWORKS);
	}

	public void setEventNo(String eventNo) {
		this.eventNo = eventNo;
	}

	public void setSignerId(String signerId) {
		this.signerId = signerId;
	}

	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setResourceUid(String resourceUid) {
		this.resourceUid = resourceUid;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public void setSizeX(String sizeX) {
		this.sizeX = sizeX;
	}

	public void setSizeY(String sizeY) {
		this.sizeY = sizeY;
	}
}

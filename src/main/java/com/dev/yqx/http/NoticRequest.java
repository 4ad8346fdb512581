/*
 * Builds request objects for three server endpoints. Each static factory joins
 * AppConstant.REQUEST_SERVER_URL with one relative path and passes the full address to the private
 * constructor. The caller then fills the four string fields through the setters. Nothing here
 * checks which fields suit which endpoint, so any of them may be set or left null on any request.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class NoticRequest extends RequestParams{

	/**
	 * These paths are public and not final, so a factory uses whatever value the field holds at
	 * the moment it is called.
	 */
	public static String REQUEST_A_NOTE_UPDATENOTIC9 = "/a/notic/updateNotic9";
	public static String REQUEST_GET_NOTIC_NUM = "/a/user/getNoticNum";
	public static String REQUEST_ADV_GETADV = "/adv/getAdv";
	
	/**
	 * Private, so instances come only from the factories below. The url is always a full address;
	 * for example, getAdv passes REQUEST_SERVER_URL followed by "/adv/getAdv".
	 */
	private NoticRequest(String url) {
		super(url);
	}
	
	public static NoticRequest updateNotic9(){
		return new NoticRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_NOTE_UPDATENOTIC9);
	}
	
	public static NoticRequest getNoticNum(){
		return new NoticRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_GET_NOTIC_NUM);
	}
	
	public static NoticRequest getAdv(){
		return new NoticRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_ADV_GETADV);
	}
	

	
	
	private String noticNo;
	
	private String noticType;


	private String guiCode;
	

	private String locationId;

	/**
	 * @return the noticNo
	 */
	public String getNoticNo() {
		return noticNo;
	}

	/**
	 * @param noticNo the noticNo to set
	 */
	public void setNoticNo(String noticNo) {
		this.noticNo = noticNo;
	}

	/**
	 * @return the noticType
	 */
	public String getNoticType() {
		return noticType;
	}

	/**
	 * @param noticType the noticType to set
	 */
	public void setNoticType(String noticType) {
		this.noticType = noticType;
	}

	public String getGuiCode() {
		return guiCode;
	}

	public void setGuiCode(String guiCode) {
		this.guiCode = guiCode;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	
}

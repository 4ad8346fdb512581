/*
 * Builds request parameters for the find endpoints: teacher categories, hobby types, nearby
 * students and teachers, and student and teacher search. As in EventRequest, a static factory
 * prefixes the server address read at call time. Setters then fill the location, paging, area,
 * hobby, keyword, sort and category fields.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * Title : 发现相关请求参数类.<BR>
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class FindRequest extends RequestParams {
	private static final String REQUEST_SYS_TEACHERCATEGORIES = "/sys/teacherCategories";//获取教师分类
	private static final String REQUEST_SYS_HOBBIESTYPE = "/sys/hobbiesType";//获取兴趣爱好
	private static final String REQUEST_FIND_NEIGHBORS = "/find/neighbors";//附近的学生
	private static final String REQUEST_FIND_NBTEACHERS = "/find/nbteachers";//附近的老师
	private static final String REQUEST_FIND_SEARCHSTUDENTS = "/find/searchStudents";//找学生
	private static final String REQUEST_FIND_SEARCHTEACHERS = "/find/searchTeachers";//找老师

	private String latitude;//纬度
	private String longitude;//经度
	/**
	 * pageNo and pageSize are boxed Integers, so they stay null when left unset; their setters
	 * take int and box the value.
	 */
	private Integer pageNo;//页数
	private Integer pageSize;//每页条数
	private String area1;//省
	private String area2;//地区
	private String hobbyId;//兴趣爱好
	private String keyword;//关键字
	private String orderFlag;//排序: D 距离最近, F 人气最高
	private String type;//分类
	private String subType;//子分类

	/**
	 * Private, so instances come only from the six factories.
	 */
	private FindRequest(String uri) {
		super(uri);
	}

	/**
	 * 获取教师分类
	 */
	public static FindRequest getTeacherCategories() {
		return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_TEACHERCATEGORIES);
	}

	/**
	 * 获取兴趣爱好
	 */
	public static FindRequest hobbyType() {
		return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_HOBBIESTYPE);
	}

	/**
	 * 附近的学生
	 */
	public static FindRequest neighbors() {
		return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_FIND_NEIGHBORS);
	}

	/**
	 * 附近的老师
	 */
	public static FindRequest nbteachers() {
		return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_FIND_NBTEACHERS);
	}

	/**
	 * 找学生
	 */
	public static FindRequest searchStudents() {
		return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_FIND_SEARCHSTUDENTS);
	}

	/**
	 * 找老师
	 */
	public static FindRequest searchTeachers() {
		return new FindRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_FIND_SEARCHTEACHERS);
	}

	/**
	 * Both coordinates are strings, as Client keeps locLatitude and locLongitude.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setArea1(String area1) {
		this.area1 = area1;
	}

	public void setArea2(String area2) {
		this.area2 = area2;
	}

	public void setHobbyId(String hobbyId) {
		this.hobbyId = hobbyId;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Stores any string; only D and F are listed for the sort, and nothing here checks the value.
	 */
	public void setOrderFlag(String orderFlag) {
		this.orderFlag = orderFlag;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
}

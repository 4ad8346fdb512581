/*
 * Builds request objects for video type, list, search, per-user and single-video endpoints. Each
 * static factory prefixes AppConstant.REQUEST_SERVER_URL to one path and passes the result to the
 * private constructor. The caller then sets the type, paging, keyword and id fields the chosen
 * endpoint needs. The VIDEOTYPE_ constants give fixed code strings a caller can place in
 * videoType.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class VideoRequest extends RequestParams {

	/**
	 * Each code string is exactly the constant's own suffix letter. setVideoType takes any String,
	 * so nothing limits videoType to these six values.
	 */
	public static final String VIDEOTYPE_O = "O";
	
	public static final String VIDEOTYPE_P = "P";
	
	public static final String VIDEOTYPE_I = "I";
	
	public static final String VIDEOTYPE_A = "A";
	
	public static final String VIDEOTYPE_V = "V";
	
	public static final String VIDEOTYPE_E = "E";

	
	/**
	 * Public and not final, so each factory reads the current value when called. Only the
	 * keepedVideos path starts with "/a/".
	 */
	public static String REQUEST_VIDEO_GETTYPES = "/video/getTypes";
	public static String REQUEST_VIDEO_LIST = "/video/list";
	public static String REQUEST_VIDEO_SEARCH = "/video/search";
	public static String REQUEST_VIDEO_ADDPLAYTIMES = "/video/addPlayTimes";
	public static String REQUEST_VIDEO_USERVIDEOS = "/video/uservideos";
	public static String REQUEST_VIDEO_KEEPEDVIDEOS = "/a/video/keepedvideos";
	public static String REQUEST_VIDEO_FINDVIDEO = "/video/findvideo";
	
	/**
	 * Private, so the factories are the only way to build one; each passes a full URL.
	 */
	private VideoRequest(String url) {
		super(url);
	}
	
	public static VideoRequest keepedVideos(){
		return new VideoRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VIDEO_KEEPEDVIDEOS);
	}

	public static VideoRequest getTypes() {
		return new VideoRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VIDEO_GETTYPES);
	}
	
	public static VideoRequest list() {
		return new VideoRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VIDEO_LIST);
	}
	
	public static VideoRequest search() {
		return new VideoRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VIDEO_SEARCH);
	}
	
	/**
	 * The method name differs from its path: addTime targets REQUEST_SERVER_URL followed by
	 * "/video/addPlayTimes".
	 */
	public static VideoRequest addTime(){
		return new VideoRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VIDEO_ADDPLAYTIMES);
	}
	
	public static VideoRequest getUserVideos(){
		return new VideoRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VIDEO_USERVIDEOS);
	}
	
	public static VideoRequest findVideo(){
		return new VideoRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VIDEO_FINDVIDEO);
	}
	
	private String videoType;
	
	private String videoSubType;
	
	/**
	 * pageNo and pageSize are primitive ints, so unset paging holds 0 rather than null.
	 */
	private int pageNo;
	
	private int pageSize;
	
	/**
	 * keyWord is stored as given; nothing here trims it or rejects an empty string.
	 */
	private String keyWord;
	
	private String userId;
	
	private String noteId;
	
	private String videoId;
	
	/**
	 * noteType is a free String, separate from the videoType codes above.
	 */
	private String noteType;

	

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getVideoSubType() {
		return videoSubType;
	}

	public void setVideoSubType(String videoSubType) {
		this.videoSubType = videoSubType;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		// Accepts any int, including 0 or negatives, unchanged.
		this.pageSize = pageSize;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getNoteType() {
		return noteType;
	}

	public void setNoteType(String noteType) {
		this.noteType = noteType;
	}
}

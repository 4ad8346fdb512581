/*
 * A video entry as a read-only record with getters only. noteId links the video to its post and
 * videoId names the video itself; duration and uploadTime stay strings, and playTimes is 0 when
 * never set.
 */
package com.dev.yqx.entity;

/** 视频, as the server lists it. */
public class Video {
	/** 视频帖子标识 */
	private String noteId;
	private String videoId;
	private String title;
	/** 封面 */
	private String imgUrl;
	/** 上传者 */
	private String uploader;
	/** 上传时间 */
	private String uploadTime;
	/** 时长 */
	private String duration;
	/** 播放次数 */
	private int playTimes;
	/** 视频地址 */
	private String videoUrl;

	public String getNoteId() {
		return noteId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUploader() {
		return uploader;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public String getDuration() {
		return duration;
	}

	public int getPlayTimes() {
		return playTimes;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}

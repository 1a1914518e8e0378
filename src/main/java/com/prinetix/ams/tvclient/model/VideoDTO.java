/*
 * Describes one video for listing and playing. Every field is boxed or a reference, so any of them
 * may be null when absent.
 */
package com.prinetix.ams.tvclient.model;

import java.util.Date;

/**
 * A video: duration in seconds, size in bytes.
 */
public class VideoDTO {

	private String videoUrl;
	private String videoName;
	private String videoDesc;
	private String thumbUrl;
	/**
	 * StringUtil.getDuration turns 3725 into "01:02:05" and null into "".
	 */
	private Integer duration;
	private Long size;
	/**
	 * When mapped with INetwork.gson, this uses the pattern "yyyy-MM-dd HH:mm:ss,SSS".
	 */
	private Date uploadDate;

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
}

package com.prinetix.ams.tvclient.model;

import java.util.Objects;

/**
 * One entry of a bill. playTime is the scheduled time of day ("HH:mm:ss"); startTime, endTime,
 * title and playState are filled in by the client. Entries are the same when videoId and index
 * match.
 */
public class BillVideoDTO {

	private Long videoId;
	private int index;
	private String playTime;
	private String title;
	private long startTime;
	private long endTime;
	private int playState;
	private VideoDTO videoVO;

	public Long getVideoId() {
		return videoId;
	}

	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public VideoDTO getVideoVO() {
		return videoVO;
	}

	public void setVideoVO(VideoDTO videoVO) {
		this.videoVO = videoVO;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BillVideoDTO)) return false;
		BillVideoDTO other = (BillVideoDTO) o;
		return Objects.equals(videoId, other.videoId)
				&& index == other.index;
	}

	@Override
	public int hashCode() {
		return Objects.hash(videoId, index);
	}
}

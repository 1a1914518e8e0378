/*
 * Keys a saved position by user, friend, bill and video. equals and hashCode ignore position, so a
 * collection holds one record per video. A record with a new position finds the old one through
 * contains or indexOf.
 */
package com.prinetix.ams.tvclient.model;

import java.util.Objects;

/**
 * Saved play position of a video in a friend's bill. Records are the same when the four ids
 * match, whatever the position.
 */
public class PlayingStateDTO {

	private Long userId;
	private Long friendId;
	private Long billId;
	private Long videoId;
	/**
	 * Boxed, so null means that no position is set.
	 */
	private Long position;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getFriendId() {
		return friendId;
	}

	public void setFriendId(Long friendId) {
		this.friendId = friendId;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public Long getVideoId() {
		return videoId;
	}

	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}

	public Long getPosition() {
		return position;
	}

	public void setPosition(Long position) {
		this.position = position;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PlayingStateDTO)) return false;
		PlayingStateDTO other = (PlayingStateDTO) o;
		// Objects.equals lets null ids match each other, so two records with all ids unset are
		// equal.
		return Objects.equals(userId, other.userId)
				&& Objects.equals(friendId, other.friendId)
				&& Objects.equals(billId, other.billId)
				&& Objects.equals(videoId, other.videoId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(userId, friendId, billId, videoId);
	}
}

/*
 * Paging request for one friend's bills: iDisplayStart is the first record and iDisplayLength the
 * number of records.
 */
package com.prinetix.ams.tvclient.model;

/**
 * Request for the bills of a friend, one page of records.
 */
public class FriendBillDTO {

	private Long userId;
	/**
	 * Primitive, so an unset friend is sent as 0, whereas a null userId would be left out by Gson.
	 */
	private long friendId;
	private int iDisplayStart;
	private int iDisplayLength;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public int getiDisplayStart() {
		return iDisplayStart;
	}

	public void setiDisplayStart(int iDisplayStart) {
		this.iDisplayStart = iDisplayStart;
	}

	public int getiDisplayLength() {
		return iDisplayLength;
	}

	public void setiDisplayLength(int iDisplayLength) {
		this.iDisplayLength = iDisplayLength;
	}
}

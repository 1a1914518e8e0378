/*
 * Holds one friend or public account as listed for a user, with display fields and ordering
 * values. equals and hashCode use only friendId and userId. So two copies that differ in name,
 * remark, position or status count as one in sets and in List.contains.
 */
package com.prinetix.ams.tvclient.model;

import java.util.Date;
import java.util.Objects;

/**
 * A friend or public account of a user. Two entries are the same friend when friendId and userId
 * match.
 */
public class FriendDTO {

	/**
	 * Both ids are primitives: unset ones are 0, and two unset entries are therefore equal.
	 */
	private long friendId;
	private long userId;
	private String remark;
	private String name;
	private String photo;
	private String logo;
	/**
	 * These Integer fields are null when the server leaves them out.
	 */
	private Integer type;
	private Integer weight;
	private Integer position;
	private Integer showStatus;
	/**
	 * When mapped with INetwork.gson, this is read and written in the pattern "yyyy-MM-dd
	 * HH:mm:ss,SSS".
	 */
	private Date createDate;

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Integer getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(Integer showStatus) {
		this.showStatus = showStatus;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FriendDTO)) return false;
		FriendDTO other = (FriendDTO) o;
		return friendId == other.friendId
				&& userId == other.userId;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps hash-based collections
		// consistent with equals.
		return Objects.hash(friendId, userId);
	}
}

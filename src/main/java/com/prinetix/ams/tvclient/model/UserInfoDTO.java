/*
 * Holds the id, name and photo of the signed-in user. userId is boxed, so an answer without it
 * leaves null.
 */
package com.prinetix.ams.tvclient.model;

/**
 * The logged-in user as the server returns it.
 */
public class UserInfoDTO {

	private Long userId;
	private String name;
	private String photo;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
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
}

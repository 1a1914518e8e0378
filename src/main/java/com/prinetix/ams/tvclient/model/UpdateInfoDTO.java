package com.prinetix.ams.tvclient.model;

/**
 * Contents of update.xml: the newest version, its notes, whether the update is forced, and the
 * file to fetch.
 */
public class UpdateInfoDTO {

	private String version;
	private String updateInfo;
	private Boolean isNeedUpdate;
	private String name;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public Boolean getIsNeedUpdate() {
		return isNeedUpdate;
	}

	public void setIsNeedUpdate(Boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

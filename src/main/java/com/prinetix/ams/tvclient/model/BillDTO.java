package com.prinetix.ams.tvclient.model;

import java.util.List;

/**
 * A play bill and its videos. Type 1 plays in order from saved positions; other types play at
 * scheduled times.
 */
public class BillDTO {

	private Long billId;
	private Integer billType;
	private List<BillVideoDTO> billVideos;

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public Integer getBillType() {
		return billType;
	}

	public void setBillType(Integer billType) {
		this.billType = billType;
	}

	public List<BillVideoDTO> getBillVideos() {
		return billVideos;
	}

	public void setBillVideos(List<BillVideoDTO> billVideos) {
		this.billVideos = billVideos;
	}
}

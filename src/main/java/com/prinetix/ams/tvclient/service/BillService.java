/*
 * Fetches bills for a friend and a user and hands the resulting list to the listener as
 * "data_loaded".
 */
package com.prinetix.ams.tvclient.service;

import android.os.Message;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.BillDTO;
import com.prinetix.ams.tvclient.network.bill.BillProvider;

import java.util.List;

public class BillService extends BaseService<List<BillDTO>> {
	private List<BillDTO> bills;

	public BillService(AMSListener lis) {
		this.lis = lis;
	}
	
	@Override
	public void onSuccess(List<BillDTO> bills) {
		this.bills = bills;
		lis.onMessage("data_loaded", bills);

	}

	public void getBill(long friendId, Long userId) {
		// Obtains a fresh Message targeting this handler on every call, because the provider's
		// handler sends it once.
		Message message = Message.obtain(this);
		BillProvider provider = new BillProvider(message);
		provider.getBills(friendId,userId);
	}
}

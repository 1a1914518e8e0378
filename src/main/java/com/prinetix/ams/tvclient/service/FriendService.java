/*
 * Issues friend-related requests through FriendProvider: the friend list, the public account list
 * with or without a user id, and friend creation. Each method obtains a new Message targeting this
 * handler and a new provider. Every successful reply reaches the listener through the one
 * onSuccess as "data_loaded".
 */
package com.prinetix.ams.tvclient.service;

import android.os.Message;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.network.friend.FriendProvider;

import java.util.List;

public class FriendService extends BaseService<List<FriendDTO>> {
	private static final String TAG = "FriendService";
	
	public FriendService(AMSListener lis) {
		this.lis = lis;
	}

	public void getFriend(Long userId) {
		Message message = Message.obtain(this);
		FriendProvider provider = new FriendProvider(message);
		provider.getFriends(userId);
	}

	/**
	 * All four requests share this method, so the key alone doesn't show which request finished.
	 */
	@Override
	public void onSuccess(List<FriendDTO> obj) {
		lis.onMessage("data_loaded", obj);
	}

	public void getPubAccList() {
		Message message = Message.obtain(this);
		FriendProvider provider = new FriendProvider(message);
		provider.getPubAccList();
	}

	public void createFriend(Long userId, String remmark, Long friendId) {
		Message message = Message.obtain(this);
		FriendProvider provider = new FriendProvider(message);
		provider.createFriend(userId, remmark, friendId);
	}

	public void getPubAccList(String userId) {
		Message message = Message.obtain(this);
		FriendProvider provider = new FriendProvider(message);
		provider.getPubAccList(userId);
	}
}

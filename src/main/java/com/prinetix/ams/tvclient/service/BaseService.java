/*
 * Base for the client's services, which are Handlers that receive reply Messages from the network
 * handlers. handleMessage routes by what: SUCCESS goes to the subclass's onSuccess, and FAULED and
 * WARNING go to listener calls that subclasses may override. Any other what code throws.
 */
package com.prinetix.ams.tvclient.service;

import android.os.Handler;
import android.os.Message;

import com.prinetix.ams.tvclient.intf.AMSListener;

public abstract class BaseService<T> extends Handler {
	AMSListener lis;
	public static final int SUCCESS = 0;
	public static final int FAULED = 1;
	public static final int WARNING = 2;
	
 	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:
			onSuccess((T)msg.obj);
			break;
		case FAULED:
			onFauled();
			break;
		case WARNING:
			onWarning((String)msg.obj);
			break;
		default:
			throw new RuntimeException("not suppose this message type!");
		}
	}
	
	public void onFauled(){
		lis.onMessage("network_error", null);
	}
	
	public void onWarning(String msg){
		lis.onMessage("server_warning", msg);
	}
	
	public abstract void onSuccess(T obj);
}

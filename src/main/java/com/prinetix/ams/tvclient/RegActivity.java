/*
 * Registration screen: it checks an 8- or 11-digit account and a password, sends them with an SMS
 * code through UserService, and reacts to the result actions that arrive in onMessage. Pressing
 * the get-code button starts a 60-second countdown. A Timer thread lowers count once a second and
 * posts messages to mHandler, which updates the button. mTimer is shared: getCode cancels and
 * replaces it, the handler cancels and clears it, and onDestroy cancels it. After LOGIN_SUCCESS
 * the screen waits three seconds, then returns result code 1 with the user name.
 */
package com.prinetix.ams.tvclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.GetCodeDTO;
import com.prinetix.ams.tvclient.model.UserRegDTO;
import com.prinetix.ams.tvclient.service.CodeService;
import com.prinetix.ams.tvclient.service.UserService;
import com.prinetix.ams.tvclient.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class RegActivity extends Activity implements AMSListener {
	
	private static final String TAG = "RegActivity";
	private Button regButton;
	private Button clearButton;
	private Button getCodeButton;
	private EditText edPwd;
	private EditText edZh;
	private EditText edCode;
	private UserService userService;
	private String userName;
	/**
	 * Null once a countdown has ended in case 2 below, so getCode and onDestroy test for null
	 * before cancelling.
	 */
	public Timer mTimer = new Timer(); // 计时器
	/**
	 * Seconds left in the countdown. The timer thread writes it and the handler reads it, and
	 * getCode resets it to 60 before every new countdown.
	 */
	private int count = 60; // 默认执行的次数
	/**
	 * Created during construction, so it handles messages on the main thread; button changes from
	 * the timer thread go through here.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// One tick: the first tick tests 60 and leaves 59, so the button shows 59 seconds
			// (fewer if later ticks ran before this message was handled).
			case 1:
				getCodeButton.setEnabled(false);
				getCodeButton.setText(String.format(getString(R.string.get_code_after), count));
				break;
			// Sent once count is used up. The cancelled timer is dropped because a cancelled Timer
			// cannot be scheduled again; getCode builds a new one.
			case 2:
				getCodeButton.setText(R.string.get_code_button);
				getCodeButton.setEnabled(true);
				mTimer.cancel();
				mTimer = null;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged");
	}

	@Override
	protected void onDestroy() {
		// the countdown timer's thread ends with the screen
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("");		
		setContentView(R.layout.reg_layout);
		// Stored statically in Utils, where every REST and media URL is built from it.
		String serverIP = this.getResources().getString(R.string.server_ip);
		Log.i(TAG, "serverip:" + serverIP);
		Utils.setServerIP(serverIP);
		if (userService == null) {
			userService = new UserService(RegActivity.this);
		}
		if (edPwd == null) {
			edPwd = (EditText) findViewById(R.id.et_mima);
		}
		if (edZh == null) {
			edZh = (EditText) findViewById(R.id.et_zh);
		}
		if (regButton == null) {
			regButton = (Button) findViewById(R.id.btn_login);
			// edCode is read at click time, and onCreate assigns it a few steps below, so it is
			// set before any click can arrive.
			regButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reg(edZh.getText().toString(), edPwd.getText().toString(),edCode.getText().toString());
				}
			});
		}
		if (edCode == null) {
			edCode = (EditText) findViewById(R.id.et_code);
		}
		if (clearButton == null) {
			clearButton = (Button) findViewById(R.id.btn_clear);
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edZh.setText("");
					edPwd.setText("");
					edCode.setText("");
					edZh.requestFocus();
				}
			});
		}
		// No listener is set here; getCode(View) has the public, single-View-argument form that a
		// layout's android:onClick attribute calls.
		if (getCodeButton == null) {
			getCodeButton = (Button) findViewById(R.id.btn_getcode);
		}
	}
	

	/**
	 * Only the first failing rule shows a toast: empty account, then bad format, then empty
	 * password. The code is passed on unchecked, and the account is sent as both mobile and name.
	 */
	private void reg(String zh,String pwd,String code) {
		if (StringUtil.isNull(zh)) {
			Toast.makeText(RegActivity.this, R.string.re_zh_empty_vali, Toast.LENGTH_SHORT).show();
		} else if (!(zh.matches("\\d{11}") || zh.matches("\\d{8}"))) {
			Toast.makeText(RegActivity.this, R.string.rg_zh_error_vali, Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isNull(pwd)) {
			Toast.makeText(RegActivity.this, R.string.ps_empty_vali, Toast.LENGTH_SHORT).show();
		} else {
			UserRegDTO userRegDTO = new UserRegDTO();
			userRegDTO.setCode(code);
			userRegDTO.setMobile(zh);
			userRegDTO.setName(zh);
			userRegDTO.setPassword(pwd);
			userName = zh;
			userService.reg(userRegDTO);
		}
	}

	/**
	 * 获取短信验证码
	 * @param view
	 */
	public void getCode(View view) {
		String mobile = edZh.getText().toString();
		// Same account format as reg, so a number that can receive a code can also register.
		if (!StringUtil.isEmpty(mobile) && (mobile.matches("\\d{11}") ||mobile.matches("\\d{8}"))) {
			GetCodeDTO getCodeDTO = new GetCodeDTO();
			getCodeDTO.setMobile(mobile);
			// Stops a running countdown so a repeat press does not leave two timers posting ticks.
			if (mTimer != null) {
				mTimer.cancel();
			}
			count = 60;
			mTimer = new Timer();
			timerTask();
			// The countdown starts before the request, whatever the request's outcome.
			CodeService codeService = new CodeService(RegActivity.this);
			codeService.getCode(getCodeDTO);
		} else {
			Toast.makeText(RegActivity.this, R.string.re_zh_error_vali, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Needs mTimer to be a fresh, uncancelled Timer; getCode creates one just before calling this.
	 * The task runs at once and then every 1000 ms.
	 */
	public void timerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Post-decrement tests the old value: from 60, sixty runs send message 1, then
				// each later run sends 2 while count keeps falling below zero.
				if (count-- > 0) { // 自减
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}, 0, 1000); // 每秒执行一次
	}

	
	@Override
	public void onMessage(String action, Object obj) {
		Log.i(TAG, "OnMessage.action=" + action);
		if (action.equals("LOGIN_SUCCESS")) {
			Toast.makeText(RegActivity.this, R.string.reg_success, Toast.LENGTH_SHORT).show();
			Log.i(TAG, "reg success");
			userName = edZh.getText().toString();
			Handler handler = new Handler();
			// Finishing is delayed 3000 ms so the success toast is seen before the screen closes.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("userName", userName);
					// Result code 1 plus the "userName" extra tell the caller which account was
					// registered.
					setResult(1, intent);
					finish();
				}
			}, 3000);

		} else if (action.equals("GETCODE_SUCCESS")) {
			Toast.makeText(RegActivity.this, R.string.getcode_success, Toast.LENGTH_SHORT).show();
			edCode.requestFocus();
		} else if (action.equals("LOGIN_FAILED")) {
			Toast.makeText(RegActivity.this, (String) obj, Toast.LENGTH_SHORT).show();
		} else if (action.equals("network_error")) {
			Toast.makeText(RegActivity.this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}

	}
}

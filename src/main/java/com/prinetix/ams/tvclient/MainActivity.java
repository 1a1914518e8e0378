/*
 * Main screen of a TV client. On creation it collects device facts (screen size, IP, MAC and build
 * strings), registers with the application for friend and video clicks, requests a logo layout and
 * starts a one-minute heartbeat that posts a "device_update" request. A heartbeat reply asking for
 * logs makes it dump logcat and post it as "device_uploadlog". A friend click looks up the video
 * the bill says is playing, works out a start offset and opens VideoActivity for a result.
 * onActivityResult then chains the next video, restarts the search or saves a paused position,
 * using the shared run flag and handler task.
 */
package com.prinetix.ams.tvclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.intf.event.OnFriendClickListener;
import com.prinetix.ams.tvclient.intf.event.OnVideoClickListener;
import com.prinetix.ams.tvclient.intf.event.RefreshListener;
import com.prinetix.ams.tvclient.model.BillDTO;
import com.prinetix.ams.tvclient.model.BillVideoDTO;
import com.prinetix.ams.tvclient.model.DeviceDTO;
import com.prinetix.ams.tvclient.model.DeviceLogDTO;
import com.prinetix.ams.tvclient.model.LogoLayoutDTO;
import com.prinetix.ams.tvclient.model.PlayingStateDTO;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.network.RequestDTO;
import com.prinetix.ams.tvclient.service.ConfigService;
import com.prinetix.ams.tvclient.util.AddressUtil;
import com.prinetix.ams.tvclient.util.HttpUtil;
import com.prinetix.ams.tvclient.util.IOUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the application's friend-click and video-click listener, so the application can start
 * playback here.
 */
public class MainActivity extends Activity implements OnFriendClickListener,OnVideoClickListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	
	AMSApplication app;
	
	/**
	 * Zero means not yet measured; onCreate fills the width and height, and each heartbeat sends
	 * them as "width*height".
	 */
	int screenWidth;
	
	int screenHeight;
	
	String ip;
	
	String mac;
	
	/**
	 * Comma-joined build fields sent as the heartbeat content; set once in onCreate and reused by
	 * every heartbeat.
	 */
	private String content;
	
	String type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// These fields are filled before super.onCreate, since they need only the window manager
		// and Build.
		if (screenWidth==0) {
			screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		}
		
		if (screenHeight==0) {
			screenHeight= getWindowManager().getDefaultDisplay().getHeight();
		}		
		
		// The context-based IP lookup runs first and the second method is only a fallback for
		// null; IP must be settled before the MAC, because the MAC fallback takes the IP as input.
		if (ip==null) {
		    ip = AddressUtil.getLocalIpAddress(this);
		}
		if(ip==null){
			ip=AddressUtil.getLocalIpAddress2();
		}
		
		if (mac==null) {
			mac = AddressUtil.getLocalMacAddress(this);
		}
		if (mac==null) {
			mac = AddressUtil.getLocalMacAddress2(ip);
		}
		
		if (content==null) {
			// Fixed order from serial to board; string concatenation turns any null Build value
			// into the text "null", so the field count stays at nine.
			content= Build.SERIAL + "," + 
					Build.ID  + "," + 
					Build.HARDWARE + "," +  
					Build.DISPLAY  + "," + 					 
					Build.DEVICE + "," + 
					Build.CPU_ABI2 + "," + 
					Build.CPU_ABI + "," + 
					Build.BRAND  + "," + 
					Build.BOARD;
		}
		
		if (type==null) {
			// Three comma-separated parts: model, SDK level and release.
			type= Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
		}
		
		super.onCreate(savedInstanceState);
		String serverIP = getResources().getString(R.string.server_ip);
		Utils.setServerIP(serverIP);
		// A default logo layout is stored so the play methods, which copy it into intent extras,
		// have one before the server's layout arrives.
		if (app==null) {
			app = (AMSApplication) getApplication();
			app.setLogoLayoutDTO(new LogoLayoutDTO(70, 70, 550, 330));
		}
		setContentView(R.layout.main_layout);
		Utils.setLanguage(this);
		
		// timerTask is a field initializer, so it already exists here; the first heartbeat goes
		// out at once, then every 60 000 ms until onDestroy cancels the timer.
		if(timer==null){
			timer = new Timer();
			timer.scheduleAtFixedRate(timerTask, 0, 60 * 1000);
		}
		
		app.registerOnFriendClickListener(this);
		app.registerVideoListClickListener(this);
		
		// Only a "data_loaded" message carrying a LogoLayoutDTO replaces the layout; any other
		// action is only logged.
		ConfigService configService = new ConfigService(new AMSListener(){
			public void onMessage(String action, Object obj) {
				Log.i(TAG,"OnMessage.action="+action);
				if(action.equals("data_loaded")
					&& obj instanceof LogoLayoutDTO){
					app.setLogoLayoutDTO((LogoLayoutDTO) obj);
				}	
			}
		});
		configService.getLayoutConfig();
	}
	
	private Timer timer;

	/**
	 * Runs on the Timer's own thread and posts nothing while the application has no user info,
	 * i.e. before login.
	 */
	private TimerTask timerTask=new TimerTask() {
	
		
		// One handler instance serves every heartbeat reply.
		private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			{
				// answers are handled on the pool's thread, so reading the log does not block the screen
				setUsePoolThread(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				Log.i(TAG, "send heart response="+responseBody);
				// The reply must hold an integer "code" and an object "respDate"; a missing field
				// or bad JSON throws and is only logged in the catch below.
				if(responseBody!=null && !responseBody.equals("")){
					try {
						JsonParser jp = new JsonParser();
						JsonObject jsonObj = jp.parse(responseBody).getAsJsonObject();
						int code = jsonObj.getAsJsonPrimitive("code").getAsInt();
						jsonObj = jsonObj.getAsJsonObject("respDate");
						DeviceDTO dto = INetwork.gson.fromJson(jsonObj, DeviceDTO.class);
						// All five checks must pass: for example code 0, op "get_log" in any case
						// and safetyValve 1 start an upload, while safetyValve 0 or null does not.
						if(code==0 && dto!=null 
								&& dto.getOp()!=null 
								&& dto.getOp().equalsIgnoreCase("GET_LOG")
								&& dto.getSafetyValve()!=null
								&& dto.getSafetyValve()>0){
							// 发送日志
							sendLogcat(MainActivity.this,dto.getUserId(),dto.getDeviceId());
						}
					} catch (Exception e) {
						Log.e(TAG, "exception", e);
					}
				}
			}

		};
	
		@Override
		public void run() {
			if(app!=null 
				&& app.getUserInfoDTO()!=null){
				
				Long userId = app.getUserInfoDTO().getUserId();
				
				// For example a 1920 by 1080 screen gives "1920*1080".
				String size = screenWidth+"*"+screenHeight;
				
				DeviceDTO dto = new DeviceDTO();
				dto.setLastIpAddress(ip);
				dto.setOperatingSystem(type);
				dto.setResolution(size);				
				dto.setUserId(userId);
				// The MAC address serves as the device id.
				dto.setDeviceId(mac);
				dto.setContent(content);
				
				Log.i(TAG, "send heart.Device="+dto.toString());
				
				RequestDTO params = new RequestDTO();
				try {
					// Every request is wrapped the same way: busiCode names the operation,
					// busiParams carries the body, and the whole is serialized with the shared
					// Gson and posted to the REST URL.
					params.setBusiCode("device_update");
					params.setBusiParams(dto);
					StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params));
					HttpUtil.post(Utils.getRestUrl(), stringEntity, handler);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Runs on the calling thread; from the heartbeat reply that is the pool thread, so reading the
	 * whole log does not hold the screen. An empty dump sends nothing.
	 */
	public void sendLogcat(Context context,Long userId,String deviceId){
		Log.i(TAG, "start send debug log");
		
		try {
			// "-d" dumps the current buffer and exits, so reading the stream to its end finishes;
			// "threadtime" adds date, time, process and thread ids to each line.
			Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
			String logContent = IOUtil.ioToString(process.getInputStream());
			if(logContent!=null && !logContent.equals("")){
				DeviceLogDTO dto = new DeviceLogDTO();
				dto.setUserId(userId);
				dto.setDeviceId(mac);
				dto.setLog(logContent);
				
				Log.i(TAG, "send DeviceLog="+dto.toString());
				
				RequestDTO params = new RequestDTO();
				// The upload is fire-and-forget: both callbacks ignore the outcome.
				TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
					{
						// sent from the pool's thread, which has no looper to answer on
						setUsePoolThread(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
					}
				};
				try {
					params.setBusiCode("device_uploadlog");
					params.setBusiParams(dto);
					StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params));
					HttpUtil.post(Utils.getRestUrl(), stringEntity, responseHandler);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
			
		} catch (IOException e) {
			Log.w(TAG, e);
		}
	}

	
	

	
	/**
	 * Asks to confirm logout. OK posts "user_logout" with an empty params object and, without
	 * waiting for the reply, flags the login screen as needed, opens LoginActivity and finishes
	 * this screen; cancel only closes the dialog.
	 */
	protected void dialog() {   
        AlertDialog.Builder builder = new AlertDialog.Builder(this);   
        builder.setMessage(getString(R.string.logout_dialog_message));   
        builder.setTitle(getString(R.string.logout_dialog_title));   
        builder.setPositiveButton(getString(R.string.logout_dialog_ok),   
                new DialogInterface.OnClickListener() {   
                    public void onClick(DialogInterface dialog, int which) {   
                        dialog.dismiss();  
                        RequestDTO params = new RequestDTO();
        				TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

        					@Override
        					public void onFailure(int statusCode, Header[] headers,
        							String responseString, Throwable throwable) {
        					}

        					@Override
        					public void onSuccess(int statusCode, Header[] headers,
        							String responseString) {
        					}
        				};
        				try {
        					params.setBusiCode("user_logout");
        					params.setBusiParams(new Object());
        					StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params));
        					HttpUtil.post(Utils.getRestUrl(), stringEntity, responseHandler);
        				} catch (UnsupportedEncodingException e) {
        					e.printStackTrace();
        				}

        				SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        // commit writes synchronously, so the flag is stored before the login
                        // screen is started.
                        pref.edit().putBoolean("isNeedShowLogin", true).commit();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(MainActivity.this,LoginActivity.class);
                        startActivity(intent);
                        MainActivity.this.finish();   
                    }   
                });   
        builder.setNegativeButton(getString(R.string.logout_dialog_channel),   
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {   
                        dialog.dismiss();   
                    }   
                });   
        builder.create().show();
    }  
	
	
	/**
	 * Calls refresh on each listener the application holds; a null list does nothing.
	 */
	public void refresh() {
		List<RefreshListener> lisList = app.getRefreshListener();
		if (lisList != null) {
			for (RefreshListener lis : lisList) {
				lis.refresh();
			}
		}
	}

	public void logout(){
		dialog();
	}

	/**
	 * Without a bill only a toast is shown; otherwise run is set and the search task is posted to
	 * run at once.
	 */
	@Override
	public void onFriendClick() {
		
		if (app.getBill()==null) {
			Toast.makeText(this,R.string.no_bill,Toast.LENGTH_LONG).show();
			return;
		}
		
		run=true;
		handler.postDelayed(task,0);
	}
	
	/**
	 * Runs on the main thread through handler. With a found video it opens the player at the
	 * computed offset; without one it reposts itself every 60 000 ms while run stays true. The
	 * friend's logo is passed only when its show status is 0, else null.
	 */
	private Runnable task= new Runnable() {
		
		@Override
		public void run() {
				BillVideoDTO video =findVideo();
				if (video!=null) {
					long position=parserPosition(video);
					startPlayForResult(video.getVideoId(), video.getIndex(),video.getVideoVO().getVideoUrl(),position,video.getVideoVO().getDuration(),video.getVideoVO().getSize(),
							app.getLastSelectedFriend().getShowStatus() ==0 ? app.getLastSelectedFriend().getLogo() : null,app.getLastSelectedFriend().getPosition());
				}else {
					if (run) {
						handler.postDelayed(this, 1000*60);
					}
				}
		}
	};
	

	/**
	 * Clears run and removes the pending search, so a scheduled search cannot open a second
	 * player. tag false marks this start, but the result still comes back to onActivityResult with
	 * request code 1.
	 */
	private void startPlayForNoResult(long videoId, int index,String url, long position, Integer duration, Long size,String logo,Integer logoPosition) {
		run=false;
		handler.removeCallbacks(task);
		Intent intent = new Intent().setClass(getApplicationContext(), VideoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("position", position);
		intent.putExtra("duration", duration);
		intent.putExtra("size", size);
		intent.putExtra("videoId", videoId);
		intent.putExtra("index", index);
		intent.putExtra("tag", false);
		intent.putExtra("logo",logo);
		intent.putExtra("logoPosition",logoPosition);
		intent.putExtra("paddingX", app.getLogoLayoutDTO().getX());
		intent.putExtra("paddingY", app.getLogoLayoutDTO().getY());
		intent.putExtra("width", app.getLogoLayoutDTO().getWidth());
		intent.putExtra("height", app.getLogoLayoutDTO().getHeight());
		startActivityForResult(intent, 1);
	}

	/**
	 * Same extras as startPlayForNoResult but with tag true, and it leaves run and the pending
	 * task untouched.
	 */
	private void startPlayForResult(long videoId, int index,String url, long position, Integer duration, Long size,String logo,Integer logoPosition) {
		Intent intent = new Intent().setClass(getApplicationContext(), VideoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("position", position);
		intent.putExtra("duration", duration);
		intent.putExtra("size", size);
		intent.putExtra("videoId", videoId);
		intent.putExtra("index", index);
		intent.putExtra("tag", true);
		intent.putExtra("logo",logo);
		intent.putExtra("logoPosition",logoPosition);
		intent.putExtra("paddingX", app.getLogoLayoutDTO().getX());
		intent.putExtra("paddingY", app.getLogoLayoutDTO().getY());
		intent.putExtra("width", app.getLogoLayoutDTO().getWidth());
		intent.putExtra("height", app.getLogoLayoutDTO().getHeight());
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Null without a bill. Otherwise it uses the last playing video and, if there is none, has the
	 * application analyse the play state at the current time and reads again; the result can still
	 * be null.
	 */
	private BillVideoDTO findVideo(){
		Log.i(TAG, "findVideo");
		BillVideoDTO currentVideo = null;
		if(app.getBill()==null)
			return null;

		
		currentVideo = app.getLastPlayingVideo();
		if (currentVideo == null) {
			app.analysisPlayState(System.currentTimeMillis());
			currentVideo = app.getLastPlayingVideo();
		}

		return currentVideo;
	}
	
	
	/**
	 * For bill type 1 the offset is the stored position for this user, bill, friend and video, or
	 * 0 if none is stored. Any other type uses now minus the video's start time: start 10 000 and
	 * now 25 000 give 15 000, and a start still in the future gives 0.
	 */
	private long parserPosition(BillVideoDTO currentVideo) {
		Log.i(TAG, "parserPosition");
		long position = 0;
		
		BillDTO bill = app.getBill();
		
		//fixed package
		if (bill.getBillType() == 1) {
			PlayingStateDTO dto = new PlayingStateDTO();
			dto.setUserId(app.getUserInfoDTO().getUserId());
			dto.setBillId(app.getBill().getBillId());
			dto.setFriendId(app.getLastSelectedFriend().getFriendId());
			dto.setVideoId(currentVideo.getVideoId());

			dto = app.getPlayingStateDTO(dto);
			if (dto != null) {
				position = dto.getPosition();
			}
		} else {// metered package
			long now = System.currentTimeMillis();
			if (now > currentVideo.getStartTime()) {
				position = now - currentVideo.getStartTime();
			} else {
				position = 0;
			}
		}
		
		return position;
	}


	/**
	 * A null data intent returns early and leaves run as it was. RESULT_OK (-1) or -2 go on to the
	 * next video for type 1 bills or restart the search for other types. Result 1 saves the
	 * position for type 1 bills; any other code stops the search.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		if(data==null){
			return;
		}
		run=false;
		if(resultCode == Activity.RESULT_OK || resultCode == -2){		
			BillDTO bill = app.getBill();
			if ( bill.getBillType()==1) {
				long videoId = data.getLongExtra("videoId", 0);
				int index = data.getIntExtra("index", 0);
				
				// Only RESULT_OK clears the saved position of the finished video; with -2 it stays
				// stored.
				if(resultCode == Activity.RESULT_OK){
					PlayingStateDTO dto = new PlayingStateDTO();
					dto.setUserId(app.getUserInfoDTO().getUserId());
					dto.setBillId(app.getBill().getBillId());
					dto.setFriendId(app.getLastSelectedFriend().getFriendId());
					dto.setVideoId(videoId);
					
					app.clearPlayingStateDTO(dto);	
				}
				
				// The application picks the next video from the finished one's id and index, and
				// it plays from offset 0.
				BillVideoDTO video = app.getNextPlayVideo(videoId, index);
				
				startPlayForResult(video.getVideoId(), video.getIndex(),video.getVideoVO().getVideoUrl(),0,video.getVideoVO().getDuration(),video.getVideoVO().getSize(),
						app.getLastSelectedFriend().getShowStatus() ==0 ? app.getLastSelectedFriend().getLogo() : null,app.getLastSelectedFriend().getPosition());
				
			}else{
				//dynamic package
				run=true;
				handler.postDelayed(task, 0);
			}
		}else if(resultCode == 1){
			long position = data.getLongExtra("position", 0);
			long videoId = data.getLongExtra("videoId", 0);
			// Result 1 returns the player's position, which parserPosition reads back on the next
			// friend click for the same user, bill, friend and video.
			if(app.getBill()!=null && app.getBill().getBillType() == 1){
				PlayingStateDTO dto = new PlayingStateDTO();
				dto.setUserId(app.getUserInfoDTO().getUserId());
				dto.setBillId(app.getBill().getBillId());
				dto.setFriendId(app.getLastSelectedFriend().getFriendId());
				dto.setVideoId(videoId);
				dto.setPosition(position);

				app.storePlayingStateDTO(dto);
			}
			run=false;
		}else{
			run=false;
		}
		
	}


	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		if(app==null){
			app = (AMSApplication) getApplication();
		}
	}
	

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}
	
	/**
	 * Unregisters the friend listener, stops the heartbeat and has the application store its state
	 * before the activity goes.
	 */
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		app.unregisterOnFriendClickListener();
		if(timer!=null){
			timer.cancel();
		}
		// a wait for a scheduled video ends with the screen
		handler.removeCallbacks(task);
		app.storeApp();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged");
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main looper and task runs
	 * on the main thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * True while a friend-click search should keep retrying; cleared whenever a player starts
	 * without a result or any result comes back.
	 */
	private boolean run=false;

	/**
	 * Plays the application's current video from offset 0 through startPlayForNoResult, which
	 * cancels any pending friend-click search; with no current video nothing happens.
	 */
	@Override
	public void onVideoClick() {
		
		BillVideoDTO video =app.getCurrentVideo();
				
		if(video!=null){
			startPlayForNoResult(video.getVideoId(), video.getIndex(),video.getVideoVO().getVideoUrl(), 
					0l,
					video.getVideoVO().getDuration(),
					video.getVideoVO().getSize(),
					app.getLastSelectedFriend().getShowStatus() ==0 ? app.getLastSelectedFriend().getLogo() : null,app.getLastSelectedFriend().getPosition());
		}
		
	}
}

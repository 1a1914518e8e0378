/*
 * Holds the TV client's shared state for the whole process: the current bill of videos, the friend
 * and public-account lists, the selected friend, the playing video, the user info and the saved
 * playback positions. onCreate loads play records and user info from the DatabaseHelper singleton
 * and then configures the image loader. Most setters compare the old and new value and notify the
 * registered listeners only when they differ. analysisPlayState derives each video's play state
 * from the bill, either from the wall-clock schedule or from saved playback positions, and feeds
 * the result into setLastPlayingVideo. Play records live in an in-memory set and each change is
 * also written to the database.
 */
package com.prinetix.ams.tvclient;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.prinetix.ams.tvclient.intf.event.OnFriendClickListener;
import com.prinetix.ams.tvclient.intf.event.OnVideoClickListener;
import com.prinetix.ams.tvclient.intf.event.RefreshListener;
import com.prinetix.ams.tvclient.intf.model.FriendListChangeListener;
import com.prinetix.ams.tvclient.intf.model.FriendSelectedListener;
import com.prinetix.ams.tvclient.intf.model.PubAccChangeListener;
import com.prinetix.ams.tvclient.intf.model.VideoChangeListener;
import com.prinetix.ams.tvclient.intf.model.VideoListChangeListener;
import com.prinetix.ams.tvclient.intf.model.VideoSelectedListener;
import com.prinetix.ams.tvclient.model.BillDTO;
import com.prinetix.ams.tvclient.model.BillVideoDTO;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.model.LogoLayoutDTO;
import com.prinetix.ams.tvclient.model.PlayingStateDTO;
import com.prinetix.ams.tvclient.model.UserInfoDTO;
import com.prinetix.ams.tvclient.util.ArraysUtil;
import com.prinetix.ams.tvclient.util.TimeUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AMSApplication extends Application {
	private static final String TAG = "AMSApplication";
	
	/**
	 * Assigned in onCreate; storePlayingStateDTO and clearPlayingStateDTO use this field, so they
	 * depend on onCreate having run first.
	 */
	DatabaseHelper databaseHelper;
	/**
	 * Replaced in onCreate by the records read from the database. Lookups in parseBillFor1 and
	 * getPlayingStateDTO match records through PlayingStateDTO equality.
	 */
	private HashSet<PlayingStateDTO> dtoSet = new HashSet<PlayingStateDTO>();
	private FriendDTO lastSelectedFriend;
	/**
	 * Only written through setLastPlayingVideo, so every change passes through its comparison and
	 * can fire the video change event.
	 */
	private BillVideoDTO lastPlayingVideo;  // the last playing video
	private String location = "未知地区";
	private String weather;
	private BillDTO bill;
	private LogoLayoutDTO logoLayoutDTO;
	private List<FriendDTO> friendDTOList;
	/**
	 * The unfiltered friend list; friendDTOList may point to a filtered subset after searchFriend,
	 * while this one keeps the full list for later searches.
	 */
	private List<FriendDTO> allFriendDTOList;
	private List<FriendDTO> pubAccList; //公众账号
	/**
	 * Single-slot listeners like this one keep only the last registered instance; the list fields
	 * below hold any number of listeners.
	 */
	private FriendListChangeListener friendListChangeListener;
	private PubAccChangeListener pubAccChangeLis;
	private VideoListChangeListener videoListChangeListener;
	private OnFriendClickListener onFriendClickListener;
	private VideoSelectedListener videoSelectedListener;
	private OnVideoClickListener videoListClickListener;
	private List<RefreshListener> lisList = new ArrayList<RefreshListener>(); 
	private List<FriendSelectedListener> friendSelectedListeners = new ArrayList<FriendSelectedListener>();
	private List<VideoChangeListener> videoChangeListeners = new ArrayList<VideoChangeListener>();
	private UserInfoDTO userInfoDTO;
	/**
	 * Static map from bill id to the state array last computed by parseBillFor2, used to notify
	 * the video list listener only when some video's state changed.
	 */
	private static final Map<Long, int[]> PLAY_STATE_CACHE = new HashMap<Long, int[]>();
	/**
	 * Kept apart from lastPlayingVideo; setCurrentVideo fires no event.
	 */
	private BillVideoDTO currentVideo = null;  //正在播放的视频
	private boolean isNeedRefreshFriendList = false; //is need to update friendList when change
	private String searchKey;  //当前的查询关键词
	
	public void onCreate() {
		Log.i(TAG, "AMSApplication.instance=" + this);
		// init is called with the application context before getInstance is used on the next
		// lines.
		DatabaseHelper.init(getApplicationContext());
		Log.i(TAG, "onCreate");
		databaseHelper = DatabaseHelper.getInstance();
		// Play records and user info are loaded before super.onCreate and the image loader setup.
		dtoSet = databaseHelper.getPlayRecords();
		userInfoDTO = databaseHelper.getUserInfo();
		super.onCreate();
		initImageLoader(getApplicationContext());
	}
	
	/**
	 * Sets up the ImageLoader singleton: 3 loader threads, newest request first (LIFO), a 2 MB
	 * frequency-limited memory cache, MD5-named files in the app image cache directory, and 5 s
	 * connect and 30 s read timeouts for downloads.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = Utils.getImageCacheRootFile(context);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir)).imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}
	

	public void onTerminate() {
		Log.i(TAG, "onTerminate");
		storeApp();
		super.onTerminate();
	}
	
    /**
     * Calls removeAll first and then adds every in-memory record back, so the database ends up
     * mirroring dtoSet.
     */
    public void storeApp() {
    	DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
    	databaseHelper.removeAll();
    	Iterator<PlayingStateDTO> iter = dtoSet.iterator();
    	while (iter.hasNext()) {
    		PlayingStateDTO dto = iter.next();
    		databaseHelper.addPlayRecord(dto);
    	}
    }

	public void setCurrentVideo(BillVideoDTO currentVideo) {
		// Reference comparison only; no listener is told about the change.
		if (this.currentVideo != currentVideo) {
			this.currentVideo = currentVideo;
		}
	}

	public boolean isNeedRefreshFriendList() {
		return isNeedRefreshFriendList;
	}

	public void setIsNeedRefreshFriendList(boolean isNeedRefreshFriendList) {
		this.isNeedRefreshFriendList = isNeedRefreshFriendList;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public List<RefreshListener> getRefreshListener (){
		return lisList;
	}
	
	public void registerRefreshListener (RefreshListener lis) {
		// No duplicate check, so registering the same listener twice puts it in the list twice.
		lisList.add(lis);
	}
	
	public void unregisterRefreshListener (RefreshListener lis) {
		lisList.remove(lis);
	}
	
	public void registerVideoSelectedListener(VideoSelectedListener listener) {
		this.videoSelectedListener = listener;
	}
	
	public void unregisterVideoSelectedListener() {
		this.videoSelectedListener = null;
	}
	
	
	

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}
	
	/**
	 * Points both the displayed list and the full list at the same object, which also drops any
	 * active search filter. Afterwards the selection is cleared when the new list is null or lacks
	 * the selected friend; if a friend was selected this fires the friend selected event.
	 */
	public void setFriendDTOList (List<FriendDTO> friendDTOList) {
		List<FriendDTO> _friendDTOList = this.friendDTOList;
		this.friendDTOList = friendDTOList;
		this.allFriendDTOList = friendDTOList;
		//如果列表有改变抛出事件
		if (!ArraysUtil.equals(_friendDTOList, friendDTOList)) {
			if (friendListChangeListener != null) {
				friendListChangeListener.onChange();
			}
		}
		//如果设置为空，便将lastSelectedFriend设置为空。
		//如果不为空但是lastSelectedFriend在列表中找不到，则同样将lastSelectedFriend设置为空
		if (friendDTOList == null) {
			setLastSelectedFriend(null);
		} else {
			if (!friendDTOList.contains(getLastSelectedFriend())) {
				setLastSelectedFriend(null);
			}
		}
	}
	
	/**
	 * The event fires when exactly one side is null, or both are non-null and not equal. Examples:
	 * null to null fires nothing, and a new object equal to the old one fires nothing, though the
	 * field still takes the new reference.
	 */
	public void setLastSelectedFriend (FriendDTO friend) {
		FriendDTO _lastSelectedFriend = this.lastSelectedFriend;
		this.lastSelectedFriend = friend;
		if (friend != _lastSelectedFriend) {
			if (friend != null && _lastSelectedFriend != null) {
				if (!_lastSelectedFriend.equals(friend)) {
					fireFriendSelectedEvent();
				}
			} else {
				fireFriendSelectedEvent();
			}
		}
	}
	
	/**
	 * 设置最后播放的视频
	 */
	public void setLastPlayingVideo(BillVideoDTO video) {
		// Follows the same rule as setLastSelectedFriend: the event fires on a null transition or
		// when the two non-null videos are not equal.
		BillVideoDTO _video = this.lastPlayingVideo;
		this.lastPlayingVideo = video;
		if (video != _video) {
			if (video != null && _video != null) {
				if (!_video.equals(video)) {
					fireVideoChangeEvent();
				}
			} else {				
				fireVideoChangeEvent();
			}
		}
	}
	
	public void setBillDTO (BillDTO bill) {
		BillDTO _bill = this.bill;
		this.bill = bill;
		// Runs before the comparison below, so a schedule bill may already notify the video list
		// listener here; a new bill can therefore produce two onChange calls.
		analysisPlayState(System.currentTimeMillis());
		if (_bill != bill) {
			if (_bill != null && bill != null) {
				if (!_bill.equals(bill)) {					
					if (videoListChangeListener != null) {
						videoListChangeListener.onChange();
					}
				}
			} else {
				if (videoListChangeListener != null) {
					videoListChangeListener.onChange();
				}
			}
		}
	}

	public BillDTO getBill() {
		return bill;
	}

	public List<FriendDTO> getFriendDTOList() {
		return  friendDTOList;
	}
	
	public void setUserInfoDTO (UserInfoDTO userInfoDTO) {
		this.userInfoDTO = userInfoDTO;
		//同时持久化
		storeUserInfoDTO(userInfoDTO);
	}
	
	private void storeUserInfoDTO(UserInfoDTO userInfoDTO) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		databaseHelper.removeUserInfo();
		databaseHelper.storeUserInfo(userInfoDTO);
	}

	public UserInfoDTO getUserInfoDTO () {
		return userInfoDTO;
	}
	
	public void registerFriendListChangeListener (FriendListChangeListener lis) {
		this.friendListChangeListener = lis;
	}
	
	public void unregisterFriendListChangeListener () {
		this.friendListChangeListener = null;
	}
	
	public void registerVideoListChangeListener (VideoListChangeListener lis) {
		this.videoListChangeListener = lis;
	}
	
	public void unregisterVideoListChangeListener () {
		this.videoListChangeListener = null;
	}
	
	public void registerFriendSelectedListener(FriendSelectedListener friendSelectedListener) {
		this.friendSelectedListeners.add(friendSelectedListener);
	}
	
	public void unregisterFriendSelectedListener(FriendSelectedListener friendSelectedListener) {
		this.friendSelectedListeners.remove(friendSelectedListener);
	}
	
	public void registerVideoChnageListener(VideoChangeListener lis) {
		this.videoChangeListeners.add(lis);
	}
	
	public void unregisterVideoChnageListener(VideoChangeListener lis) {
		this.videoChangeListeners.remove(lis);
	}
	
	public void registerOnFriendClickListener(OnFriendClickListener lis) {
		this.onFriendClickListener = lis;
	}
	
	
	public void unregisterOnFriendClickListener () {
		this.onFriendClickListener = null;
	}
	
	public void refreshToDisk() {
		
	}
	/**
	 * 触发好友选择事件
	 */
	public void fireFriendSelectedEvent() {
		Iterator<FriendSelectedListener> iter = friendSelectedListeners.iterator();
		while (iter.hasNext()) {
			FriendSelectedListener lis = iter.next();
			if (lis != null) lis.hanlderFriendSelected();
		}
	}
	/**
	 * 触发当前播放视频发生改变事件
	 */
	public void fireVideoChangeEvent() {
		Iterator<VideoChangeListener> iter = videoChangeListeners.iterator();
		while (iter.hasNext()) {
			VideoChangeListener lis = iter.next();
			lis.onChange();
		}
	}
	
	/**
	 * 获得当前正在播放的影片
	 */
	public BillVideoDTO getLastPlayingVideo() {
		return lastPlayingVideo;
	}
	
	public FriendDTO getLastSelectedFriend () {
		return lastSelectedFriend;
	}

	/**
	 * The local starts as null, so a missing or empty bill makes setLastPlayingVideo(null). Bill
	 * type 1 is resolved from saved playback positions and any other type from the time schedule.
	 */
	public void analysisPlayState (Long time) {
		//判断每部视频正处于什么状态
		BillVideoDTO lastPlayingVideo = null;
		if (bill != null && bill.getBillVideos() != null && !bill.getBillVideos().isEmpty()) {
			List<BillVideoDTO> videoList = bill.getBillVideos();
			if (bill.getBillType() == 1) {
				lastPlayingVideo = parseBillFor1(videoList);
			} else {
				lastPlayingVideo = parseBillFor2(time, bill, lastPlayingVideo,
						videoList);
			}
		}
		//设置当前正在播放的视频
		this.setLastPlayingVideo(lastPlayingVideo);
	}

	/**
	 * A null time means now plus one minute. The start, end and title are computed once, for
	 * videos whose title is still null, and cached on the video. States are 2 before the start, 1
	 * from start to end inclusive, and 0 after the end. Example: start 10:00, end 10:30, now 10:30
	 * gives 1. If several videos match, the last one in the list is returned.
	 */
	private BillVideoDTO parseBillFor2(Long time, BillDTO bill,
			BillVideoDTO lastPlayingVideo, List<BillVideoDTO> videoList) {
		//获得当前时间
		long now;
		if (time == null) {
			now = System.currentTimeMillis() + 1000 * 60;
		} else {
			now = time;
		}
		int[] status = new int[videoList.size()];
		for (int i = 0; i < videoList.size(); i++) {
			BillVideoDTO video = videoList.get(i);
			//更新视频的显示时间
			if (video.getTitle() == null) {
				Calendar start_c = TimeUtil.getPlayTime(video.getPlayTime());
				Calendar end_c = TimeUtil.getEndTime(video.getPlayTime(), video.getVideoVO().getDuration());
				video.setStartTime(start_c.getTimeInMillis());
				video.setEndTime(end_c.getTimeInMillis());
				video.setTitle(TimeUtil.getTime(start_c) + "-" + TimeUtil.getTime(end_c));
			}
			long playTime = video.getStartTime();
			long endTime = video.getEndTime();
			if (playTime >= endTime) {
				Log.i("sssssssssssssssssssssssssssssssssss", "ssssssssssssssssssssssssssssssss");
			}
			//播放状态：2 未开始，1 播放中，0 已结束
			if (now < playTime) {
				video.setPlayState(2);
			} else if (playTime <= now && now <= endTime) {
				video.setPlayState(1);
				lastPlayingVideo = video;
			} else if (endTime < now) {
				video.setPlayState(0);
			} else {
				Log.i("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			}
			// Collects the states in list order so the whole bill can be compared with the cached
			// array in one step.
			status[i] = video.getPlayState();
		}
		// The listener fires on the first sight of a bill id or when any position in the array
		// differs; an unchanged array leaves the cache and the listener alone.
		if (PLAY_STATE_CACHE.containsKey(bill.getBillId())) {
			int[] _status = PLAY_STATE_CACHE.get(bill.getBillId());
			if (!Arrays.equals(_status, status )) {
				PLAY_STATE_CACHE.put(bill.getBillId(), status);
				if (videoListChangeListener != null) {
					videoListChangeListener.onChange();
				}
			}
		} else {
			PLAY_STATE_CACHE.put(bill.getBillId(), status);
			if (videoListChangeListener != null) {
				videoListChangeListener.onChange();
			}
		}
		return lastPlayingVideo;
	}

	/**
	 * Dereferences userInfoDTO, so the user info must be set. The friend id is -1 when no friend
	 * is selected. One PlayingStateDTO is reused as the lookup key, with only its video id changed
	 * on each pass.
	 */
	private BillVideoDTO parseBillFor1(List<BillVideoDTO> videoList) {
		BillVideoDTO lastPlayingVideo = null;
		PlayingStateDTO state = new PlayingStateDTO();
		state.setUserId(userInfoDTO.getUserId());
		state.setFriendId(getLastSelectedFriend() == null ? -1 : getLastSelectedFriend().getFriendId());
		state.setBillId(getBill().getBillId());
		
		//analysis the playing state
		int flag = 0;
		for (int i = 0; i < videoList.size(); i++) {
			BillVideoDTO video = videoList.get(i);
			state.setVideoId(video.getVideoId());
			//更新视频的显示时间
			if (video.getTitle() == null) {
				// Type 1 bills use the 1-based position as the title.
				video.setTitle(String.valueOf(i + 1));
			}
			if (dtoSet.contains(state)) {
				PlayingStateDTO dto1 = getPlayingStateDTO(state);
				long position = dto1.getPosition();
				if (position <= video.getVideoVO().getDuration() * 1000) {
					flag = i;
				}
			}
		}
		for (int i = 0; i < videoList.size(); i++) {
			BillVideoDTO video = videoList.get(i);
			//进行匹配
			if (i < flag) {
				video.setPlayState(0);
			} else if (i == flag) {
				video.setPlayState(1);
				lastPlayingVideo = video;
			} else  {
				video.setPlayState(2);
			}
		}
		return lastPlayingVideo;
	}
	
	public void frieOnFriendClickEvent() {
		if (onFriendClickListener != null) onFriendClickListener.onFriendClick();
	}
	
	/**
	 * 保存当前的播放状态
	 */
	public void storePlayingStateDTO(PlayingStateDTO dto) {
		PlayingStateDTO _dto = this.getPlayingStateDTO(dto);
		if (_dto != null) {
			_dto.setPosition(dto.getPosition());
			//同时持久化
			databaseHelper.updatePlayRecord(dto);
		} else {
			dtoSet.add(dto);
			//同时持久化
			databaseHelper.addPlayRecord(dto);
		}
	}
	
	/**
	 * Linear scan by equals that returns the stored instance rather than the argument, so callers
	 * can change the record held in the set; it returns null when nothing matches.
	 */
	public PlayingStateDTO getPlayingStateDTO (PlayingStateDTO dto) {
		Iterator<PlayingStateDTO> iter = dtoSet.iterator();
		while (iter.hasNext()) {
			PlayingStateDTO dto1 = iter.next();
			if (dto1.equals(dto)) {
				return dto1;
			}
		}
		return null;
	}
	
	
	

	/**
	 * 好友查询时使用：只替换当前显示的朋友列表，完整的朋友列表仍保留在allFriendDTOList中。
	 */
	public void setFriendDTOListForSearch(List<FriendDTO> friendDTOList) {
		List<FriendDTO> _friendDTOList = this.friendDTOList;
		this.friendDTOList = friendDTOList;  
		if (!ArraysUtil.equals(_friendDTOList, friendDTOList)) {
			if (friendListChangeListener != null)
				friendListChangeListener.onChange();
			
		}
		if (friendDTOList == null) {
			setLastSelectedFriend(null);
		} else {
			if (!friendDTOList.contains(getLastSelectedFriend())) {
				setLastSelectedFriend(null);
			}
		}
	}
	public void clearPlayingStateDTO(PlayingStateDTO dto) {
		this.dtoSet.remove(dto);
		databaseHelper.remove(dto);
	}
	/**
	 * 对朋友进行查询
	 */
	public void searchFriend (String s) {
		// Does nothing before a full list has been set.
		if (allFriendDTOList == null || allFriendDTOList.isEmpty()) return;
		// A null or blank key restores the full list.
		if (s == null || s.trim().equals("")) {
			setFriendDTOListForSearch(allFriendDTOList);
			return;
		}
		// Case-sensitive substring match on the remark. An empty result is still applied, which
		// clears any selection.
		List<FriendDTO> filtedFriendList = new ArrayList<FriendDTO>();
		Iterator<FriendDTO> iter = allFriendDTOList.iterator();
		while (iter.hasNext()) {
			FriendDTO dto = iter.next();
			if (dto.getRemark().contains(s)) {
				filtedFriendList.add(dto);
			}
		}
		setFriendDTOListForSearch(filtedFriendList);
	}
	
	/**
	 * Returns the selected friend's index in the displayed list, or -1 when the list is empty or
	 * the friend is not in it.
	 */
	public int getFriendSelectedPosition() {
		if (friendDTOList == null || friendDTOList.isEmpty()) {
			return -1;
		}
		if (friendSelectedListeners == null) return -1;
		for (int i = 0; i < friendDTOList.size(); i++) {
			if (friendDTOList.get(i).equals(getLastSelectedFriend())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 重新计算下一个播放的视频条目。
	 * @param lastVideoId 上一个视频的Id
	 */
	public BillVideoDTO getNextPlayVideo(Long lastVideoId, int index) {
		int lastVideoIndex = 0;
		if (bill == null || bill.getBillVideos() == null || bill.getBillVideos().isEmpty()) {
			return null;
		} else if (bill.getBillType() != 1) {
			throw new RuntimeException("not supported this bill type");
		} else {
			for (int i = 0; i < bill.getBillVideos().size(); i++) {
				BillVideoDTO dto = bill.getBillVideos().get(i);
				if (dto.getVideoId().equals(lastVideoId) && index == dto.getIndex()) {
					//找到上一个视频的index
					lastVideoIndex = i == bill.getBillVideos().size() - 1 ? 0 : i + 1;
					break;
				} 
			}
		}
		// Records position 0 for the chosen video. This needs a selected friend and user info,
		// both dereferenced below, and setLastPlayingVideo then fires the video change event.
		BillVideoDTO nextVideo = bill.getBillVideos().get(lastVideoIndex);
		PlayingStateDTO dto = new PlayingStateDTO();
		dto.setBillId(bill.getBillId()); //设置billId
		dto.setFriendId(getLastSelectedFriend().getFriendId());
		dto.setUserId(getUserInfoDTO().getUserId());
		dto.setVideoId(nextVideo.getVideoId());
		dto.setPosition(0L);
	
		//store to the application
		storePlayingStateDTO(dto);
		setLastPlayingVideo(nextVideo);
		return nextVideo;
	}
	
	public void registerVideoListClickListener(OnVideoClickListener videoListClickListener) {
		this.videoListClickListener = videoListClickListener;
	}
	
	public void unregisterVideoListClickListener() {
		this.videoListClickListener = null;
	}
	
	public void fireOnVideoClickEvent() {
		if (this.videoListClickListener != null) {
			videoListClickListener.onVideoClick();
		}
	}
	
	public void fireVideoSelectedEvent() {
		if (this.videoSelectedListener != null) {
			videoSelectedListener.onChange();
		}
	}

	public BillVideoDTO getCurrentVideo() {
		return this.currentVideo;
	}

	public List<FriendDTO> getPubAccList() {
		return pubAccList;
	}

	/**
	 * The listener fires only when ArraysUtil.equals reports the old and new lists as different.
	 */
	public void setPubAccList(List<FriendDTO> pubAccList) {
		List<FriendDTO> _pubAccList = this.pubAccList;
		this.pubAccList = pubAccList;
		if (!ArraysUtil.equals(_pubAccList, pubAccList)) {
			if (pubAccChangeLis != null) {
				pubAccChangeLis.onChange();
			}	
		}
	}

	/**
	 * Single slot; a later registration replaces the earlier listener.
	 */
	public void registePubAccListChangeLis (PubAccChangeListener lis) {
		this.pubAccChangeLis = lis;
	}
	
	public void unregistepubAccListChangeLis() {
		this.pubAccChangeLis = null;
	}
	
	public void setLogoLayoutDTO(LogoLayoutDTO logoLayoutDTO) {
		// Stored without notifying anyone.
		this.logoLayoutDTO = logoLayoutDTO;
	}

	public LogoLayoutDTO getLogoLayoutDTO() {
		return logoLayoutDTO;
	}
}

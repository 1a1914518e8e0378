/*
 * Shows the user's followed friends in a list on a TV screen, with a search box and a loading
 * spinner. Views and the adapter are created once and reused each time the view is rebuilt.
 * loadData asks FriendService for the list, and friendLis adds the user's own entry, sorts by
 * weight and hands the list to the application object. Listeners registered on the application in
 * onAttach let it trigger reloads and redraws, and the selected row position is saved on pause or
 * detach and restored on attach or resume.
 */
package com.prinetix.ams.tvclient.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.adapter.FriendListAdapter;
import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.intf.event.RefreshListener;
import com.prinetix.ams.tvclient.intf.model.FriendListChangeListener;
import com.prinetix.ams.tvclient.intf.model.FriendSelectedListener;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.service.FriendService;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 关注对象选择列表
 */
@SuppressLint("NewApi")
public class FriendFragment extends Fragment  implements RefreshListener{
	private static final String TAG = "FriendFragment";
	private View friendFragmentView;
	private EditText searchEdit;
	private ListView friendView;
	private FriendListAdapter adapter;
	private FriendService friendService;
	private TextView emptyView;
	AMSApplication app=null;
	private ProgressBar bar;
	/**
	 * Row to reselect when the list is shown again; written by selection, onPause and onDetach.
	 */
	private int lastPosition;
	/** The kept search box keeps its watcher, so it is added once. */
	private boolean searchWatched;
	
	/**
	 * 当关注配置发生改变的时候,通过该接口完成通知
	 */
	private final FriendListChangeListener friendListChangeListener = new FriendListChangeListener() {

		@Override
		public void onChange() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	};
	
	/**
	 * 当关注列表中的被选择项发生改变是,通过该接口通知adapter改变结果
	 */
	private final FriendSelectedListener friendSelectedListener =  new FriendSelectedListener() {
		
		@Override
		public void hanlderFriendSelected() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Receives FriendService replies as an action string plus payload: the friend list, or a
	 * message string for server warnings.
	 */
	private final AMSListener friendLis=new AMSListener() {
		@Override
		public void onMessage(String action, Object obj) {
			bar.setVisibility(View.GONE);
			// a reply that arrives after the fragment has left its activity has no screen to show on
			if (!isAdded()) {
				return;
			}
			if(action.equals("data_loaded")){
				List<FriendDTO> friends=(List<FriendDTO>)obj;
				
				// The user's own schedule is added as a pseudo-friend whose friend id equals the
				// user id, so it shows in the same list.
				FriendDTO myFriend = new FriendDTO();
				myFriend.setType(1);
				myFriend.setUserId(app.getUserInfoDTO().getUserId());
				myFriend.setRemark(getString(R.string.my_bill));
				myFriend.setCreateDate(new Date()); // 当前时间
				myFriend.setFriendId(app.getUserInfoDTO().getUserId());
				// 注意这里显示中文字，不是资源
				myFriend.setName("我的节目单");  
				myFriend.setWeight(1);

				friends.add(myFriend);
				// 按权重从大到小排序
				Collections.sort(friends, new Comparator<FriendDTO>() {
					@Override
					public int compare(FriendDTO lhs, FriendDTO rhs) {
						if (lhs.getWeight() == null)
							lhs.setWeight(0);
						if (rhs.getWeight() == null)
							rhs.setWeight(0);
						return (rhs.getWeight() - lhs.getWeight());
					}
				});

				// The sorted list lives in the application object; the adapter here is not given
				// it directly.
				app.setFriendDTOList(friends);
				if(friends!=null&&!friends.isEmpty()){
					emptyView.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
			}else if(action.equals("network_error")){
				// A network failure only shows a toast; the list keeps whatever it held before.
				Toast.makeText(getActivity(),
						getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}else if(action.equals("server_warning")){
				Toast.makeText(getActivity(), (String)obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// The root view is kept across view re-creation, so a second call reuses the same view
		// tree and its widgets.
		if (friendFragmentView == null) {
			// 获得Fragment的根视图
			friendFragmentView = inflater.inflate(R.layout.friend_fragment,
					container, false);
		}
		if(app==null){
			app=(AMSApplication)getActivity().getApplication();
		}
		if(adapter==null){
			adapter = new FriendListAdapter(
					getActivity(),
					R.layout.friend_list_item);
		}
		// These three run on every view creation, so each helper guards against repeating one-time
		// work.
		initComponentView(friendFragmentView);
		addListener();
		loadData();
		return friendFragmentView;
	}

	/**
	 * Looks up each widget only once, but binds the adapter again on every call.
	 */
	private void initComponentView(View fragmentView){
		if (searchEdit == null) {
			// 初始化输入文本框
			searchEdit = (EditText) fragmentView.findViewById(R.id.search_edit);
		}
		if (friendView == null) {
			// 初始化好友列表
			friendView = (ListView) fragmentView.findViewById(R.id.friend_list);
		}
		if (emptyView == null) {
			// 初始化自定义的空视图
			emptyView = (TextView) fragmentView.findViewById(android.R.id.empty);
		}
		if (bar==null){
			// 加载等待图标
			bar=(ProgressBar)fragmentView.findViewById(R.id.progressBar1);
		}

		// 初始化适配器
		friendView.setAdapter(adapter);
	}
	
	private void addListener(){
		if (searchEdit != null && !searchWatched) {
			searchWatched = true;
			// 为输入框添加一个文本改变监听器，用输入的关键字搜索关注对象
			searchEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Reads the whole box on each edit; clearing the box sends an empty key.
					String searchKey = searchEdit.getText().toString();
					Log.i(TAG, "searchkey=" + searchKey);
					app.searchFriend(searchKey);
				}
			});
		}
		// Setting these listeners replaces any earlier ones, so repeated calls do not stack them.
		if (friendView != null) {
			// 为好友列表设置一个选项被选择监听器，当某个项被选择后，将当前选择的关注对象设定在全局变量
			friendView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// 只有产生实际的界面选择效果，才表示用户发生了实际的关注选择
					app.setLastSelectedFriend(adapter
							.getItem(position));
					lastPosition=position;
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
					
					Log.i(TAG, "onNothingSelected");
					// 当没有发生任何选择效果的时候，如果当前选择的关注对象在关注列表中存在，则设置下当前选择的关注对象
					int position = app.getFriendSelectedPosition();
					if (position != -1) {
						friendView.setSelection(position);
					}
				
				}
			});

			// 为好友列表设置一个条目的点击事件，当某个好友项被点击时，触发点击事件
			friendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					app.frieOnFriendClickEvent();
				}
			});
			
			friendView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The adapter draws rows differently when the list has focus, so every row is
					// redrawn.
					adapter.setHasFocus(hasFocus);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	public void onAttach(Context context) {
		// Calling super keeps the framework's call into onAttach(Activity), where listeners are
		// registered.
		super.onAttach(context);
	}
	
	/**
	 * The service is built once and always reports to friendLis; refresh() loads again through
	 * here.
	 */
	private void loadData(){
		if(friendService==null){
			friendService=new FriendService(friendLis);
		}
		// The spinner is hidden again by friendLis when any reply arrives.
		bar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		// Without user info no request is sent, and no reply will hide the spinner, so it is
		// hidden here.
		if (app.getUserInfoDTO() != null) {
			friendService.getFriend(app.getUserInfoDTO().getUserId());
		} else {
			bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 注册刷新事件的监听器和列表改变的监听器
	 */
	private void registerLis(){
		// onAttach runs before onCreateView, so the application object may not be fetched yet.
		if(app==null){
			app=(AMSApplication)getActivity().getApplication(); 
		}
		app.registerRefreshListener(this);
		app.registerFriendListChangeListener(friendListChangeListener);
		app.registerFriendSelectedListener(friendSelectedListener);
	}
	
	/**
	 * 注销刷新事件的监听器和列表改变的监听器
	 */
	private void unregisterLis(){
		if(app==null){
			app=(AMSApplication)getActivity().getApplication(); 
		}
		app.unregisterRefreshListener(this);
		// The friend-list change listener is removed without passing an instance, unlike the other
		// two.
		app.unregisterFriendListChangeListener();
		app.unregisterFriendSelectedListener(friendSelectedListener);
	}

	/**
	 * When fragment is attached to the activity;
	 * */
	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		
		super.onAttach(activity);
		registerLis();
		// friendView is only non-null on a re-attach, after a view was already built.
		if(friendView!=null){
			friendView.setSelection(lastPosition);
		}
	}

	/**
	 * When the fragment is no longer being used
	 * */
	 
	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		// The position is taken before unregistering so it can be restored on the next attach.
		lastPosition=friendView.getSelectedItemPosition();
		super.onDetach();
		unregisterLis();
	}

	
	@Override
	public void onResume() {
		
		Log.i(TAG, "onResume");
		
		super.onResume();
		// The application sets this flag to ask for a reload on the next resume; it is cleared
		// once the reload has started.
		if(app.isNeedRefreshFriendList()){
			refresh();
			app.setIsNeedRefreshFriendList(false);
		}
		if(friendView!=null){
			friendView.setSelection(lastPosition);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		lastPosition=friendView.getSelectedItemPosition();
	}
	
	

	@Override
	public void refresh() {
		loadData();
	}
}

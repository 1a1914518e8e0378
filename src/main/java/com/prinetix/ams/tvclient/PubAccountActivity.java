/*
 * Searches public accounts and adds them as friends. Pressing Enter in the input or calling
 * onSearch sends the typed id to FriendService.getPubAccList. pubAccLis stores the returned list
 * in the application and shows or hides the empty view. The grid redraws when the application
 * calls onChange, which it can do while this screen is registered. Tapping a grid item asks
 * FriendService to create a friend from the current user to that item's user.
 */
package com.prinetix.ams.tvclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinetix.ams.tvclient.adapter.PubAccAdapter;
import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.intf.model.PubAccChangeListener;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.service.FriendService;

import java.util.List;

@SuppressLint("NewApi")
public class PubAccountActivity extends Activity implements
		PubAccChangeListener {

	private static final String TAG = "PubAccountActivity";
	private AMSApplication app;
	private FriendService friendService;
	private BaseAdapter adapter;
	private TextView emptyView;
	private GridView gridView;
	private ProgressBar bar;
	private EditText inputText;

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on every resume, because onPause unregisters.
		registerLis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterLis();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.pub_layout);
		if (app == null) {
			app = (AMSApplication) getApplication();
		}
		if (gridView == null) {
			gridView = (GridView) findViewById(R.id.gridview);
		}
		if (emptyView == null) {
			emptyView = (TextView) findViewById(android.R.id.empty);
		}
		if (bar == null) {
			bar = (ProgressBar) findViewById(R.id.progressBar2);
		}

		if (inputText == null) {
			inputText = (EditText) findViewById(R.id.user_id);
		}

		if (adapter == null) {
			// The adapter is given only this activity; the grid shows what the adapter supplies,
			// and onChange tells it to redraw.
			adapter = new PubAccAdapter(this);
		}
		gridView.setAdapter(adapter);
		addListener();
		registerLis();
	}

	private void addListener() {
		if (gridView != null) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item at the tapped position is cast to FriendDTO; each tap makes a new
					// FriendService with the createFriend listener and passes null as the middle
					// argument.
					FriendDTO dto = (FriendDTO) adapter.getItem(position);
					new FriendService(createFriend).createFriend(app
							.getUserInfoDTO().getUserId(), null,
							dto.getUserId());
				}
			});

			gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
		if(inputText!=null){
			inputText.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returns true, and so consumes the key, only for Enter on key down; other
					// keys, and Enter on key up, return false and reach the EditText. Unlike
					// onSearch, this path does not check for empty input.
					boolean flag=true;
					if (KeyEvent.KEYCODE_ENTER == keyCode
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						loadData(inputText.getText().toString());
					}else{
						flag=false;
					}
					return flag;
				}
				
			});
		}
	}

	private final AMSListener pubAccLis = new AMSListener() {

		@Override
		public void onMessage(String action, Object obj) {
			// The progress bar is hidden on every callback, whatever the action.
			bar.setVisibility(View.GONE);
			if (action.equals("data_loaded")) {
				// Unchecked cast: a "data_loaded" message must carry a List of FriendDTO, or null,
				// which shows the empty view.
				List<FriendDTO> pubAccList = (List<FriendDTO>) obj;
				app.setPubAccList(pubAccList);
				if (pubAccList == null || pubAccList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			} else if (action.equals("network_error")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("server_warning")) {
				Toast.makeText(getApplicationContext(), (String) obj,
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("CREATE_FRIEND_ERROR")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.create_friend_error),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("CREATE_FIRND_SUCCESS")) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.create_friend_success),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The service is created on first use and reused. Without user info the bar is hidden again
	 * and no request is sent.
	 */
	private void loadData(String userId) {
		if (friendService == null) {
			friendService = new FriendService(pubAccLis);
		}
		bar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		if (app.getUserInfoDTO() != null) {
			friendService.getPubAccList(userId);
		} else {
			bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onChange() {
		adapter.notifyDataSetChanged();
	}

	private void registerLis() {
		app.registePubAccListChangeLis(this);
	}

	private void unregisterLis() {
		app.unregistepubAccListChangeLis();
	}

	/**
	 * Takes a View so it can serve as a click handler; empty input only shows a validation toast.
	 */
	public void onSearch(View view) {
		if (inputText.getText() == null
				|| inputText.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), R.string.publicid_empty_vali,
					Toast.LENGTH_SHORT).show();
		} else {
			loadData(inputText.getText().toString());
		}
	}

	/**
	 * On success it shows a toast and sets the application's refresh-friend-list flag; the errors
	 * only show toasts, and other actions are ignored.
	 */
	private final AMSListener createFriend = new AMSListener() {

		@Override
		public void onMessage(String action, Object obj) {

			if (action.equals("data_loaded")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.create_friend_success),
						Toast.LENGTH_SHORT).show();
				app.setIsNeedRefreshFriendList(true);
			} else if (action.equals("network_error")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("server_warning")) {
				Toast.makeText(getApplicationContext(), (String) obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}

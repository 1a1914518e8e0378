/*
 * Shows the bill for the last selected friend as a list of videos, and reloads it when the
 * application reports a friend selection or a refresh. Loading goes through a BillService whose
 * replies come back to videosLis, which stores the first returned bill on the application and
 * repaints the adapter. Selection, clicks and focus on the list are written back to the
 * application as the current video and announced through its fire methods, while the up and down
 * keys wrap the selection around the ends. Application listeners are registered in onAttach and
 * removed in onDetach, and the time broadcast receiver is registered only from onResume to
 * onPause.
 */
package com.prinetix.ams.tvclient.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.adapter.VideoListAdapter;
import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.intf.MessageAction;
import com.prinetix.ams.tvclient.intf.event.RefreshListener;
import com.prinetix.ams.tvclient.intf.model.FriendSelectedListener;
import com.prinetix.ams.tvclient.intf.model.VideoChangeListener;
import com.prinetix.ams.tvclient.intf.model.VideoListChangeListener;
import com.prinetix.ams.tvclient.model.BillDTO;
import com.prinetix.ams.tvclient.service.BillService;

import java.util.List;

@SuppressLint("NewApi") 
public class VideoListFragment extends Fragment implements RefreshListener {
  
  private static final String TAG = "VideoListFragment";
  /**
   * Set in initComponentView, or in the key handler if still null; the list listeners read it
   * without their own null check.
   */
  private AMSApplication app;
  private ListView videosView;
  private VideoListAdapter adapter;
  private TextView emptyView;
  private ProgressBar bar;
  private BillService billService;
  /**
   * Kept across onCreateView calls so that the view fields found in it stay bound to the views
   * actually on screen.
   */
  private View videosFragmentView;
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    return super.onContextItemSelected(item);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Log.i(TAG, "onCreateView");
    // Inflating a new view each time would leave videosView, emptyView and bar pointing at the old
    // one, because initComponentView only looks them up while they are null.
    if(videosFragmentView == null) {
      videosFragmentView = inflater.inflate(R.layout.videos_fragment, container, false);
    }
    initComponentView(videosFragmentView);
    addListener();
    return videosFragmentView;
  }
  
  /**
   * With no friend selected, the stored bill is cleared; otherwise a new bill is requested and the
   * list jumps to its first row.
   */
  private FriendSelectedListener friendSelectedLisener = new FriendSelectedListener() {
    @Override
    public void hanlderFriendSelected() {
      AMSApplication app = (AMSApplication)getActivity().getApplication();
     if(app.getLastSelectedFriend() != null) {
       loadData(app.getLastSelectedFriend().getFriendId(), app.getUserInfoDTO().getUserId());
       // Runs right after the request starts, before the reply arrives and changes the rows.
       videosView.setSelection(0);
     }
     else {
       app.setBillDTO(null);
     }
    };
  };
  
  private VideoChangeListener videoChangeListener = new VideoChangeListener() {
    @Override
    public void onChange() {
      if(adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  };
  
  private VideoListChangeListener videoListChangeListener = new VideoListChangeListener() {
    @Override
    public void onChange() {
      if(adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  };
  
  private final AMSListener videosLis = new AMSListener() {
    @Override
    public void onMessage(String action, final Object obj) {
      // Hidden before the isAdded check, so the spinner stops for every reply, even one that is
      // then dropped.
      bar.setVisibility(View.GONE);
      // a reply that arrives after the fragment has left its activity has no screen to show on
      if(!isAdded()) {
        return;
      }
      if(action.equals(MessageAction.DATA_LOADED)) {
        @SuppressWarnings("unchecked")
        List<BillDTO> bills = (List<BillDTO>)obj;
        // Only the first bill is used: a list of three bills stores bills.get(0), and a null or
        // empty list stores null and shows the no_bill text.
        BillDTO bill = null;
        if(bills != null && ! bills.isEmpty()) {
          bill = bills.get(0);
        }
        AMSApplication app = (AMSApplication)getActivity().getApplication();
        app.setBillDTO(bill);
        if(bill == null) {
          adapter.notifyDataSetChanged();
          emptyView.setVisibility(View.VISIBLE);
          emptyView.setText(getResources().getString(R.string.no_bill));
        }
        else {
          adapter.notifyDataSetChanged();
          emptyView.setVisibility(View.GONE);
        }
      }
      else if(action.equals(MessageAction.NETWORK_ERROR)) {
        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
      }
      else if(action.equals(MessageAction.SERVER_WARNING)) {
        // The payload for this action must be a String; any other action is ignored.
        Toast.makeText(getActivity(), (String)obj, Toast.LENGTH_SHORT).show();
      }
    }
  };
  
  /**
   * Runs on every onCreateView, and each setter replaces the previous listener rather than adding
   * one.
   */
  private void addListener() {
    if(videosView != null) {
      videosView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
           Log.i(TAG, "onFocus=" + hasFocus);
        }
      });
      // Moving the highlight sets the current video and fires a selection event; a click at 160
      // sets the same value but fires the click event instead.
      videosView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View onSelectedView, int position,
            long id) {
          Log.i(TAG, "onItemSelected");
          app.setCurrentVideo(adapter.getItem(position));
          adapter.notifyDataSetChanged();
          app.fireVideoSelectedEvent();
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          Log.i(TAG, "onNothingSelected");
          app.setCurrentVideo(null);
          adapter.notifyDataSetChanged();
          app.fireVideoSelectedEvent();
        }
      });
      videosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View onSelectedView, int position,
            long id) {
          Log.i(TAG, "onItemClick");
          app.setCurrentVideo(adapter.getItem(position));
          adapter.notifyDataSetChanged();
          app.fireOnVideoClickEvent();
        }
      });
      videosView.setOnKeyListener(new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
          Log.i(TAG, "key=" + keyCode + ", action=" + event.getAction());
          // Only key-down events are handled; returning false lets the ListView move the selection
          // in the usual way.
          if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // Left and right are not consumed, so focus can move to views beside the list.
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
              return false;
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
             
                // With a single row, down is consumed and nothing moves, while up at 201 is passed
                // on.
                if(adapter == null || adapter.getCount() == 1) {
                  return true;
                }
                int position = videosView.getSelectedItemPosition();
                if(app == null) {
                  app = (AMSApplication)getActivity().getApplication();
                }
                if(adapter == null) {
                  return false;
                }
                // wrap from the last item to the first
                if(position != -1) {
                  if(position == adapter.getCount() - 1) {
                    videosView.setSelection(0);
                    return true;
                  }
                }
              
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
              
                if(adapter == null || adapter.getCount() == 1) {
                  return false;
                }
                int position = videosView.getSelectedItemPosition();
                if(app == null) {
                  app = (AMSApplication)getActivity().getApplication();
                }
                if(adapter == null) {
                  return true;
                }
                // wrap from the first item to the last
                if(position != -1) {
                  // With 5 rows and position 0, the selection jumps to 4.
                  if(position == 0) {
                    videosView.setSelection(adapter.getCount() - 1);
                    return true;
                  }
                }
              
            }
            
          }
          return false;
        }
        
      });
      // Passes the list's focus state to the adapter and repaints, so the rows can be drawn
      // differently depending on whether the list has focus.
      videosView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          adapter.setHasFocus(hasFocus);
          adapter.notifyDataSetChanged();
          
        }
      });
    }
  }
  
  /**
   * Each lookup runs only while its field is null, so later calls keep the first views found; the
   * adapter is set on the list every time.
   */
  private void initComponentView(View container) {
    if(app == null) {
      app = (AMSApplication)getActivity().getApplication();
    }
    if(videosView == null) {
      videosView = (ListView)container.findViewById(R.id.video_list);
    }
    if(adapter == null) {
      adapter = new VideoListAdapter(this, R.layout.video_list_item);
    }
    if(emptyView == null) {
      emptyView = (TextView)container.findViewById(android.R.id.empty);
    }
    if(bar == null) {
      bar = (ProgressBar)container.findViewById(R.id.progressBar1);
    }
    videosView.setAdapter(adapter);
  }
  
  /**
   * The service is created once with videosLis as its callback, so every reply goes there; the
   * empty text stays hidden and the spinner shows until a reply arrives.
   */
  private void loadData(long friendId, long currentUserId) {
    if(billService == null) {
      billService = new BillService(videosLis);
    }
    emptyView.setVisibility(View.GONE);
    bar.setVisibility(View.VISIBLE);
    billService.getBill(friendId, currentUserId);
  }
  
  /**
   * Paired with unregister in onDetach, so the fragment receives application events for as long as
   * it is attached.
   */
  private void register() {
    AMSApplication app = (AMSApplication)getActivity().getApplication();
    app.registerFriendSelectedListener(friendSelectedLisener);
    app.registerVideoChnageListener(videoChangeListener);
    app.registerRefreshListener(this);
    app.registerVideoListChangeListener(videoListChangeListener);
  }
  
  private void unregister() {
    AMSApplication app = (AMSApplication)getActivity().getApplication();
    app.unregisterFriendSelectedListener(friendSelectedLisener);
    app.unregisterVideoChnageListener(videoChangeListener);
    app.unregisterRefreshListener(this);
    app.unregisterVideoListChangeListener();
  }
  
  @Override
  public void onResume() {
    // The receiver is registered before super.onResume, and play state is checked at once with the
    // current time instead of waiting for the next tick.
    Log.i(TAG, "onResume");
    registerReceiver();
    AMSApplication app = (AMSApplication)getActivity().getApplication();
    app.analysisPlayState(System.currentTimeMillis());
    super.onResume();
  }
  
  @Override
  public void onPause() {
    Log.i(TAG, "onPause");
    super.onPause();
    // Removed in onPause to match the registration in onResume, so the receiver is registered
    // exactly once during each resumed period.
    unregisterReceiver();
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.i(TAG, "onAttach");
    register();
  }  
  
  @Override
  public void onDetach() {
    Log.i(TAG, "onDetach");
    super.onDetach();
    unregister();
  }
  
  /**
   * Same request as a friend selection, but it keeps the current row and leaves the stored bill
   * alone when no friend is set.
   */
  @Override
  public void refresh() {
    AMSApplication app = (AMSApplication)getActivity().getApplication();
    if(app.getLastSelectedFriend() != null) {
      loadData(app.getLastSelectedFriend().getFriendId(), app.getUserInfoDTO().getUserId());
    }
  }

  /**
   * Registered for ACTION_TIME_TICK, which arrives once a minute, and for ACTION_TIME_CHANGED,
   * which arrives when the clock is set.
   */
  private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      onTimeChanged();
    }
  };
  
  private void onTimeChanged() {
    AMSApplication app = (AMSApplication)getActivity().getApplication();
    Log.i(TAG, "onTimeChanged");
    // Passes null instead of a time, unlike the call in onResume.
    app.analysisPlayState(null);
  }

  /**
   * 注册广播接收器
   */
  private void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_TIME_TICK);
    filter.addAction(Intent.ACTION_TIME_CHANGED);
    getActivity().registerReceiver(mIntentReceiver, filter);
  }
  
  /**
   * 取消广播接收器
   */
  private void unregisterReceiver() {
    getActivity().unregisterReceiver(mIntentReceiver);
  }
}

/*
 * Lists the videos of the application's current bill, each row showing a title and the video name.
 * Counts, items and ids come from the bill on every call, so the adapter holds no copy. The
 * playing row takes the playing colours, and its background depends on the focus flag set by
 * callers. A friend-selected callback forces the next row drawn to be inflated fresh rather than
 * recycled.
 */
package com.prinetix.ams.tvclient.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.intf.model.FriendSelectedListener;
import com.prinetix.ams.tvclient.model.BillVideoDTO;

/**
 * Lists the videos of the application's current bill. The video the application reports as playing
 * is drawn in the playing colour and highlighted.
 */
public class VideoListAdapter extends BaseAdapter implements FriendSelectedListener {
    private static final String TAG = "BillListViewAdapter";
    
    Activity context;
    int layout;
    int billType;
    AMSApplication app;
    int playedColor;
    int playingColor;
    int willBePlayColor;
    /**
     * Set by the friend-selected callback and cleared as soon as one row is inflated, so only the
     * next getView call skips recycling.
     */
    private boolean isNeedRecreate = false;
    private final int itemColorSelected;
    private final int itemColorNoSelected;
    private final int itemColorPlayingNoFocus;
    private boolean hasFocus;

	public boolean isHasFocus() {
		return hasFocus;
	}

	public void setHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the video ids from the bill.
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public void hanlderFriendSelected() {
		// Only raises the flag; rows change once the list is drawn again.
		isNeedRecreate = true;
		
	}
	
	
    
    
    public VideoListAdapter(
            Fragment fragment,
            int layout)
    {
        this.context = fragment.getActivity();
        this.layout=layout;
        playedColor = this.context.getResources().getColor(R.color.playedColor);
        playingColor = this.context.getResources().getColor(R.color.playingColor);
        willBePlayColor = this.context.getResources().getColor(R.color.willBePlayColor);
        itemColorSelected = this.context.getResources().getColor(R.color.friend_background_selected);
        itemColorNoSelected = this.context.getResources().getColor(android.R.color.transparent);
        app = (AMSApplication)this.context.getApplication();
        itemColorPlayingNoFocus = this.context.getResources().getColor(R.color.item_background_selected_onfocus);
    }

    public int getCount() {
		if(app.getBill()==null || app.getBill().getBillVideos() == null)
			return 0;
		else{
			return app.getBill().getBillVideos().size();
		}
    }

    public BillVideoDTO getItem(int position) {
    	// Returns null only when the bill or its video list is missing; the position is passed
    	// straight to the list.
    	if(app.getBill()==null || app.getBill().getBillVideos() == null)
			return null;
		else{
	        return app.getBill().getBillVideos().get(position);
		}
    }
    

    public long getItemId(int position) {
    	// Returns 0 when there is no bill, no video list, or the position is at or past the end.
    	if(app.getBill()==null || app.getBill().getBillVideos() == null || position >= app.getBill().getBillVideos().size())
			return 0;
		else{
	        return app.getBill().getBillVideos().get(position).getVideoId();
		}
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;

        // A pending recreate inflates a new row even when a recycled one was passed in, then
        // clears the flag in the same step.
        if(convertView == null || isNeedRecreate)
        {
            vi = context.getLayoutInflater().inflate(layout, null);

            holder = new ViewHolder();
            
            holder.videoTime=(TextView)vi.findViewById(R.id.video_time);
            holder.videoInfo=(TextView)vi.findViewById(R.id.video_info);

            vi.setTag(holder);
            
            isNeedRecreate = false;
        }
        else
        {
            holder=(ViewHolder)vi.getTag();
        }
        BillVideoDTO m = getItem(position);
        if(m != null){
        	String title = m.getTitle();
        	if(title == null || title.equals("")){
        		// An empty or missing title makes the application analyse the play state at the
        		// current time in milliseconds; the title already read is what this row shows.
        		app.analysisPlayState(System.currentTimeMillis());
        	}
        	
        	// Identity comparison: the playing video must be the same instance as the bill's
        	// entry, or the row is drawn as not playing.
        	if(app.getLastPlayingVideo() == m){
        		holder.videoTime.setTextColor(playingColor);
        		holder.videoInfo.setTextColor(playingColor);
        		if(hasFocus)
            		vi.setBackgroundResource(R.drawable.video_curr_played);
            	else
            		vi.setBackgroundColor(itemColorPlayingNoFocus);
        	}
        	else{
        		// Rows that are not playing use the will-be-played colour; playedColor is not
        		// applied anywhere in this method.
        		holder.videoTime.setTextColor(willBePlayColor);
        		holder.videoInfo.setTextColor(willBePlayColor);
        		// Clears the video_curr_played drawable a recycled row may carry, and the
        		// following colour then replaces it with the not-selected background.
        		vi.setBackgroundResource(android.R.color.transparent);
        		vi.setBackgroundColor(itemColorNoSelected);
        	}
        	
            if(holder.videoTime!=null){
                // The video title goes in the time field and the video name in the info field.
                holder.videoTime.setText(title);
            }
            if(holder.videoInfo!=null){
                holder.videoInfo.setText(m.getVideoVO().getVideoName());
            }
        }

        return vi;
    }

    static class ViewHolder{
        public TextView videoTime;
        public TextView videoInfo;
    }
}

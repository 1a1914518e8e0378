/*
 * Shows the application's friend list as rows, each with a rounded photo and a name. Row data is
 * read from the application object on every call, so the adapter keeps no copy of the list. The
 * row whose friend equals the application's last selected friend is drawn larger and in the
 * selected colours, and its background also depends on the focus flag that callers set. Photos are
 * loaded asynchronously by Universal Image Loader, which is set up the first time a row is drawn.
 */
package com.prinetix.ams.tvclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FriendListAdapter extends BaseAdapter {
    Activity context;
    int layout;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Colours are resolved once in the constructor, so getView only applies stored values.
	 */
	private int nameColorSelected;
	private int nameColorNoSelected;
	private int itemColorSelected;
	private int itemColorNoSelected;
	private int itemColorSelectedNoFocus;
	AMSApplication app;
	/**
	 * Only read inside getView, so a change shows on rows drawn after it, not on rows already on
	 * screen.
	 */
	boolean hasFocus;
	public boolean isHasFocus() {
		return hasFocus;
	}

	public void setHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}

    
	public FriendListAdapter(
            Activity activity,
            int layout)
    {
        this.context = activity;
        this.layout=layout;

        nameColorSelected = this.context.getResources().getColor(R.color.friend_name_selected);
        nameColorNoSelected = this.context.getResources().getColor(R.color.friend_name_noSelected);
        itemColorSelected = this.context.getResources().getColor(R.color.friend_background_selected);
        itemColorNoSelected = this.context.getResources().getColor(android.R.color.transparent);
		itemColorSelectedNoFocus = this.context.getResources().getColor(R.color.item_background_selected_onfocus);

		app = (AMSApplication)this.context.getApplication();
    }
    
    public FriendDTO getItem(int position) {
    	// Returns null instead of throwing when the list is absent or the position is at or past
    	// its end; getView then leaves the row's content as it was.
    	if(app.getFriendDTOList() == null || app.getFriendDTOList().isEmpty() || app.getFriendDTOList().size()<=position )
    		return null;
        return app.getFriendDTOList().get(position);
    }
    
    
    public int getCount() {
    	if(app.getFriendDTOList() == null)
    		return 0;
        return app.getFriendDTOList().size();
    }

    public long getItemId(int position) {
    	if(app.getFriendDTOList() == null || app.getFriendDTOList().isEmpty() || app.getFriendDTOList().size()<=position)
    		return 0L;
        // The row id is the friend's id, with 0 for rows the list does not cover.
        return app.getFriendDTOList().get(position).getFriendId();
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// Built once and reused by every row; all three placeholders are default_user, and photos
    	// are rounded with a corner radius of 5.
    	if(imageLoader == null){
    		imageLoader = ImageLoader.getInstance();
    		options = new DisplayImageOptions.Builder()
    		// resource or drawable
    		.showImageOnLoading(R.drawable.default_user)
    		// resource or drawable
    		.showImageForEmptyUri(R.drawable.default_user)
    		// resource or drawable
    		.showImageOnFail(R.drawable.default_user) 
    		.cacheInMemory(true)
    		.cacheOnDisk(true)
    		.displayer(new RoundedBitmapDisplayer(5))
    		.build();
    	}
        View vi=convertView;
        ViewHolder holder;

        // Reuses the recycled row and the holder stored in its tag, so findViewById runs only when
        // a row is first inflated.
        if(convertView == null){
            vi = context.getLayoutInflater().inflate(this.layout, null);

            holder = new ViewHolder();
            
            holder.friendLayout = (LinearLayout)vi.findViewById(R.id.friend_layout);
            holder.icon=(ImageView)vi.findViewById(R.id.icon); // icon
            holder.title=(TextView)vi.findViewById(R.id.title); // title

            vi.setTag(holder);
        }
        else{
            holder=(ViewHolder)vi.getTag();
        }

        FriendDTO m = getItem(position);

        if(m != null){
        	// Both branches set text size, text colour and background, so a recycled row never
        	// keeps the selection look of the friend it showed before.
        	if(m.equals(app.getLastSelectedFriend())){
        		holder.title.setTextSize(20);
        		holder.title.setTextColor(nameColorSelected);
				if(hasFocus)
					vi.setBackgroundColor(itemColorSelected);
				else
					vi.setBackgroundColor(itemColorSelectedNoFocus);
        	}
        	else{
        		holder.title.setTextSize(18);
        		holder.title.setTextColor(nameColorNoSelected);
        		vi.setBackgroundColor(itemColorNoSelected);
        	}

        	// The loader shows default_user while loading, for an empty URI and on failure, and
        	// caches photos in memory and on disk.
        	imageLoader.displayImage(m.getPhoto(), holder.icon, options);

            if(holder.title!=null){
            	String title = m.getRemark();
            	// Friends whose type is 2 get a star after their remark, so "Ann" is shown as
            	// "Ann*"; a null type leaves the remark unchanged.
            	if(m.getType()!=null && m.getType()==2)
            		title += "*";
                holder.title.setText(title);
            }
        }

        return vi;
    }

    static class ViewHolder{
        public ImageView icon;
        public TextView title;
		public LinearLayout friendLayout;
    }


}

/*
 * Lists the application's public accounts, each with a rounded photo and a name. Photos are
 * decoded through ImageUtil and rounded with a corner radius of 20 each time a row is drawn; when
 * that fails the row falls back to a bundled default image. Items and ids are read from the
 * application's public account list on every call.
 */
package com.prinetix.ams.tvclient.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.util.ImageUtil;

public class PubAccAdapter extends BaseAdapter {
    Activity context;

	public PubAccAdapter(Activity context){
		this.context = context;
		app = (AMSApplication)this.context.getApplication();
	}
	
	AMSApplication app;
	boolean hasFocus;
	@Override
	public int getCount() {
		if(app.getPubAccList() == null)
    		return 0;
		return app.getPubAccList().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing list or a position at or past its end, so getView draws only
		// the default icon.
		if(app.getPubAccList() == null || app.getPubAccList().isEmpty() || app.getPubAccList().size()<=position )
    		return null;
		return app.getPubAccList().get(position);
	}

	@Override
	public long getItemId(int position) {
		if(app.getPubAccList() == null || app.getPubAccList().isEmpty() || app.getPubAccList().size()<=position )
    		return 0L;
		// Uses the account's user id as the row id, with 0 for positions outside the list.
		return app.getPubAccList().get(position).getUserId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        ViewHolder holder;
        if(convertView == null){
            vi = context.getLayoutInflater().inflate(R.layout.pub_list_item, null);

            holder = new ViewHolder();
            
            holder.icon=(ImageView)vi.findViewById(R.id.icon); // icon
            holder.title=(TextView)vi.findViewById(R.id.title); // title

            vi.setTag(holder);
        }
        else{
            holder=(ViewHolder)vi.getTag();
        }
        
      //default
        holder.icon.setImageResource(R.drawable.default_user_large);
        
        FriendDTO m = (FriendDTO) getItem(position);

        if(m != null){
        	 if(holder.icon != null && m.getPhoto() != null){
                 // Decoding runs on each getView call and nothing here caches the result, so
                 // scrolling back to a row decodes its photo again.
                 Bitmap bitmap = ImageUtil.getDecodeBitmap(m.getPhoto());

                 if(bitmap!=null){
                 	bitmap = ImageUtil.getRoundedCornerBitmap(bitmap,20f);
                 	holder.icon.setImageBitmap(bitmap);
                 }
                 else{
                 	// When the photo cannot be decoded, the last selected friend gets
                 	// default_user_big and every other account gets default_user.
                 	if(!m.equals(app.getLastSelectedFriend()))
                     	holder.icon.setImageResource(R.drawable.default_user);
                     else
                     	holder.icon.setImageResource(R.drawable.default_user_big);
                 }
             }
             else{
            	 holder.icon.setImageResource(R.drawable.default_user_large);
             }
        	 if(holder.title!=null){
        		 // The title shows the account name.
        		 holder.title.setText(m.getName());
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

/*
 * Shows the cache directory's path, its total and used size in megabytes, and a bar with the share
 * of space in use. All values are read once in onCreate from the cache root returned by Utils.
 */
package com.prinetix.ams.tvclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.Utils;

import java.io.File;

public class CacheDetailDialog extends Dialog{
	TextView pathView;
	TextView totalView;
	TextView usedView;
	ProgressBar progressBar;
	public CacheDetailDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.dialog_cache_detail);

		pathView = (TextView) findViewById(R.id.pathText);
		totalView = (TextView) findViewById(R.id.totalText);
		usedView = (TextView) findViewById(R.id.useText);
		progressBar = (ProgressBar) findViewById(R.id.cache_progress);
		
		File file = Utils.getCacheRootFile(getContext());
		Log.i("CACHE", "root cache path="+file.getPath());
		pathView.setText(getContext().getString(R.string.cache_path)+file.getPath());
		// A fixed byte count is subtracted from the total before integer division by 1024 twice
		// turns bytes into whole megabytes; the used figure subtracts the same count and the free
		// space.
		totalView.setText(getContext().getString(R.string.cache_total_size)+(file.getTotalSpace()-524288000)/1024/1024+"M");
		usedView.setText(getContext().getString(R.string.cache_used_size)+(file.getTotalSpace()-524288000-file.getFreeSpace())/1024/1024+"M");
		// Uses the raw totals without the subtraction; the float cast keeps the fraction, so 6000
		// used of 8000 bytes gives 0.75 and a progress of 75.
		int pro = (int)(((float)(file.getTotalSpace()-file.getFreeSpace())/file.getTotalSpace())*100.0);
		Log.i("CACHE", ""+pro);
		progressBar.setProgress(pro);
	}
}

/*
 * Offers a newer build of the app and, if the user accepts, downloads it and opens the package
 * installer on it. checkUpdate fetches update.xml and parses it with Utils.parseXml. isNewer
 * compares its version with R.string.app_version, and a newer one opens the dialog, whose update
 * button calls download. The download fills a horizontal progress dialog, saves the file under
 * Utils.getCacheRootFile and starts the installer. Every other outcome ends in proceed, so the
 * caller's handler decides what happens next.
 */
package com.prinetix.ams.tvclient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.prinetix.ams.tvclient.model.UpdateInfoDTO;
import com.prinetix.ams.tvclient.util.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Compares the server's update.xml with R.string.app_version. A newer version is offered in a
 * dialog; "update" downloads it and starts the installer on it. Whenever nothing is offered, the
 * offer is put off, or the download fails, the handler gets message 1 (STATUS_CONTINUE).
 */
public class UpdateManager {

	/**
	 * The only message this class sends. Any change here must be matched by the handler's owner.
	 */
	private static final int STATUS_CONTINUE = 1;

	private final Context context;
	private final Handler handler;

	/**
	 * Only keeps its arguments, so it can be built before the context is ready.
	 */
	public UpdateManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void checkUpdate() {
		// The request is asynchronous: checkUpdate returns at once, and the result arrives only
		// through the two callbacks below.
		HttpUtil.get(Utils.getImageOrVideoUrl() + "/update.xml", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A missing body gives a null info, which isNewer turns into false, so start-up
				// goes on.
				UpdateInfoDTO info = responseBody == null ? null
						: Utils.parseXml(new ByteArrayInputStream(responseBody));
				if (isNewer(info)) {
					showUpdateDialog(info);
				} else {
					proceed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed check, such as no network or a 404, leads to the same path as "no
				// update".
				proceed();
			}
		});
	}

	private boolean isNewer(UpdateInfoDTO info) {
		try {
			// The null check comes first, so Utils.isMax is never reached for a missing DTO.
			return info != null && Utils.isMax(info.getVersion(), context.getString(R.string.app_version));
		} catch (NullPointerException | NumberFormatException e) {
			// A missing or non-numeric version offers nothing.
			return false;
		}
	}

	private void proceed() {
		handler.sendEmptyMessage(STATUS_CONTINUE);
	}

	private void showUpdateDialog(final UpdateInfoDTO info) {
		// A null isNeedUpdate counts as not forced, so the dialog can be dismissed.
		boolean force = Boolean.TRUE.equals(info.getIsNeedUpdate());
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.update_dialog_title)
				.setMessage(info.getUpdateInfo())
				.setCancelable(!force)
				.setPositiveButton(R.string.update_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(info);
					}
				});
		// A forced update gets no negative button and no cancel listener, so the update button is
		// the only way out.
		if (!force) {
			DialogInterface.OnClickListener later = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					proceed();
				}
			};
			builder.setNegativeButton(R.string.update_dialog_later, later);
			// Backing out of the dialog is the same as "later".
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					proceed();
				}
			});
		}
		builder.show();
	}

	private void download(UpdateInfoDTO info) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle(R.string.update_downloading);
		// Matches onProgress, which reports whole percents.
		progress.setMax(100);
		progress.setCancelable(false);
		progress.show();
		// The file takes the name given in update.xml, inside the cache root.
		File target = new File(Utils.getCacheRootFile(context), info.getName());
		HttpUtil.get(info.getUrl(), new FileAsyncHttpResponseHandler(target) {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// An unknown length (0 or less) leaves the bar where it is. The multiplication is
				// done in long before the division: 5,000,000 of 20,000,000 bytes gives 25.
				if (totalSize > 0) {
					progress.setProgress((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// Success sends no message to the handler; the installer takes over from here.
				progress.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed so that startActivity works even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				progress.dismiss();
				proceed();
			}
		});
	}
}

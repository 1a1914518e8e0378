/*
 * Shows the app's settings screen from an XML preference resource and handles its actions. On
 * creation it syncs the media-cache and hardware-decoding checkboxes with their stored values. It
 * also watches the language list: a choice switches the app locale, renames the user's own list
 * entry and restarts the main activity. Clicks on the clear-cache, cache-detail and version-check
 * entries open a confirm dialog, open a detail dialog or start an update check. The update check
 * reports back through a Handler.
 */
package com.prinetix.ams.tvclient.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.MainActivity;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.UpdateManager;
import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.dialog.CacheDetailDialog;
import com.prinetix.ams.tvclient.model.FriendDTO;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragment {
	private static final String TAG = "SettingsFragment";
	public  static final int STATUS_CONTINUE=1;
	private AMSApplication app;
	ListPreference lp;
	
	/**
	 * Gets messages from UpdateManager; only STATUS_CONTINUE is acted on, with a toast naming the
	 * current app version.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == STATUS_CONTINUE) {
                       Toast.makeText(getActivity(),
         							String.format(getString(R.string.check_version_toast), getResources().getString(R.string.app_version)),Toast.LENGTH_LONG).show();
                }
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(AMSApplication)getActivity().getApplication();
		// 添加Xml文件对象,添加设置项就要修改xml文件
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 获取用户是否开启媒体缓存
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Both flags default to true when nothing has been stored yet.
		boolean isUsingCache = preference.getBoolean("pref.using_media_cache",
				true);
		CheckBoxPreference pre = (CheckBoxPreference) getPreferenceManager()
				.findPreference("pref.using_media_cache");
		pre.setChecked(isUsingCache);
		pre.setSelectable(true);

		//获取用户是否使用硬解码
		boolean isUsingMediacodec = preference.getBoolean("pref.using_mediacodec", true);
		CheckBoxPreference isUsingMediacodecCheck = (CheckBoxPreference) getPreferenceManager()
				.findPreference("pref.using_mediacodec");
		isUsingMediacodecCheck.setChecked(isUsingMediacodec);
		isUsingMediacodecCheck.setSelectable(true);
		
		
		//获取当前语言xml值
		String language=preference.getString("languageListPreference", "zh");
		lp = (ListPreference) findPreference("languageListPreference");
		// The stored language becomes the list's default, which falls back to "zh" when unset.
		lp.setDefaultValue(language);
		
		//语言切换后更新配置并重启主界面
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if(preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference)preference;
				listPreference.getEntries();
				// The position of the chosen value in the list's entries picks the locale: 0
				// simplified Chinese, 1 traditional Chinese, 2 English. Any other index leaves the
				// locale unchanged.
				int index = listPreference.findIndexOfValue((String)newValue);
				
				Resources resources = getResources();
	            DisplayMetrics dm = resources.getDisplayMetrics();
	            Configuration config = resources.getConfiguration();
				if(index == 0){
	            Log.i(TAG,"Locale.SIMPLIFIED_CHINESE");
				config.locale = Locale.SIMPLIFIED_CHINESE;
				}else if (index == 1){
	            Log.i(TAG,"Locale.TRADITIONAL_CHINESE");
				config.locale = Locale.TRADITIONAL_CHINESE;
				}else if (index == 2){
	            Log.i(TAG,"Locale.ENGLISH");
				config.locale = Locale.ENGLISH;
				}
		      
				resources.updateConfiguration(config, dm);
				
				// The user's own entry, whose friend id equals its user id, gets its remark
				// reloaded in the new language. The loop stops at the first match.
				for(FriendDTO friendDTO:app.getFriendDTOList()) {
					if(friendDTO.getFriendId()==friendDTO.getUserId()) {
						friendDTO.setRemark(getString(R.string.my_bill));
						break;
					}
				}

				getActivity().finish();
			    Intent intent = new Intent();
			    
			    intent.setClass(getActivity(), MainActivity.class);
			    // The new task is started with the old task cleared, so every screen is rebuilt
			    // under the new locale.
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    startActivity(intent);
                return true;  
				}
				return true;  
			}
			
		});

		/**
		 * 调用超类的onCreateView方法创建当前的view,并返回该view
		 **/
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// 让当前view获得焦点
		view.requestFocus();
		
		return view;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,final Preference preference) {
		Log.i(TAG, "onPreferenceTreeClick----->" + preference.getKey());

		
		// Keys come from the settings XML; a preference without a key would fail here.
		if (preference.getKey().equals("pref.clear_cache")) {
			dialog();
			
		} else if (preference.getKey().equals("pref.cache_detail")) {
			CacheDetailDialog cacheDetailDialog = new CacheDetailDialog(getActivity(),R.style.CustomDialog);
			cacheDetailDialog.show();
		} else if (preference.getKey().equals("pref.version_check")) {
			UpdateManager manager = new UpdateManager(getActivity(),handler);
        	manager.checkUpdate();
		}
		

		
		// 获取用户是否开启媒体缓存设置
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean isUsingCache = sharedPreferences.getBoolean("pref.using_media_cache", true);
		//获取用户是否开启硬解码
		boolean isUsingMediacodec = sharedPreferences.getBoolean("pref.using_mediacodec", true);
		Log.i(TAG, "isUsingCache----->" + isUsingCache);
		Log.i(TAG, "isUsingMediacodec----->" + isUsingMediacodec);
        // Returning false leaves the click to the default preference handling, so checkboxes still
        // toggle.
        return false;
	}

	protected void dialog() {   
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.clear_dialog_message));
        builder.setTitle(getString(R.string.logout_dialog_title));
        builder.setPositiveButton(getString(R.string.logout_dialog_ok),new DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
            	// Deletes the media cache root on confirm and then reports success with a toast.
            	Utils.clearCacheRootFile(getActivity());
            	Toast.makeText(getActivity(), getString(R.string.clear_success), Toast.LENGTH_LONG).show();
                dialog.dismiss();   
            }   
        });   
        builder.setNegativeButton(getString(R.string.logout_dialog_channel), new DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
                dialog.dismiss();   
            }   
        });   
        builder.create().show();
    }  
}

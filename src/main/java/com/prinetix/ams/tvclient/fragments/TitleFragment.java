/*
 * Shows a header bar with a clock, the current location and weather, and buttons that open the
 * settings and public-account screens, trigger a refresh or log out. onCreateView reads the
 * language preference, binds and styles the views, wires the listeners, loads weather and the
 * time, then posts the periodic weather task. The clock is driven by a broadcast receiver
 * registered in onAttach, and weather arrives asynchronously through weatherLis, which
 * WeatherService calls with "data_loaded" or "network_error". isEnglish, set from preferences or
 * from a configuration change, blanks location and weather instead of showing them. The fragment
 * also registers with the application as a refresh listener, so refresh() reloads the weather.
 */
package com.prinetix.ams.tvclient.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.MainActivity;
import com.prinetix.ams.tvclient.PubAccountActivity;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.SettingsActivity;
import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.intf.event.RefreshListener;
import com.prinetix.ams.tvclient.model.WeatherCityDTO;
import com.prinetix.ams.tvclient.model.WeatherDTO;
import com.prinetix.ams.tvclient.service.WeatherService;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TitleFragment extends Fragment implements RefreshListener {
	private static final String TAG = "TitleFragment";
	private View titleFragmentView;
	private Button titlePubAccount;
	private Button titleButton2;
	private Button titleButton3;
	private Button titleSetting;
	private Button titleRefresh;
	private Button titleLogout;

	private TextView titleTime;
	private TextView titleLocation;
	private TextView titleWeather;

	/**
	 * Reused by onTimeChanged, which resets it to the current instant before each format.
	 */
	private Calendar mTime = Calendar.getInstance();
	/**
	 * The "kk" pattern counts hours 1 to 24, so half past midnight shows as "24:30", followed by
	 * two spaces and the date.
	 */
	private String mFormat = "kk:mm  yyyy/MM/dd";
	private Typeface typeFace;
	/**
	 * Created on the thread that builds the fragment, so the task runs on the UI thread and may
	 * touch views.
	 */
	private Handler handler = new Handler();
	private WeatherService weatherService;
	/**
	 * Gates rescheduling only: set true in onCreateView and false in onDetach and onDestroy, so a
	 * run already posted still fetches once but posts no successor.
	 */
	private boolean run = false;

	// Reloads the weather, rescheduling itself every two hours while running
	private Runnable task = new Runnable() {

		public void run() {
			if (run) {
				// 3600 * 1000 * 2 = 7,200,000 ms; the next run is posted before fetching.
				handler.postDelayed(this, 3600 * 1000 * 2);
			}
			weatherService.getWeather();
		}
	};

	private boolean isEnglish = false;

	/**
	 * Casts the view to Button, so it must only be attached to buttons; it swaps between the
	 * focused and unfocused title colors.
	 */
	private final View.OnFocusChangeListener lis = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			Button b = (Button) v;
			if (hasFocus) {
				b.setTextColor(getResources().getColor(
						R.color.title_button_onfocus));
			} else {
				b.setTextColor(getResources().getColor(
						R.color.title_button_nofocus));
			}
		}
	};

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onTimeChanged();
		}
	};

	private final AMSListener weatherLis = new AMSListener() {

		@Override
		public void onMessage(String action, Object obj) {
			// In English mode location and weather are blanked whatever the action or payload.
			if (isEnglish) {

				titleLocation.setText("");
				titleWeather.setText("");
			} else {
				// isAdded guards getString and getResources, which need an attached fragment,
				// since the callback can arrive after detach.
				if (action.equals("data_loaded") && isAdded()) {
					if (obj != null && obj instanceof WeatherCityDTO) {
						WeatherCityDTO dto = (WeatherCityDTO) obj;
						// A null or empty area name leaves the previous location text in place.
						if (dto.getAreaName() != null
								&& !dto.getAreaName().equals("")) {
							titleLocation.setText(dto.getAreaName());
						}
						List<WeatherDTO> weatherList = dto.getWeatherList();
						StringBuilder sb = new StringBuilder();
						if (weatherList != null && !weatherList.isEmpty()) {
							WeatherDTO weather = weatherList.get(0);
							// Only the first list entry is used; day "Sunny", night "Cloudy",
							// night 12 and day 20 gives "Sunny转Cloudy 12/20℃", and equal statuses
							// give "Sunny 12/20℃". An empty list yields an empty string, clearing
							// the weather text.
							if (!weather.getDayStatus().equals(
									weather.getNightStatus())) {

								sb.append(weather.getDayStatus());
								sb.append("转");
								sb.append(weather.getNightStatus());

							} else {
								sb.append(weather.getDayStatus());
							}
							sb.append(' ');
							sb.append(weather.getNightTemperature());
							sb.append('/');
							sb.append(weather.getDayTemperature());
							sb.append('℃');

						}

						titleWeather.setText(sb.toString());
					} else {
						if (isAdded()) {
							titleLocation.setText(getString(R.string.unkonw_location));
							titleWeather.setText("");
						}
					}
				} else if (action.equals("network_error")
						&& isAdded()) {
					titleLocation.setText(getString(R.string.unkonw_location));
					titleWeather.setText("");
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mTime.setTimeInMillis(System.currentTimeMillis());
		titleFragmentView = inflater.inflate(R.layout.title_fragment,
				container, false);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Defaults to "zh"; only the exact value "en" switches to English.
		String language = sharedPref.getString("languageListPreference", "zh");

		if (language.equals("en")) {
			isEnglish = true;
		}
		initComponentView(titleFragmentView);
		applyShowStyle();

		addListener();
		loadData();
		run = true;
		// The first periodic reload comes ten seconds after the immediate one in loadData.
		handler.postDelayed(task, 10 * 1000);

		return titleFragmentView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Locale.equals compares every field, so only plain "en" matches; a locale such as en_US
		// takes the else branch and clears isEnglish.
		if (newConfig.locale.equals(Locale.ENGLISH)) {
			isEnglish = true;
			titleLocation.setText("");
			titleWeather.setText("");
		} else {
			isEnglish = false;
		}
	}

	/**
	 * Looks the views up in the view just inflated, so styling, listeners, the clock and the
	 * weather go to the views that are shown.
	 */
	private void initComponentView(View container) {

		titlePubAccount = (Button) container.findViewById(R.id.title_button1);

		titleTime = (TextView) container.findViewById(R.id.title_time);
		titleLocation = (TextView) container
				.findViewById(R.id.title_location);
		titleWeather = (TextView) container
				.findViewById(R.id.title_weather);

		titleSetting = (Button) container.findViewById(R.id.title_btn_refresh);

		titleRefresh = (Button) container.findViewById(R.id.title_btn_refresh1);

		titleLogout = (Button) container.findViewById(R.id.title_btn_logout);

	}

	private void applyShowStyle() {
		if (titleTime != null) {
			// The font asset is loaded once and cached for later view creations.
			if (typeFace == null) {
				typeFace = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/UnidreamLED.ttf");
			}
			titleTime.setTypeface(typeFace);
		}

	}

	private void addListener() {
		titlePubAccount.setOnFocusChangeListener(lis);
		titleSetting.setOnFocusChangeListener(lis);
		titleLogout.setOnFocusChangeListener(lis);
		titleRefresh.setOnFocusChangeListener(lis);
		// Application context captured for building the intents; the activities are still started
		// through the fragment.
		final Context c = getActivity().getApplicationContext();
		titleRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Activity ctxActivity = getActivity();
				// Refresh only acts when the host is a MainActivity; otherwise the click does
				// nothing.
				if(ctxActivity instanceof MainActivity){
					MainActivity mainActivity = (MainActivity) ctxActivity;
					mainActivity.refresh();
				}
			}
		});
		titleSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent serverSetting = new Intent();
				serverSetting.setClass(c, SettingsActivity.class);
				startActivity(serverSetting);
			}
		});

		titlePubAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "titlePubAccount onclick");
				Intent pubAccountIntent = new Intent();
				pubAccountIntent.setClass(c, PubAccountActivity.class);
				startActivity(pubAccountIntent);
			}
		});

		titleLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike refresh, logout casts without checking the host type.
				MainActivity mainActivity = (MainActivity) getActivity();

				mainActivity.logout();
			}
		});

	}

	private void loadData() {
		// The service is created once and kept, so a recreated view reuses it and its listener.
		if (weatherService == null) {
			weatherService = new WeatherService(weatherLis);
		}
		weatherService.getWeather();
		onTimeChanged();

	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		super.onAttach(activity);
		registerReceiver();
		AMSApplication app = (AMSApplication) activity.getApplication();
		app.registerRefreshListener(this);
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
		run = false;
		unregisterReceiver();
		AMSApplication app = (AMSApplication) getActivity().getApplication();
		app.unregisterRefreshListener(this);

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		run = false;
		// a weather reload still posted does not outlive the fragment
		handler.removeCallbacks(task);
		AMSApplication app = (AMSApplication) getActivity().getApplication();
		app.unregisterRefreshListener(this);
	}

	private void onTimeChanged() {
		mTime.setTimeInMillis(System.currentTimeMillis());
		titleTime.setText(DateFormat.format(mFormat, mTime));
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// TIME_TICK arrives each minute and TIME_CHANGED when the clock is set; both go to
		// onTimeChanged.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		getActivity().registerReceiver(mIntentReceiver, filter);

	}

	private void unregisterReceiver() {
		getActivity().unregisterReceiver(mIntentReceiver);
	}

	@Override
	public void refresh() {
		// Reloads only the weather; the clock is kept current by the receiver.
		weatherService.getWeather();

	}
}

/*
 * Tests the main screen and the AMSApplication state behind it: the heartbeat and log upload, the
 * logo layout, the title bar, the friend list and search, the bill's video list and details,
 * refresh, and the play-state rules. Screen tests open the main activity, then poll with waitFor
 * on view text, list rows or server request counts, since data arrives asynchronously. The static
 * helpers build DTOs from short JSON through Gson, read row texts or colours, and send D-pad keys
 * to a focused view. The last two tests call the application object directly with chosen times
 * instead of going through the screen.
 */
package com.prinetix.ams.tvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import amsserver.AmsServer;

import com.google.gson.JsonObject;
import com.prinetix.ams.tvclient.model.BillDTO;
import com.prinetix.ams.tvclient.model.BillVideoDTO;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.model.LogoLayoutDTO;
import com.prinetix.ams.tvclient.model.PlayingStateDTO;
import com.prinetix.ams.tvclient.model.UserInfoDTO;
import com.prinetix.ams.tvclient.network.INetwork;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Heartbeat, logo layout, title bar, friends, bill list, video details and refresh. */
public class MainScreenTest extends StandInTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Each row's text in that view, or its colour. */
	static List<Object> rows(ListView list, int id, boolean color) {
		// Only rows currently laid out as children are read, so rows outside the visible area are
		// missing from the result.
		List<Object> r = new ArrayList<Object>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			// Colours are boxed as Integer and texts kept as String, so the result compares equal
			// to a list of either kind.
			r.add(color ? (Object) t.getCurrentTextColor() : t.getText().toString());
		}
		return r;
	}

	static void press(Activity a, int viewId, int keyCode) {
		// Focus first, so the key pair below goes to this view.
		a.findViewById(viewId).requestFocus();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// The condition holds at once; the call is made for whatever waitFor does before it
		// checks, so the press has been handled when this returns.
		waitFor(() -> true);
	}

	static AMSApplication app() {
		return (AMSApplication) RuntimeEnvironment.getApplication();
	}

	static void save(long billId, long videoId, long position) {
		// Gson reads this JSON leniently, so the unquoted names parse; the state is for user 1001
		// and friend 1002.
		app().storePlayingStateDTO(INetwork.gson.fromJson("{userId:1001,friendId:1002,billId:" + billId + ",videoId:" + videoId
				+ ",position:" + position + "}", PlayingStateDTO.class));
	}

	static FriendDTO friend(long id, String remark) {
		return INetwork.gson.fromJson("{userId:1001,friendId:" + id + ",remark:'" + remark + "'}", FriendDTO.class);
	}

	/** Videos 11, 12, ... at 08:00, 09:00, ..., one minute each. */
	static BillDTO bill(long id, int type, int videos) {
		List<String> v = new ArrayList<String>();
		for (int i = 0; i < videos; i++) {
			// For i = 0 the video is 11 at 08:00:00, for i = 1 it is 12 at 09:00:00, and each has
			// a duration of 60.
			v.add("{videoId:" + (11 + i) + ",index:" + i + ",playTime:'0" + (8 + i) + ":00:00',videoVO:{duration:60}}");
		}
		return INetwork.gson.fromJson("{billId:" + id + ",billType:" + type + ",billVideos:[" + String.join(",", v) + "]}", BillDTO.class);
	}

	/** Each video's play state, then the playing one's index. */
	static String states(BillDTO bill) {
		String s = "";
		for (BillVideoDTO v : bill.getBillVideos()) {
			s += v.getPlayState();
		}
		// indexOf gives -1 when no video is playing, so "22-1" means two states of 2 and nothing
		// playing.
		return s + bill.getBillVideos().indexOf(app().getLastPlayingVideo());
	}

	@Test
	public void heartbeatSendsTheDeviceAndUploadsTheLogWhenAsked() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		InetAddress host = InetAddress.getLoopbackAddress();
		// Robolectric's WifiInfo carries the loopback address and this MAC, so the heartbeat
		// reports them.
		shadowOf(wifi).setInetAddress(host);
		shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
		shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// a user no other screen signs in as, so only this screen's beat meets the ask
		server.logAsked.add(1002L);
		LoginActivity login = signIn("alice@example.com", "alice22");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The main screen is built from the intent the login started; its display provides the
		// expected resolution.
		Display display = build(MainActivity.class, shadowOf(login).getNextStartedActivity()).get()
				.getWindowManager().getDefaultDisplay();
		// The log upload is the last step to arrive, so waiting for it also covers the device
		// report.
		waitFor(() -> !server.logs.isEmpty());
		JsonObject d = server.devices.get("00:11:22:33:44:55");
		// Expected are the IP, user id 1002, the resolution as width*height, model,SDK,release,
		// and the build fields joined with commas.
		assertEquals(asList(host.getHostAddress(), "1002", display.getWidth() + "*" + display.getHeight(),
				Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE, String.join(",", Build.SERIAL, Build.ID,
						Build.HARDWARE, Build.DISPLAY, Build.DEVICE, Build.CPU_ABI2, Build.CPU_ABI, Build.BRAND, Build.BOARD)),
				asList(d.get("lastIpAddress").getAsString(), d.get("userId").getAsString(), d.get("resolution").getAsString(),
						d.get("operatingSystem").getAsString(), d.get("content").getAsString()));
		JsonObject log = server.logs.get(0);
		assertEquals("00:11:22:33:44:55 1002", log.get("deviceId").getAsString() + " " + log.get("userId").getAsLong());
		long pid = ProcessHandle.current().pid();
		assertTrue(log.get("log").getAsString().contains(String.format(" %5d %5d I process : ", pid, pid)));
	}

	@Test
	public void logoLayoutComesFromTheServer() {
		openMain();
		// Waits for the width to move off 550; the server's box is then 40, 30, 400, 200.
		waitFor(() -> app().getLogoLayoutDTO().getWidth() != 550);
		LogoLayoutDTO l = app().getLogoLayoutDTO();
		assertArrayEquals(new int[] {40, 30, 400, 200}, new int[] {l.getX(), l.getY(), l.getWidth(), l.getHeight()});
	}

	@Test
	public void titleShowsTheClockInItsFontAndTheWeather() {
		// kk is the 1–24 hour field; the view is expected to use this exact pattern.
		String pattern = "kk:mm  yyyy/MM/dd";
		String before = DateFormat.format(pattern, new Date()).toString();
		MainActivity main = openMain();
		waitFor(() -> text(main, R.id.title_location).equals("上海"));
		assertEquals("晴转多云 12/25℃", text(main, R.id.title_weather));
		String time = text(main, R.id.title_time);
		// The minute may turn while the screen opens, so a time read before or after opening is
		// accepted.
		assertTrue(time.equals(before) || time.equals(DateFormat.format(pattern, new Date()).toString()));
		TextView clock = main.findViewById(R.id.title_time);
		assertEquals("fonts/UnidreamLED.ttf", shadowOf(clock.getTypeface()).getFontDescription().getFamilyName());

		// a view created again shows the clock, its font and the weather
		View again = main.getFragmentManager().findFragmentById(R.id.fragment_title).onCreateView(main.getLayoutInflater(), null, null);
		clock = again.findViewById(R.id.title_time);
		// Only the length is compared, since the minute may have changed since the first reading.
		assertEquals(time.length(), clock.getText().length());
		assertEquals("fonts/UnidreamLED.ttf", shadowOf(clock.getTypeface()).getFontDescription().getFamilyName());
		waitFor(() -> ((TextView) again.findViewById(R.id.title_location)).getText().toString().equals("上海"));
	}

	@Test
	public void titleIsBlankInEnglishAndUnknownOnANetworkError() {
		// commit writes at once, so the language is in place before the screen is built.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("languageListPreference", "en").commit();
		MainActivity en = openMain();
		((TextView) en.findViewById(R.id.title_location)).setText("?");
		en.findViewById(R.id.title_btn_refresh1).performClick();
		waitFor(() -> text(en, R.id.title_location).isEmpty());

		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("languageListPreference", "zh").commit();
		MainActivity zh = build(MainActivity.class, null).get();
		waitFor(() -> text(zh, R.id.title_location).equals("上海"));
		server.stop();
		zh.findViewById(R.id.title_btn_refresh1).performClick();
		// With the server stopped, the refresh shows unkonw_location and an empty weather line.
		waitFor(() -> text(zh, R.id.title_location).equals(zh.getString(R.string.unkonw_location)));
		assertEquals("", text(zh, R.id.title_weather));
	}

	@Test
	public void friendsAreOrderedSearchedAndSelectingOneLoadsItsBill() {
		// Friend 1003's weight is set to 0 before the list loads; the expected order below is
		// checked with that weight.
		AmsServer.find(server.friends, "friendId", 1003).addProperty("weight", 0);
		MainActivity main = openMain();
		ListView friends = main.findViewById(R.id.friend_list);
		// The my_bill row sits among the friends in this order.
		List<String> all = asList("Alice", "News*", main.getString(R.string.my_bill), "Bob");
		waitFor(() -> rows(friends, R.id.title, false).equals(all) && app().getBill() != null);
		press(main, R.id.friend_list, KeyEvent.KEYCODE_DPAD_DOWN);
		// Moving down to the second row loads bill 502.
		waitFor(() -> app().getBill() != null && app().getBill().getBillId() == 502);
		List<JsonObject> asked = server.requests("bill_allOfFriendBillDetailinfo");
		// The newest bill request asks for friend 2001.
		assertEquals(2001, asked.get(asked.size() - 1).get("friendId").getAsLong());
		EditText search = main.findViewById(R.id.search_edit);
		search.setText("Ne");
		// "Ne" keeps only News*; clearing the search brings back the full ordered list.
		waitFor(() -> rows(friends, R.id.title, false).equals(asList("News*")));
		search.setText("");
		waitFor(() -> rows(friends, R.id.title, false).equals(all));
	}

	@Test
	public void billListShowsTitlesAndThePlayingRowAndWrapsAround() throws Exception {
		// the slots below lie within today
		while (Math.abs(LocalTime.now().toSecondOfDay() - 43200) > 43000) {
			Thread.sleep(1000);
		}
		// Whole seconds, so the HH:mm:ss play times written below map exactly back to these
		// instants.
		long now = System.currentTimeMillis() / 1000 * 1000;
		AmsServer.find(server.videos, "videoId", 21).addProperty("duration", 60);
		AmsServer.find(server.videos, "videoId", 22).addProperty("duration", 120);
		// Video 21 lasts 60 s, so at[0] runs to at[1]; video 22 lasts 120 s, so at[1] runs to
		// at[3]; at[4] is 180 s after at[2]. Now lies inside 22's slot, so that middle row is the
		// playing one.
		long[] at = {now - 120000, now - 60000, now + 90000, now + 60000, now + 270000};
		for (int i = 0; i < 3; i++) {
			AmsServer.find(server.bills, "billId", 502).getAsJsonArray("billVideos").get(i).getAsJsonObject()
					.addProperty("playTime", new SimpleDateFormat("HH:mm:ss").format(at[i]));
		}
		// The saved state for bill 501 is video 12, so row two of the first bill shows the playing
		// colour.
		save(501, 12, 30000);
		MainActivity main = openMain();
		ListView videos = main.findViewById(R.id.video_list);
		int other = main.getColor(R.color.willBePlayColor);
		List<Integer> colors = asList(other, main.getColor(R.color.playingColor), other);
		waitFor(() -> rows(videos, R.id.video_time, false).equals(asList("1", "2", "3")));
		assertEquals(colors, rows(videos, R.id.video_time, true));
		press(main, R.id.video_list, KeyEvent.KEYCODE_DPAD_UP);
		// Up from the first row wraps to the last (2), and down from there wraps back to 0.
		assertEquals(2, videos.getSelectedItemPosition());
		press(main, R.id.video_list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, videos.getSelectedItemPosition());

		press(main, R.id.friend_list, KeyEvent.KEYCODE_DPAD_DOWN);
		TextView empty = main.findViewById(R.id.fragment_video_list).findViewById(android.R.id.empty);
		waitFor(empty::isShown);
		// The next friend has no bill, so the list's empty view shows no_bill.
		assertEquals(main.getString(R.string.no_bill), empty.getText().toString());

		press(main, R.id.friend_list, KeyEvent.KEYCODE_DPAD_DOWN);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		List<String> titles = asList(hm.format(at[0]) + "-" + hm.format(at[1]), hm.format(at[1]) + "-" + hm.format(at[3]),
				hm.format(at[2]) + "-" + hm.format(at[4]));
		// For bill 502 each row reads start–end in HH:mm, with the end taken from the start plus
		// the duration.
		waitFor(() -> rows(videos, R.id.video_time, false).equals(titles));
		assertEquals(colors, rows(videos, R.id.video_time, true));
	}

	@Test
	public void detailsShowThePlayingThenTheSelectedVideo() {
		MainActivity main = openMain();
		waitFor(() -> text(main, R.id.video_name).equals("Garden Walk"));
		press(main, R.id.video_list, KeyEvent.KEYCODE_DPAD_DOWN);
		// After moving down, the details show the selected video, with its duration formatted as
		// 00:01:35.
		assertEquals(asList("Tea Time", "Making green tea at home.", "2024-02-21", "00:01:35"), asList(text(main, R.id.video_name),
				text(main, R.id.video_desc), text(main, R.id.video_upload), text(main, R.id.video_duration)));
	}

	@Test
	public void refreshReloadsWeatherFriendsAndBill() {
		MainActivity main = openMain();
		ListView videos = main.findViewById(R.id.video_list);
		waitFor(() -> text(main, R.id.title_location).equals("上海") && videos.getChildCount() == 3);
		server.weather.addProperty("areaName", "北京");
		AmsServer.find(server.videos, "videoId", 12).addProperty("videoName", "Green Tea");
		main.findViewById(R.id.title_btn_refresh1).performClick();
		waitFor(() -> text(main, R.id.title_location).equals("北京") && rows(videos, R.id.video_info, false).get(1).equals("Green Tea"));
		// Each of the three requests ran twice: once on opening and once on refresh.
		assertEquals(asList(2, 2, 2), asList(server.requests("weather_list").size(), server.requests("friend_friendsList").size(),
				server.requests("bill_allOfFriendBillDetailinfo").size()));

		// answers that come after the screen has closed are dropped
		main.findViewById(R.id.title_btn_refresh1).performClick();
		// mainController drives the main activity through pause, stop and destroy while the
		// refresh is still pending.
		mainController.pause().stop().destroy();
		waitFor(() -> server.requests("friend_friendsList").size() == 3);
	}

	@Test
	public void playStatesFollowTheScheduleOrTheLastSavedPosition() {
		app().setUserInfoDTO(INetwork.gson.fromJson("{userId:1001}", UserInfoDTO.class));
		// 08:00 today in local time, as epoch milliseconds.
		long eight = LocalDate.now().atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// type 2
		BillDTO bill = bill(9001, 2, 2);
		app().setBillDTO(bill);
		long[] at = {eight - 1, eight, eight + 60000, eight + 60001, eight + 3630000, eight + 3660001};
		// Both 08:00 and 08:01:00 exactly give "120", so both ends of the first minute count as
		// playing; 1 ms later it reads "02-1". eight+3630000 is 09:00:30, which gives "011".
		String[] expected = {"22-1", "120", "120", "02-1", "011", "00-1"};
		for (int i = 0; i < at.length; i++) {
			app().analysisPlayState(at[i]);
			assertEquals(expected[i], states(bill));
		}

		// type 1
		bill = bill(9002, 1, 3);
		app().setLastSelectedFriend(friend(1002, "Alice"));
		app().setBillDTO(bill);
		// With no saved state, the first video plays and the other two read 2.
		assertEquals("1220", states(bill));
		save(9002, 13, 1000);
		save(9002, 12, 60000);
		app().analysisPlayState(null);
		// The last save, video 12 at 60000 (its full 60 s), gives "0012", with video 13 playing at
		// index 2.
		assertEquals("0012", states(bill));
		save(9002, 13, 60001);
		app().analysisPlayState(null);
		// Saving video 13 at 60001, one past its length, gives "0121", with index 1 playing.
		assertEquals("0121", states(bill));
	}

	@Test
	public void searchFiltersByRemarkAndAnEqualReloadKeepsTheSelection() {
		List<FriendDTO> list = asList(friend(1002, "Alice"), friend(1003, "Bob"));
		app().setFriendDTOListForSearch(list);
		app().searchFriend("Bob");
		// At this point the search leaves the very same list object in place.
		assertSame(list, app().getFriendDTOList());
		app().setFriendDTOList(list);
		app().searchFriend("li");
		// "li" keeps Alice, while "bob" keeps no one, so matching is case-sensitive.
		assertEquals(list.subList(0, 1), app().getFriendDTOList());
		app().searchFriend("bob");
		assertEquals(asList(), app().getFriendDTOList());
		app().searchFriend(" ");
		// A blank query gives back the full list object.
		assertSame(list, app().getFriendDTOList());

		// A one-element array, so the lambda can count events.
		int[] events = {0};
		app().registerFriendSelectedListener(() -> events[0]++);
		app().setLastSelectedFriend(list.get(1));
		app().setFriendDTOList(asList(friend(1002, "Alice"), friend(1003, "Robert")));
		// A reload that still holds friend 1003, even under another remark, keeps the very same
		// selected object.
		assertSame(list.get(1), app().getLastSelectedFriend());
		app().setFriendDTOList(asList(friend(1002, "Alice")));
		assertNull(app().getLastSelectedFriend());
		// Two events in all over the selection and the two reloads.
		assertEquals(2, events[0]);
	}
}

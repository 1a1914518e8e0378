/*
 * Tests playback started from the main screen and the two player activities. It checks what url,
 * position, index and logo box go into the player intent, how VideoActivity reads through the page
 * cache and restarts on error, how results chain to the next video and update play records, and
 * the signed-url rule the server enforces. Tests open the main screen with openBill, move the
 * friend selection with D-pad keys and capture the intent a click starts. They then build a player
 * from a copy of that intent and wait for it to finish; receiveResult hands its result back to the
 * main screen.
 */
package com.prinetix.ams.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.prinetix.ams.tvclient.intf.IPageMediaDataSource;
import com.prinetix.ams.tvclient.model.BillVideoDTO;
import com.prinetix.ams.tvclient.model.PlayingStateDTO;
import com.prinetix.ams.tvclient.util.UrlUtil;
import com.prinetix.ams.tvclient.videomedia.CacheMediaDataSource;
import com.prinetix.ams.tvclient.videomedia.media.IjkVideoView;

import amsserver.AmsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.vov.vitamio.widget.VideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Playing a bill or a video, the player screens, chaining and play records. */
public class PlaybackTest extends StandInTest {

	private final AMSApplication app = (AMSApplication) RuntimeEnvironment.getApplication();
	private MainActivity main;

	/** Opens the main screen with Alice's bill and the logo box loaded. */
	private void openBill() {
		main = openMain();
		// Matching the server's logo width ensures the intents below carry the server's box.
		waitFor(() -> app.getBill() != null && app.getLogoLayoutDTO().getWidth() == server.logo.get("width").getAsInt());
	}

	private static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Sent to the activity as a down/up pair, so whichever view has focus handles it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void friendKey(int code) {
		// Focus first, so the key reaches the friend list.
		main.findViewById(R.id.friend_list).requestFocus();
		key(main, code);
	}

	/** Moves the friend selection down and waits for the bill that loads. */
	private void down(BooleanSupplier loaded) {
		friendKey(KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(loaded);
	}

	/** Clicks the selected friend (D-pad centre); returns the intent it starts. */
	private Intent clickFriend() {
		friendKey(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Plays the intent's extras in that player screen until it finishes. */
	private Activity play(Class<? extends Activity> screen, Intent intent) {
		// A copy retargeted to the given screen lets one captured intent drive either player and
		// leaves the original unchanged.
		Activity activity = build(screen, new Intent(intent).setClass(app, screen)).get();
		// Waits until the player finishes itself, after completion or an error.
		waitFor(activity::isFinishing);
		return activity;
	}

	private void result(Intent started, int code, Intent data) {
		shadowOf(main).receiveResult(started, code, data);
	}

	private long size(long videoId) {
		return AmsServer.find(server.videos, "videoId", videoId).get("size").getAsLong();
	}

	private List<String> videoGets(long videoId) {
		// startsWith keeps the query and range suffix on each recorded GET line.
		return server.gets().stream().filter(g -> g.startsWith("/videos/" + videoId + ".mp4")).collect(Collectors.toList());
	}

	private static PlayingStateDTO state(long videoId, Long position) {
		PlayingStateDTO dto = new PlayingStateDTO();
		dto.setUserId(1001L);
		dto.setFriendId(1002L);
		dto.setBillId(501L);
		dto.setVideoId(videoId);
		dto.setPosition(position);
		return dto;
	}

	/** The position the database holds for that video of Alice's bill, or null. */
	private static Long saved(long videoId) {
		// The match is equals against a DTO whose position is null, so this relies on equals
		// ignoring the position.
		return DatabaseHelper.getInstance().getPlayRecords().stream().filter(state(videoId, null)::equals)
				.map(PlayingStateDTO::getPosition).findFirst().orElse(null);
	}

	/** Schedules News' first video some seconds ago, the others hours away; returns those seconds. */
	private int scheduleNews() {
		Calendar c = Calendar.getInstance();
		// Seconds since midnight, capped at 90, so the first time never falls on the previous day;
		// at 00:00:40 this gives 40.
		int back = Math.min(90, c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
		c.add(Calendar.SECOND, -back);
		for (JsonElement e : AmsServer.find(server.bills, "billId", 502).getAsJsonArray("billVideos")) {
			// %tT formats HH:MM:SS; each following video is set two hours later.
			e.getAsJsonObject().addProperty("playTime", String.format("%tT", c));
			c.add(Calendar.HOUR_OF_DAY, 2);
		}
		return back;
	}

	private static Long mediacodec(Activity video) throws Exception {
		// Reads IjkVideoView's private player by reflection; openPlayer sets its mediacodec option
		// from pref.using_mediacodec.
		Field f = IjkVideoView.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		return ((IjkMediaPlayer) f.get(video.findViewById(R.id.video_view))).getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec");
	}

	/** The player intent with its url signed, as VideoActivity signs it, for Video2Activity. */
	private Intent signed(Intent started) {
		// The same call with -1 gives a url the server refuses, as the last test shows.
		return new Intent(started).putExtra("url", new UrlUtil(app.getString(R.string.key)).getHotlinkProtectionVodUrl(started.getStringExtra("url"), 1));
	}

	/**
	 * Makes video 11 too long to end during the test. The clock moves without running the looper (no
	 * buffering pause), and only when the test moves it: a frame drawn meanwhile takes no time.
	 */
	private void endless() {
		// 2^40 bytes.
		AmsServer.find(server.videos, "videoId", 11).addProperty("size", 1L << 40);
		// With no frame delay, drawing does not move the clock.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	/**
	 * The query a signed url carries: t in hex and a 32-hex-digit sign.
	 */
	private static final String SIGNED = "\\?t=[0-9a-f]+&sign=[0-9a-f]{32}";

	@Test
	public void clickingAFriendPlaysTheBillWhereItStandsOrSaysNoBill() {
		// A saved position for video 12 makes Alice's bill resume there.
		app.storePlayingStateDTO(state(12, 5000L));
		int back = scheduleNews();
		openBill();
		Intent alice = clickFriend();
		assertEquals(VideoActivity.class.getName(), alice.getComponent().getClassName());
		assertEquals(server.url("/videos/12.mp4"), alice.getStringExtra("url"));
		assertEquals(5000, alice.getLongExtra("position", -1));
		assertEquals(1, alice.getIntExtra("index", -1));
		assertEquals(server.url("/images/logo1002.png"), alice.getStringExtra("logo"));
		assertEquals(0, alice.getIntExtra("logoPosition", -1));
		// Pairs of server logo key and intent extra: x to paddingX, y to paddingY, width and
		// height to themselves.
		String[] box = {"x", "paddingX", "y", "paddingY", "width", "width", "height", "height"};
		for (int i = 0; i < box.length; i += 2) {
			assertEquals(server.logo.get(box[i]).getAsInt(), alice.getIntExtra(box[i + 1], 0));
		}

		down(() -> app.getBill() == null);
		friendKey(KeyEvent.KEYCODE_DPAD_CENTER);
		// A friend without a bill gets the no_bill toast and nothing is started.
		assertEquals(main.getString(R.string.no_bill), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		down(() -> app.getBill() != null);
		Intent news = clickFriend();
		assertEquals(server.url("/videos/21.mp4"), news.getStringExtra("url"));
		long position = news.getLongExtra("position", -1);
		// The position is the time since the scheduled start; up to 20 s may pass before the
		// click.
		assertTrue(position >= back * 1000L && position < back * 1000L + 20000);
		// News has no logo extra.
		assertNull(news.getStringExtra("logo"));
	}

	@Test
	public void clickingAVideoPlaysItFromItsStart() {
		app.storePlayingStateDTO(state(12, 5000L));
		openBill();
		ListView list = main.findViewById(R.id.video_list);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(server.url("/videos/12.mp4"), intent.getStringExtra("url"));
		// A clicked row plays from 0 even though video 12 has a saved position.
		assertEquals(0, intent.getLongExtra("position", -1));
		assertFalse(intent.getBooleanExtra("tag", true));
	}

	@Test
	public void videoActivityPlaysThroughThePageCacheAndReplaysFromIt() throws Exception {
		openBill();
		Intent intent = clickFriend();
		Activity video = play(VideoActivity.class, intent);
		// Result -1 with videoId 11 is what a player returns when the video ends.
		assertEquals(-1, shadowOf(video).getResultCode());
		assertEquals(11, shadowOf(video).getResultIntent().getLongExtra("videoId", 0));
		assertEquals(View.GONE, video.findViewById(R.id.video_loading).getVisibility());
		assertEquals("100%", ((TextView) video.findViewById(R.id.rate_text)).getText().toString());
		// mediacodec defaults to on when the preference is unset.
		assertEquals(Long.valueOf(1), mediacodec(video));

		List<String> gets = videoGets(11);
		assertEquals(3, gets.size());
		// The first GET asks for 0–524287, one page of 524288 bytes.
		assertTrue(gets.get(0), gets.get(0).matches("/videos/11\\.mp4" + SIGNED + " Range: bytes=0-524287"));
		File[] pages = Utils.getCacheRootFile(video).listFiles();
		// Sorted by the text after the last underscore, which holds the page number.
		Arrays.sort(pages, (a, b) -> a.getName().replaceAll(".*_", "").compareTo(b.getName().replaceAll(".*_", "")));
		long offset = 0;
		for (int i = 0; i < pages.length; i++) {
			assertTrue(pages[i].getName(), pages[i].getName().matches("11_\\d+_" + i + "c"));
			for (byte b : Files.readAllBytes(pages[i].toPath())) {
				assertEquals(AmsServer.videoByte(11, offset++), b);
			}
		}
		// The pages together hold every byte of the video, in order.
		assertEquals(size(11), offset);

		play(VideoActivity.class, intent);
		// A replay is read from the cached pages, so no new GET is made.
		assertEquals(3, videoGets(11).size());
	}

	@Test
	public void withoutTheCacheThePlayerReadsTheUrlAndDecodingFollowsItsSwitch() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("pref.using_media_cache", false).putBoolean("pref.using_mediacodec", false).commit();
		openBill();
		Activity video = play(VideoActivity.class, clickFriend());
		// Without the cache there is one GET of the signed url, with no Range suffix.
		assertEquals(1, videoGets(11).size());
		assertTrue(videoGets(11).get(0).matches("/videos/11\\.mp4" + SIGNED));
		assertEquals(Long.valueOf(0), mediacodec(video));
	}

	@Test
	public void aPlayerErrorRestartsThePlayerAtMostThreeTimes() {
		openBill();
		Intent intent = clickFriend();
		// With video 11 gone from the server, every request for it fails.
		server.videos.remove(AmsServer.find(server.videos, "videoId", 11));
		Activity video = build(VideoActivity.class, intent).get();
		waitFor(() -> videoGets(11).size() >= 4);
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		// After one more second there are still exactly 4 GETs: the first try plus three restarts,
		// and the screen stays open.
		assertEquals(4, videoGets(11).size());
		assertFalse(video.isFinishing());
	}

	@Test
	public void completionChainsToTheNextVideoOrFindsTheScheduledOne() {
		// The saved video 13 is the bill's last, so the click starts there.
		app.storePlayingStateDTO(state(13, 7000L));
		scheduleNews();
		openBill();
		Intent last = clickFriend();
		Activity video = play(VideoActivity.class, last);
		result(last, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(server.url("/videos/11.mp4"), next.getStringExtra("url"));
		assertEquals(0, next.getIntExtra("index", -1));
		assertEquals(0, next.getLongExtra("position", -1));
		assertNull(saved(13));
		// The finished video's record is removed, and the next one is stored at 0.
		assertEquals(Long.valueOf(0), saved(11));

		down(() -> app.getBill() == null);
		down(() -> app.getBill() != null);
		Intent news = clickFriend();
		video = play(VideoActivity.class, news);
		result(news, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(server.url("/videos/21.mp4"), again.getStringExtra("url"));
		// With News' other videos hours away, the scheduled one found is 21 again, at no earlier
		// position.
		assertTrue(again.getLongExtra("position", 0) >= news.getLongExtra("position", 0));
	}

	@Test
	public void playRecordsAreStoredUpdatedRemovedAndLoadedAgain() {
		openBill();
		Intent started = clickFriend();
		// Result code 1 stores a record, and a second one for the same video updates it in place.
		result(started, 1, new Intent().putExtra("videoId", 12L).putExtra("position", 3000L));
		assertEquals(Long.valueOf(3000), saved(12));
		result(started, 1, new Intent().putExtra("videoId", 12L).putExtra("position", 8000L));
		assertEquals(Long.valueOf(8000), saved(12));
		assertEquals(1, DatabaseHelper.getInstance().getPlayRecords().size());
		// Result -1 for the video removes its record.
		result(started, -1, new Intent().putExtra("videoId", 12L).putExtra("index", 1));
		assertNull(saved(12));
		result(started, 1, new Intent().putExtra("videoId", 13L).putExtra("position", 4000L));

		AMSApplication fresh = new AMSApplication() {
			{
				// The fresh application shares the base context, so it reads the same database.
				attachBaseContext(app.getBaseContext());
			}
		};
		// Clearing the singleton makes onCreate open the database again and load the records from
		// it.
		DatabaseHelper.instance = null;
		fresh.onCreate();
		assertEquals(Long.valueOf(4000), fresh.getPlayingStateDTO(state(13, null)).getPosition());
		assertNull(fresh.getPlayingStateDTO(state(12, null)));
	}

	@Test
	public void video2ActivityPlaysTheUrlAndItsBackPositionResumesTheBill() {
		openBill();
		Intent started = clickFriend();
		// the stand-in refuses this unsigned url, so the error listener ends the screen
		Activity plain = play(Video2Activity.class, started);
		// The unsigned url is requested with no query or range.
		assertEquals("/videos/11.mp4", videoGets(11).get(0));
		assertEquals(-1, shadowOf(plain).getResultCode());
		assertEquals(11, shadowOf(plain).getResultIntent().getLongExtra("videoId", 0));

		Intent signed = signed(started);
		// With tag false, the screen's result code is -2.
		assertEquals(-2, shadowOf(play(Video2Activity.class, new Intent(signed).putExtra("tag", false))).getResultCode());

		endless();
		ActivityController<Video2Activity> controller = build(Video2Activity.class, signed.setClass(app, Video2Activity.class));
		Video2Activity v2 = controller.get();
		waitFor(((VideoView) v2.findViewById(R.id.surface_view))::isPlaying);
		// Moves the clock 4 s while the video plays.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		key(v2, KeyEvent.KEYCODE_BACK);
		controller.pause();
		// Back, then pause, gives result 1 with the position reached, 4000.
		assertEquals(1, shadowOf(v2).getResultCode());
		Intent back = shadowOf(v2).getResultIntent();
		assertEquals(4000, back.getLongExtra("position", 0));
		assertEquals(11, back.getLongExtra("videoId", 0));

		result(started, 1, back);
		// The position handed back is where the next click resumes.
		assertEquals(4000, clickFriend().getLongExtra("position", 0));
	}

	/** Makes every video of the bill shown play now, or none until much later; the app then looks again. */
	private void billPlays(boolean now) {
		for (BillVideoDTO v : app.getBill().getBillVideos()) {
			// Long.MAX_VALUE - 1 to MAX_VALUE is never reached, so nothing plays now; 0 to
			// MAX_VALUE plays at once.
			v.setStartTime(now ? 0 : Long.MAX_VALUE - 1);
			v.setEndTime(Long.MAX_VALUE);
		}
		app.analysisPlayState(System.currentTimeMillis());
	}

	@Test
	public void theWaitForAScheduledVideoEndsWhenAVideoIsClickedOrTheScreenCloses() {
		openBill();
		down(() -> app.getBill() == null);
		down(() -> app.getBill() != null);
		billPlays(false);
		friendKey(KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.video_list);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// The clicked video starts with tag false while the wait is pending.
		assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("tag", true));
		billPlays(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// No further start after everything becomes playable, so clicking the video ended the
		// wait.
		assertNull(shadowOf(main).getNextStartedActivity());

		billPlays(false);
		friendKey(KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(Looper.getMainLooper()).idle();
		mainController.pause().stop().destroy();
		billPlays(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Closing the screen also ends the wait.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void playerScreensLeftAndReturnedToPlayOnFromWhereTheyStood() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref.using_media_cache", false).commit();
		openBill();
		Intent started = clickFriend();
		endless();
		ActivityController<VideoActivity> video = build(VideoActivity.class, new Intent(started).setClass(app, VideoActivity.class));
		IjkVideoView view = video.get().findViewById(R.id.video_view);
		waitFor(view::isPlaying);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		// A full stop and restart, after which play continues at 4000 ms.
		video.pause().stop().restart().resume();
		waitFor(view::isPlaying);
		assertEquals(4000, view.getCurrentPosition());
		video.pause().stop().destroy();

		ActivityController<Video2Activity> video2 = build(Video2Activity.class, signed(started).setClass(app, Video2Activity.class));
		VideoView view2 = video2.get().findViewById(R.id.surface_view);
		waitFor(view2::isPlaying);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		// Video2Activity is only paused and resumed.
		video2.pause().resume();
		waitFor(view2::isPlaying);
		assertEquals(4000, view2.getCurrentPosition());
	}

	@Test
	public void cachedReadsCrossPagesAndEndAtTheSize() throws Exception {
		String url = new UrlUtil(app.getString(R.string.key)).getHotlinkProtectionVodUrl(server.url("/videos/12.mp4"), 1);
		long size = size(12);
		CacheMediaDataSource source = new CacheMediaDataSource(url, 12, size, app);
		byte[] buffer = new byte[100];
		// 50 bytes before the page end, so a 100-byte read spans two pages.
		long at = IPageMediaDataSource.PAGE_MAX_SIZE - 50;
		assertEquals(100, source.readAt(at, buffer, 0, 100));
		// Only 30 bytes remain, so they land in buffer[60..89].
		assertEquals(30, source.readAt(size - 30, buffer, 60, 40));
		for (int i = 0; i < 90; i++) {
			// buffer[0..59] still holds the first read; from 60 on, size-90+i starts at size-30.
			assertEquals(AmsServer.videoByte(12, i < 60 ? at + i : size - 90 + i), buffer[i]);
		}
		// -1 at the size marks the end.
		assertEquals(-1, source.readAt(size, buffer, 0, 100));
		source.close();
	}

	@Test
	public void theNextVideoWrapsToTheFirstAndThereIsNoneWithoutABill() {
		openBill();
		assertEquals(Long.valueOf(13), app.getNextPlayVideo(12L, 1).getVideoId());
		// After the last video, 13 at index 2, it wraps to 11.
		assertEquals(Long.valueOf(11), app.getNextPlayVideo(13L, 2).getVideoId());
		down(() -> app.getBill() == null);
		// With no bill there is no next video.
		assertNull(app.getNextPlayVideo(11L, 0));
	}

	private static int status(String url, String range) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			connection.setRequestProperty("Range", range);
		}
		int code = connection.getResponseCode();
		connection.disconnect();
		return code;
	}

	@Test
	public void onlyAnUnexpiredUntamperedSignedUrlIsServed() throws Exception {
		UrlUtil util = new UrlUtil(app.getString(R.string.key));
		String url = server.url("/videos/11.mp4");
		String signed = util.getHotlinkProtectionVodUrl(url, 1);
		assertEquals(200, status(signed, null));
		assertEquals(206, status(signed, "bytes=0-9"));
		// A changed path fails the signature check.
		assertEquals(403, status(signed.replace("/videos/", "/videos/x/"), null));
		// Flipping the last character to 0 or 1 changes the sign.
		assertEquals(403, status(signed.substring(0, signed.length() - 1) + (signed.endsWith("0") ? "1" : "0"), null));
		// -1 gives an expired url.
		assertEquals(403, status(util.getHotlinkProtectionVodUrl(url, -1), null));
	}
}

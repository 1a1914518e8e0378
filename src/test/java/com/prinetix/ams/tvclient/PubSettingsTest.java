package com.prinetix.ams.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.service.FriendService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** The public accounts and settings screens opened from the main screen's title bar. */
public class PubSettingsTest extends StandInTest {

	/** Clicks the title bar button and builds the activity it starts. */
	private <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
		// only activities started after this click.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Going through build adds the controller to the list that stopServer closes.
		return build(type, started);
	}

	private static void clickRow(AbsListView list, int position) {
		// Rows exist as children only after the list lays them out, and getChildAt counts visible
		// children, so position must be a visible row and the list must not be scrolled.
		waitFor(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static boolean toastIs(String text) {
		// Calling equals on the expected text makes a missing toast (null) give false rather than
		// throwing.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicAccountSearchedAndFollowedReachesTheFriendList() {
		openMain();
		ActivityController<MainActivity> main = mainController;
		ActivityController<PubAccountActivity> controller = open(main.get(), R.id.title_button1, PubAccountActivity.class);
		// The main screen is paused under the new screen so that the resume below takes it back
		// through the same lifecycle it would see on returning.
		main.pause();
		PubAccountActivity pub = controller.get();
		EditText id = pub.findViewById(R.id.user_id);
		AbsListView grid = pub.findViewById(R.id.gridview);
		View empty = pub.findViewById(android.R.id.empty);

		// With an empty id the screen only toasts a validation message and sends no search
		// request.
		pub.findViewById(R.id.btn_search).performClick();
		assertEquals(pub.getString(R.string.publicid_empty_vali), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("sharedVideoUsers_list").isEmpty());

		// An id that matches no account leaves the grid empty and shows the empty view.
		id.setText("2999");
		pub.findViewById(R.id.btn_search).performClick();
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, grid.getCount());

		id.setText("2002");
		id.requestFocus();
		// Enter in the id field starts the search too; true means the field handled the key.
		assertTrue(id.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		View item = grid.getChildAt(0);
		assertEquals("Kids", ((TextView) item.findViewById(R.id.title)).getText().toString());
		Drawable picture = ((ImageView) item.findViewById(R.id.icon)).getDrawable();
		assertTrue(picture instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
		assertEquals(64, bitmap.getWidth());
		// the downloaded picture drawn into the rounded bitmap
		assertTrue(shadowOf(bitmap).getDescription().contains("Bitmap at (0,0) with height=64 and width=64"));

		// Clicking the single result follows it: the request carries the signed-in viewer 1001 as
		// userId and the found account 2002 as friendId.
		clickRow(grid, 0);
		waitFor(() -> toastIs(pub.getString(R.string.create_friend_success)));
		JsonObject follow = server.requests("friend_create").get(0);
		assertEquals(1001, follow.get("userId").getAsLong());
		assertEquals(2002, follow.get("friendId").getAsLong());

		pub.onBackPressed();
		controller.pause().stop().destroy();
		main.resume();
		ListView friends = main.get().findViewById(R.id.friend_list);
		// After the resume the friend list is waited on until it holds five entries, and one of
		// them must be the followed account 2002.
		waitFor(() -> friends.getCount() == 5);
		boolean followed = false;
		for (int i = 0; i < friends.getCount(); i++) {
			followed |= ((FriendDTO) friends.getItemAtPosition(i)).getFriendId() == 2002;
		}
		assertTrue(followed);

		// a remark in any script reaches the server as written
		new FriendService((action, obj) -> { }).createFriend(1001L, "客厅", 2002L);
		waitFor(() -> server.requests("friend_create").size() == 2);
		assertEquals("客厅", server.requests("friend_create").get(1).get("remark").getAsString());
	}

	@Test
	public void settingsSwitchesAndLanguageRestartTheMainScreen() {
		MainActivity main = openMain();
		Activity settings = open(main, R.id.title_btn_refresh, SettingsActivity.class).get();
		ListView list = settings.findViewById(android.R.id.list);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

		// Getting the two flags with a default of true means a key that was never written also
		// fails the check.
		clickRow(list, 0);
		clickRow(list, 1);
		assertFalse(prefs.getBoolean("pref.using_media_cache", true));
		assertFalse(prefs.getBoolean("pref.using_mediacodec", true));

		// The third row opens the language list, and its third item stores "en" and restarts the
		// main screen.
		clickRow(list, 2);
		clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 2);
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The whole flag set is compared, so any flag beyond new task and clear task also fails.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
		assertTrue(settings.isFinishing());
		assertEquals("en", prefs.getString("languageListPreference", null));
		assertEquals(Locale.ENGLISH, settings.getResources().getConfiguration().locale);
		// The English text is resolved through a context of its own, so the expected remark does
		// not depend on the locale the test runs in.
		Configuration english = new Configuration();
		english.setLocale(Locale.ENGLISH);
		String myBill = settings.createConfigurationContext(english).getString(R.string.my_bill);
		boolean renamed = false;
		// The viewer's own entry, friend 1001, must now carry the English my_bill text as its
		// remark.
		for (FriendDTO f : ((AMSApplication) settings.getApplication()).getFriendDTOList()) {
			renamed |= f.getFriendId() == 1001 && myBill.equals(f.getRemark());
		}
		assertTrue(renamed);
	}

	@Test
	public void settingsClearCacheDetailsAndVersionCheck() throws Exception {
		Activity settings = open(openMain(), R.id.title_btn_refresh, SettingsActivity.class).get();
		ListView list = settings.findViewById(android.R.id.list);
		File root = Utils.getCacheRootFile(settings);
		File page = new File(root, "page0");
		// createNewFile returns false when the file already exists, so a leftover file fails here
		// instead of making the deletion check pass by chance.
		assertTrue(page.createNewFile());

		clickRow(list, 3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.clear_dialog_message), shadowOf(ask).getMessage().toString());
		// Confirming the dialog clears the cache root, and the test waits until the file is gone.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !page.exists());
		assertEquals(settings.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());

		clickRow(list, 4);
		Dialog detail = ShadowDialog.getLatestDialog();
		String path = ((TextView) detail.findViewById(R.id.pathText)).getText().toString();
		// The path text is the cache_path label followed directly by the cache root path.
		assertTrue(path.startsWith(settings.getString(R.string.cache_path) + root.getPath()));
		assertTrue(((TextView) detail.findViewById(R.id.totalText)).getText().toString().endsWith("M"));
		assertTrue(((TextView) detail.findViewById(R.id.useText)).getText().toString().endsWith("M"));
		assertTrue(((ProgressBar) detail.findViewById(R.id.cache_progress)).getProgress() > 0);

		// With the server's version unchanged, the check toasts check_version_toast formatted with
		// 1.0.0.
		clickRow(list, 5);
		waitFor(() -> toastIs(String.format(settings.getString(R.string.check_version_toast), "1.0.0")));
		server.version = "1.0.1";
		clickRow(list, 5);
		// The latest dialog still points at the clear-cache dialog until the check shows a new
		// one, so waiting for it to change waits for the update dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.updateInfo, shadowOf(update).getMessage().toString());
	}
}

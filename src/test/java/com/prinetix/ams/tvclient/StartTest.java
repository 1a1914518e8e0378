package com.prinetix.ams.tvclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import amsserver.AmsServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The launcher activity, its update check and the automatic sign-in. */
public class StartTest extends StandInTest {

	static boolean updateChecking(LoginActivity activity) throws Exception {
		// The field is looked up by name, so renaming it in LoginActivity makes these tests throw.
		Field f = LoginActivity.class.getDeclaredField("isStartUpdate");
		f.setAccessible(true);
		return f.getBoolean(activity);
	}

	static void saveCredentials() {
		// commit writes synchronously, so the values are stored before the next line builds the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("email", "viewer@example.com").putString("pwd", "secret1")
				.putBoolean("isNeedShowLogin", false).commit();
	}

	@Test
	public void launcherShowsTheLoginFormOnceTheUpdateCheckGoesOn() throws Exception {
		LoginActivity activity = build(LoginActivity.class, null).get();
		assertTrue(activity.getApplication() instanceof AMSApplication);
		// BooleanSupplier cannot throw checked exceptions, so a reflection failure is rethrown as
		// an AssertionError.
		waitFor(() -> {
			try {
				return !updateChecking(activity);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Once the flag clears, the first GET the server saw is the update file, no dialog came
		// up, the form is visible and no login was sent.
		assertEquals("/update.xml", server.gets().get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_frame).getVisibility());
		assertEquals(activity.getString(R.string.btn_login), ((Button) activity.findViewById(R.id.btn_login)).getText().toString());
		assertTrue(server.requests("user_login").isEmpty());
	}

	@Test
	public void savedCredentialsSignInByThemselves() {
		saveCredentials();
		LoginActivity activity = build(LoginActivity.class, null).get();
		// With saved credentials the form stays invisible while the activity signs in with them.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_frame).getVisibility());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("viewer@example.com", server.requests("user_login").get(0).get("email").getAsString());
		assertEquals(Long.valueOf(1001), ((AMSApplication) activity.getApplication()).getUserInfoDTO().getUserId());
	}

	@Test
	public void newerVersionDownloadsAndStartsTheInstaller() throws Exception {
		// A server version newer than the app's makes the check show an update dialog.
		server.version = "1.0.1";
		LoginActivity activity = build(LoginActivity.class, null).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(server.updateInfo, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the intent points at must hold exactly the bytes the server serves for the
		// update name.
		assertArrayEquals(AmsServer.updateBytes(server.updateName), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The flag stays set after the update is accepted, unlike the path that goes on to the
		// login form.
		assertTrue(updateChecking(activity));
	}

	@Test
	public void laterGoesOnAndAForcedUpdateOffersNoLater() {
		saveCredentials();
		// compared part by part: 1.1 is newer than 1.0.0
		server.version = "1.1";
		LoginActivity activity = build(LoginActivity.class, null).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Choosing later goes on to sign in with the saved credentials and start the main screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Reset so the wait below is met only by the dialog of the second activity.
		ShadowAlertDialog.reset();
		server.updateForce = true;
		build(LoginActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Button later = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
		// With a forced update the later button is either absent or not visible.
		assertFalse(later != null && later.getVisibility() == View.VISIBLE);
	}
}

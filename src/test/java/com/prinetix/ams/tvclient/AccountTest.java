/*
 * Tests sign-in, the language choice, registration and logout by driving the activities' views
 * under Robolectric and checking toasts, started intents, stored preferences and the requests the
 * test server recorded. The server answers asynchronously, so each check that depends on a reply
 * polls through waitFor rather than asserting at once. Toast checks go through toastSays, which
 * waits until the newest toast matches. As a result, a message counts only once the screen has
 * reacted to the click that came just before it.
 */
package com.prinetix.ams.tvclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign in, language, register and logout. */
public class AccountTest extends StandInTest {

	/**
	 * Sets the field's text directly, without key events; the cast fails if the id names a view
	 * that is not an EditText.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toastSays(String text) {
		// Only the latest toast is read, so a matching toast that has since been replaced by
		// another never satisfies the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signInStoresTheUserAndOpensTheMainScreen() {
		LoginActivity login = signIn("13800000001", "secret1");
		// The next screen starts only after the login reply, so the test waits for it; peeking
		// leaves the intent in place for the get on the next line.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The signed-in user is expected in the database singleton with id 1001.
		assertEquals(Long.valueOf(1001), DatabaseHelper.getInstance().getUserInfo().getUserId());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(login);
		// Both credentials are kept in the default preferences, and isNeedShowLogin is expected to
		// be false after a successful sign-in.
		assertEquals("13800000001", pref.getString("email", null));
		assertEquals("secret1", pref.getString("pwd", null));
		assertFalse(pref.getBoolean("isNeedShowLogin", true));
	}

	@Test
	public void signInSaysWhatIsWrong() {
		// An empty account is rejected locally with zh_empty_vali before any request is made.
		LoginActivity login = signIn("", "secret1");
		toastSays(login.getString(R.string.zh_empty_vali));
		type(login, R.id.et_zh, "viewer");
		login.findViewById(R.id.btn_login).performClick();
		toastSays(login.getString(R.string.zh_error_vali));
		type(login, R.id.et_zh, "12345678");
		// A password of one space still yields ps_empty_vali, so a blank password counts as empty.
		type(login, R.id.et_mima, " ");
		login.findViewById(R.id.btn_login).performClick();
		toastSays(login.getString(R.string.ps_empty_vali));
		type(login, R.id.et_mima, "wrong");
		// This is the first attempt to pass every local check; the server's own message is shown
		// as the toast.
		login.findViewById(R.id.btn_login).performClick();
		toastSays("wrong account or password");
		// One user_login request in all proves the three earlier errors never reached the server.
		assertEquals(1, server.requests("user_login").size());
		// a dot or a hyphen before the @ is a valid address too
		type(login, R.id.et_zh, "first.last-name@example.com");
		login.findViewById(R.id.btn_login).performClick();
		// The address passes the local check, so a second user_login request arrives.
		waitFor(() -> server.requests("user_login").size() == 2);
		server.stop();
		// With the server stopped, the click ends in the network_error toast and no next screen is
		// started.
		login.findViewById(R.id.btn_login).performClick();
		toastSays(login.getString(R.string.network_error));
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
	}

	@Test
	public void languageChosenOnTheLoginScreenReopensItInThatLanguage() {
		LoginActivity login = build(LoginActivity.class, null).get();
		login.findViewById(R.id.btn_language).performClick();
		// Item 2 of the language dialog is the one that stores "en".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("en", PreferenceManager.getDefaultSharedPreferences(login).getString("languageListPreference", null));
		Intent again = shadowOf(login).getNextStartedActivity();
		// Both flags together replace the whole task, so the login screen in the old language is
		// not left beneath the new one.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getFlags());
		LoginActivity reopened = build(LoginActivity.class, again).get();
		// The reopened screen's button reads "Log in", so the stored language is applied when the
		// screen is built.
		assertEquals("Log in", ((Button) reopened.findViewById(R.id.btn_login)).getText().toString());
	}

	@Test
	public void registerWithACodeReturnsTheNumberToTheLoginForm() {
		LoginActivity login = build(LoginActivity.class, null).get();
		login.findViewById(R.id.btn_reg).performClick();
		// The intent is kept so the registration result can later be delivered to the login screen
		// against it.
		Intent toReg = shadowOf(login).getNextStartedActivity();
		RegActivity reg = build(RegActivity.class, toReg).get();
		type(reg, R.id.et_zh, "13900000009");
		Button getCode = (Button) reg.findViewById(R.id.btn_getcode);
		getCode.performClick();
		// Waits until the button is disabled and the server holds a code for this number.
		waitFor(() -> !getCode.isEnabled() && server.codes.containsKey("13900000009"));
		// get_code_after's %d is swapped for (60|59|58), so the countdown may have run up to two
		// seconds when checked.
		assertTrue(getCode.getText().toString().matches(reg.getString(R.string.get_code_after).replace("%d", "(60|59|58)")));
		toastSays(reg.getString(R.string.getcode_success));
		type(reg, R.id.et_mima, "pass9");
		// Chooses a code sure to differ from the real one: "111111" if the server's code is
		// "000000", otherwise "000000".
		type(reg, R.id.et_code, "000000".equals(server.codes.get("13900000009")) ? "111111" : "000000");
		reg.findViewById(R.id.btn_login).performClick();
		toastSays("wrong verification code");
		type(reg, R.id.et_code, server.codes.get("13900000009"));
		reg.findViewById(R.id.btn_login).performClick();
		toastSays(reg.getString(R.string.reg_success));
		// Idles the main looper three seconds, after which the registration screen is expected to
		// be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(reg.isFinishing());
		assertEquals(1, shadowOf(reg).getResultCode());
		// Result code 1 with the registration screen's data puts the registered number into the
		// login form's account field.
		shadowOf(login).receiveResult(toReg, 1, shadowOf(reg).getResultIntent());
		assertEquals("13900000009", ((TextView) login.findViewById(R.id.et_zh)).getText().toString());
	}

	@Test
	public void registerSaysWhatIsWrong() {
		RegActivity reg = build(RegActivity.class, null).get();
		reg.findViewById(R.id.btn_login).performClick();
		toastSays(reg.getString(R.string.re_zh_empty_vali));
		type(reg, R.id.et_zh, "1390000");
		reg.findViewById(R.id.btn_login).performClick();
		// The seven-digit number gets rg_zh_error_vali from the register button but
		// re_zh_error_vali from the code button.
		toastSays(reg.getString(R.string.rg_zh_error_vali));
		reg.findViewById(R.id.btn_getcode).performClick();
		toastSays(reg.getString(R.string.re_zh_error_vali));
		type(reg, R.id.et_zh, "13900000009");
		reg.findViewById(R.id.btn_login).performClick();
		toastSays(reg.getString(R.string.ps_empty_vali));
		// No request of any kind reached the server: every failure above is caught on the device.
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void logoutAsksTellsTheServerAndShowsTheLoginFormAgain() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.title_btn_logout).performClick();
		// Confirms the logout dialog through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !server.requests("user_logout").isEmpty());
		assertTrue(main.isFinishing());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = build(LoginActivity.class, intent).get();
		// The login frame is visible, so the form is shown rather than skipped.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_frame).getVisibility());
		waitFor(() -> {
			try {
				// updateChecking throws a checked exception, so it is wrapped in AssertionError to
				// fit inside the waitFor condition.
				return !StartTest.updateChecking(login);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Still one user_login request, so the reopened login screen does not sign in again by
		// itself.
		assertEquals(1, server.requests("user_login").size());
	}
}

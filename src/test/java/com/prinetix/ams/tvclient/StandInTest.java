package com.prinetix.ams.tvclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import amsserver.AmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the AMS server stand-in, started in-process on the app's
 * server_ip before each test and stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected AmsServer server;
	/** The main screen openMain opened; destroyed after the test, which stops its heartbeat. */
	protected ActivityController<MainActivity> mainController;

	@Before
	public void startServer() throws Exception {
		// the database helper is a static singleton: this test's application opens its own database
		DatabaseHelper.instance = null;
		RuntimeEnvironment.getApplication().onCreate();
		String ip = RuntimeEnvironment.getApplication().getString(R.string.server_ip);
		server = AmsServer.start(Integer.parseInt(ip.substring(ip.indexOf(':') + 1)));
	}

	@After
	public void stopServer() {
		if (mainController != null) {
			mainController.pause().stop().destroy();
		}
		server.stop();
	}

	/** Signs in through the login form and opens the main screen it starts. */
	protected LoginActivity signIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_zh)).setText(account);
		((EditText) login.findViewById(R.id.et_mima)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Signs in as the seeded viewer and opens the main screen with its friends loaded. */
	protected MainActivity openMain() {
		LoginActivity login = signIn("viewer@example.com", "secret1");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		MainActivity main = mainController.get();
		AMSApplication app = (AMSApplication) main.getApplication();
		waitFor(() -> app.getFriendDTOList() != null);
		return main;
	}

	/** Lets the main looper run until the condition holds, failing after 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

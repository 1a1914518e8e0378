package com.prinetix.ams.tvclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinetix.ams.tvclient.util.HttpUtil;

import amsserver.AmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the AMS server stand-in, started in-process on the app's
 * server_ip before each test and stopped after it. A test ends with nothing of its own running: its
 * HTTP requests and image loads finish and their answers run, the activities it built are destroyed,
 * its timers and player threads end, and only then does the server stop.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected AmsServer server;
	/** The main screen openMain opened. */
	protected ActivityController<MainActivity> mainController;
	/** Every activity the test built, destroyed after it. */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// the database helper is a static singleton: this test's application opens its own database
		DatabaseHelper.instance = null;
		RuntimeEnvironment.getApplication().onCreate();
		String ip = RuntimeEnvironment.getApplication().getString(R.string.server_ip);
		server = AmsServer.start(Integer.parseInt(ip.substring(ip.indexOf(':') + 1)));
		// the app's HTTP client and image loader live across tests: count the tasks on their pools
		AsyncHttpClient client = (AsyncHttpClient) field(HttpUtil.class, "client").get(null);
		client.setThreadPool(Counted.of(client.getThreadPool()));
		Object engine = field(ImageLoader.class, "engine").get(ImageLoader.getInstance());
		for (String pool : new String[] {"taskExecutor", "taskExecutorForCachedImages", "taskDistributor"}) {
			Field f = field(engine.getClass(), pool);
			f.set(engine, Counted.of((ExecutorService) f.get(engine)));
		}
	}

	@After
	public void stopServer() throws Exception {
		// answers reach the screens that asked, while they are still shown
		settle();
		Collections.reverse(controllers);
		for (ActivityController<?> controller : controllers) {
			controller.close();
		}
		settle();
		// the screens' timers are cancelled, the players released: their threads end
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") || thread.getName().equals("IjkMediaPlayer")) {
				thread.join(5000);
				assertFalse(thread + " still running", thread.isAlive());
			}
		}
		settle();
		server.stop();
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper until no counted task is queued or running and no answer waits. */
	private static void settle() {
		waitFor(() -> Counted.unfinished.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** A pool that counts the tasks handed to it and not yet finished. */
	private static final class Counted extends AbstractExecutorService {
		static final AtomicInteger unfinished = new AtomicInteger();
		private final ExecutorService pool;

		private Counted(ExecutorService pool) {
			this.pool = pool;
		}

		static ExecutorService of(ExecutorService pool) {
			return pool instanceof Counted ? pool : new Counted(pool);
		}

		@Override
		public void execute(Runnable task) {
			unfinished.incrementAndGet();
			try {
				pool.execute(() -> {
					try {
						task.run();
					} finally {
						unfinished.decrementAndGet();
					}
				});
			} catch (RuntimeException e) {
				unfinished.decrementAndGet();
				throw e;
			}
		}

		@Override
		public void shutdown() {
			pool.shutdown();
		}

		@Override
		public List<Runnable> shutdownNow() {
			return pool.shutdownNow();
		}

		@Override
		public boolean isShutdown() {
			return pool.isShutdown();
		}

		@Override
		public boolean isTerminated() {
			return pool.isTerminated();
		}

		@Override
		public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
			return pool.awaitTermination(timeout, unit);
		}
	}

	/** Builds the activity, shows it and keeps it to be destroyed after the test. */
	protected <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		controllers.add(controller);
		return controller.setup();
	}

	/** Signs in through the login form and opens the main screen it starts. */
	protected LoginActivity signIn(String account, String password) {
		LoginActivity login = build(LoginActivity.class, null).get();
		((EditText) login.findViewById(R.id.et_zh)).setText(account);
		((EditText) login.findViewById(R.id.et_mima)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Signs in as the seeded viewer and opens the main screen with its friends loaded. */
	protected MainActivity openMain() {
		LoginActivity login = signIn("viewer@example.com", "secret1");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		mainController = build(MainActivity.class, shadowOf(login).getNextStartedActivity());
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

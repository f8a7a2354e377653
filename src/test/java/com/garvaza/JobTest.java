package com.garvaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.DemoDBManager;
import com.garvaza.cruise.fragment.MainActivity;
import com.garvaza.server.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the job tests: the backend replacement runs in-process, each AsyncTask runs at once,
 * and the per-user local database is closed after each test. All job tests share one Robolectric
 * sandbox (no test changes its graphics mode), so tests reach the running server's store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@Before
	public void startBackend() {
		TestBackend.ensureStarted();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// MainActivity's static switches outlive a test whose MainActivity never resumed.
		MainActivity.flag = MainActivity.flag1 = MainActivity.logout = MainActivity.isConflict = false;
	}

	@After
	public void closeDatabase() {
		DemoDBManager.getInstance().closeDB();
	}

	/** Runs what the main looper has queued. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the user in as the app keeps it: the numeric user id is the user name. */
	protected static void login(int userId) {
		DemoApplication.getInstance().setUserName(String.valueOf(userId));
	}
}

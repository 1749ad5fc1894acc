package com.alnoren.cantonewsreaderfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alnoren.cantonews.data.DataBaseHelper;
import com.alnoren.cantonews.data.Database;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newssite.NewsSite;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts the app fresh against a running stand-in news site.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

	protected NewsSite site;

	@Before
	public void startFresh() throws Exception {
		// The app's singletons outlive a test in Robolectric's sandbox.
		ReflectionHelpers.setStaticField(Database.class, "_db", null);
		ReflectionHelpers.setStaticField(Database.class, "nrOfLookups", 0);
		site = NewsSite.start();
	}

	@After
	public void stopSite() {
		site.stop();
		Database db = ReflectionHelpers.getStaticField(Database.class, "_db");
		if (db != null) {
			((DataBaseHelper) ReflectionHelpers.getField(db, "myDbHelper")).getDB().close();
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main thread's work until the condition holds, as background work comes in. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Starts the launcher activity that the manifest names, as the phone's launcher does. */
	public static NewsList launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return (NewsList) start(intent);
	}

	/** Opens the activity that an intent of the app names. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

}

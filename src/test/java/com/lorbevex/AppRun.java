/*
 * Keeps one backend per JVM and passes its loopback address to the app in the lorbevex.server
 * system property. It launches LoadingActivity and follows each activity that is started after it,
 * and it pumps the main looper while polling a condition. texts walks visible views depth first.
 */
package com.lorbevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevex.custom.VKEmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;

/** Runs the app as Android would: the backend's replacement on loopback, the launcher, then what it starts. */
public class AppRun {

	static Backend server;

	public static Backend server() {
		if (server == null) {
			server = Backend.start(0);
		}
		// Set on every call, not only the first, so the property is in place before any activity
		// that a test class starts reads it.
		System.setProperty("lorbevex.server", "http://localhost:" + server.port());
		return server;
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		// The 20-second deadline is checked only after the condition is false, so a condition that
		// is true at once never times out.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				// Idling runs what the main looper holds; the sleep lets worker threads finish and
				// post their results.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Idles once more so that work posted just before the condition turned true also runs
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Activity that activity asked Android to start next, built and shown. */
	public static <T extends Activity> T follow(final Activity from, Class<T> type) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// Unlike the peek above, this removes the intent, so the next follow waits for a later
		// start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from its launcher and follows it to TabChange. */
	public static TabChange start() {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		return follow(loading, TabChange.class);
	}

	/** Whether the list shows its empty view, "暂无数据". */
	public static boolean showsEmpty(ListView list) {
		// The cast needs a list with header or footer views, or it throws ClassCastException; both
		// the swapped-in VKEmptyView adapter and its visible text are required.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof VKEmptyView
				&& texts(list).contains("暂无数据");
	}

	/** The texts of the shown views under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// The whole subtree of an invisible or gone view is skipped; other views are read parent
		// first, then children in index order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}

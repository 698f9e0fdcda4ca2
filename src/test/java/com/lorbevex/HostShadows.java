/*
 * Robolectric shadows that let TabHost, TabSpec, TabActivity and ActivityGroup run their real
 * Android code, and that take over LocalActivityManager so each tab's activity is built with a
 * Robolectric controller. TabChildren keeps one controller per tab id and a pointer to the child
 * being shown. startActivity creates and starts a child the first time its id is asked for; after
 * that it only pauses the shown child and resumes the one asked for. getCurrentActivity and
 * getActivity read back that same map and pointer.
 */
package com.lorbevex;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the host: Robolectric's own TabHost, TabActivity and ActivityGroup shadows only record tabs, and it
 * can't launch an ActivityGroup's children through ActivityThread. These let Android's real tab code run and
 * build each tab's activity with the group as its parent, as Android would.
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabChildren {

		@RealObject
		LocalActivityManager real;

		private final HashMap<String, ActivityController<? extends Activity>> children = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			if (child == null) {
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				Class<? extends Activity> type;
				try {
					type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				child = Robolectric.buildActivity(type, intent);
				Shadows.shadowOf(child.get()).setParent(parent);
				ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
				// The shown child is paused before the new one goes through create to resume, so
				// at most one child is resumed at a time.
				if (current != null) {
					current.pause();
				}
				current = child;
				children.put(id, child);
				child.create().start().postCreate(null).resume();
			} else if (child != current) {
				current.pause();
				current = child;
				child.resume();
			}
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}
	}
}

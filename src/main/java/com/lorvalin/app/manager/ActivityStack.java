package com.lorvalin.app.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens, so that a flow can close screens it opened earlier by their class. */
public final class ActivityStack {

	/**
	 * Screens add and remove themselves; one still listed is still seen by finishActivity.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen of that class name. */
	public static void finishActivity(String className) {
		for (Activity activity : activities) {
			// Compared by the full class name, so a subclass of the named screen is not closed.
			if (activity.getClass().getName().equals(className)) {
				activity.finish();
			}
		}
	}
}

/*
 * Holds the current activity, context and application context in static weak references, so other
 * code can reach them without keeping them from being garbage collected.
 */
package com.velsavik.sdk.common.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextManager {
	private static WeakReference<Activity> sActivityWeakReference;
	private static WeakReference<Context> sContextWeakReference;
	private static WeakReference<Context> sApplicationContextWeakReference;

	/**
	 * Each getter dereferences its field directly, so its setter must run first. Once the referent
	 * is collected, the getter returns null.
	 */
	public static Context getApplicationContext() {
		return sApplicationContextWeakReference.get();
	}
	public static void setApplicationContext(Context context) {
		sApplicationContextWeakReference = new WeakReference<>(context);
	}

	public static Context getContext() {
		return sContextWeakReference.get();
	}
	public static void setContext(Context context) {
		sContextWeakReference = new WeakReference<>(context);
	}

	public static Activity getActivity() {
		return sActivityWeakReference.get();
	}
	public static void setActivity(Activity activity) {
		sActivityWeakReference = new WeakReference<>(activity);
	}

	/**
	 * Stores one activity as both the context and the activity.
	 */
	public static void set(Activity activity) {
		setContext(activity);
		setActivity(activity);
	}
}

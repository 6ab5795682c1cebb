/*
 * Groups the resource names used by the progress HUD into nested holders for views, drawables,
 * layouts and colors. Each holder pairs string constants with a getId method that passes a name
 * and a Context to the matching Resource lookup and returns the runtime id.
 */
package com.velsavik.sdk.common.hud;

import android.content.Context;

import com.velsavik.sdk.common.utils.Resource;

class Res {

	static class View {
		public static final String container = "container";
		public static final String label = "label";
		public static final String details_label = "details_label";
		public static final String background = "background";

		/**
		 * View ids go through the generic Resource.getId, while the other holders use
		 * type-specific lookups.
		 */
		public static int getId(Context ctx, String resName) {
			return Resource.getId(ctx, resName);
		}
	}

	static class Drawable {
		public static final String kprogresshud_spinner = "kprogresshud_spinner";

		public static int getId(Context ctx, String resName) {
			return Resource.getDrawable(ctx, resName);
		}
	}

	static class Layout {
		public static final String kprogresshud_hud = "kprogresshud_hud";

		public static int getId(Context ctx, String resName) {
			return Resource.getLayout(ctx, resName);
		}
	}

	static class Color {
		public static final String kprogresshud_grey_color = "kprogresshud_grey_color";
		public static final String kprogresshud_default_color = "kprogresshud_default_color";

		public static int getId(Context ctx, String resName) {
			return Resource.getColor(ctx, resName);
		}
	}
}

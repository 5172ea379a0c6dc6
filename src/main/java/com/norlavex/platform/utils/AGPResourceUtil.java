/*
 * Resolves resource names to integer ids at runtime with Resources.getIdentifier, looking in the
 * calling context's own package, one method per resource type (layout, string, drawable, style,
 * id). An unknown name yields 0, which callers must treat as not found.
 */
package com.norlavex.platform.utils;

import android.content.Context;

public final class AGPResourceUtil {
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}

package com.norlavex.socialization.utils;

import android.content.Context;

/**
 * Finds resource ids by name in the app's own package; 0 when no resource has that name.
 */
public class AGSResUtil {

    public static int getStringId(Context context, String name) {
        // Only the string type is searched. Callers must check for 0 before using the id.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}

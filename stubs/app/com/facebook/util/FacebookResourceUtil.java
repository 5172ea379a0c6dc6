// Stand-in for the maker's com.facebook.util.FacebookResourceUtil (shipped inside their Facebook
// SDK build): finds the app's resources by name.
package com.facebook.util;

import android.content.Context;

public final class FacebookResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}

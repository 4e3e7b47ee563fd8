/*
 * Stand-in for the maker's com.tohsoft.lib.CoreService: keeps the app's package name, which
 * AppSelfLib uses for the store link.
 */
package com.tohsoft.lib;

import android.content.Context;

public class CoreService {

    static String packageName;

    public static void initPackageName(Context context) {
        packageName = context.getPackageName();
    }
}

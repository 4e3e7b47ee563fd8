/*
 * Stand-in for the JX SDK entry point JXSDKManager: init only keeps the app id it is given.
 */
package sdk.jx.org.jxsdkandroid;

import android.content.Context;

public class JXSDKManager {

    private static String appId;

    public static void init(Context context, String appId) {
        JXSDKManager.appId = appId;
    }
}

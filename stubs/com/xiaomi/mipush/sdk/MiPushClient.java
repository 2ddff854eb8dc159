// Stand-in for the Xiaomi push SDK's MiPushClient: registration makes (once per install) a random
// registration id kept in the app's SharedPreferences file "mipush"; getRegId returns it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush";
    private static final String KEY_REG_ID = "regId";

    /**
     * appId and appKey are ignored here, and the id is generated locally, whereas the real client
     * registers with Xiaomi's push service.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_REG_ID, null) == null) {
            prefs.edit().putString(KEY_REG_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, null);
    }
}

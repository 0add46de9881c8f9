// Stand-in for com.google.android.gcm.GCMRegistrar (GCM client library): no Google service is contacted; the
// registration id is made on the device and delivered to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String REG_ID = "regId";
    private static final String ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Does nothing here; the GCM library throws if the device cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Does nothing here; the GCM library throws if the manifest lacks the needed permissions or
     * receiver.
     */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ON_SERVER, flag).apply();
    }

    public static void register(Context context, String... senderIds) {
        String id = UUID.randomUUID().toString();
        prefs(context).edit().putString(REG_ID, id).apply();
        deliver(context, "registration_id", id);
    }

    public static void unregister(Context context) {
        String id = getRegistrationId(context);
        prefs(context).edit().remove(REG_ID).apply();
        deliver(context, "unregistered", id);
    }

    static Intent toService(Context context, Intent intent) {
        return intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static void deliver(Context context, String key, String id) {
        context.startService(toService(context, new Intent(REGISTRATION).putExtra(key, id)));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}

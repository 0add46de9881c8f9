// Stand-in for com.google.android.gcm.GCMBaseIntentService (GCM client library): hands the intents delivered by
// GCMRegistrar and GCMBroadcastReceiver to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are ignored here, unlike the GCM library, which keeps them.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("registration_id")) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else if (intent.hasExtra("error")) {
                // Any error goes straight to onError here; the GCM library first passes
                // SERVICE_NOT_AVAILABLE to onRecoverableError and retries.
                onError(context, intent.getStringExtra("error"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
            } else {
                onMessage(context, intent);
            }
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}

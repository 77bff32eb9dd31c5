/*
 * Stand-in for Google's push service client (not served by any reachable registry): only the members
 * that the game calls. register() answers a registration id of its own making instead of asking
 * Google's servers for one.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The type that the push service put in the message, MESSAGE_TYPE_MESSAGE for an ordinary message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Blocking, as the real one: a new id for this app and these senders. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
    }
}

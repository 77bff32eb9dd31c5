/*
 * Stand-in for Facebook's SDK (its sign-in and Graph servers are not here). The server address is
 * the system property facebook.server, so that runs and tests point it at a server of their own.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class FacebookSdk {
    /** Nothing here needs the context: the server address comes from the system property. */
    public static void sdkInitialize(Context context) {
    }

    /** Where Graph requests and dialogs go. */
    public static String getServer() {
        return System.getProperty("facebook.server", "https://graph.facebook.com/");
    }

    /** The parameters as a form or query string. */
    public static String query(Bundle parameters) {
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameters.get(key)), StandardCharsets.UTF_8));
        }
        return query.toString();
    }
}

/*
 * Stand-in for Facebook's SDK (its sign-in and Graph servers are not here): a Graph request, sent for
 * real over HTTP to FacebookSdk.getServer(); its callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each Graph request over real HTTP to FacebookSdk.getServer() plus the path, one connection
 * per request, and turns the status and JSON body into a GraphResponse.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = new Bundle(parameters);
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Unlike the SDK, which sends all requests as one batch call and returns a
     * GraphRequestAsyncTask, this returns nothing and runs them one after another on a new thread,
     * posting each callback to the main looper as its request finishes.
     */
    public static void executeBatchAsync(final GraphRequest... requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                for (final GraphRequest request : requests) {
                    final GraphResponse response = request.execute();
                    main.post(new Runnable() {
                        public void run() {
                            request.callback.onCompleted(response);
                        }
                    });
                }
            }
        }).start();
    }

    private GraphResponse execute() {
        if (accessToken != null && !parameters.containsKey("access_token")) {
            parameters.putString("access_token", accessToken.getToken());
        }
        String query = FacebookSdk.query(parameters);
        try {
            boolean post = httpMethod == HttpMethod.POST;
            URL url = new URL(FacebookSdk.getServer() + graphPath + (post ? "" : "?" + query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code / 100 == 2) {
                return new GraphResponse(new JSONObject(body), null);
            }
            JSONObject error = body.isEmpty() ? null : new JSONObject(body).optJSONObject("error");
            return new GraphResponse(null, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + code));
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}

/*
 * Stand-in for Facebook's SDK (its sign-in and Graph servers are not here). logIn... starts the
 * sign-in screen (action LOGIN_ACTION) for a result, asking for the given permissions. Its answer:
 * RESULT_OK with an "access_token" extra is a sign-in, RESULT_CANCELED a cancel, an "error" extra an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts a sign-in activity under REQUEST_CODE and turns its result, which the CallbackManager
 * hands back, into the callback; an error extra wins over any token or result code.
 */
public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private ArrayList<String> askedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                String token = data == null ? null : data.getStringExtra("access_token");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    // The token is given exactly the permissions last asked for, not those the
                    // user accepted.
                    AccessToken accessToken = new AccessToken(token, askedPermissions);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("sign-in gave no token"));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        askedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", askedPermissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

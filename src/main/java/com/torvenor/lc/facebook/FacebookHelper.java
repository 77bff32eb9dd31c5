/*
 * Connects the Facebook Android SDK to the game's native code. initialize creates one shared
 * instance, which sets up the SDK and registers a login callback whose success path calls
 * getMyInfo. authorize either fetches the profile at once with the current access token or starts
 * a login that ends in the same fetch. getMyInfo then passes the token and profile JSON to
 * LootingCrownNativeLibLoader.KakaoJavaToCpp_nativeHelper, follows with getFriendList and the
 * activity's gcmInit, and reports failures through native callbacks with the RESULT_ codes. The
 * hosting activity must forward onActivityResult, or login results never reach the callback.
 */
package com.torvenor.lc.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torvenor.lc.LootingCrownNativeLibLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FacebookHelper {
    private static String TAG = "FacebookHelper";

    public static int UX_REQUEST_CODE = 10597059;
    /*
        result code
     */
    static int RESULT_OK = 1;
    /**
     * Result codes passed as the first argument of the native callbacks; negative values are
     * failures and RESULT_OK (1) is success.
     */
    private static int RESULT_NONE = 0;
    private static int RESULT_CANCEL = -1;
    private static int RESULT_ERROR_FACEBOOK = -2;
    /**
     * Used for a missing access token, a Graph error, a response without JSON, a null response and
     * a request dialog that returns no request id.
     */
    static int RESULT_ERROR_DATA = -3;
    private static int RESULT_ERROR_SESSION = -4;
    /**
     * Sent by sendRequest when the request dialog completes with any FacebookException.
     */
    static int RESULT_REQUEST_CANCEL = -5;

    private static final int REAUTH_ACTIVITY_CODE = 33686018;

    private static SharedPreferences mPreferences;

    /**
     * Values for curState: authorize sets CUR_AUTHORIZE, sendScore sets CUR_PERMISSION and logout
     * sets CUR_LOGOUT; curState starts at 0.
     */
    private static int CUR_AUTHORIZE = 1;
    private static int CUR_PERMISSION = 2;
    private static int CUR_LOGOUT = 3;

    private static int curState = 0;
    /**
     * Holds the score from the latest sendScore call, even when that call only started a
     * publish-permission login and posted nothing.
     */
    private static long curScore = 0;
    private static String mAppId = "";
    /**
     * Created per instance in the constructor; onActivityResult hands activity results to it so
     * LoginManager can finish a login.
     */
    private CallbackManager mCallbackManager;

    /**
     * For each signing signature of package com.torvenor.lc, logs the Base64 of its SHA digest
     * under tag "KeyHash:". A failed algorithm or package lookup is swallowed, so SDK setup below
     * still runs.
     */
    public FacebookHelper(final String appId, final boolean fullScreen) {
        try {
            PackageInfo info = LootingCrownNativeLibLoader.myActivity.getPackageManager().getPackageInfo("com.torvenor.lc", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest per signature, so each logged hash covers only that signature's
                // bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
        }
        mAppId = appId;

        // The SDK must be initialized before CallbackManager and LoginManager are used on the next
        // lines.
        FacebookSdk.sdkInitialize(LootingCrownNativeLibLoader.myActivity.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        // Registered once per instance, so every login started through LoginManager, including
        // sendScore's publish-permission login, ends here. Success fetches the profile; cancel and
        // error both send "error"/"CancelKakaoLoginUI" to native code.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("LoginActivity", "onSuccess Facebook Login");
                        FacebookHelper.getMyInfo("id,name,picture,score");
                    }

                    @Override
                    public void onCancel() {
                        LootingCrownNativeLibLoader.KakaoJavaToCpp_nativeHelper("error", "CancelKakaoLoginUI", "");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("LoginActivity", "ERROR: " + exception.getMessage());
                        LootingCrownNativeLibLoader.KakaoJavaToCpp_nativeHelper("error", "CancelKakaoLoginUI", "");
                    }
                });

    }

    /**
     * Call from the activity's onActivityResult; without it the callback registered in the
     * constructor is never invoked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented in the native library; each takes a RESULT_ code plus any payload.
     */
    static native void onRequestSent(int resultCode, String requestId);

    private static native void onScoreSent(int resultCode);

    private static native void onReceiveMyInfo(int resultCode, String jsonData);

    private static native void onReceiveFriendList(int resultCode, String jsonData);

    private static native void onRequestReceived(int resultCode, String data);

    private static native void onRequestRemoved(int resultCode, String data);

    private static native void onPublished(int resultCode, String responseString);

    private static native void onAuthenticationChanged(boolean succeed);

    /**
     * Asks for the public_profile and user_friends read permissions; the outcome arrives later
     * through the constructor's callback, not as a return value.
     */
    public static void login() {
        LoginManager.getInstance().logInWithReadPermissions(LootingCrownNativeLibLoader.myActivity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Returns null until initialize has run.
     */
    public static FacebookHelper getInstance() {
        return sInstance;
    }

    /**
     * Only the first call builds the instance; later calls keep the first appId but still log the
     * one passed in.
     */
    public static void initialize(final String appId, final boolean fullScreen) {
        if (sInstance == null) {
            sInstance = new FacebookHelper(appId, fullScreen);
        }
        Log.d(TAG, "initialize(): facebook initialized!! app-id:" + appId);
    }

    public static FacebookHelper sInstance;

    /**
     * With a current access token the profile is fetched directly; otherwise login runs and its
     * success callback performs the same fetch.
     */
    public static void authorize(boolean allowLoginUi, String permissions) {
        curState = CUR_AUTHORIZE;

        AccessToken tempAccessToken = AccessToken.getCurrentAccessToken();
        if (tempAccessToken != null) {
            FacebookHelper.getMyInfo("id,name,picture,score");
        } else {
            //로그인 해야함
            FacebookHelper.login();
        }
    }

    /**
     * Clears the LoginManager session and always returns false.
     */
    public static boolean logout() {
        curState = CUR_LOGOUT;

        LoginManager.getInstance().logOut();
        return false;
    }

    /**
     * True exactly when the SDK holds a current access token.
     */
    public static boolean isAuthorized() {
        AccessToken tempAccessToken = AccessToken.getCurrentAccessToken();
        if (tempAccessToken != null) {
            return true;
        }
        return false;
    }

    /**
     * Filled from the last successful getMyInfo response; null until then, or when the response
     * lacks "id" or "name".
     */
    static String mUserId = null;
    static String mUserName = null;

    /**
     * Without a token, reports RESULT_ERROR_DATA at once. Otherwise builds a GET on "me" for the
     * requested fields and handles the reply in the callback below.
     */
    public static void getMyInfo(String fields) {
        AccessToken tempAccessToken = AccessToken.getCurrentAccessToken();

        if (tempAccessToken == null) {
            Log.d("getMyInfo - Error:", "accessToken is null");

            onReceiveMyInfo(RESULT_ERROR_DATA, null);
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("fields", fields);
            final GraphRequest request = new GraphRequest(tempAccessToken, "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                    Log.d("getMyInfo :", "success");
                    if (response != null) {
                        // A Graph error and a reply without a JSON body each show a long toast and
                        // report RESULT_ERROR_DATA; neither updates the cached user id or name.
                        if (response.getError() != null) {
                            Toast.makeText(LootingCrownNativeLibLoader.myActivity.getApplicationContext(),
                                    response.getError().getErrorMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();

                            onReceiveMyInfo(RESULT_ERROR_DATA, null);
                        } else if (response.getJSONObject() == null) {
                            Toast.makeText(LootingCrownNativeLibLoader.myActivity.getApplicationContext(),
                                    "FaceBook error.",
                                    Toast.LENGTH_LONG)
                                    .show();

                            onReceiveMyInfo(RESULT_ERROR_DATA, null);
                        } else {
                            JSONObject res = response.getJSONObject();
                            mUserId = res.optString("id", null);
                            mUserName = res.optString("name", null);
                            String jsonText = res.toString().replace("\\/", "/");

                            // Sends the raw token string and the profile JSON under the key
                            // "login_userInfo".
                            LootingCrownNativeLibLoader.KakaoJavaToCpp_nativeHelper("login_userInfo", tempAccessToken.getToken(), jsonText);

                            // Starts the friend-list fetch only after the profile has arrived, so
                            // native code receives "login_userInfo" before "kakaoFriends".
                            getFriendList("id,name,picture,score,installed", 0);
                            Log.d(TAG, "InitGcm");
                            // Runs only on the successful profile path.
                            LootingCrownNativeLibLoader.myActivity.gcmInit();
                        }
                    } else {
                        onReceiveMyInfo(RESULT_ERROR_DATA, null);
                    }
                }
            });
            // The request is built on the calling thread but started from the UI thread;
            // executeBatchAsync returns without waiting, so results come only through the
            // callback.
            LootingCrownNativeLibLoader.myActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GraphRequest.executeBatchAsync(request);
                }

            });
        }
    }

    /**
     * Same flow as getMyInfo on "me/friends"; a JSON reply goes to native code under
     * "kakaoFriends", with slashes unescaped in the same way.
     */
    public static void getFriendList(String fields, int numFriends) {
        AccessToken tempAccessToken = AccessToken.getCurrentAccessToken();

        if (tempAccessToken == null) {
            Log.d("getFriendList - Error:", "accessToken is null");

            onReceiveFriendList(RESULT_ERROR_DATA, null);
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("fields", fields);
            final GraphRequest request = new GraphRequest(tempAccessToken, "me/friends", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d("getFriendList :", "success");

                    if (response != null) {
                        JSONObject res = response.getJSONObject();
                        if (res != null) {
                            String jsonText = res.toString().replace("\\/", "/");

                            LootingCrownNativeLibLoader.KakaoJavaToCpp_nativeHelper("kakaoFriends", jsonText, "");
                        }
                    } else {
                        // Only a null response reports RESULT_ERROR_DATA through
                        // onReceiveFriendList.
                        onReceiveFriendList(RESULT_ERROR_DATA, null);
                    }

                }
            });
            LootingCrownNativeLibLoader.myActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GraphRequest.executeBatchAsync(request);
                }

            });
        }
    }

    /**
     * Same as getFriendList but queries "me/invitable_friends" and forwards the JSON under
     * "facebookInvitableFriends".
     */
    public static void getInvitableFriendList(String fields, int numFriends) {
        AccessToken tempAccessToken = AccessToken.getCurrentAccessToken();

        if (tempAccessToken == null) {
            Log.d("getFriendList - Error:", "accessToken is null");

            onReceiveFriendList(RESULT_ERROR_DATA, null);
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("fields", fields);
            final GraphRequest request = new GraphRequest(tempAccessToken, "me/invitable_friends", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d("getFriendList :", "success");

                    if (response != null) {
                        JSONObject res = response.getJSONObject();
                        if (res != null) {
                            String jsonText = res.toString().replace("\\/", "/");

                            LootingCrownNativeLibLoader.KakaoJavaToCpp_nativeHelper("facebookInvitableFriends", jsonText, "");
                        }
                    } else {
                        onReceiveFriendList(RESULT_ERROR_DATA, null);
                    }

                }
            });
            LootingCrownNativeLibLoader.myActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GraphRequest.executeBatchAsync(request);
                }

            });
        }
    }

    public static void onSessionStateChanged() {
    }

    public static void publishFeed(String message, String imgUrl, String toId, String link, String title, String caption) {
    }

    public static void publishPhoto(byte[] pixelSource, String message) {
    }

    /**
     * A null receiver or message reports RESULT_ERROR_DATA and shows no dialog; data is optional
     * and added only when present.
     */
    public static void sendRequest(String toId, String message, String data) {
        if (toId == null || message == null) {
            Log.e(TAG, "sendRequest(): request data is null!! receiver:" + toId + " msg:" + message);
            onRequestSent(RESULT_ERROR_DATA, null);
            return;
        }

        final Bundle params = new Bundle();
        params.putString("to", toId);
        params.putString("message", message);
        params.putString("frictionless", "1");
        if (data != null) {
            params.putString("data", data);
        }

        // Captured for use inside the Runnable, which builds the dialog on the UI thread.
        final Activity act = LootingCrownNativeLibLoader.myActivity;

        LootingCrownNativeLibLoader.myActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Opens the "apprequests" web dialog with the bundled parameters; the result comes
                // back through the listener, not from show.
                WebDialog requestsDialog = (new WebDialog.Builder(act, "apprequests", params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values,
                                                   FacebookException error) {
                                if (error != null) {
                                    onRequestSent(RESULT_REQUEST_CANCEL, null);
                                } else {
                                    // Make sure the request was successful
                                    String requestId = values.getString("request");
                                    // The dialog result bundle carries the id under "request"; if
                                    // that key is missing, the request counts as a data error even
                                    // though no exception was raised.
                                    if (requestId != null) {
                                        onRequestSent(RESULT_OK, requestId);
                                    } else {
                                        onRequestSent(RESULT_ERROR_DATA, null);
                                    }
                                }
                            }
                        })
                        .build();
                requestsDialog.show();
            }
        });
    }

    public static void getRequests(int size) {
    }

    public static void removeRequest(String reqId) {
    }

    /**
     * Without a token nothing is sent or reported. Without publish_actions, a publish-permission
     * login starts and the score stays only in curScore. With the permission, the score is posted
     * to "me/scores".
     */
    public static void sendScore(long score) {
        curState = CUR_PERMISSION;

        curScore = score;

        AccessToken tempAccessToken = AccessToken.getCurrentAccessToken();
        if (tempAccessToken != null) {
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
            if (!permissions.containsAll(PUBLISH_PERMISSIONS)) {
                Log.d(TAG, "facebook publish permission login");
                LoginManager.getInstance().logInWithPublishPermissions(LootingCrownNativeLibLoader.myActivity, PUBLISH_PERMISSIONS);
            } else {
                Bundle params = new Bundle();
                // The score is sent as decimal text; for example 1500 becomes "1500".
                params.putString("score", Long.toString(score));
                // The token travels both as the request's AccessToken and as an explicit
                // "access_token" parameter.
                params.putString("access_token", tempAccessToken.getToken());

                final GraphRequest request = new GraphRequest(tempAccessToken, "me/scores", params, HttpMethod.POST, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("sendScore :", "success");

                        // Only a null response maps to RESULT_ERROR_DATA; any non-null response
                        // reports RESULT_OK, whatever it contains.
                        if (response != null) {
                            onScoreSent(RESULT_OK);
                        } else {
                            onScoreSent(RESULT_ERROR_DATA);
                        }
                    }
                });

                LootingCrownNativeLibLoader.myActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        GraphRequest.executeBatchAsync(request);
                    }

                });
            }
        }

    }

    /**
     * Returns the id cached by getMyInfo, or null before a successful fetch.
     */
    public static String getUserId() {
        return mUserId;
    }

    public static String getUserName() {
        return mUserName;
    }

    /**
     * Shows a short toast on the activity held by LootingCrownNativeLibLoader.
     */
    static void showError(String msg) {
        Toast.makeText(LootingCrownNativeLibLoader.myActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the same single permission that sendScore checks with its own local list.
     */
    protected static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

}

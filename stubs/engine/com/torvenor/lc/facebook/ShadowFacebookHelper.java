/*
 * Stand-in for the game's C++ engine, which is not in this project: FacebookHelper's native callbacks
 * log each call under the tag "engine" as name(arg, arg, ...).
 */
package com.torvenor.lc.facebook;

import static com.torvenor.lc.ShadowLootingCrownNativeLibLoader.call;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookHelper.class)
public class ShadowFacebookHelper {
    @Implementation
    protected static void onRequestSent(int resultCode, String requestId) {
        call("onRequestSent", resultCode, requestId);
    }

    @Implementation
    protected static void onScoreSent(int resultCode) {
        call("onScoreSent", resultCode);
    }

    @Implementation
    protected static void onReceiveMyInfo(int resultCode, String jsonData) {
        call("onReceiveMyInfo", resultCode, jsonData);
    }

    @Implementation
    protected static void onReceiveFriendList(int resultCode, String jsonData) {
        call("onReceiveFriendList", resultCode, jsonData);
    }
}

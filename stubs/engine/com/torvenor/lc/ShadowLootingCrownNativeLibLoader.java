/*
 * Stand-in for the game's C++ engine, which is not in this project: the launcher's native entry points
 * log each call under the tag "engine" as name(arg, arg, ...). That log is all the engine does here.
 */
package com.torvenor.lc;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@Implements(LootingCrownNativeLibLoader.class)
public class ShadowLootingCrownNativeLibLoader extends ShadowActivity {
    public static final String TAG = "engine";

    public static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        Log.i(TAG, line.append(')').toString());
    }

    /** What the engine has been told so far, oldest first. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Implementation
    protected static void BarunsonJavaToCpp(String type, String arg1, String arg2) {
        call("BarunsonJavaToCpp", type, arg1, arg2);
    }

    @Implementation
    protected static void InAppJavaToCpp(String type, String arg1, String arg2) {
        call("InAppJavaToCpp", type, arg1, arg2);
    }

    @Implementation
    protected static void KakaoJavaToCpp_nativeHelper(String type, String arg1, String arg2) {
        call("KakaoJavaToCpp_nativeHelper", type, arg1, arg2);
    }
}

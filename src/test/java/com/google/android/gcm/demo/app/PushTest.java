/*
 * Tests push handling under Robolectric. push() builds the broadcast a push service sends and
 * delivers it on the main looper. It then checks that the receiver started GcmIntentService
 * holding a wake lock, runs that service by hand and returns every notification posted. The tests
 * cover notification text and target, no notification while the game activity is the top task, and
 * gcmInit reporting a registration id to the engine stub.
 */
package com.google.android.gcm.demo.app;

import static com.torvenor.lc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.torvenor.lc.LootingCrownNativeLibLoader;
import com.torvenor.lc.ShadowLootingCrownNativeLibLoader;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** Jobs 11 and 12: a push message reaches the player, and the game registers for them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PowerManager.WakeLock wakeLock;

    /** Sends the message as the push service does, and runs the service that the receiver starts. */
    private List<Notification> push(String... extras) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.torvenor.lc");
        // Extras come as name/value pairs, so push("msg", "Come back") adds one extra, msg=Come
        // back. An odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendOrderedBroadcast(message, null);
        // The ordered broadcast is delivered through the main looper, so the receiver runs only
        // when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Kept in a field so a test can check later that the service released it.
        wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Robolectric does not run onHandleIntent for a started service, so the test calls it
        // directly with the intent the receiver used.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageIsShownAsANotificationThatOpensTheGame() {
        List<Notification> shown = push("msg_title", "Crown", "msg_body", "A new event");
        assertFalse(wakeLock.isHeld());
        // Handling a message also leaves the flag "1" under hasPUSH in the PUSH preferences.
        assertEquals("1", app.getSharedPreferences("PUSH", Context.MODE_PRIVATE).getString("hasPUSH", "0"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Crown", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new event", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LootingCrownNativeLibLoader.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message carrying only "msg" still gets a notification, with that value as its text.
        notification = push("msg", "Come back").get(0);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noNotificationWhileTheGameIsOnTop() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, LootingCrownNativeLibLoader.class);
        // A fake task list puts the game activity on top, which is the case where the service
        // posts nothing.
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        assertTrue(push("msg", "Come back").isEmpty());
    }

    @Test
    public void gcmInitHandsTheEngineARegistrationId() throws InterruptedException {
        Robolectric.buildActivity(LootingCrownNativeLibLoader.class).create().get().gcmInit();
        // The worker thread reports later, so waitFor polls the engine log while idling the main
        // looper.
        waitFor(() -> !ShadowLootingCrownNativeLibLoader.calls().isEmpty());
        String call = ShadowLootingCrownNativeLibLoader.calls().get(0);
        // Only the id's form is checked: the app's package, a colon, then non-space text.
        assertTrue(call, call.matches("KakaoJavaToCpp_nativeHelper\\(gcm_regid, com\\.torvenor\\.lc:\\S+, \\)"));
    }
}

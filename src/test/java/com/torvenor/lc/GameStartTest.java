/*
 * Tests the launch path. The launcher intent builds the game activity, which must register itself
 * as myActivity and start the logo intro. The intro plays its raw video resource and ignores the
 * back key. It sends InAppJavaToCpp(BarunsonLogoAniEnd) exactly once, whether the video completes
 * or the activity is destroyed early.
 */
package com.torvenor.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: the launcher starts the game and its intro video. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void launcherBecomesMyActivityAndPlaysTheIntro() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torvenor.lc");
        LootingCrownNativeLibLoader game = Robolectric.buildActivity(LootingCrownNativeLibLoader.class, launch).create().get();

        assertSame(game, LootingCrownNativeLibLoader.myActivity);
        Intent intro = shadowOf(game).getNextStartedActivity();
        assertEquals(logo.class.getName(), intro.getComponent().getClassName());

        ActivityController<logo> controller = Robolectric.buildActivity(logo.class, intro).setup();
        logo video = controller.get();
        VideoView view = video.findViewById(R.id.videoView1);
        // The intro plays the raw resource through an android.resource URI made of the package
        // name and the resource id.
        assertEquals("android.resource://com.torvenor.lc/" + R.raw.logo, shadowOf(view).getVideoURIString());

        // Back does not finish the intro; only the end of the video or destruction does.
        video.onBackPressed();
        assertFalse(video.isFinishing());

        shadowOf(view).getOnCompletionListener().onCompletion(null);
        controller.destroy();
        assertTrue(video.isFinishing());
        // Completion followed by destroy still gives a single engine call, so the end is reported
        // only once.
        assertEquals(Arrays.asList("InAppJavaToCpp(BarunsonLogoAniEnd, , )"), ShadowLootingCrownNativeLibLoader.calls());
    }

    @Test
    public void introClosedBeforeItsEndStillTellsTheEngineOnce() {
        // Destroyed without the video ever completing, the intro still reports its end.
        Robolectric.buildActivity(logo.class).setup().destroy();
        assertEquals(Arrays.asList("InAppJavaToCpp(BarunsonLogoAniEnd, , )"), ShadowLootingCrownNativeLibLoader.calls());
    }
}

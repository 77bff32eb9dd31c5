/*
 * Tests the notice page and the web popup that the game activity opens. close() sets the "not
 * today" box and presses the close button, and FullPopUpTest reuses it for event popups. The tests
 * check the day stored when the box is ticked and the close event sent to the engine. They also
 * check that a screen dismissed today is skipped: the notice page finishes during onCreate, and
 * showWebView starts nothing.
 */
package com.torvenor.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torvenor.lc.TestSupport.today;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 and 4: the notice page and the web popup that the engine opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Expects the screen to have checkBox1 and button1, and asserts that the press finishes it.
     */
    static void close(Activity screen, boolean notToday) {
        ((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(notToday);
        screen.findViewById(R.id.button1).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Consumes the next started activity; the first call in each test removes the intro.
     */
    private static Intent started(ActivityController<LootingCrownNativeLibLoader> game) {
        return shadowOf(game.get()).getNextStartedActivity();
    }

    @Test
    public void noticePageStoresTheDayItWasDismissedAndThenClosesAtOnce() {
        ActivityController<LootingCrownNativeLibLoader> game = Robolectric.buildActivity(LootingCrownNativeLibLoader.class).create();
        started(game);
        game.get().showNoticePage("http://127.0.0.1:1/notice", "sid=lootingcrown");
        Intent intent = started(game);
        assertEquals("sid=lootingcrown", intent.getStringExtra("postData"));

        ActivityController<NoticePage> notice = Robolectric.buildActivity(NoticePage.class, intent).setup();
        close(notice.get(), false);
        notice.destroy();
        // With the box unticked nothing is stored, so the default "0" comes back.
        assertEquals("0", notice.get().getSharedPreferences("NoticePage", Context.MODE_PRIVATE).getString("CheckDate", "0"));
        notice = Robolectric.buildActivity(NoticePage.class, intent).setup();
        close(notice.get(), true);
        notice.destroy();
        assertEquals(today(), notice.get().getSharedPreferences("NoticePage", Context.MODE_PRIVATE).getString("CheckDate", null));
        // Each of the two closed notice pages sent one NoticePageClose.
        assertEquals(Arrays.asList("BarunsonJavaToCpp(NoticePageClose, , )", "BarunsonJavaToCpp(NoticePageClose, , )"),
                ShadowLootingCrownNativeLibLoader.calls());

        // Only created, not set up: with today stored, the page finishes before its content view
        // is set, so noticePage is absent.
        ActivityController<NoticePage> again = Robolectric.buildActivity(NoticePage.class, intent).create();
        assertTrue(again.get().isFinishing());
        assertNull(again.get().findViewById(R.id.noticePage));
        again.destroy();
        // The skipped page still sends a third NoticePageClose on destroy.
        assertEquals(3, ShadowLootingCrownNativeLibLoader.calls().size());
    }

    @Test
    public void webPopupLoadsTheSiteAndIsSkippedOnADayAlreadyStored() {
        ActivityController<LootingCrownNativeLibLoader> game = Robolectric.buildActivity(LootingCrownNativeLibLoader.class).create();
        started(game);
        game.get().showWebView("http://127.0.0.1:1/event");
        Intent intent = started(game);
        ActivityController<WebDialog> popup = Robolectric.buildActivity(WebDialog.class, intent).setup();
        WebView web = popup.get().findViewById(R.id.webPopup);
        assertEquals("http://127.0.0.1:1/event", shadowOf(web).getLastLoadedUrl());

        close(popup.get(), true);
        popup.destroy();
        // Ticking the box stores today under the same key that showWebView checks.
        assertEquals(today(), popup.get().getSharedPreferences("webView", Context.MODE_PRIVATE).getString("today", null));
        assertEquals(Arrays.asList("BarunsonJavaToCpp(webViewClose, , )"), ShadowLootingCrownNativeLibLoader.calls());

        game.get().showWebView("http://127.0.0.1:1/event");
        // The second show opens nothing and sends webViewClose directly, making two calls.
        assertNull(started(game));
        assertEquals(2, ShadowLootingCrownNativeLibLoader.calls().size());
    }
}

/*
 * Tests the event popup page against a local server whose /list path records the posted body and
 * returns a fixed JSON answer. open() starts that server and has the game open the page with the
 * list URL, a popup URL and a kid. It then builds the page from the intent the game started. The
 * tests walk the listed popups, hand each popup's result back to the page, and check what is
 * skipped, what is stored and when the engine hears of it.
 */
package com.torvenor.lc;

import static com.torvenor.lc.TestSupport.today;
import static com.torvenor.lc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 5: the event popups, listed by the game's web server (served here on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class FullPopUpTest {
    private static final String CLOSED = "BarunsonJavaToCpp(fullPopUpClose, , )";
    private HttpServer server;
    /**
     * Written on the server's thread and read only after the test has waited for the page's work.
     */
    private String posted;

    private FullPopUpPage open(String answer) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        LootingCrownNativeLibLoader game = Robolectric.buildActivity(LootingCrownNativeLibLoader.class).create().get();
        // Consumes the intro started by onCreate, so the next started activity is the popup page.
        shadowOf(game).getNextStartedActivity();
        // The popup URL is only checked as passed through to each popup, so it points at a port
        // nothing serves.
        game.showFullPopUpPage("http://127.0.0.1:" + server.getAddress().getPort() + "/list", "http://127.0.0.1:1/popup", "kid1");
        return Robolectric.buildActivity(FullPopUpPage.class, shadowOf(game).getNextStartedActivity()).create().get();
    }

    /** The newest activity started, as a FullPopUp, or else null. */
    private static Intent shownPopUp(FullPopUpPage page) {
        // Peeks without consuming, so waitFor can call this repeatedly while the page works.
        Intent next = shadowOf(page).peekNextStartedActivityForResult().intent;
        return next.getComponent().getClassName().equals(FullPopUp.class.getName()) ? next : null;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void showsEachPopupNotDismissedTodayInTurnThenClosesThePage() throws Exception {
        // Three popups are listed, and 8 is marked as dismissed today, so only 7 and then 9 should
        // be shown.
        FullPopUpPage page = open("{\"code\":\"ok\",\"totalcnt\":\"3\",\"contents\":[{\"info_idx\":\"7\"},{\"info_idx\":\"8\"},{\"info_idx\":\"9\"}]}");
        page.getSharedPreferences("FullPopUp", Context.MODE_PRIVATE).edit().putString("8", today()).commit();
        ShadowActivity shadow = shadowOf(page);
        for (String index : Arrays.asList("7", "9")) {
            waitFor(() -> shownPopUp(page) != null);
            Intent popUp = shadow.getNextStartedActivityForResult().intent;
            assertEquals(Arrays.asList(index, "http://127.0.0.1:1/popup", "kid1"), Arrays.asList(popUp.getStringExtra("InfoIndex"),
                    popUp.getStringExtra("postFullPopUpURL"), popUp.getStringExtra("KID")));
            FullPopUp shown = Robolectric.buildActivity(FullPopUp.class, popUp).setup().get();
            // Only popup 7 is closed with the box ticked, so only 7 gets today's date stored.
            ScreensTest.close(shown, index.equals("7"));
            // The engine is not told anything while single popups close, only when the whole page
            // finishes.
            assertTrue(ShadowLootingCrownNativeLibLoader.calls().isEmpty());
            // Handing the popup's result code back to the page is what makes it move on to the
            // next popup or finish.
            shadow.receiveResult(popUp, shadowOf(shown).getResultCode(), null);
        }
        waitFor(page::isFinishing);
        assertNull(shownPopUp(page));
        // The page posts fixed form fields to the list URL.
        assertEquals("sid=lootingcrown&kcheck=1&mcheck=1", posted);
        assertEquals(today(), page.getSharedPreferences("FullPopUp", Context.MODE_PRIVATE).getString("7", null));
        assertEquals("0", page.getSharedPreferences("FullPopUp", Context.MODE_PRIVATE).getString("9", "0"));
        assertEquals(Arrays.asList(CLOSED), ShadowLootingCrownNativeLibLoader.calls());
    }

    @Test
    public void aBadAnswerClosesAtOnce() throws Exception {
        // Any code other than "ok" makes the page finish and tell the engine, without showing a
        // popup.
        FullPopUpPage page = open("{\"code\":\"fail\"}");
        waitFor(() -> ShadowLootingCrownNativeLibLoader.calls().contains(CLOSED));
        assertTrue(page.isFinishing());
        assertNull(shownPopUp(page));
    }
}

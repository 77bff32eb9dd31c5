/*
 * Tests the Facebook helper against a local HTTP server that plays the Graph API. The server
 * records each request as method, path, query and body, and answers from a map keyed by path.
 * Before each test, a game activity is created and its intro consumed, and the package gets a
 * signing certificate. The helper and current token are also reset, so sign-in intents and engine
 * calls can be read in order. Engine calls are read from the log kept by the game activity's
 * shadow.
 */
package com.torvenor.lc;

import static com.torvenor.lc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;
import com.torvenor.lc.facebook.FacebookHelper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 10: Facebook sign-in, user info, friends, game requests and scores, against a local Graph server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Used both as the server's answer and in the expected engine call, so the helper must pass
     * the body through unchanged.
     */
    private static final String ME = "{\"id\":\"42\",\"name\":\"Kim\",\"picture\":{\"url\":\"http://img/42.png\"}}";
    /**
     * Keyed by path only, so the same answer serves any query string.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Synchronized because the server's threads add to it while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer graph;
    private LootingCrownNativeLibLoader game;

    @Before
    public void start() throws Exception {
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under the root comes here, so unknown paths are recorded too before getting
        // an error answer.
        graph.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = answers.getOrDefault(path, "{\"error\":{\"message\":\"Unknown path\"}}");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The status follows the answer text: an answer starting with {"error" gets 400, so a
            // test forces a failure just by storing an error JSON.
            exchange.sendResponseHeaders(answer.startsWith("{\"error\"") ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        graph.start();
        // Graph requests are pointed at the local server's random port through this property.
        System.setProperty("facebook.server", "http://127.0.0.1:" + graph.getAddress().getPort() + "/");
        game = Robolectric.buildActivity(LootingCrownNativeLibLoader.class).create().get();
        // Consumes the intro started by onCreate, so the next started activity read is the sign-in
        // screen.
        shadowOf(game).getNextStartedActivityForResult(); // the intro
        // an installed app always has a signing certificate; Robolectric's package manager gives none
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo("com.torvenor.lc").signatures = new Signature[] {new Signature("0102")};
        // The helper singleton and the current token persist across tests, so both are cleared
        // before a fresh initialize.
        FacebookHelper.sInstance = null;
        AccessToken.setCurrentAccessToken(null);
        FacebookHelper.initialize("app", false);
    }

    @After
    public void stop() {
        graph.stop(0);
    }

    private Intent signInStarted() {
        // Consumes the next started activity and checks that it is the sign-in action.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.LOGIN_ACTION, signIn.getAction());
        return signIn;
    }

    private static void signedIn(String... permissions) {
        // Installs token "tok" with the given permissions directly, skipping the sign-in screen.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", Arrays.asList(permissions)));
    }

    private static List<String> engine() {
        return ShadowLootingCrownNativeLibLoader.calls();
    }

    @Test
    public void signInLeadsToUserInfoThenFriendsThenPushRegistration() throws Exception {
        answers.put("/me", ME);
        answers.put("/me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Lee\"}]}");
        FacebookHelper.authorize(true, "");
        // With no token, authorize starts sign-in and is not yet authorized.
        assertFalse(FacebookHelper.isAuthorized());
        Intent signIn = signInStarted();
        assertEquals(Arrays.asList("public_profile", "user_friends"), signIn.getStringArrayListExtra("permissions"));

        // The result goes through the game activity's onActivityResult, which forwards it to the
        // helper.
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        // Three calls arrive: the user info, the friend list and the push registration id.
        waitFor(() -> engine().size() == 3);
        assertEquals("KakaoJavaToCpp_nativeHelper(login_userInfo, tok, " + ME + ")", engine().get(0));
        // the friend list is asked for before the push registration starts; their answers come in either order
        assertTrue(engine().contains("KakaoJavaToCpp_nativeHelper(kakaoFriends, {\"data\":[{\"id\":\"7\",\"name\":\"Lee\"}]}, )"));
        assertTrue(engine().get(1).startsWith("KakaoJavaToCpp_nativeHelper(gcm_regid, ") || engine().get(2).startsWith("KakaoJavaToCpp_nativeHelper(gcm_regid, "));
        // Requests are logged in arrival order; /me comes first and asks for id, name, picture and
        // score with the token.
        String me = requests.get(0);
        assertTrue(me, me.startsWith("GET /me ") && me.contains("fields=id,name,picture,score") && me.contains("access_token=tok"));
        assertTrue(requests.get(1).startsWith("GET /me/friends "));
        assertEquals("42", FacebookHelper.getUserId());
        assertEquals("Kim", FacebookHelper.getUserName());

        assertTrue(FacebookHelper.isAuthorized());
        FacebookHelper.logout();
        assertFalse(FacebookHelper.isAuthorized());
    }

    @Test
    public void authorizeWithATokenAsksForTheUserInfoAtOnce() throws Exception {
        answers.put("/me", ME);
        signedIn("public_profile");
        // With a token already present, no sign-in screen opens and the user info is fetched
        // straight away.
        FacebookHelper.authorize(true, "");
        waitFor(() -> engine().size() == 2); // the user info, then the push registration
        assertTrue(engine().get(0).startsWith("KakaoJavaToCpp_nativeHelper(login_userInfo, tok, "));
    }

    @Test
    public void aCancelledOrFailedSignInTellsTheEngine() {
        FacebookHelper.login();
        shadowOf(game).receiveResult(signInStarted(), Activity.RESULT_CANCELED, null);
        FacebookHelper.login();
        shadowOf(game).receiveResult(signInStarted(), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        String cancel = "KakaoJavaToCpp_nativeHelper(error, CancelKakaoLoginUI, )";
        // A cancelled sign-in and one with an error extra both reach the engine as
        // error/CancelKakaoLoginUI.
        assertEquals(Arrays.asList(cancel, cancel), engine());
        assertFalse(FacebookHelper.isAuthorized());
    }

    @Test
    public void userInfoFailuresGiveNoData() throws Exception {
        FacebookHelper.getMyInfo("id");
        FacebookHelper.getFriendList("id", 0);
        // Without a token, both calls report -3 with null data at once, with no request and no
        // waiting.
        assertEquals(Arrays.asList("onReceiveMyInfo(-3, null)", "onReceiveFriendList(-3, null)"), engine());

        // This answer gets status 400 from the server.
        answers.put("/me", "{\"error\":{\"message\":\"Invalid OAuth access token.\"}}");
        signedIn("public_profile");
        FacebookHelper.getMyInfo("id");
        // The size is 3 because the two earlier failures are still in the log.
        waitFor(() -> engine().size() == 3);
        // The Graph error's message is shown to the player as a toast.
        assertEquals("onReceiveMyInfo(-3, null)", engine().get(2));
        assertEquals("Invalid OAuth access token.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitableFriendsHaveTheirOwnEvent() throws Exception {
        // Even an empty list is passed through raw, under its own facebookInvitableFriends event.
        answers.put("/me/invitable_friends", "{\"data\":[]}");
        signedIn("public_profile");
        FacebookHelper.getInvitableFriendList("id", 0);
        waitFor(() -> !engine().isEmpty());
        assertEquals("KakaoJavaToCpp_nativeHelper(facebookInvitableFriends, {\"data\":[]}, )", engine().get(0));
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /me/invitable_friends "));
    }

    /**
     * Finds the WebView inside the newest dialog and checks that it loaded the apprequests dialog.
     * It then feeds the redirect to the page's WebViewClient, which must take over the URL and
     * dismiss the dialog.
     */
    private static void answerRequestDialog(String redirect) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/dialog/apprequests?"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gameRequestsReportWhatTheDialogAnswered() {
        FacebookHelper.sendRequest("7", "Help me", "gift");
        // A success redirect with a request id gives onRequestSent(1, 991). Success without one
        // gives -3, cancel gives -5, and a null recipient gives -3 without opening any dialog.
        answerRequestDialog("fbconnect://success?request=991&to=7");
        FacebookHelper.sendRequest("7", "Help me", null);
        answerRequestDialog("fbconnect://success?to=7");
        FacebookHelper.sendRequest("7", "Help me", null);
        answerRequestDialog("fbconnect://cancel");
        Dialog last = ShadowDialog.getLatestDialog();
        FacebookHelper.sendRequest(null, "Help me", null);
        // The same latest dialog shows that a null recipient opened nothing.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("onRequestSent(1, 991)", "onRequestSent(-3, null)", "onRequestSent(-5, null)", "onRequestSent(-3, null)"), engine());
    }

    @Test
    public void scoresArePostedOnlyWithThePublishPermission() throws Exception {
        FacebookHelper.sendScore(1234);
        // Without any token, sendScore starts no sign-in at all.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        signedIn("public_profile");
        FacebookHelper.sendScore(1234);
        // A token lacking publish_actions makes the helper ask for just that permission instead of
        // posting.
        assertEquals(Arrays.asList("publish_actions"), signInStarted().getStringArrayListExtra("permissions"));
        assertTrue(requests.isEmpty());

        answers.put("/me/scores", "{\"success\":true}");
        signedIn("publish_actions");
        FacebookHelper.sendScore(1234);
        waitFor(() -> !engine().isEmpty());
        assertEquals(Arrays.asList("onScoreSent(1)"), engine());
        // The score goes in the POST body with no query string, and success is reported as
        // onScoreSent(1).
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /me/scores null ") && requests.get(0).contains("score=1234"));
    }
}

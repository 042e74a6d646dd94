/*
 * Drives the game's direct-ad flow against a local AdServer. Each test loads suggestions into the
 * server, asks the game for ad availability through PlatformLink and watches the engine's answers,
 * which appear as log lines under the cocos2dcpp tag. Showing an ad starts DirectAdMiddleActivity
 * for a result. The tests build that activity from the captured intent themselves, click its
 * buttons and hand its result back to the game. Setup clears stored suggestions and the log, and
 * teardown stops the server, so each test sees only its own requests and engine calls.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import ir.tapsell.server.AdServer;
import ir.tapsell.tapselldevelopersdk.DirectAdMiddleActivity;
import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;
import ir.tapsell.tapselldevelopersdk.utils.paralleljobs.ParallelJobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DirectAdTest {
    private RoosterWarsActivity game;
    private AdServer server;
    /**
     * Intent of the last ad screen that showAd captured. returnResult hands the result back
     * against it, so it must come from the same showAd call.
     */
    private Intent started;

    @Before
    public void launch() {
        // Clears what SuggestionsStorage kept. A stored suggestion answers an availability check
        // without asking the server (see secondCheckIsAnsweredFromCache), so it would otherwise
        // leak between tests.
        RuntimeEnvironment.getApplication().getSharedPreferences(SuggestionsStorage.PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        game = Robolectric.buildActivity(RoosterWarsActivity.class).setup().get();
        // Drops the engine calls made while the activity started, so engine() holds only the
        // test's own.
        ShadowLog.clear();
    }

    @After
    public void stop() {
        if (server != null)
            server.stop();
        // Cleared so the property never outlives the server it pointed at.
        System.clearProperty("tapsell.server");
    }

    @SafeVarargs
    private final void serve(Map<String, Object>... suggestions) throws Exception {
        // The list holds the suggestions the server hands out. 120 is the coin count that
        // getUserInfo reports in userInfoReportsCoinsOrMinusOne.
        server = new AdServer(new ArrayList<>(Arrays.asList(suggestions)), 120);
        System.setProperty("tapsell.server", server.url());
    }

    private static Map<String, Object> ad(String id, int type) {
        Map<String, Object> s = new HashMap<>();
        s.put("id", id);
        s.put("type", type);
        s.put("sku", "sku_" + id);
        s.put("title", "Title " + id);
        s.put("htmlDescription", "<b>" + id + "</b>");
        s.put("checkStrategy", 2);
        s.put("actionOnClick", "market://details?id=" + id);
        s.put("awardCoin", 25);
        return s;
    }

    private static List<String> engine() {
        // Engine calls are logged under cocos2dcpp as text such as adAvailability(true); this
        // turns them into a list in call order.
        return ShadowLog.getLogsForTag("cocos2dcpp").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 20 ms apart (about 4 s), idling the main looper each round so
        // answers posted to the main thread get delivered. The final assertion fails the test on
        // timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void check(String expected) throws InterruptedException {
        PlatformLink.checkAdAvailablity(0);
        await(() -> engine().contains(expected));
    }

    private ActivityController<DirectAdMiddleActivity> showAd(String title) throws InterruptedException {
        check("adAvailability(true)");
        PlatformLink.showAd(0);
        // Robolectric records the start instead of launching the activity. 36 is the request code
        // the game uses for the ad screen, and the activity is then built by hand from the
        // recorded intent.
        ShadowActivity.IntentForResult forResult = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(36, forResult.requestCode);
        started = forResult.intent;
        ActivityController<DirectAdMiddleActivity> ad = Robolectric.buildActivity(DirectAdMiddleActivity.class, started).setup();
        TextView shown = ad.get().findViewById(R.id.title);
        // The title is filled in after setup, so the wait ends only once the screen shows this
        // suggestion's title.
        await(() -> title.equals(shown.getText().toString()));
        return ad;
    }

    private void returnResult(DirectAdMiddleActivity ad) throws InterruptedException {
        // The ad screen finishes on its own after a button press and returns result code 35.
        // receiveResult then delivers that result to the game's onActivityResult.
        await(ad::isFinishing);
        assertEquals(35, shadowOf(ad).getResultCode());
        shadowOf(game).receiveResult(started, 35, shadowOf(ad).getResultIntent());
    }

    @Test
    public void type3SuggestionMakesAdAvailable() throws Exception {
        serve(ad("a", 3));
        check("adAvailability(true)");
        Map<String, Object> sent = server.requests.get(0);
        // Fields of the recorded request come back as parsed JSON, so numbers are Doubles. The
        // first request asks for type 3.
        assertEquals(3.0, sent.get("type"));
        assertEquals("org.ixlario.roosterwars", sent.get("packageName"));
        assertEquals("YOUR_TAPSELL_DEVELOPER_KEY", sent.get("developerKey"));
    }

    @Test
    public void fallsBackToType4() throws Exception {
        serve(ad("b", 4));
        check("adAvailability(true)");
        // With only a type 4 suggestion, the first request for type 3 finds nothing and a second
        // request asks for type 4.
        assertEquals(Arrays.asList(3.0, 4.0), server.requests.stream().map(r -> r.get("type")).collect(Collectors.toList()));
    }

    @Test
    public void noSuggestionOrNoServerMeansNoAd() throws Exception {
        serve();
        check("adAvailability(false)");
        server.stop();
        ShadowLog.clear();
        // After the server stops, the check still answers, with exactly one adAvailability(false)
        // line and nothing else.
        check("adAvailability(false)");
        assertEquals(Arrays.asList("adAvailability(false)"), engine());
    }

    @Test
    public void secondCheckIsAnsweredFromCache() throws Exception {
        serve(ad("a", 3));
        check("adAvailability(true)");
        ShadowLog.clear();
        // Not awaited: the cached suggestion answers at once, and the server still holds only the
        // first request.
        PlatformLink.checkAdAvailablity(0);
        assertEquals(Arrays.asList("adAvailability(true)"), engine());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void storeButtonOpensActionAndReturnEarnsAward() throws Exception {
        serve(ad("c", 3));
        ActivityController<DirectAdMiddleActivity> ad = showAd("Title c");
        ad.get().findViewById(R.id.btn_cafe_bazaar).performClick();
        Intent opened = shadowOf(ad.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=c", opened.getDataString());
        // Pausing through resuming plays the user leaving for the market and coming back, after
        // which an award request reaches the server.
        ad.pause().stop().restart().start().resume();
        returnResult(ad.get());
        Map<String, Object> awardRequest = server.requests.get(server.requests.size() - 1);
        // requestType is sent as text. Type 3 with doneSuggestions c concerns suggestion c, whose
        // awardCoin of 25 comes back in the result intent while adEvent(-4) reaches the engine.
        assertEquals("3", awardRequest.get("requestType"));
        assertEquals("c", awardRequest.get("doneSuggestions"));
        assertEquals(25, shadowOf(ad.get()).getResultIntent().getIntExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AWARD_RESPONSE, -1));
        assertTrue(engine().contains("adEvent(-4)"));
    }

    @Test
    public void closeButtonLeadsToNoAward() throws Exception {
        serve(ad("d", 3));
        DirectAdMiddleActivity ad = showAd("Title d").get();
        // Closing still returns result code 35, but the engine is told adEvent(-5) rather than the
        // -4 of a store visit.
        ad.findViewById(R.id.close_btn).performClick();
        returnResult(ad);
        assertTrue(engine().contains("adEvent(-5)"));
    }

    @Test
    public void userInfoReportsCoinsOrMinusOne() throws Exception {
        serve();
        // A one-element array lets the callback set the value from the lambda; null means not
        // answered yet.
        Integer[] coins = {null};
        DeveloperCtaInterface.getInstance().getUserInfo(c -> coins[0] = c, game);
        await(() -> coins[0] != null);
        assertEquals(120, coins[0].intValue());
        server.stop();
        coins[0] = null;
        DeveloperCtaInterface.getInstance().getUserInfo(c -> coins[0] = c, game);
        await(() -> coins[0] != null);
        // With the server stopped, the callback still runs, with -1.
        assertEquals(-1, coins[0].intValue());
    }

    @Test
    public void hiddenSkuIsFilteredOutAndReportedOnce() throws Exception {
        serve(ad("h", 3), ad("v", 3));
        // Hiding sku_h makes the game skip suggestion h, so the screen shows v.
        TapsellDeveloperInfo.getInstance().addHiddenSku("sku_h", game);
        showAd("Title v");
        String report = SuggestionsStorage.getInstance(game).getFinalStatesJson();
        // Each suggestion gets a final state: 1 for the hidden h and 0 for the shown v.
        assertTrue(report, report.contains("{\"suggestionId\":\"h\",\"state\":1}"));
        assertTrue(report, report.contains("{\"suggestionId\":\"v\",\"state\":0}"));
        // Running the jobs sends the stored report as requestType 5 and clears it, which the wait
        // detects by the json turning null.
        ParallelJobs.runJobs(game);
        await(() -> SuggestionsStorage.getInstance(game).getFinalStatesJson() == null);
        Map<String, Object> sent = server.requests.get(server.requests.size() - 1);
        assertEquals("5", sent.get("requestType"));
        assertTrue(sent.get("finalStates").toString().contains("{suggestionId=h, state=1.0}"));
    }
}

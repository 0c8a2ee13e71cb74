/*
 * Checks the cross-promo plugin's load and show flow as a host would drive it, with MainActivity
 * set up before each test. The plugin reports through a FanCrossPromoCallback that records each
 * call as a string in calls. load starts a load chain, runs the main looper, and expects exactly
 * one success, whose JSON it returns. loadAttempts counts the plugin's "loadNextAd " log lines,
 * one per load attempt. The show tests then move the looper's clock so display, dismissal and
 * reload can happen.
 */
package io.voodoo.fancrosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrovia.poke.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FanCrossPromoPluginTest {

    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final List<String> calls = new ArrayList<>();
    /**
     * Success responses are kept as the raw JSON; the other callbacks are kept as readable lines
     * that include the ad id.
     */
    private final FanCrossPromoCallback unity = new FanCrossPromoCallback() {
        @Override
        public void onLoadAdsSuccess(String response) {
            calls.add(response);
        }

        @Override
        public void onLoadAdsError() {
            calls.add("error");
        }

        @Override
        public void onUpdateAdSuccess(String id, String fileUrl) {
            calls.add("updated " + id + " " + fileUrl);
        }

        @Override
        public void onAdDismissed(String id) {
            calls.add("dismissed " + id);
        }

        @Override
        public void onAdDisplayed(String id) {
            calls.add("displayed " + id);
        }
    };

    @Before
    public void startPlayer() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void loadKeepsEachDistinctAssetOnce() throws Exception {
        JSONArray assets = load("promo", 5);
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < assets.length(); i++) {
            urls.add(assets.getJSONObject(i).getString("file_url"));
        }
        // five loads cycle through the stand-in's three creatives
        assertEquals(3, assets.length());
        assertEquals(3, urls.size());
        // All five attempts run, even though only three distinct assets are kept.
        assertEquals(5, loadAttempts());
    }

    @Test
    public void failedLoadsCountTowardsMaxLoads() throws Exception {
        // An empty placement id makes every load fail, but the chain still ends in one success
        // carrying an empty asset list.
        assertEquals(0, load("", 4).length());
        assertEquals(4, loadAttempts());
    }

    @Test
    public void aNewLoadEndsThePreviousChain() throws Exception {
        FanCrossPromoPlugin.loadAds("promo", 3, unity);
        // The first chain's callback doesn't arrive: load finds exactly one callback, from the
        // second chain, with its two assets.
        assertEquals(2, load("promo", 2).length());
    }

    @Test
    public void showReportsDisplayedDismissedThenReloadUnderSameId() throws Exception {
        String id = load("promo", 2).getJSONObject(0).getString("id");
        FanCrossPromoPlugin.showAd(id);
        // Within 10 s the ad is shown, dismissed and then reloaded under the same id with an https
        // file URL.
        main.idleFor(Duration.ofSeconds(10));
        assertEquals(3, calls.size());
        assertEquals("displayed " + id, calls.get(0));
        assertEquals("dismissed " + id, calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("updated " + id + " https://"));
    }

    @Test
    public void staleAdIsReloadedInsteadOfShown() throws Exception {
        String id = load("promo", 1).getJSONObject(0).getString("id");
        // After an hour the loaded ad counts as stale, so showing it only reloads it, with no
        // displayed or dismissed call.
        main.idleFor(Duration.ofHours(1));
        FanCrossPromoPlugin.showAd(id);
        main.idleFor(Duration.ofSeconds(10));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("updated " + id + " https://"));
    }

    @Test
    public void unknownIdDoesNothing() throws Exception {
        load("promo", 1);
        FanCrossPromoPlugin.showAd("unknown");
        main.idleFor(Duration.ofSeconds(10));
        // An id that was never loaded gives no callback at all.
        assertTrue(calls.isEmpty());
    }

    private JSONArray load(String placementId, int maxLoads) throws Exception {
        FanCrossPromoPlugin.loadAds(placementId, maxLoads, unity);
        // Idling runs the load chain's posted work on the main looper.
        main.idle();
        assertEquals(1, calls.size());
        JSONObject response = new JSONObject(calls.remove(0));
        // buffer_videos must equal the number of promoted assets.
        assertEquals(response.getJSONArray("promote_assets").length(), response.getInt("buffer_videos"));
        return response.getJSONArray("promote_assets");
    }

    private int loadAttempts() {
        int attempts = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FanCrossPromoPlugin")) {
            // The message carries a trailing space; only lines exactly equal to "loadNextAd " are
            // counted.
            attempts += item.msg.equals("loadNextAd ") ? 1 : 0;
        }
        return attempts;
    }
}

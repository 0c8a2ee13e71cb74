/*
 * Acts as the game engine's script side for the cross-promo plugin. It starts the game's
 * MainActivity so the player is running, calls loadAds with a campaign name and 5, and prints each
 * asset id and file URL from the JSON handed to onLoadAdsSuccess. It then shows the first id and
 * an id that does not exist. Each callback prints its name and arguments.
 */
package io.voodoo.fancrosspromo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrovia.poke.MainActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part: with the game's player running, loads the cross-promo ads, shows one, then
 * asks for an unknown id. Every callback call is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoExample {

    /**
     * Written by onLoadAdsSuccess and read after main.idle(); if loading fails it stays null and
     * the parse below fails.
     */
    private static String response;

    @Test
    public void unity() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        FanCrossPromoCallback callback = new FanCrossPromoCallback() {
            @Override
            public void onLoadAdsSuccess(String json) {
                System.out.println("onLoadAdsSuccess " + json);
                response = json;
            }

            @Override
            public void onLoadAdsError() {
                System.out.println("onLoadAdsError");
            }

            @Override
            public void onUpdateAdSuccess(String id, String fileUrl) {
                System.out.println("onUpdateAdSuccess " + id + " " + fileUrl);
            }

            @Override
            public void onAdDismissed(String id) {
                System.out.println("onAdDismissed " + id);
            }

            @Override
            public void onAdDisplayed(String id) {
                System.out.println("onAdDisplayed " + id);
            }
        };

        System.out.println("loadAds(\"poke-crosspromo\", 5)");
        FanCrossPromoPlugin.loadAds("poke-crosspromo", 5, callback);
        // Callbacks arrive on the main looper, so idle() must run before response is read.
        main.idle();
        // The success JSON holds a promote_assets array of objects, each with id and file_url.
        JSONArray assets = new JSONObject(response).getJSONArray("promote_assets");
        for (int i = 0; i < assets.length(); i++) {
            System.out.println("  " + assets.getJSONObject(i).getString("id") + " -> " + assets.getJSONObject(i).getString("file_url"));
        }

        String id = assets.getJSONObject(0).getString("id");
        System.out.println("showAd(\"" + id + "\")");
        FanCrossPromoPlugin.showAd(id);
        // Five seconds of looper time lets any display or dismiss callback scheduled on the main
        // looper fire.
        main.idleFor(Duration.ofSeconds(5));

        System.out.println("showAd(\"unknown-id\")");
        // An id not among the loaded assets shows which callbacks, if any, an unknown id produces.
        FanCrossPromoPlugin.showAd("unknown-id");
        main.idleFor(Duration.ofSeconds(5));
        System.out.println("end");
    }
}

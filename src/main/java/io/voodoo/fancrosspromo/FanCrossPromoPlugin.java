/*
 * Loads a batch of Audience Network interstitial ads one after another for a Unity host, keeps the
 * distinct ones under random ids, and reports them through FanCrossPromoCallback. loadAds resets
 * the shared static state and starts a chain in which each load's callback starts the next load.
 * When maxLoads attempts have been made, a JSON list of ids and asset URLs goes to the callback on
 * the UI thread. showAd plays a stored ad, or reloads it if it is stale, and every dismissal
 * reloads the same ad and reports its new URL. Because all state is static, a newer loadAds ends
 * the older chain through loadChainId.
 */
package io.voodoo.fancrosspromo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanCrossPromoPlugin {


    private static final String TAG = "FanCrossPromoPlugin";

    private static String placementId;
    private static FanCrossPromoCallback adsCallback;
    /**
     * Counts load attempts in the current chain, including failed and duplicate ones, so it
     * reaches maxLoads even when fewer ads are kept.
     */
    private static int adsLoadNumber;
    /**
     * Maps a random UUID to each kept ad; that UUID is the id handed to Unity and the one showAd
     * accepts.
     */
    private static HashMap<String, InterstitialAd> adsMap = new HashMap<>();
    /**
     * Overwritten by each loadAds; the chain ends when adsLoadNumber equals it.
     */
    private static int maxLoads = 10;
    /**
     * Bumped by clearAds, so callbacks of an earlier loadAds chain see that it has ended.
     */
    private static int loadChainId;

    public static void loadAds(String placementId, int maxLoads, FanCrossPromoCallback adsCallback) {

        Activity activity = UnityPlayer.currentActivity;
        // Without a current Unity activity nothing is reset and no callback is ever made.
        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();

        // State is set before clearAds, which destroys the previous ads, ends the previous chain
        // and resets adsLoadNumber for the new one.
        FanCrossPromoPlugin.placementId = placementId;
        FanCrossPromoPlugin.adsCallback = adsCallback;
        FanCrossPromoPlugin.maxLoads  = maxLoads;

        // clear old data
        clearAds();

        Log.d(TAG, "load ads");

        // The SDK is initialized only when it is not yet initialized; otherwise the chain starts
        // at once.
        if (!AudienceNetworkAds.isInitialized(context)) {
            initializeAndLoad(context);
        } else {
            loadNextAd();
        }

    }

    public static void showAd(String id) {
        // show ad
        Log.d(TAG, "show ad");
        // Ids that are not in the map are ignored silently, for example those from a chain cleared
        // by a later loadAds.
        InterstitialAd ad = adsMap.get(id);

        if (ad == null) {
            return;
        }

        // A stale ad is not shown; it is reloaded instead, and the caller learns of its new asset
        // through onUpdateAdSuccess.
        if (!ad.isAdLoaded() || ad.isAdInvalidated()) {
            Log.d(TAG, "show ad reload , invalid ad");
            reloadAd(id, ad);
            return;
        }

        Log.d(TAG, "show ad start");
        ad.show();
    }

    private static void initializeAndLoad(Context context) {

        Log.d(TAG, "initialize sdk");

        // Captures the chain so that, if loadAds runs again before init finishes, this init does
        // not start a second chain beside the new one.
        final int loadChain = loadChainId;
        AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
            @Override
            public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                Log.d(TAG, "initialize finish");
                if (loadChain == loadChainId) {
                    loadNextAd();
                }
            }
        }).initialize();
    }

    private static void loadNextAd() {

        if (adsCallback == null || UnityPlayer.currentActivity == null) {
            return;
        }

        // The check comes before the increment, so with maxLoads 3, attempts 1, 2 and 3 run, and
        // the callback of the third finds 3 == 3 and reports completion.
        if (adsLoadNumber == maxLoads) {
            notifyAdsLoadComplete();
            return;
        }

        final String uuid = UUID.randomUUID().toString();
        final int loadChain = loadChainId;

        final InterstitialAd interstitialAd = new InterstitialAd(
                UnityPlayer.currentActivity.getApplicationContext(), placementId);

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(new FanInterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed attempt still counts toward maxLoads; the chain simply moves on
                        // to the next attempt.
                        interstitialAd.destroy();
                        if (loadChain == loadChainId) {
                            loadNextAd();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // An ad of an ended chain is dropped without going on.
                        if (loadChain != loadChainId) {
                            interstitialAd.destroy();
                            return;
                        }
                        String url = interstitialAd.getAssetUrl();
                        // Ads with no asset URL, or with a URL that matches an ad already kept,
                        // are destroyed, so each URL appears in the response only once.
                        if (url != null && !hasAd(url)) {
                            adsMap.put(uuid, interstitialAd);
                        } else {
                            interstitialAd.destroy();
                        }

                        loadNextAd();
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        notifyAdDisplayed(uuid);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // After a dismissal the ad is loaded again under the same uuid, so Unity
                        // can keep using that id.
                        notifyAdDismissed(uuid);
                        // start reload ad
                        reloadAd(uuid, interstitialAd);
                    }
                }).withCacheFlags(EnumSet.of(CacheFlag.VIDEO)).build();
        // Incremented before loadAd, so the count already includes this attempt when its callback
        // runs loadNextAd.
        adsLoadNumber++;
        Log.d(TAG, "loadNextAd ");

        interstitialAd.loadAd(loadAdConfig);
    }

    /**
     * Reloads the same InterstitialAd object under the same uuid with a new listener; a successful
     * load reports the new asset URL, and each dismissal starts another reload. This listener does
     * not compare loadChainId.
     */
    private static void reloadAd(final String uuid, final InterstitialAd interstitialAd) {

        if (adsCallback == null || UnityPlayer.currentActivity == null) {
            return;
        }

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(new FanInterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        String url = interstitialAd.getAssetUrl();
                        if (url != null) {
                            notifyAdReloaded(uuid, url);
                        }
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        notifyAdDisplayed(uuid);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        notifyAdDismissed(uuid);
                        // start reload ad
                        reloadAd(uuid, interstitialAd);
                    }
                }).withCacheFlags(EnumSet.of(CacheFlag.VIDEO)).build();
        Log.d(TAG, "reloadAd id : " + uuid);
        interstitialAd.loadAd(loadAdConfig);
    }

    private static void notifyAdsLoadComplete() {
        if (adsCallback == null || UnityPlayer.currentActivity == null) {
            return;
        }

        final String response = buildAdsLoadResponse();

        Log.d(TAG, "load ads finish : " + response);

        // Only the completion callback is posted to the UI thread; the other notify methods call
        // the callback on the thread of the SDK listener that invoked them.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null response means building the JSON threw an exception and is reported as
                // onLoadAdsError; an empty map still succeeds, with an empty list and
                // buffer_videos 0.
                if (response != null) {
                    adsCallback.onLoadAdsSuccess(response);
                } else {
                    adsCallback.onLoadAdsError();
                }
            }
        });
    }

    private static void notifyAdReloaded(String id, final String fileUrl) {
        if (adsCallback == null || UnityPlayer.currentActivity == null) {
            return;
        }

        Log.d(TAG, "reload ad finish id: " + id + " assetUrl : " + fileUrl);
        adsCallback.onUpdateAdSuccess(id, fileUrl);
    }

    private static void notifyAdDismissed(String id) {
        if (adsCallback == null || UnityPlayer.currentActivity == null) {
            return;
        }
        Log.d(TAG, "dismiss ad finish id: " + id);
        adsCallback.onAdDismissed(id);
    }

    private static void notifyAdDisplayed(String id) {
        if (adsCallback == null || UnityPlayer.currentActivity == null) {
            return;
        }
        Log.d(TAG, "Display ad  id: " + id);
        adsCallback.onAdDisplayed(id);
    }

    /**
     * Produces an object with a fresh random id, a promote_assets array of {id, file_url} pairs in
     * HashMap iteration order rather than load order, and buffer_videos equal to the array length.
     * accumulate on keys that are not yet present acts like put.
     */
    private static String buildAdsLoadResponse() {
        try {
            JSONObject response = new JSONObject();
            JSONArray promoteAssets = new JSONArray();
            for (Map.Entry<String, InterstitialAd> entry : adsMap.entrySet()) {

                JSONObject promoteAsset = new JSONObject();

                promoteAsset.accumulate("id", entry.getKey());
                promoteAsset.accumulate("file_url", entry.getValue().getAssetUrl());

                promoteAssets.put(promoteAsset);
            }

            response.accumulate("id", UUID.randomUUID().toString());
            response.accumulate("promote_assets", promoteAssets);
            response.accumulate("buffer_videos", promoteAssets.length());
            return response.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Linear scan over the kept ads, run once for each ad that loads in the chain.
     */
    private static boolean hasAd(String url) {
        for (Map.Entry<String, InterstitialAd> entry : adsMap.entrySet()) {
            if (url.equals(entry.getValue().getAssetUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bumping loadChainId makes callbacks that captured the old value destroy their ad and stop,
     * instead of adding to the new map or continuing the old chain.
     */
    private static void clearAds() {
        for (Map.Entry<String, InterstitialAd> entry : adsMap.entrySet()) {
            entry.getValue().destroy();
        }
        adsMap.clear();
        adsLoadNumber = 0;
        loadChainId++;
    }
}

// Stand-in for Audience Network's interstitial: loads report on the main looper, the asset URL
// cycles through a few creatives of the placement, and the viewer closes a shown ad a few seconds later.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.EnumSet;

public class InterstitialAd implements Ad {

    private static final int CREATIVES = 3;
    private static final long VALID_MILLIS = 60 * 60 * 1000L;
    private static final long VIEWING_MILLIS = 3000L;
    private static int loadCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private String assetUrl;
    private long loadedAt = -1;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        // Loads with a placement id always succeed, with no network fetch.
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError());
                return;
            }
            assetUrl = "https://cdn.sample-network.example/" + placementId + "/creative" + (loadCount++ % CREATIVES) + ".mp4";
            loadedAt = SystemClock.elapsedRealtime();
            listener.onAdLoaded(this);
        });
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public boolean isAdLoaded() {
        return loadedAt >= 0;
    }

    public boolean isAdInvalidated() {
        return destroyed || SystemClock.elapsedRealtime() - loadedAt >= VALID_MILLIS;
    }

    /**
     * Fires both callbacks itself, dismissal 3 s later, showing nothing; the real ad opens
     * full-screen and closes when the user dismisses it.
     */
    public void show() {
        final InterstitialAdListener viewer = listener;
        handler.post(() -> viewer.onInterstitialDisplayed(this));
        handler.postDelayed(() -> viewer.onInterstitialDismissed(this), VIEWING_MILLIS);
    }

    public void destroy() {
        destroyed = true;
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Flags ignored: nothing is prefetched ahead of onAdLoaded.
         */
        public LoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> cacheFlags) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}

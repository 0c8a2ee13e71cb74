/*
 * Empty InterstitialAdListener, so the plugin's anonymous listeners override only the callbacks
 * they need.
 */
package io.voodoo.fancrosspromo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class FanInterstitialAdListener implements InterstitialAdListener {
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    /**
     * Neither of the plugin's listeners overrides these last two callbacks.
     */
    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}

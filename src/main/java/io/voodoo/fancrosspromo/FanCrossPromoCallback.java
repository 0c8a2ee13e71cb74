package io.voodoo.fancrosspromo;

/**
 * Receives plugin events; each id is one of the ids listed in the onLoadAdsSuccess response.
 */
public interface FanCrossPromoCallback {
    /**
     * Called when ads are loaded
     */
    void onLoadAdsSuccess(String response);
    /**
     * Called on ads loading error
     */
    void onLoadAdsError();

    /**
     * Called when an ad is reloaded
     */
    void onUpdateAdSuccess(String id, String fileUrl);

    /**
     * Called when an ad's dismissed
     */
    void onAdDismissed(String id);

    /**
     * Called when an ad's displayed
     */
    void onAdDisplayed(String id);

}

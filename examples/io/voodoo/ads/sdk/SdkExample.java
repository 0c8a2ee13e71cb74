/*
 * Drives the ads SDK end to end from a host app's side against a local ad server object. It
 * initializes with GDPR applicable and consent given, requests interstitials for a served zone and
 * an unserved zone, and shows the served one through its full-screen activity. It then shows a
 * banner in a plain activity and requests a rewarded ad while the server's engine is down.
 * Callbacks bump the answers and displayed counters, and waitFor runs the main looper until a
 * counter or the cache's file count reaches its target, so each step starts only after the SDK's
 * work for the step before it.
 */
package io.voodoo.ads.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.voodoo.ads.sdk.domain.model.PlacementFormat;
import io.voodoo.ads.sdk.domain.model.VARequestError;
import io.voodoo.ads.sdk.server.AdNetworkServer;
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsAd;
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsBannerAd;
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack;
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsFullScreenAd;
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager;
import io.voodoo.ads.sdk.ui.FullScreenAdActivity;
import io.voodoo.ads.sdk.ui.views.commun.BaseWebView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host app's part: with the stand-in ad network running, initializes the SDK (the
 * publisher id comes from the manifest), requests an interstitial for a zone the network serves
 * and one for a zone it doesn't, shows the served one (its screen plays the video, is clicked,
 * closed, shows its end scene and is closed), shows a banner in its own layout, then requests a
 * rewarded ad during a network outage. Every callback and started screen or link is printed,
 * then what the network received and what the SDK cached. Robolectric renders no media or page,
 * so the host's part is played here: the media system says the video lasts 10 s, and the end
 * scene's page reports it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Counts request outcomes, success or failure, across all four requests; the waits compare it
     * to 2, 3 and 4 in turn.
     */
    private int answers;
    /**
     * Counts onAdDisplayed calls across all ads; the banner step waits for 2, so one display must
     * already have been counted before the banner shows.
     */
    private int displayed;

    @Test
    public void hostApp() throws Exception {
        AdNetworkServer server = AdNetworkServer.start();
        Context context = RuntimeEnvironment.getApplication();
        VoodooAdsSDKManager sdk = VoodooAdsSDKManager.INSTANCE;

        System.out.println("initialize(context, isGDPRApplicable=true, hasUserConsent=true)");
        sdk.initialize(context, true, true);

        VoodooAdsFullScreenAd served = sdk.createFullScreenAd(context, PlacementFormat.INTERSTITIAL, "video");
        VoodooAdsFullScreenAd unserved = sdk.createFullScreenAd(context, PlacementFormat.INTERSTITIAL, "unknown-zone");
        request("interstitial zone video", served);
        request("interstitial zone unknown-zone", unserved);
        // Waits until both interstitial requests have answered, whichever way and in whichever
        // order.
        waitFor(() -> answers == 2);

        File cache = context.getDir("va_assets", Context.MODE_PRIVATE);
        // Two files in the cache directory mark the downloads as done before isAdAvailable is
        // asked.
        waitFor(() -> cache.list().length == 2);
        System.out.println("isAdAvailable: served " + served.isAdAvailable() + ", unserved " + unserved.isAdAvailable());

        System.out.println("showAd() on the served interstitial");
        // Robolectric's media player plays no real media, so every data source is reported as
        // 10,000 ms long with no preparation delay; the video's end then follows looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        served.showAd();
        // showAd starts an activity, which Robolectric only records, so the intent is taken from
        // the started-activity queue and the screen is built by hand with it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started " + intent.getComponent().getShortClassName() + " for id " + intent.getStringExtra("id"));
        // The intent carries the ad id extra that the activity uses to find its ad in the manager.
        Activity screen = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
        ViewGroup creatives = screen.findViewById(R.id.va__creativesContainer);
        View close = screen.findViewById(R.id.va__closeButton);
        printScene("main scene", creatives, close);
        // Ten seconds of looper time reaches the video's reported length, which is when the close
        // button may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        printScene("after the 10 s video", creatives, close);
        System.out.println("the user taps the video");
        creatives.getChildAt(0).performClick();
        // The link read here is the campaign's click URL, which onAdCreativeClicked opens as a new
        // activity.
        System.out.println("started link " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        System.out.println("the user taps Close");
        // The first Close moves to the end scene when the campaign has end assets, sending the
        // transition tracker instead of dismissing.
        close.performClick();
        BaseWebView storePage = screen.findViewById(R.id.va__storeWebView);
        // No page is really loaded, so onPageFinished is called by hand on the web view's client,
        // as a finished load would call it.
        shadowOf(storePage).getWebViewClient().onPageFinished(storePage, storePage.getUrl());
        printScene("end scene, page " + storePage.getUrl(), creatives, close);
        System.out.println("the user taps Close");
        // The second Close sends the close tracker, dismisses the ad and finishes the activity, so
        // isFinishing prints true.
        close.performClick();
        System.out.println("screen finishing: " + screen.isFinishing());

        System.out.println("the host places a banner in its layout and shows it");
        // A bare Activity provides the host's window and layout for the banner.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(host);
        host.setContentView(layout);
        VoodooAdsBannerAd banner = sdk.createBannerAd(host, "image");
        request("banner zone image", banner);
        waitFor(() -> answers == 3);
        layout.addView(banner.getBannerView());
        banner.showAd();
        waitFor(() -> displayed == 2);
        // The banner view is a FrameLayout whose first child is the creative view that its show()
        // added.
        System.out.println("banner view holds " + ((ViewGroup) banner.getBannerView()).getChildAt(0).getClass().getSimpleName());

        System.out.println("the ad network has an outage");
        // With the engine down, the rewarded request still gets an answer, so answers reaches 4
        // whichever way it ends.
        server.setEngineDown(true);
        request("rewarded zone video", sdk.createFullScreenAd(context, PlacementFormat.REWARDED, "video"));
        waitFor(() -> answers == 4);
        // Five events: the interstitial's impression, click, transition and close, the banner's impression.
        waitFor(() -> server.getTrackerPosts().size() >= 5 && server.getTrackerGets().size() >= 5 && server.getLogs().size() > 0);

        // Printed only once the trackers and at least one log have reached the server, since the
        // SDK sends them in the background.
        print("sync queries", server.getSyncQueries());
        print("request-ad queries", server.getRequestAdQueries());
        System.out.println("cached in " + cache.getName() + ":");
        // Lists what the SDK downloaded for the ads, with sizes, in the file system's order.
        for (File file : cache.listFiles()) {
            System.out.println("  " + file.getName() + " (" + file.length() + " bytes)");
        }
        print("tracker GETs", server.getTrackerGets());
        print("tracker POST bodies", server.getTrackerPosts());
        print("logs", server.getLogs());
        System.out.println("end");
    }

    /**
     * The callback is set before requestAd so that no outcome is missed; each line carries the
     * given name so that interleaved events of different ads can be told apart.
     */
    private void request(String name, VoodooAdsAd ad) {
        ad.setVoodooAdsCallback(new VoodooAdsCallBack() {
            @Override
            public void onRequestAdSuccess() {
                System.out.println(name + ": onRequestAdSuccess");
                answers++;
            }

            @Override
            public void onRequestAdFailed(VARequestError error) {
                System.out.println(name + ": onRequestAdFailed " + error);
                answers++;
            }

            @Override
            public void onAdDisplayed() {
                System.out.println(name + ": onAdDisplayed");
                displayed++;
            }

            @Override
            public void onAdClicked() {
                System.out.println(name + ": onAdClicked");
            }

            @Override
            public void onAdDismissed() {
                System.out.println(name + ": onAdDismissed");
            }
        });
        System.out.println("requestAd() for the " + name);
        ad.requestAd();
    }

    /** Runs the main looper, where the SDK delivers its callbacks, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline is wall-clock time because the SDK's network and file work runs on
        // real threads; idle() does not move that clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle() runs whatever is due on the main looper, including callbacks posted from
            // background threads; the sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printScene(String title, ViewGroup creatives, View close) {
        StringBuilder views = new StringBuilder();
        for (int i = 0; i < creatives.getChildCount(); i++) {
            views.append(' ').append(creatives.getChildAt(i).getClass().getSimpleName());
        }
        // Reads the close button's visibility, which the activity sets after the guaranteed
        // duration or when a creative ends.
        System.out.println(title + ":" + views + ", close button " + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    private static void print(String title, List<String> lines) {
        System.out.println(title + ":");
        for (String line : lines) {
            System.out.println("  " + line);
        }
    }
}

/*
 * Starts the Unity player activity, then posts a task to the player view that shows the Voodoo
 * splash screen after 300 ms, with a studio logo decoded from the app assets when one is enabled
 * and readable.
 */
package com.lorrovia.poke;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import io.voodoo.splashscreen.VoodooSplashScreen;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends UnityPlayerActivity
{
    /**
     * When true, showSplashScreen returns before posting anything, so no splash appears.
     */
    private static final boolean DISABLE_SPLASH_SCREEN = false;
    private static final boolean HAS_STUDIO_LOGO = true;

    private static final String VOODOO_SAUCE_VERSION = "4.3.2";

    // Studio logo file, loaded from the app assets
    private static final String STUDIO_LOGO = "studio.png";

    private static final long START_SPLASH_SCREEN_DELAY_MILLIS = 300L;

    @Override
    protected void onCreate (Bundle bundle)
    {
        super.onCreate(bundle);
        showSplashScreen();
    }

    private void showSplashScreen()
    {
        if (DISABLE_SPLASH_SCREEN)
        {
            return;
        }

        // Show VoodooSplashScreen after a short delay
        mUnityPlayer.postDelayed(new Runnable()
        {
            @Override
            public void run ()
            {
                // Stays null if the logo is disabled or fails to load, and the splash is then
                // shown with a null logo.
                Drawable studioLogo = null;

                if (HAS_STUDIO_LOGO)
                {
                    // Try-with-resources closes the asset stream once decoding ends, including
                    // when it throws.
                    try (InputStream logoStream = getAssets().open(STUDIO_LOGO))
                    {
                        studioLogo = Drawable.createFromStream(logoStream, null);
                    }
                    catch (IOException e)
                    {
                        // Cannot set the logo
                    }
                }

                VoodooSplashScreen.show(mUnityPlayer, studioLogo, VOODOO_SAUCE_VERSION);
            }
        }, START_SPLASH_SCREEN_DELAY_MILLIS);
    }
}

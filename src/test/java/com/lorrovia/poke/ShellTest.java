/*
 * Checks, under Robolectric, what the app's main activity puts on screen at launch and that an
 * install referrer broadcast is stored by both attribution receivers. The launch test builds
 * MainActivity and moves the main looper's clock to see the splash appear. The referrer tests go
 * through send, which broadcasts and then runs the main looper, so the receivers have run before
 * kept reads what each one stored in its own shared preferences.
 */
package com.lorrovia.poke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.tenjin.android.TenjinReferrerReceiver;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsSplashWithStudioLogoAndVersionAfter300ms()
    {
        ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // Before the clock moves, only one view is in the content frame. After 300 ms the splash
        // is laid over it as a second child, with the logo first and the version text second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        ViewGroup splash = (ViewGroup) content.getChildAt(1);
        assertTrue("studio logo shown", splash.getChildAt(0) instanceof ImageView);
        assertEquals(64, ((ImageView) splash.getChildAt(0)).getDrawable().getIntrinsicWidth());
        assertEquals("4.3.2", ((TextView) splash.getChildAt(1)).getText().toString());
    }

    @Test
    public void installReferrerReachesBothReceivers()
    {
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=play"));
        assertEquals("utm_source=play", kept(AdjustReferrerReceiver.class));
        assertEquals("utm_source=play", kept(TenjinReferrerReceiver.class));
    }

    @Test
    public void broadcastWithoutReferrerKeepsNothing()
    {
        // With no "referrer" extra, the broadcast must leave both stores without a value.
        send(new Intent("com.android.vending.INSTALL_REFERRER"));
        assertNull(kept(AdjustReferrerReceiver.class));
        assertNull(kept(TenjinReferrerReceiver.class));
    }

    private void send(Intent broadcast)
    {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // asserts read their preferences.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String kept(Class<?> receiver)
    {
        // Each receiver is expected to keep the value in preferences named after its own class,
        // under the key "referrer", so the two stores don't overlap; null means nothing was kept.
        return app.getSharedPreferences(receiver.getName(), Context.MODE_PRIVATE).getString("referrer", null);
    }
}

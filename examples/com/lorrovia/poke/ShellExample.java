/*
 * Boots the app in Robolectric the way the launcher would. It resolves the manifest's launch
 * intent to an activity class, builds that activity, and prints the view tree of its content frame
 * at start, after 500 ms and after 5 more seconds of main-looper time. It then sends an
 * install-referrer broadcast addressed to the app's own package, runs the looper so the receivers
 * run, and prints the shared preferences file named after each of the two SDK receiver classes.
 * The two print overloads walk the tree depth first.
 */
package com.lorrovia.poke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.tenjin.android.TenjinReferrerReceiver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game the way Android does: the launcher entry of the manifest, then an
 * INSTALL_REFERRER broadcast; prints the screen and what the SDK receivers kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher component is resolved by its class name, so whatever activity the manifest
        // names is the one started; asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launch " + launch.getComponent().flattenToShortString());
        // setup() drives the activity through create, start, resume and visible;
        // android.R.id.content is the frame that holds whatever the activity set as its content
        // view.
        ViewGroup content = Robolectric.buildActivity(launcher, launch).setup().get().findViewById(android.R.id.content);
        print("at start", content);
        // Main-looper time moves only here, so delayed posts such as a timer fire between the
        // prints; the second call adds 5 s, which makes 5.5 s in total.
        main.idleFor(Duration.ofMillis(500));
        print("after 500 ms", content);
        main.idleFor(Duration.ofSeconds(5));
        print("after 5 s more", content);

        // setPackage limits delivery to receivers inside this app.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google-play&utm_medium=organic&utm_campaign=poke-launch");
        System.out.println("broadcast " + referrer.getAction() + " referrer=" + referrer.getStringExtra("referrer"));
        app.sendBroadcast(referrer);
        // sendBroadcast only queues the delivery; idle() runs it, and anything the receivers post,
        // without advancing time.
        main.idle();
        for (Class<?> receiver : new Class<?>[] {AdjustReferrerReceiver.class, TenjinReferrerReceiver.class})
        {
            // Reads the preferences file named by the receiver's full class name; a file that
            // holds no entries prints as {}.
            System.out.println(receiver.getSimpleName() + " kept " + app.getSharedPreferences(receiver.getName(), Context.MODE_PRIVATE).getAll());
        }
    }

    /**
     * Prints the content frame's children at two-space indent; the frame itself is not printed.
     */
    private static void print(String when, ViewGroup content)
    {
        System.out.println("screen " + when + ":");
        for (int i = 0; i < content.getChildCount(); i++)
        {
            print("  ", content.getChildAt(i));
        }
    }

    private static void print(String indent, View view)
    {
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
        // Only plain color backgrounds are printed, and the mask drops alpha, so opaque red
        // 0xFFFF0000 prints as fill #FF0000.
        if (view.getBackground() instanceof ColorDrawable)
        {
            line += String.format(" fill #%06X", ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF);
        }
        if (view instanceof ImageView)
        {
            Drawable logo = ((ImageView) view).getDrawable();
            line += " logo " + logo.getClass().getSimpleName() + " " + logo.getIntrinsicWidth() + "x" + logo.getIntrinsicHeight();
        }
        if (view instanceof TextView)
        {
            line += " text \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        // Children print after their parent with two more spaces, so the indent shows depth: a
        // child of a top-level view starts with four spaces.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(indent + "  ", ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

// Stand-in for the studio's splash-screen library: a full-size overlay over the player with the
// studio logo and the version, removed a few seconds later.
package io.voodoo.splashscreen;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VoodooSplashScreen
{
    private static final long SHOW_MILLIS = 3000L;

    public static void show(View player, Drawable logo, String version)
    {
        final ViewGroup parent = (ViewGroup) player.getParent();
        final LinearLayout overlay = new LinearLayout(player.getContext());
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.WHITE);
        if (logo != null)
        {
            ImageView image = new ImageView(player.getContext());
            image.setImageDrawable(logo);
            overlay.addView(image);
        }
        TextView text = new TextView(player.getContext());
        text.setText(version);
        overlay.addView(text);
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.postDelayed(() -> parent.removeView(overlay), SHOW_MILLIS);
    }
}

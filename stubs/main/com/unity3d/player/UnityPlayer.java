// Stand-in for the Unity engine's player: a plain view whose solid colour fill stands for the game.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class UnityPlayer extends View
{
    public static Activity currentActivity;

    public UnityPlayer(Activity activity)
    {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.rgb(30, 110, 190));
    }
}

/*
 * Creates the Unity player view in onCreate, makes it the activity's whole content view and gives
 * it focus so key input reaches it; subclasses use it through mUnityPlayer.
 */
package com.lorrovia.poke;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player as the whole content view.
 */
public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate (Bundle bundle)
    {
        super.onCreate(bundle);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}

/*
 * Relays each broadcast this receiver gets to the Tenjin and then the Adjust referrer receivers,
 * so one registered receiver feeds both libraries.
 */
package com.lorrovia.poke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.tenjin.android.TenjinReferrerReceiver;

public class InstallTrackingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        new TenjinReferrerReceiver().onReceive(context, intent);
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}

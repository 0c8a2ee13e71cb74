// Stand-in for Adjust's install referrer receiver: keeps the broadcast's referrer in its own preferences.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null)
        {
            return;
        }
        // Stored only; the real receiver sends it to the Adjust SDK.
        context.getSharedPreferences(AdjustReferrerReceiver.class.getName(), Context.MODE_PRIVATE)
                .edit().putString("referrer", referrer).apply();
        Log.i("AdjustReferrerReceiver", "kept referrer: " + referrer);
    }
}

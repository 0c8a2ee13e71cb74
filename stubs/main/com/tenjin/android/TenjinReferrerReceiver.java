// Stand-in for Tenjin's install referrer receiver: keeps the broadcast's referrer in its own preferences.
package com.tenjin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TenjinReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null)
        {
            return;
        }
        context.getSharedPreferences(TenjinReferrerReceiver.class.getName(), Context.MODE_PRIVATE)
                .edit().putString("referrer", referrer).apply();
        Log.i("TenjinReferrerReceiver", "kept referrer: " + referrer);
    }
}

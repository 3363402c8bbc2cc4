// Stand-in for the analytics service, which cannot be had here: each event is written to logcat.
package com.mivorio.dev616791.app694208;

import android.util.Log;

public final class Analytics
{
    public static void logEvent(String category, String action, String label)
    {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}

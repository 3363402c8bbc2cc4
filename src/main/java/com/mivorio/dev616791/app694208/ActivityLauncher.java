package com.mivorio.dev616791.app694208;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens through the app's interstitial helper, which may show an ad around the start.
 */
public final class ActivityLauncher
{
    public static void launch(final Activity activity, final Intent intent)
    {
        InterstitialHelperBase helper = MivorioApplication.getInstance().interstitialHelper;
        Runnable start = () -> activity.startActivity(intent);
        if (helper.enabled)
        {
            helper.show(activity, start);
        }
        else
        {
            start.run();
        }
    }
}

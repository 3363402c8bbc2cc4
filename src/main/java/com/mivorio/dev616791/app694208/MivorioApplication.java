/*
 * Holds the process-wide application instance and the interstitial helper, both set in onCreate,
 * which Android runs before any screen. It also fills the static context, broadcast manager and
 * audio receiver that InterstitialHelperBase reads.
 */
package com.mivorio.dev616791.app694208;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class MivorioApplication extends Application
{
    private static MivorioApplication instance;

    /**
     * Every screen change goes through this helper (see ActivityLauncher).
     */
    InterstitialHelperBase interstitialHelper;

    public static MivorioApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // ActivityLauncher and MivorioActivity reach the helper through getInstance(), which
        // returns null until this line has run.
        instance = this;
        interstitialHelper = new InterstitialHelper();

        // These are statics on InterstitialHelperBase, so every helper instance shares them.
        InterstitialHelperBase.appContext = this;
        InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
    }
}

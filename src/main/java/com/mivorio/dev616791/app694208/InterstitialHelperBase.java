/*
 * Base for interstitial ad helpers: subclasses report availability, load and show the ad, and use
 * getState to say when the caller's follow-up Runnable should run. show stores that Runnable and
 * runs it before the ad, after it, or leaves it for onHostPaused or onHostDestroyed.
 * runPendingAction clears it, so it runs at most once. Each run also resets AdBannerLoader, and
 * static fields hold audio state that AudioServiceReceiver updates.
 */
package com.mivorio.dev616791.app694208;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase
{
    static AudioItem lastAudioItem = null;
    static boolean audioPaused = false;

    static Context appContext = null;
    static LocalBroadcastManager localBroadcastManager = null;
    static AudioServiceReceiver audioReceiver = null;
    boolean enabled = true;

    /**
     * The caller's continuation stored by show until the timing from getState is reached.
     */
    private Runnable pendingAction = null;

    private void runPendingAction()
    {
        if(pendingAction != null)
        {
            pendingAction.run();
            // Cleared after running, so a later pause or destroy does not run the same action
            // again.
            pendingAction = null;
        }
    }

    public String getHelperName()
    {
        return "developer_forgot_about_this_one";
    }

    protected abstract boolean isAvailable(Context context);
    protected void onHostAttached(Activity activity)
    {

    }
    protected abstract void load();
    protected abstract boolean isLoaded();
    protected abstract int getState();
    protected abstract boolean canShow(Activity activity);
    protected abstract boolean showAd(Activity activity);

    final protected void onHostPaused()
    {
        // With ON_PAUSE_OR_DESTROY the action runs on whichever of pause or destroy comes first;
        // the second call finds it null.
        if(getState() == ActionTiming.ON_PAUSE || getState() == ActionTiming.ON_PAUSE_OR_DESTROY)
        {
            runPendingAction();
        }

        AdBannerLoader.reset();
    }

    final protected void onHostDestroyed()
    {
        if(getState() == ActionTiming.ON_PAUSE_OR_DESTROY)
        {
            runPendingAction();
        }

        AdBannerLoader.reset();
    }

    final public boolean show(Activity activity, Runnable r)
    {
        pendingAction = r;

        if(getState() == ActionTiming.BEFORE_SHOW)
        {
            runPendingAction();
            AdBannerLoader.reset();
        }

        boolean result = showAd(activity);

        // A failed showAd runs the action at once whatever the state, so the caller's flow
        // continues without an ad.
        if(!result || getState() == ActionTiming.AFTER_SHOW)
        {
            runPendingAction();
            AdBannerLoader.reset();
        }

        return result;
    }

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // On a Paused callback while audioPaused is set, records the intent's audio item in
            // lastAudioItem and clears the flag.
            if(intent != null && "".equals(intent.getAction()))
            {
                String callbackAction = intent.getStringExtra("");
                switch(AudioPlayerService.AudioPlayerCallbackAction.valueOf(callbackAction))
                {
                    case Paused:
                        if(audioPaused)
                        {
                            lastAudioItem = intent.getParcelableExtra("");
                            audioPaused = false;
                        }
                        break;
                }
            }
        }
    }
}

// Stand-in for the interstitial ad network, which cannot be had here: it never has an ad to
// show, so InterstitialHelperBase.show runs the pending action at once.
package com.mivorio.dev616791.app694208;

import android.app.Activity;
import android.content.Context;

public class InterstitialHelper extends InterstitialHelperBase
{
    @Override
    protected boolean isAvailable(Context context)
    {
        return false;
    }

    @Override
    protected void load()
    {
    }

    @Override
    protected boolean isLoaded()
    {
        return false;
    }

    @Override
    protected int getState()
    {
        return ActionTiming.AFTER_SHOW;
    }

    @Override
    protected boolean canShow(Activity activity)
    {
        return false;
    }

    @Override
    protected boolean showAd(Activity activity)
    {
        return false;
    }
}

// Stand-in for the banner ad service, which cannot be had here: it loads no banner, so the ad
// slot stays empty.
package com.mivorio.dev616791.app694208;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev616791.app694208.ads.AdPlacement;

public final class AdBannerLoader
{
    public static void load(Activity activity, LinearLayout adLayout)
    {
    }

    public static void load(Activity activity, LinearLayout adLayout, AdPlacement placement)
    {
    }

    public static void reset()
    {
    }
}

package com.mivorio.dev616791.app694208;

import android.app.Activity;
import android.content.Intent;

/**
 * What setting a wallpaper falls back to when no app takes the "set as" chooser: the system's
 * wallpaper picker.
 */
public final class IntentFallback
{
    /**
     * False: below Gingerbread the photo is written to the wallpaper directly instead of going
     * through the chooser.
     */
    public static boolean prefersChooser()
    {
        return false;
    }

    public static boolean hasFallback()
    {
        return fallbackIntent().resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void showFallback(Activity activity)
    {
        activity.startActivity(fallbackIntent());
    }

    private static Intent fallbackIntent()
    {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}

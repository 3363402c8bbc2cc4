package com.mivorio.dev616791.app694208;

import android.content.Context;

public final class ThemeResolver
{
    /**
     * The theme resource id the screen runs with.
     */
    public static int resolve(Context context)
    {
        return context.getApplicationInfo().theme;
    }
}

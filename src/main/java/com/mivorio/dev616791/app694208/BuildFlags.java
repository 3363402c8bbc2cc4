package com.mivorio.dev616791.app694208;

/**
 * Build switches. A debug build turns every wallpaper path off.
 */
public final class BuildFlags
{
    private static final boolean DEBUG = false;

    public static boolean isWallpaperDisabled()
    {
        return DEBUG;
    }
}

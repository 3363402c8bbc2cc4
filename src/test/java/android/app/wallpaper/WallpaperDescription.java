// Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class,
// which SDK 35 lacks, so WallpaperManager cannot load without it (shared/BUILD.md).
package android.app.wallpaper;

public final class WallpaperDescription
{
}

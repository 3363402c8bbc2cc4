package com.mivorio.dev616791.app694208;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * What the screen tests do as a user would: long-press a view and choose from its menu, and
 * what they read back: files, assets, streams.
 */
final class Screens
{
    static final String PACKAGE = "com.mivorio.dev616791.app694208.";
    static final ComponentName WALLPAPER_PICKER = new ComponentName("org.example.picker", "org.example.picker.Picker");

    /**
     * Runs image decoding in line, so a screen's images are in place once the main looper idles.
     */
    static void decodeImagesInLine()
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Host fix: FileProvider keeps the roots it first read in a static cache, but Robolectric gives
     * every test a new files directory, so each test that shares through it starts afresh.
     */
    static void forgetFileProviderRoots() throws ReflectiveOperationException
    {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Long-presses the view and chooses the context-menu item with that title.
     */
    static void longPressAndChoose(Activity activity, View view, String title)
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        MenuItem chosen = null;
        for (int i = 0; i < menu.size(); i++)
        {
            if (title.contentEquals(menu.getItem(i).getTitle()))
            {
                chosen = menu.getItem(i);
            }
        }
        assertNotNull("no menu item " + title, chosen);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, chosen);
        idle();
    }

    /**
     * Installs an app that takes the system's "set wallpaper" action.
     */
    static void installWallpaperPicker()
    {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(WALLPAPER_PICKER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(WALLPAPER_PICKER, filter);
    }

    static File picturesDir()
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pensamientos Sabios");
    }

    static byte[] asset(String path) throws IOException
    {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

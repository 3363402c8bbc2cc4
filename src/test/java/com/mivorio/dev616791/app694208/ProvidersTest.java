/*
 * Reads the app's providers through a ContentResolver, as another app would. For an asset URI the
 * test checks the query columns, the type and the bytes from plain and typed opens, and how a
 * missing asset fails. It also checks the FileProvider URI given for a file in the app's files
 * directory and the bytes read back through it, and that the running Application is the app's own
 * class.
 */
package com.mivorio.dev616791.app694208;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The providers as a receiving app reads them, through a ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest
{
    /**
     * An asset path; the provider URI below is its authority followed by this same path, so the
     * URI path is what picks the asset.
     */
    private static final String ASSET = "Gallery111578/gallery_1/photo2.jpg";
    private static final Uri ASSET_URI = Uri.parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/" + ASSET);
    /**
     * Same folder as ASSET but with a file name that is not among the assets.
     */
    private static final Uri MISSING_URI = Uri.parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/Gallery111578/gallery_1/none.jpg");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void forgetFileProviderRoots() throws Exception
    {
        // Runs before every test because the FileProvider cache would otherwise keep a files root
        // left by an earlier test.
        Screens.forgetFileProviderRoots();
    }

    @Test
    public void theAssetProviderServesAnAssetByItsPath() throws Exception
    {
        byte[] asset = Screens.asset(ASSET);
        Cursor cursor = resolver.query(ASSET_URI, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        // The DATA column holds the bare file name, not a full path.
        assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        cursor.close();

        assertEquals("image/jpeg", resolver.getType(ASSET_URI));
        assertArrayEquals(asset, Screens.read(resolver.openAssetFileDescriptor(ASSET_URI, "r").createInputStream()));
        assertArrayEquals(asset, Screens.read(resolver.openTypedAssetFileDescriptor(ASSET_URI, "image/*", null).createInputStream()));
    }

    @Test
    public void aMissingAssetFailsToOpenWithTheUriAndHasNoSize()
    {
        // Pass 0 tries the plain open and pass 1 the typed open; both must throw.
        for (int i = 0; i < 2; i++)
        {
            try
            {
                if (i == 0)
                {
                    resolver.openAssetFileDescriptor(MISSING_URI, "r");
                }
                else
                {
                    resolver.openTypedAssetFileDescriptor(MISSING_URI, "image/*", null);
                }
                fail("opened a missing asset");
            }
            catch (FileNotFoundException e)
            {
                // The message carries the full URI that was asked for.
                assertEquals("Unable to open file: " + MISSING_URI, e.getMessage());
            }
        }

        Cursor cursor = resolver.query(MISSING_URI, null, null, null, null);
        // A missing asset has no SIZE column (index -1), yet its name and MIME type are still
        // answered from the URI path.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.moveToFirst();
        assertEquals("none.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        cursor.close();
    }

    @Test
    public void theFileProviderServesAFileOfTheAppsFiles() throws Exception
    {
        File file = new File(app.getFilesDir(), "shared.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(Screens.asset(ASSET));
        out.close();

        // The authority is the package name plus ".provider".
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);

        // The "files" segment is the name the provider gives to the files-directory root.
        assertEquals("content://com.mivorio.dev616791.app694208.provider/files/shared.jpg", uri.toString());
        assertArrayEquals(Screens.asset(ASSET), Screens.read(resolver.openInputStream(uri)));
    }

    @Test
    public void theRunningAppIsTheApplicationTheManifestNames()
    {
        // The manifest's application class is what Robolectric creates, and getInstance returns
        // that same object.
        assertTrue(app instanceof MivorioApplication);
        assertSame(app, MivorioApplication.getInstance());
    }
}

/*
 * Serves files packed in the app's assets through a content provider and labels every one as a
 * JPEG image. The URI path minus its first character is used as the asset name. openAssetFile and
 * openTypedAssetFile return that asset's descriptor, and query reports its name, length and type
 * in a one-row cursor. Insert, delete, update and openFile change nothing and return zero or null.
 * onCreate must run first, since it sets the AssetManager that the other methods read.
 */
package com.mivorio.dev616791.app694208;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Formats a string resource with the URI to build the FileNotFoundException text.
     */
    private static String errorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    public FileAssetProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG whatever the asset actually holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a path of /photos/a.jpg the asset name becomes photos/a.jpg.
        String path = uri.getPath().substring(1); //Remove leading slash
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                // Do nothing
            }
        }
        // Reached when openFd fails, for example for a missing asset or one stored compressed.
        throw new FileNotFoundException(errorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath().substring(1); //Remove leading slash
        if (path != null) {
            try {
                return assetManager.openFd(path);
            } catch (IOException e) {
                // Do nothing
            }
        }
        throw new FileNotFoundException(errorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A size of 0, from a missing asset or an empty one, leaves the SIZE column out of the
        // cursor.
        long size = 0;
        String path = uri.getPath().substring(1); //Remove leading slash
        if (path != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    size = afd.getLength();
                    // The descriptor is opened only to read its length, so it is closed at once.
                    try { afd.close(); } catch (IOException ignore) {}
                }
            } catch (IOException e) {
                // Do nothing
            }
        }
        String[] projectionFound = size == 0 ?
                new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA } :
                new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        MatrixCursor cursor = new MatrixCursor(projectionFound);
        // Each row's values match the chosen projection. DATA holds the last path segment, not a
        // file path.
        cursor.addRow(size == 0 ?
                new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } :
                new Object[] { uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment() });
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

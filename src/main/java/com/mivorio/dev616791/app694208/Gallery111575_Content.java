/*
 * Shows the bundled photo assets in a swipeable pager, one viewer page per entry of the photo file
 * array, and lets the user toggle captions, share a photo or set it as wallpaper. The pager
 * adapter keeps weak references to pages by position, so a caption toggle can reach pages that
 * already exist, while pages created later read the current caption state when they are built.
 * Sharing copies the asset into app-private storage and hands out a file-provider URI. Setting a
 * wallpaper first passes the storage permission check, then exports the asset to public Pictures,
 * registers it with the media store and opens an attach-data chooser, with WallpaperManager as the
 * fallback. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only while a direct wallpaper set is pending.
 */
package com.mivorio.dev616791.app694208;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev616791.app694208.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity representing a single Item detail screen. This screen shows a
 * photograph and allows it to be shared.
 */
public class Gallery111575_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int pendingIndex = -1;
    private boolean shouldRestorePosition = true;
    /**
     * Gates every wallpaper path: the options and context menu entries, applyWallpaper and
     * setPictureAs all check it.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * When false, both share entry points return null, and no share item is added to either menu.
     */
    private boolean shareEnabled = true;
    /**
     * Default caption visibility for a fresh start, and whether the captions toggle stays in the
     * options menu.
     */
    private boolean captionsEnabled = true;
    /**
     * Reacts to the system wallpaper-changed broadcast, but only toasts when this activity set
     * wallpaperPending, so changes made elsewhere stay silent; clearing the flag limits it to one
     * toast per set.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery111575_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery111575_Content.this.wallpaperPending = false;
            }
        }
    }
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call, and cleared again by the
     * receiver or on an IOException.
     */
    private boolean wallpaperPending = false;

    PhotoPagerAdapter pagerAdapter;
    /**
     * Current caption visibility shared by all pages; it is overwritten from the saved bundle in
     * onCreate and onRestoreInstanceState and flipped by the captions menu item.
     */
    private boolean captionState = captionsEnabled;
    PhotoViewPager pager;
    private CaptionStore captionStore = null;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Request code used when permission is requested after the rationale dialog;
     * onRequestPermissionsResult only acts on code 2, which this is set to.
     */
    private int storageRequestCode;
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let the state adapter's destroyed fragments be collected; entries are
         * cleared, not removed, so a lookup may return a reference whose target is null.
         */
        Map<Integer,WeakReference<Fragment>> fragmentRefs = new HashMap<Integer,WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The slot is emptied so later caption toggles skip a page the pager has let go.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-read from resources on each call; the title and caption arrays must be at least
            // this long, or getItem indexes past their end.
            String[] photo_files = getResources().getStringArray(R.array.Gallery111575_photo_files);
            return photo_files.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photo_files = resources.getStringArray(R.array.Gallery111575_photo_files);
                String[] photo_titles = resources.getStringArray(R.array.Gallery111575_photo_titles);
                String[] photo_captions = resources.getStringArray(R.array.Gallery111575_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    // The asset path prefix must match getPhotoAssetPath; for example
                    // photo_files[2] = "c.jpg" gives "Gallery111575/gallery_0/c.jpg". Passing
                    // captionState makes newly built pages match the latest toggle.
                    fragment = PhotoViewerFragment.newInstance("Gallery111575/gallery_0/" + photo_files[position], photo_titles[position], photo_captions[position], captionState, captionStore);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached at this position, or builds one
            // through getItem, which lets refreshFragment use this method to fetch the live page.
            // The cast assumes every page is a PhotoViewerFragment.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Replaces any earlier reference for this position, so the map holds at most one
                // entry per page.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

private Uri exportImage(int index, boolean wallpaper) {
    Uri imageToOpenUri = null;
    String assetPath = getPhotoAssetPath(index);
    // An empty path means the index is out of range or its array entry is blank.
    if (assetPath == "") {
        return imageToOpenUri;
    }
    Uri assetUri = Uri.parse(assetPath);
    if (assetUri == null) {
        return imageToOpenUri;
    }
    File targetFile = null;
    String fileName = assetUri.getLastPathSegment();
    // The extension includes the dot, e.g. ".jpg" from "c.jpg".
    String fileExtension = fileName.substring(fileName.lastIndexOf("."));
    if (wallpaper) {
        if (fileName == null || "".equals(fileName)) {
            fileName = "wallpaper";
            fileExtension = ".jpg";
        } else {
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
        }
    } else {
        if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            fileExtension = ".jpg";
        }
    }
    File dir = null;
    // Newer API levels ask the platform for the Pictures directory; older ones build the same path
    // under the external storage root.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pensamientos Sabios");
    } else {
        dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pensamientos Sabios");
    }
    // Creates the folder and any missing parents on the first export.
    if (!dir.exists()) {
        dir.mkdirs();
    }
    String path = dir.getAbsolutePath();
    Uri fileUri = null;
    if (path != null) {
        path = uniqueFileName(path, fileName, fileExtension);
    }
    if (path != null) {
        fileUri = Uri.parse(path);
        if (fileUri != null) {
            targetFile = new File(fileUri.getPath());
        }
    }
    if (targetFile != null) {
        try {
            // If opening or copying throws, the user is told and null is returned.
            AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
            copyAssetToFile(afd, targetFile);
            // The scan broadcast gets the new file into the media store so other apps can see it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            e.printStackTrace();
            fileUri = null;
            // The same failure toast is shown whether the export was for a wallpaper or not.
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        } 
    }
    return fileUri;
}

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and returns
     * its content URI built from the row id. If there is no row and the file exists, it inserts
     * one; otherwise it returns null. A content URI, unlike a file URI, can carry the read and
     * write grants that setPictureAs adds.
     */
    private static Uri findOrInsertMediaUri(final Context context, File imageFile) {
        final String imagePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);
        Uri mediaUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // Closed on both the found and the insert branch.
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Tries the plain name first, then appends 1, 2 and so on before the extension; with
     * "wallpaper.jpg" and "wallpaper1.jpg" present the result ends in "wallpaper2.jpg". The loop
     * only stops on a name that does not exist at check time.
     */
    private static String uniqueFileName(String dirPath, String fileName, String extension) {
        String candidate = fileName + extension;
        File file = new File(dirPath, candidate);
        int appendix = 0;
        while (file.exists()) { 
            appendix++;
            candidate = fileName + appendix + extension;
            file = new File(dirPath, candidate);
        }
        return "file://" + dirPath + File.separator + candidate;
    }

    /**
     * Entry point for every set-as action. With permission already granted it applies the
     * wallpaper at once; otherwise the request runs asynchronously and onRequestPermissionsResult
     * carries on after a grant.
     */
    private void requestStoragePermission() {
        storageRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String dialogMessage = getString(R.string.file_save_permission_request);
                // The dialog uses one listener for both buttons, so only the positive button leads
                // to the system request; cancelling ends the flow.
                showPermissionRationale(dialogMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int buttonId) {
                        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery111575_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery111575_Content.this.storageRequestCode);
                        }
                    }
                });
            } else {
                // Code 2 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The bounds check makes calls for position count or -1 harmless, as when onPageScrolled asks
     * for the page after the last one. instantiateItem reuses an attached page, or builds one, and
     * refreshes its entry in the reference map.
     */
    private void refreshFragment(int index, boolean newState, boolean showCaption) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            final PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (frag != null) {
                frag.setCaptionState(newState, showCaption);
            }
        }
    }

    /**
     * Streams the asset through an 8 KB buffer until read returns -1. Errors are printed and
     * rethrown so exportImage can report the failure, and the input is closed before the output in
     * the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] b = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            int r;
            while ((r = is.read(b)) != -1) {
                os.write(b, 0, r);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * OK and Cancel share the listener, so the listener has to tell them apart by the button id it
     * receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create()
        .show();
    }

    /**
     * Copies the asset into the app's files directory under the current time in milliseconds plus
     * the asset's extension, then shares it as a content URI from the provider whose authority is
     * the package name plus ".provider". That provider must cover the files directory. Any
     * exception closes what was opened and yields null.
     */
    private Intent createShareIntent(int index) {
        Intent result = null;
        if (!shareEnabled) {
            return result;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            String fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
            final String fileName = System.currentTimeMillis() + fileExtension;
            File tempFile = new File(getFilesDir(), fileName);
            InputStream in = null;
            FileOutputStream os = null;
            try {
                in = getAssets().open(assetPath);
                byte[] buf = new byte[1024];
                int len;
                os = new FileOutputStream(tempFile);
                // The loop stops at the first read that returns 0 or less.
                while ((len = in.read(buf, 0, buf.length)) > 0) {
                    os.write(buf, 0, len);
                }
                os.close();
                in.close();
                Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
                // The read grant lets the receiving app open the content URI without holding
                // storage permission itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                result = shareIntent;
            } catch (Exception ex) {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
                result = null;
            }
        }
        return result;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; it returns null when sharing is
     * off or the copy failed, so callers check for null before starting it.
     */
    private Intent createShareChooser(int index) {
        Intent result = null;
        if (!shareEnabled) {
            return result;
        }
        final Intent share = createShareIntent(index);
        if (share != null) {
            result = Intent.createChooser(share, getString(R.string.share_using));
        }
        return result;
    }

    /**
     * Returns "" for an out-of-range index or a blank entry, e.g. index -1 gives "". Otherwise it
     * gives the same prefixed path that getItem builds.
     */
    private String getPhotoAssetPath(int index) {
        String assetPath = "";
        final String[] photo_files = getResources().getStringArray(R.array.Gallery111575_photo_files);
        if (index >= 0 && index < photo_files.length) {
            if (!"".equals(photo_files[index])) {
                assetPath = "Gallery111575/gallery_0/" + photo_files[index];
            }
        }
        return assetPath;
    }

    /**
     * On Gingerbread and later, or when the fallback helper prefers a chooser, the work is handed
     * to setPictureAs. Only older devices without that preference stream the asset straight into
     * WallpaperManager, flagging wallpaperPending first so the receiver can confirm success.
     */
    private void applyWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || IntentFallback.prefersChooser()) {
            setPictureAs(index);
            return;
        }
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            try {
                wallpaperPending = true;
                InputStream is = getResources().getAssets().open(assetPath);
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                try {
                    wpm.setStream(is);
                } finally {
                    is.close();
                }
                // Logged only after setStream returns without an exception.
                Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
            } catch(IOException ex) {
                wallpaperPending = false;
                Toast.makeText(Gallery111575_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exports the photo, turns the file into a media store content URI and offers it through an
     * ACTION_ATTACH_DATA chooser so the user picks the target, such as a wallpaper or contact app.
     */
    private void setPictureAs(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            // wallpaperEnabled is true past the guard above, so the export is named "wallpaper"
            // plus a number if needed.
            Uri fileUri = exportImage(index, wallpaperEnabled);
            if (fileUri == null) {
                return;
            }
            Uri contentUri = findOrInsertMediaUri(Gallery111575_Content.this, new File(fileUri.getPath()));
            if (contentUri != null) {
                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                attachIntent.setDataAndType(contentUri, "image/*");
                // The same type is also placed in a "mimeType" extra alongside the intent's type.
                attachIntent.putExtra("mimeType", "image/*");
                attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                // The chooser gets NEW_TASK so the picked app starts in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Analytics.logEvent("Photo", "Set picture as", assetPath);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException ex) {
                    // If nothing handles the chooser, the fallback helper is tried first;
                    // otherwise the asset is written straight to WallpaperManager as in
                    // applyWallpaper.
                    if (IntentFallback.hasFallback()) {
                        IntentFallback.showFallback(this);
                        return;
                    }
                    // No activity can take the image, so set it as wallpaper directly
                    try {
                        if (assetPath != "") {
                            try {
                                wallpaperPending = true;
                                InputStream is = getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(is);
                                } finally {
                                    is.close();
                                }
                                Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                }
            }
        }
    }

    /**
     * While a swipe is underway both the current page and the next are on screen, so both are
     * brought in line with the caption state, without the flag the menu toggle passes.
     */
    @Override
    public final void onPageScrolled(int pos, float posOffset, int positionOffsetPixels) {
        refreshFragment(pos, captionState, false);
        refreshFragment(pos + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int pos) {
        // Only the page that has just been selected is refreshed here, again without the toggle
        // flag.
        pager.activeView = null;
        refreshFragment(pos, captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111575_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and passes any other style
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the theme checker accepts "material" for this
        // activity.
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 is set-as and 3 is share. Group 2 is
     * consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
        case 1: // Set as...
            if (wallpaperEnabled) {
                requestStoragePermission();
            }
            break;
        case 2:
            break;
        case 3: // Share
            if (shareEnabled) {
                final Intent chooserIntent = createShareChooser(position);
                if (chooserIntent != null) {
                    startActivity(chooserIntent);
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // captionState is read from the bundle before the adapter is attached, so the first pages
        // built already use the restored value.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery111575_activity_title);
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }
        captionStore = CaptionStore.getInstance(this);
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can run, so the confirmation broadcast is not
        // missed.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, e.g. 32 px at a density of 2.0.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // An "index_position" extra opens the pager on that photo without an animated scroll; it
        // has to come after setAdapter, and -1 or a missing extra keeps the first page.
        if (shouldRestorePosition) {
            final Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same banner load runs again in onDelayedAdLoad.
        AdBannerLoader.load(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // The group ids chosen here, 1 for wallpaper and 3 for share, are the ones
        // onContextItemSelected switches on.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu is trimmed of disabled features, and the share item is then added at
        // runtime with the R.id.share id that onOptionsItemSelected expects.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
        }
        }

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent = null;

        switch(item.getItemId()) {
        case R.id.share:
            intent = createShareChooser(pager.getCurrentItem());
            if (intent != null) {
                startActivity(intent);
            }
            return true;
        case R.id.set_as_wallpaper:
            requestStoragePermission();
            return true;
        case R.id.captions:
            // Flips the shared state. The current page is refreshed with the toggle flag set to
            // true, and other live pages are reached through the weak reference map without it.
            // With five photos and page 2 current, pages 0, 1, 3 and 4 update only if they still
            // exist; pages built later read the new state in getItem.
            captionState = !captionState;
            final int currentItem = pager.getCurrentItem();
            refreshFragment(currentItem, captionState, true);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (i != currentItem) {
                    final PhotoViewerFragment fragment = pagerAdapter.fragmentRefs.get(i) == null ? null : (PhotoViewerFragment)pagerAdapter.fragmentRefs.get(i).get();
                    if (fragment != null) {
                        fragment.setCaptionState(captionState, false);
                    }
                }
            }
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 2:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the page current when the result arrives, which may differ from the one
                // current when the request was made.
                applyWallpaper(pager.getCurrentItem());
            }
            return;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key defaults to captions shown, as in onCreate.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read back.
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout ids that onCreate and
        // onDelayedAdLoad look up.
        this.setContentView(R.layout.photo_main);
    }
}

/*
 * Shows the gallery's bundled asset photos as a swipeable pager, one fragment per entry of a
 * string-array resource, each with a title and a caption whose visibility is toggled from the
 * options menu and survives configuration changes. From the options menu or the context menu, the
 * current photo can be shared through a private copy exposed by a file provider. It can also be
 * set as wallpaper once storage permission is granted, either by streaming the asset straight into
 * WallpaperManager or by copying it to the public Pictures folder, registering it with the media
 * store and offering a "set as" chooser. A receiver registered in onCreate and removed in
 * onDestroy toasts success when a wallpaper change arrives while wallpaperPending is set. The
 * adapter keeps weak references to created pages so caption toggles reach every live page.
 */
package com.mivorio.dev616791.app694208;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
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
import android.view.MenuInflater;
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
 * Implements OnPageChangeListener so that scrolling and page selection can push the current
 * caption visibility into the pages involved.
 */
public class Gallery111578_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    // region Fields
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once from the build flag; it gates the wallpaper menu items, the context menu entry and
     * both wallpaper code paths.
     */
    private boolean wallpaperEnabled = ! BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Set to 2 by checkPermissionAndSetWallpaper and passed to requestPermissions from the
     * rationale dialog; onRequestPermissionsResult only acts on code 2.
     */
    private int permissionRequestCode;
    /**
     * Static, so one checker is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and reset on failure or after the
     * success toast, so wallpaper changes made elsewhere produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Shared caption visibility: saved under "CaptionState", passed to each new page in getItem
     * and flipped by the captions menu item.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Handed to every PhotoViewerFragment created by the adapter.
     */
    private CaptionStore imageCache = null;
    // endregion Fields

    // region Activity Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery111578_activity_title);

        if (savedInstanceState != null) {
            // A bundle without the key falls back to captions shown.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown =  captionsEnabled;
        }

        // Each fragment receives imageCache in getItem, so it is assigned before the adapter is
        // attached to the pager.
        imageCache = CaptionStore.getInstance(this);

        // Listens for the system wallpaper-changed broadcast that follows a successful setStream
        // call.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels with the display density; for example, a density of 2.0 gives a
        // 32 px gap between pages.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Without this listener, onPageScrolled and onPageSelected would never run and swiped-in
        // pages could show stale caption visibility.
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // -1 is the sentinel for "no extra", which leaves the pager on its default first page.
            int pos = -1;
            if (extras != null) {
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {
                // Passing false jumps straight to the requested page without a scroll animation.
                pager.setCurrentItem(pos, false);
            }
        }

        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // The same banner load is repeated in onDelayedAdLoad.
        AdBannerLoader.load(this, layout, AdPlacement.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key as onCreate before calling super, so the value is already in place
        // while super restores state.
        if(savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Persists the toggle under the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one used by checkPermissionAndSetWallpaper for the storage permission.
            case 2: {
                // An empty results array, as from a cancelled request, or a denial leaves
                // everything unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Applies the page shown now, which is read from the pager at result time
                    // rather than at request time.
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Sets the layout of this activity.
     */
    @Override
    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout views that onCreate looks up by
        // id.
        setContentView(R.layout.photo_main);
    }
    // endregion Activity Lifecycle

    // region Analytics Overrides
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111578_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    // endregion Analytics Overrides

    // region MivorioActivity Overrides

    /**
     * Maps the unpinned detail overrides to their pinned counterparts.
     * @return An int resource id referencing the detail overrides to be used.
     */
    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned styles for their pinned versions; any other style id is returned
        // unchanged.
        int resId = super.getDetailOverridesResId();
        switch (resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            case R.style.DetailOverrides_UnpinnedNoImage:
                return R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray() {
        Resources r = getResources();
        return r.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent screen counts as reachable only when the shared theme checker accepts
        // "material" for this activity.
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Mirrors the banner load in onCreate for the delayed-ad case.
        AdBannerLoader.load(this, layout, AdPlacement.CONTENT);
    }
    // endregion MivorioActivity Overrides

    // region Custom Methods

    @Override
    public void onPageScrollStateChanged(int value) {
    }

    /**
     * Refreshes the captions of the page at position and of the following page.
     *
     * @param position       The page position that is currently being scrolled.
     * @param positionOffset Offset from the page at position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the page at position and the next one are partly visible, so both
        // are refreshed.
        updateFragment(position, captionsShown, false);
        // On the last page, position + 1 equals the count and updateFragment ignores it; for
        // example, with 5 photos, position 4 makes this call a no-op for index 5.
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's activeView before refreshing the newly selected page's captions.
        pager.activeView = null;
        updateFragment(position, captionsShown, false);
    }

    /**
     * Shows the success toast only when this activity started the change, as marked by
     * wallpaperPending, and then clears the flag so the toast appears once.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state, so
     * pageFragments maps each position to a weak reference that reaches live pages without holding
     * them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Destroy the provided page
         *
         * @param container  The containing View from which the page will be removed.
         * @param position   The page position to be removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the page, its weak reference is cleared but the map
            // entry stays, so later lookups see a reference whose get() returns null.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = pageFragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public int getCount() {
            Resources r = Gallery111578_Content.this.getResources();
            // Re-read on every call; the titles and captions arrays are indexed by the same
            // position in getItem, so they need at least as many entries.
            String[] photoFiles =  r.getStringArray(R.array.Gallery111578_photo_files);
            return photoFiles.length;
        }

        @Override
        public Fragment getItem(int i) {
            Resources r = Gallery111578_Content.this.getResources();
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery111578_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery111578_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery111578_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                        // The asset path uses the same folder prefix as getPhotoPath, and the page
                        // receives the current captionsShown so newly created pages match the
                        // toggle.
                        return PhotoViewerFragment.newInstance("Gallery111578/gallery_1/" + photoFiles[i],
                                photoTitles[i],
                                photoCaptions[i],
                                captionsShown, imageCache);
                }
            }
            // Reached only when resources or one of the arrays are unavailable.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already attached for this position or creates
            // one through getItem, which is why updateFragment can call this to fetch a page.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment)fragment;
                // Any older reference for this position is cleared before being replaced, so the
                // map holds only the newest fragment for each index.
                WeakReference<Fragment> existing = pageFragments.get(position);
                if (existing != null) {
                    existing.clear();
                }
                pageFragments.put(position, new WeakReference<Fragment>(viewerFragment));
            }

            return fragment;
        }
    }
    // endregion Custom Methods

    // region Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for disabled features are removed from the inflated menu.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code rather than inflated and is always shown as a
            // toolbar action with the share icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                // Shares the page currently in view; a null chooser means the copy failed and
                // nothing is launched.
                Intent i = createShareChooser(pager.getCurrentItem());
                if (i != null) {
                    startActivity(i);
                }
                return true;
            case R.id.captions:
                // Flipping the shared flag also changes what is saved in the instance state and
                // what getItem gives to pages created later.
                captionsShown = !captionsShown;
                int current = pager.getCurrentItem();
                // Only the visible page animates its caption change.
                updateFragment(current, captionsShown, true);
                // Pages still alive are updated without animation; cleared references give null
                // and are skipped, and pages not yet created read the flag in getItem.
                for (int index = 0; index < pagerAdapter.getCount(); index++) {
                    // Only pages that are already created are updated
                    Fragment page = null;
                    WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(index);
                    if (reference != null) {
                        page = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) page;
                    if (index != current) {
                        if (fragment != null) {
                            fragment.setCaptionState(captionsShown, false);
                        }
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion
    
    // region Context Menu

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Item ids are all 0, so onContextItemSelected tells entries apart by group: 1 for
            // wallpaper and 3 for share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = pager.getCurrentItem();

        // Guards against a pager with no current item before any action uses the position.
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                }
                return true;
            case 2:
                // Group 2 is consumed without any action; this menu adds no entry in that group.
                return true;
            case 3:
                if (shareEnabled) {
                    Intent i = createShareChooser(pos);
                    if (i != null) {
                        startActivity(i);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Takes one of three paths: show a rationale dialog that may request the permission, request
     * it directly, or set the wallpaper at once if access is already granted.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The system reports true here when the user has already declined once, so an
            // explanation is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why storage access is needed
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, and only the positive button
                        // goes on to request the permission; cancel does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Fire off an async request to actually get the permission
                            // This will show the standard permission request dialog UI
                            ActivityCompat.requestPermissions(Gallery111578_Content.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                // The literal 2 matches permissionRequestCode and the case handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission is already held, so the current page is applied immediately.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String rationale, final DialogInterface.OnClickListener onClickListener) {
        // Both buttons are given the same listener, which decides based on the button pressed.
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }

    /**
     * Updates the pager's active fragment state to current values.
     * @param index Index of the fragment to be updated
     * @param captionsVisible True if captions should be shown
     */
    private void updateFragment(int index, boolean captionsVisible, boolean animateCaptions) {
        // Out-of-range indexes, such as position + 1 on the last page, are ignored.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem may create the fragment if none is attached yet, so the update is
            // never lost for a page in range.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionState(captionsVisible, animateCaptions);
            }
        }
    }
    // endregion Context Menu

    // region Set Wallpaper
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // The stream is written straight into WallpaperManager only on SDK versions before
            // Gingerbread when IntentFallback does not prefer a chooser; otherwise the photo goes
            // through setAsPicture.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentFallback.prefersChooser()) {
                String imageName = getPhotoPath(position);
                if (imageName != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast it triggers
                        // finds the flag raised.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(imageName);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // Closed in finally so the asset stream is released even if setStream
                            // throws.
                            inputStream.close();
                        }
                        Analytics.logEvent("Photo", "Set as wallpaper", imageName);
                    } catch (IOException e) {
                        // Reset on failure so a later unrelated wallpaper change does not produce
                        // a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsPicture(position);
            }
        }
    }

    /**
     * Copies the photo to public storage, resolves a media-store content URI for the copy and
     * offers an ACTION_ATTACH_DATA chooser so another app can apply it.
     */
    private void setAsPicture(int position) {
        if (wallpaperEnabled) {
            String imageName = getPhotoPath(position);
            if (imageName != "") {
                // With asWallpaper true, the copy is named wallpaper, wallpaper1, wallpaper2 and
                // so on, keeping the asset's extension.
                Uri url = saveToPictures(position, wallpaperEnabled);
                // Null means no path or a failed copy, for which saveToPictures has already shown
                // a toast.
                if (url == null) {
                    return;
                }

                final File file = new File(url.getPath());
                final Uri uri = findOrInsertMediaUri(this, file);

                if (uri != null) {
                    final Intent pictureIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    pictureIntent.setDataAndType(uri, "image/*");
                    pictureIntent.putExtra("mimeType", "image/*");
                    // Grants the chosen app access to the media-store URI.
                    pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent pick = Intent.createChooser(pictureIntent, getString(R.string.set_as_chooser_title));
                    // Starts the chooser in a new task.
                    pick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Analytics.logEvent("Photo", "Set picture as", imageName);
                    try {
                        startActivity(pick);
                    } catch (ActivityNotFoundException ex) {
                        // With no app able to handle the chooser, the fallback UI is shown if
                        // IntentFallback provides one; otherwise the asset is streamed into
                        // WallpaperManager as in setAsWallpaper.
                        if (IntentFallback.hasFallback()) {
                            IntentFallback.showFallback(Gallery111578_Content.this);
                        } else {
                            try {
                                String imageFile = imageName;
                                if (imageFile != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(imageFile);
                                        try {
                                            WallpaperManager.getInstance(Gallery111578_Content.this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        Analytics.logEvent("Photo", "Set as wallpaper", imageFile);
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery111578_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri saveToPictures(int position, boolean asWallpaper) {
        Uri result = null;
        File toFile = null;
        String imageName = getPhotoPath(position);
        if (imageName != "") {
            Uri sourceUri = Uri.parse(imageName);
            if (sourceUri != null) {
                // Find a unique name for saving the file to the device
                String name = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, because it is taken from the last "."
                // onward.
                String extension = name.substring(name.lastIndexOf("."));
                String newName = name;
                if (asWallpaper) {
                    // Wallpaper copies share the base name "wallpaper", and uniqueFileUrl numbers
                    // them apart.
                    newName = "wallpaper";
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        newName = "image";
                        extension = ".jpg";
                    }
                }

                File folder;
                // From Froyo on, the platform's public Pictures directory is used; older versions
                // build the equivalent path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Pensamientos Sabios");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Pensamientos Sabios");
                }

                if (!folder.exists()) {
                    // Creates the target folder, including any missing parents, on first use.
                    folder.mkdirs();
                }

                String folderPath = folder.getAbsolutePath();
                String uniqueUrl = null;
                if (folderPath != null) {
                    uniqueUrl = uniqueFileUrl(folderPath, newName, extension);
                }
                if (uniqueUrl != null) {
                    result = Uri.parse(uniqueUrl);
                    if (result != null) {
                        toFile = new File(result.getPath());
                    }
                }
                if (toFile != null) {
                    try {
                        AssetManager am = getResources().getAssets();
                        // The asset is opened as a file descriptor, and copyStream reads it
                        // through the descriptor's input stream.
                        AssetFileDescriptor afd = am.openFd(imageName);
                        copyStream(afd, toFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Clearing the result makes setAsPicture stop; the toast explains the
                        // failure to the user.
                        result = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks up the media-store row whose DATA column equals the file's absolute path and returns
     * its content URI; for example, row id 42 gives the images URI with "/42" appended. With no
     * row, an existing file is inserted as a new row, and a missing file gives null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {BaseColumns._ID},
                MediaStore.MediaColumns.DATA + "=? ",
                new String[] {path}, null);

        int id = -1;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            // The cursor is closed before returning on the found path and just below on the
            // not-found path.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }

        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);

            // The insert records only the DATA path and returns the new row's URI.
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    /**
     * Copies the asset through an 8 KiB buffer until read returns -1; both streams are closed in
     * finally, and any IOException is printed and rethrown so saveToPictures can report the
     * failure.
     */
    private static void copyStream(AssetFileDescriptor afd, File destinationFile) throws IOException {
        BufferedInputStream assetStream = null;
        BufferedOutputStream fileStream = null;
        int bufferSize = 8 * 1024;
        try {
            byte[] buffer = new byte[bufferSize];
            assetStream = new BufferedInputStream(afd.createInputStream());
            fileStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int bytesRead;
            while ((bytesRead = assetStream.read(buffer)) != -1) {
                fileStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (assetStream != null) {
                    assetStream.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFileUrl(String folder, String imagePrefix, String imageExtension) {
        String nextName = imagePrefix + imageExtension;
        File image = new File(folder, nextName);

        int next = 0;
        while (image.exists()) {
            next++;
            nextName = imagePrefix + next + imageExtension;
            image = new File(folder, nextName);
        }

        return "file://" + folder + File.separator + nextName;
    }
    // endregion Set Wallpaper

    // region Share
    private Intent createShareIntent(int position) {
        // Copies the asset into the app's private files directory under a millisecond timestamp
        // plus the original extension, then exposes the copy through a file-provider URI built
        // with the authority packageName + ".provider".
        if (shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            String filename = getPhotoPath(position);
            if (filename != "") {
                String extension = filename.substring(filename.lastIndexOf("."));
                String copyName = System.currentTimeMillis() + extension;
                File shareFile = new File(getFilesDir(), copyName);
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = getAssets().open(filename);
                    byte[] buffer = new byte[1024];
                    outputStream = new FileOutputStream(shareFile);
                    int count;
                    // Copies up to 1024 bytes per read and stops once read returns 0 or -1.
                    while ((count = inputStream.read(buffer, 0, 1024)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.close();
                    inputStream.close();

                    String authority = getPackageName() + ".provider";
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority,
                            shareFile);
                    // Lets the receiving app read the provider URI without any storage permission.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    return share;
                } catch (Exception ex) {
                    // On any failure, both streams are closed quietly and null is returned, so
                    // callers skip startActivity.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    return null;
                }
            }
        }
        return null;
    }

    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                // Wraps the send intent in a chooser titled with the share_using string.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    // endregion Share

    // region Utilities
    private String getPhotoPath(int position) {
        // Returns the asset path for a position, or "" when the position is out of range or the
        // array entry is empty; every caller checks for "" before opening the asset.
        Resources r = Gallery111578_Content.this.getResources();
        String[] photoFiles = r.getStringArray(R.array.Gallery111578_photo_files);
        String result = "";
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                result = "Gallery111578/gallery_1/" + photoFiles[position];
            }
        }
        return result;
    }
    // endregion Utilities

}

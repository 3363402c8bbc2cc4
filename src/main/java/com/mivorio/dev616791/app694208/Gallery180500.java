/*
 * Shows the bundled gallery photos as a grid of square thumbnails and lets the user open one, set
 * one as wallpaper or share it. A tap on a thumbnail reaches onIndexChanged, which starts the
 * detail activity with the position. A long press opens a context menu whose choice reaches
 * onContextItemSelected. For a wallpaper, that method checks the storage permission, stores the
 * position in pendingItemId and goes on to setAsWallpaper now or from onRequestPermissionsResult.
 * setAsWallpaper either exports the asset for a system "set as" chooser or streams it into
 * WallpaperManager itself. The wallpaperPending flag links that direct path to
 * WallpaperSetReceiver, which onCreate registers and onDestroy unregisters.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery180500 extends MivorioActivity implements OnIndexChangedListener {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;
    /**
     * Side of each square thumbnail in pixels; onCreate derives it from the display so that the
     * columns fill the width.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Picks the layout manager in onCreate: 1 is a grid, 0 or any other value is a vertical list.
     * The grid also gets spacing.
     */
    private int layoutType = 1;
    /**
     * Position of the photo waiting for the storage permission; onSaveInstanceState keeps it and
     * onCreate restores it.
     */
    private int pendingItemId;
    /**
     * True from just before this activity streams a wallpaper until the receiver reports the
     * change or the stream fails. The chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
     */
    int themeId = -1;
    private int lastPosition = -1;
    /**
     * Shared by every instance and by the static holder class. It hides the wallpaper menu entry
     * and turns the wallpaper methods into no-ops when false.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    /**
     * Set to 2 before the rationale dialog asks for permission, so the answer lands in case 2 of
     * onRequestPermissionsResult, the same code the direct request uses.
     */
    int permissionRequestCode;

    private Uri exportPhoto(final int selectedItem, final boolean asWallpaper) {
        final String assetLocation = getAssetPath(selectedItem);
        File exported = null;
        Uri exportedUri = null;
        if (assetLocation != "") {
            final Uri assetUri = Uri.parse(assetLocation);
            if (assetUri != null) {
                final String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "sunset.jpg" gives ".jpg", so uniqueFileName
                // can append it as is.
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String baseName = fileName;
                if (asWallpaper) {
                    baseName = "wallpaper";
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }
                AssetManager assetMgr = getResources().getAssets();
                AssetFileDescriptor afd = null;
                File picturesFolder;
                // API 8 added getExternalStoragePublicDirectory; older devices get the same
                // Pictures path built from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Pensamientos Sabios");
                } else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                        + "Pictures" + File.separator + "Pensamientos Sabios");
                }
                // Creates the subfolder and any missing parents on the first export.
                if (!picturesFolder.exists()) {
                    picturesFolder.mkdirs();
                }
                String exportPath = picturesFolder.getAbsolutePath();
                if (exportPath != null) {
                    exportPath = uniqueFileName(exportPath, baseName, extension);
                }
                if (exportPath != null) {
                    exportedUri = Uri.parse(exportPath);
                }
                if (exportedUri != null) {
                    exported = new File(exportedUri.getPath());
                }
                if (exported != null) {
                    try {
                        // Any IOException from opening the descriptor or copying leads to a null
                        // return and a toast, so callers only need a null check.
                        afd = assetMgr.openFd(assetLocation);
                        copyAssetToFile(afd, exported);
                        // The scan request lets media apps and the media store see the new file.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri));
                    } catch (final IOException ex) {
                        ex.printStackTrace();
                        exportedUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return exportedUri;
    }

    /**
     * Returns a media store content Uri for the file. It first looks for a row whose DATA column
     * equals the absolute path. If one exists, it builds EXTERNAL_CONTENT_URI plus the id, e.g. id
     * 42 gives ".../images/media/42". Otherwise, if the file exists, it inserts a row holding only
     * that path and returns the insert result. If the file does not exist, it returns null.
     */
    private static Uri findOrInsertImageUri(final Context context, final File image) {
        final String imagePath = image.getAbsolutePath();
        final String[] projection = new String[] { MediaStore.Images.Media._ID };
        final ContentResolver cr = context.getContentResolver();
        // first, see if it exists
        final Cursor c =
            cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ",
                new String[] { imagePath }, null);
        if (c != null && c.moveToFirst()) {
            // image exists in the media store
            final int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            // The cursor is closed on both branches before the method returns, so no cursor
            // outlives the call.
            c.close();
            // return the URI for the image
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (c != null) {
            c.close();
        }
        // Image doesn't exist, so first create a new record
        if (image.exists()) {
            // insert our image file
            final ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.DATA, imagePath);
            return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        } else { // image doesn't exist on the filesystem, so don't insert it
            return null;
        }
    }

    private static String uniqueFileName(final String parentFolder, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File candidate = new File(parentFolder, fileName);
        int fileCount = 0;
        while (candidate.exists()) {
            fileCount += 1;
            fileName = baseName + fileCount + extension;
            candidate = new File(parentFolder, fileName);
        }
        return "file://" + parentFolder + File.separator + fileName;
    }

    /**
     * Copies the whole asset into dest through buffered streams in 8 KiB chunks. It logs any
     * IOException and throws it again, so exportPhoto can report the failure.
     */
    private static void copyAssetToFile(final AssetFileDescriptor afd, final File dest) throws IOException {
        final int pictureCopyBufferSize = 8192;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            final byte[] buffer = new byte[pictureCopyBufferSize];
            int n = 0;
            // read returns -1 at the end, and a read can fill only part of the buffer, so only the
            // first n bytes are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (final IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a position to the asset path through the photo_files array, or returns "" for an empty
     * entry; callers treat "" as no photo. Positions come from the adapter, which reads
     * photo_index_files. Entry i of both arrays must therefore describe the same photo, and both
     * arrays need the same length.
     */
    private String getAssetPath(final int selectedItem) {
        String assetPath = "";
        final Resources res = this.getResources();
        final String[] files = res.getStringArray(R.array.Gallery180500_photo_files);
        if (!"".equals(files[selectedItem])) {
            assetPath = "Gallery180500/gallery_3/" + files[selectedItem];
        }
        return assetPath;
    }

    /**
     * Does nothing unless wallpapers are enabled. On API 9 and later, or when
     * IntentFallback.prefersChooser() returns true, it hands off to the chooser path in
     * setPictureAs. Otherwise it streams the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(final int selectedItem) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || IntentFallback.prefersChooser()) {
                setPictureAs(selectedItem);
            } else {
                final String assetPath = getAssetPath(selectedItem);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the broadcast the change causes finds the
                        // flag and shows the success toast.
                        wallpaperPending = true;
                        final AssetManager assetManager = getResources().getAssets();
                        final InputStream in = assetManager.open(assetPath);
                        final WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(in);
                        } finally {
                            // The finally block closes the asset stream whether or not setStream
                            // throws.
                            in.close();
                        }
                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                    } catch (final IOException ioe) {
                        // Cleared on failure so that a later wallpaper change from elsewhere does
                        // not show a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    /**
     * Exports the photo, since wallpaperEnabled is true here the file is named wallpaper*, and
     * turns the file into a media store Uri. It then offers an ACTION_ATTACH_DATA chooser with
     * read and write grants so that the chosen app can open it. If export or lookup yields null,
     * nothing is shown.
     */
    private void setPictureAs(final int selectedItem) {
        if (wallpaperEnabled) {
            final String assetPath = getAssetPath(selectedItem);
            if (assetPath == "") {
                return;
            }
                final Uri exportedUri = exportPhoto(selectedItem, wallpaperEnabled);
                if (exportedUri != null) {
                    final Uri fileUri = findOrInsertImageUri(this, new File(exportedUri.getPath()));
                    if (fileUri != null) {
                        final Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(fileUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooserIntent =
                            Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Analytics.logEvent("Photo", "Set picture as", assetPath);
                        try {
                            startActivity(chooserIntent);
                        } catch (final ActivityNotFoundException ex) {
                            // When no app handles the chooser, a fallback screen is preferred if
                            // IntentFallback has one. Otherwise the photo is set directly as in
                            // setAsWallpaper.
                            if (IntentFallback.hasFallback()) {
                                IntentFallback.showFallback(this);
                            } else {
                                // no "set as" handler: set the wallpaper directly
                                try {
                                    try {
                                        wallpaperPending = true;
                                        final InputStream in = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        } finally {
                                            in.close();
                                        }
                                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                                    } catch (final IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                            .show();
                                    }
                                } catch (final NullPointerException npe) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
        }
    }
    /**
     * Supplies one square thumbnail per entry of photo_index_files. Each bind asks the shared
     * CaptionStore for a drawable and passes a load task for that path.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
        /**
         * Forwards taps to the listener as adapter positions. It builds the long-press menu that
         * onContextItemSelected reads.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnIndexChangedListener listener;

            public ThumbnailViewHolder(final View itemView, final int thumbnailSize, final OnIndexChangedListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The menu listener is only attached when at least one menu action exists, so a
                // long press shows no empty menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the image view to thumbnailSize on both sides so that every grid cell
                    // is square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (listener != null) {
                    // The position is read at click time, so it reflects any change since the
                    // holder was bound.
                    final int position = getAdapterPosition();
                    listener.onIndexChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu,
                                                  final View v,
                                                  final ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Both entries use order 0, so they appear in the order added: wallpaper
                    // first, then share.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }
        private static final int fileArrayId = R.array.Gallery180500_photo_index_files;

        private final LayoutInflater inflater;
        /**
         * Obtained once per adapter through CaptionStore.getInstance and used for every bind.
         */
        private CaptionStore bitmapCache = null;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private OnIndexChangedListener clickListener;

        public ThumbnailAdapter(final Context context, final int thumbnailSize,
                                final OnIndexChangedListener clickListener) {
            super();
            inflater = LayoutInflater.from(context);
            bitmapCache = CaptionStore.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(fileArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final ThumbnailViewHolder holder, final int position) {
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // Uses the same folder prefix as getAssetPath, so the thumbnail array names
                    // files in that folder.
                    final String assetPath = "Gallery180500/gallery_3/" + photoFiles[position];
                    final ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, assetPath);
                    // The tag holds the path while no drawable is set. It is cleared once a cached
                    // drawable is shown at once.
                    holder.thumbnail.setTag(assetPath);
                    final BitmapDrawable bitmap = bitmapCache.load(assetPath, loadTask);
                    if (bitmap != null) {
                        holder.thumbnail.setImageDrawable(bitmap);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final ThumbnailViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v =
                inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v, thumbnailSize, clickListener);
            }

    }
    public Gallery180500() {
        super();
    }
    /**
     * Opens the detail activity for a position, passing it as "index_position". The class is
     * looked up by name, so if it cannot be found the tap silently does nothing. CLEAR_TOP returns
     * to an existing detail instance in the task instead of stacking another.
     */
    @Override
    public final void onIndexChanged(final int index) {
        try {
            final Class<?> contentActivity = Class.forName("com.mivorio.dev616791.app694208.Gallery180500_Content");
            final Intent intent = new Intent(this, contentActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (final ClassNotFoundException ex) {
            // do not launch the item detail activity; we cannot do anything about it
        }
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery180500_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }
    /**
     * The parent screen counts as reachable only when the theme check for "material" passes.
     */
    @Override
    protected boolean isParentReachable() {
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
     * Handles the thumbnail context menu. It returns true for the handled groups 1, 2 and 3, even
     * when nothing was done, and defers to the superclass for other groups or for NO_POSITION.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The context menu stores the adapter position as the item id and the action as the group
        // id: 1 is wallpaper, 3 is share. NO_POSITION comes from getAdapterPosition when the
        // holder is unbound.
        final int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // Stored so that the permission callback, possibly on a recreated
                        // activity, knows which photo to use.
                        pendingItemId = position;
                        final int permissionCheck =
                            ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // The system asks for a rationale after an earlier denial; the dialog
                            // explains first and only OK goes on to request the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String explanation = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener choiceListener =
                                    new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery180500.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                                break;
                                            // Cancel leaves the permission missing and
                                            // pendingItemId unused; no wallpaper is set.
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // cancel
                                                break;
                                        }
                                    }
                                };
                                final AlertDialog.Builder builder =
                                    new AlertDialog.Builder(this);
                                builder.setMessage(explanation)
                                    .setPositiveButton(android.R.string.ok, choiceListener)
                                    .setNegativeButton(android.R.string.cancel, choiceListener)
                                    .create()
                                    .show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // The permission is already granted, so the wallpaper is set
                            // immediately.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                // Group 2 is never added by the menu builder; it is consumed without action.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            final String assetPath = getAssetPath(position);
                            // Shares through the app's asset provider by appending the asset path
                            // to its authority, e.g.
                            // ".../FileAssetProvider/Gallery180500/gallery_3/a.jpg". The type is
                            // always image/jpeg. An empty path means no intent is started.
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
                                    .parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/"
                                        + assetPath));
                                shareIntent = Intent.createChooser(shareIntent,
                                    getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                   return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }
    /**
     * Restores the pending photo, registers the wallpaper receiver and sizes the grid from the
     * display.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pendingItemId = savedInstanceState.getInt("pendingItemId");
        }
        // Registration here pairs with unregisterReceiver in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (this.themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery180500_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            // A first guess is a third of the shorter side. On a 1000x1800 screen: min(333, 600)
            // is 333, 1000/333 is 3, and 1000/333.0 ≈ 3.003 exceeds 3, so there are 4 columns and
            // the size becomes 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounding the column count up and then shrinking the size keeps the row free of a
            // leftover gap. On 1080x1920 it stays at 3 columns of 360.
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0: layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default: layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // Spacing only applies to the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }
        // Ads load here and again in onDelayedAdLoad, both into the contentAdLayout container.
        LinearLayout ad_container = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, ad_container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The permission answer may reach a recreated screen, which needs the chosen photo.
        outState.putInt("pendingItemId", pendingItemId);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout ad_container = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, ad_container);
    }
    /**
     * Unregisters the receiver that onCreate registered, so that it does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Only request code 2 is handled here. A grant sets the wallpaper for pendingItemId, while a
     * denial or an empty result array from an interrupted request does nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch(requestCode) {
            case 2 :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Uses photo_index_main, which must hold the views with ids recycler and contentAdLayout that
     * onCreate looks up. Without the recycler, no grid is set up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
    /**
     * Listens for wallpaper changes. It shows the success toast only when this activity itself
     * just streamed a wallpaper, then clears the flag so that later changes stay silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
            super();
        }
        @Override
        public final void onReceive(final Context context, final Intent intent) {
           if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}

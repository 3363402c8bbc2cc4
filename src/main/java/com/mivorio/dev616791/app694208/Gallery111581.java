/*
 * Shows the gallery's photos, stored as app assets, in a grid of square thumbnails, and lets the
 * user open one, share it or set it as wallpaper. A tap reports the adapter position through
 * onIndexChanged, which opens the detail screen at that index. A long press builds a context menu
 * whose item id is that position and whose group picks the action. For a wallpaper, the
 * external-storage write permission is checked first, and the chosen position is kept in
 * selectedPosition across the request and any recreation. The photo is then exported to public
 * Pictures and offered through an attach-data chooser, or streamed straight into WallpaperManager.
 * The wallpaperPending flag links those direct sets to WallpaperReceiver, which lives from
 * onCreate to onDestroy and shows a success toast once the system reports the change.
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

/**
 * Acts as the OnIndexChangedListener handed to ThumbnailAdapter, so thumbnail taps come back to
 * onIndexChanged here.
 */
public class Gallery111581 extends MivorioActivity implements OnIndexChangedListener {
    /**
     * Stays -1 until onCreate resolves it through ThemeResolver; the check there keeps a value
     * already set from being replaced.
     */
    int themeResId = -1;
    /**
     * Static so ThumbnailHolder, a static nested class, can read it when deciding whether to
     * register for context menus and which entries to add; it also gates every wallpaper path.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static ThemeChecker themeChecker = new ThemeChecker();

    private int lastIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;

    /**
     * Set just before a direct WallpaperManager.setStream call and cleared when that fails or when
     * WallpaperReceiver shows the success toast, so wallpaper changes not started here give no
     * toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * columnWidth doubles as the side of each square thumbnail; both it and spanCount are computed
     * in onCreate from the display size.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * 0 picks a linear list and 1 a grid with spanCount columns; any other value falls back to the
     * list.
     */
    private int layoutMode = 1;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A saved state exists only on recreation; it restores the position chosen before a
        // permission request so onRequestPermissionsResult can still act on it.
        if (bundle != null) {
            this.selectedPosition = bundle.getInt("selectedPosition");
        }
        // Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        if (this.themeResId == -1) {
            this.themeResId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery111581_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            // Aims for thumbnails about a third of the shorter side. For 1080x1920: min(360, 640)
            // = 360 and 1080 / 360 = 3 columns. For 1920x1080: min(640, 360) = 360, 1920 / 360 =
            // 5, rounded up to 6 because 5 < 5.33.
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.spanCount = defaultDisplay.getWidth() / this.columnWidth;
            if (((double) this.spanCount) < ((double) defaultDisplay.getWidth()) / ((double) this.columnWidth)) {
                this.spanCount++;
            }
            // Recomputed after the count is rounded up, so the columns shrink to fill the width up
            // to integer rounding, e.g. 1920 / 6 = 320, instead of leaving a partial column.
            this.columnWidth = defaultDisplay.getWidth() / this.spanCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The adapter gets this activity as its click listener and columnWidth as the side of
            // each square thumbnail.
            this.adapter = new ThumbnailAdapter(this, this.columnWidth, this);
            if (this.layoutMode == 1) {
                // Spacing is added only in grid mode; the 4.0f gap goes to GridSpacingDecoration
                // along with this context.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The banner is loaded here and again when onDelayedAdLoad fires.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The permission answer may reach a recreated screen, which needs the chosen photo.
        outState.putInt("selectedPosition", this.selectedPosition);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private Uri exportImage(int photoIndex, boolean fileForWallpaper) {
        String fullPath = getPhotoPath(photoIndex);
        if (fullPath != "") {

            Uri sourcePath = Uri.parse(fullPath);
            if (sourcePath != null) {
                // The asset path has no scheme, so Uri.parse keeps it as a relative path and the
                // last segment is the bare file name, e.g. photo.jpg from
                // Gallery111581/gallery_2/photo.jpg.
                String originalFilename = sourcePath.getLastPathSegment();
                String filetype = originalFilename.substring(originalFilename.lastIndexOf("."));
                String filename;
                // Wallpaper exports are named wallpaper plus the source extension, e.g.
                // wallpaper.jpg, and wallpaper1.jpg once that exists.
                if (fileForWallpaper) {
                    if (originalFilename == null || "".equals(originalFilename)) {
                        filetype = ".jpg";
                        filename = "wallpaper";
                    } else {
                        filetype = originalFilename.substring(originalFilename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (originalFilename == null || "".equals(originalFilename)) {
                        filetype = ".jpg";
                        filename = "image";
                    } else {
                        filename = originalFilename;
                    }
                }
                File directory;
                // API 8 and up use the public Pictures directory; older versions build the
                // Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), new StringBuilder(File.separator).append("Pensamientos Sabios").toString());
                } else {
                    directory = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory())).append(File.separator).append("Pictures").append(File.separator).append("Pensamientos Sabios").toString());
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String fileUri = directory.getAbsolutePath();
                if (fileUri != null) {
                    fileUri = buildUniqueFileUri(fileUri, filename, filetype);
                }
                Uri result = null;
                if (fileUri != null) {
                    result = Uri.parse(fileUri);
                }
                File destination = null;
                if (result != null) {
                    destination = new File(result.getPath());
                }

                if (destination != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK. Any
                        // IOException from the copy is logged and told to the user, and null is
                        // returned.
                        copyAsset(getResources().getAssets().openFd(fullPath), destination);
                        // Runs only after copyAsset has returned, so the scanner is pointed at a
                        // complete file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content URI. With no row and an existing file, it inserts a row holding just
     * that path. It returns null when there is no row and no file, or when the insert gives null.
     * The cursor is closed before returning.
     */
    private static Uri findOrInsertMediaUri(Context context, File output) {
        String outputPath = output.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Uri result = null;
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{outputPath}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (output.exists()) {
                ContentValues cv = new ContentValues();
                cv.put("_data", outputPath);
                result = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            }
        } else {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    private static String buildUniqueFileUri(String outputDir, String fileName, String ext) {
        String extension = ext;
        String filename = new StringBuilder(String.valueOf(fileName)).append(extension).toString();
        File file = new File(outputDir, filename);
        int num = 0;
        while (file.exists()) {
            num++;
            filename = new StringBuilder(String.valueOf(fileName)).append(num).append(extension).toString();
            file = new File(outputDir, filename);
        }
        return new StringBuilder("file://").append(outputDir).append(File.separator).append(filename).toString();
    }

    /**
     * Streams the whole asset into dstFile in 8192-byte chunks until read returns -1;
     * FileOutputStream creates the file or truncates an existing one. Both streams are closed in
     * finally, input first. An IOException from copying or closing is printed and rethrown, and
     * exportImage treats it as a failed export.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dstFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dstFile));
            while (true) {
                int n = input.read(buffer);
                if (n == -1) {
                    break;
                }
                output.write(buffer, 0, n);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                throw e3;
            }
        }
    }

    /**
     * Maps a position to an asset path under Gallery111581/gallery_2/ from the photo_files array,
     * or returns the empty string when that entry is empty. photoIndex must lie within the array.
     * Callers pass adapter positions, which count photo_index_files, so the two arrays are read
     * with the same index.
     */
    private String getPhotoPath(int photoIndex) {
        String fullPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery111581_photo_files);
        if (!"".equals(photoFiles[photoIndex])) {
            return new StringBuilder("Gallery111581/gallery_2/").append(photoFiles[photoIndex]).toString();
        }
        return fullPath;
    }

    /**
     * On API 9 and later, or when IntentFallback prefers a chooser, the work goes to setPictureAs.
     * Only otherwise is the asset streamed directly into the system wallpaper. Nothing happens
     * when wallpaper support is off or the entry is empty.
     */
    private void setAsWallpaper(int photoIndex) {
        int processed = 0;
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || IntentFallback.prefersChooser()) {
                setPictureAs(photoIndex);
                processed = 1;
            }
            if (processed == 0) {
                String assetPath = getPhotoPath(photoIndex);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so the change broadcast that follows finds it
                        // set; lowered again if opening or setting fails, so a later outside
                        // change shows no toast.
                        this.wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo, resolves a MediaStore URI for the copy, and offers it through an
     * ACTION_ATTACH_DATA chooser so another app can apply it. It stops quietly when the export or
     * the MediaStore lookup gives null. If no activity takes the chooser, IntentFallback's own
     * screen is shown when it has one. Otherwise the asset is written straight to
     * WallpaperManager, as in setAsWallpaper.
     */
    private void setPictureAs(int photoIndex) {
        if (wallpaperEnabled) {
            String fullPath = getPhotoPath(photoIndex);
            if (fullPath != "") {
                // wallpaperEnabled is true here because of the enclosing check, so the copy is
                // named wallpaper, with a counter as needed.
                Uri exported = exportImage(photoIndex, wallpaperEnabled);
                if (exported == null) {
                    return;
                }
                Uri mediaUri = findOrInsertMediaUri(this, new File(exported.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the chosen app open the MediaStore URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Analytics.logEvent("Photo", "Set picture as", fullPath);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (IntentFallback.hasFallback()) {
                            IntentFallback.showFallback(this);
                            return;
                        }
                        // No app handles "set as": set the wallpaper directly from the asset
                        try {
                            if (fullPath != "") {
                                try {
                                    // Raised before setStream so WallpaperReceiver's toast follows
                                    // this direct set; lowered if it fails.
                                    this.wallpaperPending = true;
                                    InputStream in = getResources().getAssets().open(fullPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    Analytics.logEvent("Photo", "Set as wallpaper", fullPath);
                                } catch (IOException e1) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e2) {
                        }
                    }
                }
            }
        }
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111581_activity_title);
    }

    protected boolean isParentReachable() {
        return themeChecker.check(this, "material");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu.
        // RecyclerView.NO_POSITION, for an unbound holder, goes to the default handling. Group 1
        // is wallpaper, 3 is share, and 2 is accepted but does nothing.
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        String rationale;
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Stored so the rationale dialog's OK button requests with the same code 2
                    // that onRequestPermissionsResult looks for.
                    permissionRequestCode = 2;
                    // Kept in a field and saved in onSaveInstanceState, since the answer arrives
                    // later in onRequestPermissionsResult.
                    this.selectedPosition = position;

                    // Any result other than PERMISSION_GRANTED means the write permission is
                    // missing, and the export into shared Pictures needs it.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // True after an earlier denial without "don't ask again"; the explanation
                        // dialog comes first, and only its OK button sends the request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            rationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dcl = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Cancel leaves the request unmade and the wallpaper unset.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery111581.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery111581.this.permissionRequestCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, dcl).setNegativeButton(android.R.string.cancel, dcl).create().show();
                            break;
                        }
                        // A first request, or one after a permanent denial, goes straight to the
                        // system, which may answer at once with a denial.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        break;
                    }
                    // The permission is already granted, so the wallpaper is set at once with the
                    // stored position.
                    setAsWallpaper(this.selectedPosition);
                }
                break;
            case 2:
                break;
            case 3:
                // Shares the asset through a FileAssetProvider content URI typed image/jpeg; an
                // empty entry leaves the chooser null, and nothing is started.
                if (shareEnabled) {
                    Intent shareChooser;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String fullPath = getPhotoPath(position);
                        if (fullPath != "") {
                            // The provider authority is followed by the relative asset path, e.g.
                            // .../Gallery111581/gallery_2/photo.jpg.
                            Uri imageUri = Uri.parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/".concat(String.valueOf(fullPath)));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareChooser = null;
                        }
                    } else {
                        shareChooser = null;
                    }
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Each handled group, including 2 and the cases where nothing was started, reports the
        // selection as consumed.
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    int permissionRequestCode;
    private int selectedPosition;

    /**
     * Only code 2 belongs to this screen; others go to the parent. An empty grantResults, as when
     * the request is interrupted, does nothing. It reads selectedPosition, which survives
     * recreation through the saved state.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(this.selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onIndexChanged(int position) {
        try {
            Class detailActivity = Class.forName("com.mivorio.dev616791.app694208.Gallery111581_Content");
            Intent intent = new Intent(this, detailActivity);
            // An existing detail instance in the task is brought forward with the activities above
            // it cleared, instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Binds one square thumbnail per entry of photo_index_files, loading images through
     * CaptionStore with an ImageLoadTask. The positions it reports are the indices the activity
     * later uses for photo_files.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        int photoIndexResId = R.array.Gallery111581_photo_index_files;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private CaptionStore imageLoader = null;
        private int thumbSize;
        Resources resources;
        private OnIndexChangedListener itemClickListener;

        /**
         * Sends taps to the listener as the current adapter position. When wallpaper or sharing is
         * on, it fills the context menu with one entry per enabled action.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnIndexChangedListener clickListener;

            public ThumbnailHolder(View item, int thumbSize, OnIndexChangedListener listener) {
                super(item);
                this.clickListener = listener;
                item.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    item.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = item.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Sizes the thumbnail to thumbSize by thumbSize, making each cell a square as
                    // wide as a grid column.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            public final void onClick(View v) {
                if (this.clickListener != null) {
                    this.clickListener.onIndexChanged(getAdapterPosition());
                }
            }

            public final void onCreateContextMenu(ContextMenu dst, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // May be RecyclerView.NO_POSITION; it is still used as the item id, and
                // onContextItemSelected sends that case to default handling.
                int position = getAdapterPosition();
                dst.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery111581.wallpaperEnabled) {
                    // Group 1 is wallpaper and group 3 is share; the activity's switch relies on
                    // these group ids.
                    dst.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery111581.shareEnabled) {
                    dst.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public ThumbnailAdapter(Context context, int thumbSize, OnIndexChangedListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = CaptionStore.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(this.photoIndexResId);
            this.thumbSize = thumbSize;
            this.itemClickListener = listener;
        }

        public final int getItemCount() {
            return this.photoFiles.length;
        }

        /**
         * The path is set as the view's tag before load is called. When load returns a drawable,
         * it is shown at once and the tag is cleared. Otherwise the tag stays and the image is
         * left as it was, for the ImageLoadTask that holds this view and path.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Built like getPhotoPath but from photo_index_files, so a thumbnail and the
                // exported or shared image can be different files.
                String path = new StringBuilder("Gallery111581/gallery_2/").append(this.photoFiles[position]).toString();
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, path);
                thumbnailHolder.thumbnail.setTag(path);
                BitmapDrawable result = this.imageLoader.load(path, task);
                if (result != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(result);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Each holder receives the adapter's thumbSize and click listener.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View v = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, this.thumbSize, this.itemClickListener);
        }
    }

    /**
     * An inner, non-static class, so it can read and clear the activity's wallpaperPending. Its
     * constructor is private, so only code in Gallery111581 creates it.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        /**
         * Runs for every ACTION_WALLPAPER_CHANGED while registered, but toasts only once per
         * direct set, since the flag is cleared here.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery111581.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery111581.this.wallpaperPending = false;
            }
        }
    }
}

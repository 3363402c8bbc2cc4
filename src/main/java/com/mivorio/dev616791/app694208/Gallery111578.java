/*
 * Shows bundled photo assets as a grid of square thumbnails, opens a detail screen for a tapped
 * photo, and offers a long-press menu to set a photo as wallpaper or share it. The wallpaper
 * action first makes sure storage write permission is granted, storing the request code and chosen
 * position in fields because the permission answer arrives later in onRequestPermissionsResult.
 * setAsWallpaper then either streams the asset straight into WallpaperManager or copies it to a
 * public Pictures subfolder, registers it with MediaStore and offers it through an "attach data"
 * chooser. The awaitingWallpaper flag is raised before each direct wallpaper change and read by
 * the receiver that is registered in onCreate and unregistered in onDestroy, which shows a success
 * toast.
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

public class Gallery111578 extends MivorioActivity implements OnIndexChangedListener {

    /**
     * Static so the nested static view holder can read it as well; it gates the wallpaper menu
     * entry, its handler and both wallpaper methods.
     */
    private static boolean canSetWallpaper = !BuildFlags.isWallpaperDisabled();
    /**
     * Gates the share menu entry and its handler in onContextItemSelected.
     */
    private static boolean canShare = true;
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code the rationale dialog passes to requestPermissions; set to 2 so the answer
     * reaches case 2 of onRequestPermissionsResult.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo waiting for the permission answer; kept across recreation
     * through the saved instance state.
     */
    private int pendingPosition;
    /**
     * Resolved once in onCreate while it still holds -1.
     */
    int themeId = -1;
    private int pendingIndex = -1;
    /**
     * Raised just before a wallpaper stream is set and cleared on failure or by the
     * wallpaper-changed broadcast, so only changes started here produce the success toast.
     */
    private boolean awaitingWallpaper = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Both values are computed from the display size in onCreate before the adapter is built.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout; 0 and any other value select a vertical list.
     */
    private int layoutMode = 1;

    /**
     * Copies the asset at position into a fixed subfolder of the public Pictures directory under
     * an unused name, then asks the media scanner to index it. For a wallpaper the base name is
     * "wallpaper" plus the asset's extension, so an asset "sea.png" becomes "wallpaper.png", or
     * "wallpaper1.png" when that file already exists; otherwise the asset's own name is the base.
     */
    private Uri copyPhotoToPictures(int position, boolean isWallpaper) {
        Uri imageFileUri = null;
        File imageFile = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String assetName = assetUri.getLastPathSegment();
                // Takes everything from the last dot, for example ".png" for "sea.png".
                String targetExtension = assetName.substring(assetName.lastIndexOf("."));
                String targetName;
                File picturesFolder;

                if (isWallpaper) {
                    targetName = "wallpaper";
                    if ((assetName != null) && (!"".equals(assetName))) {
                        targetExtension = assetName.substring(assetName.lastIndexOf("."));
                    } else {
                        targetName = "wallpaper";
                        targetExtension = ".jpg";
                    }
                } else {
                    targetName = "image";
                    if ((assetName != null) && (!"".equals(assetName))) {
                        targetName = assetName;
                    } else {
                        targetName = "image";
                        targetExtension = ".jpg";
                    }
                }
                // From Froyo on the public Pictures directory comes from the platform; before that
                // the same location is built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pensamientos Sabios");
                } else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pensamientos Sabios");
                }
                // The folder is created on first use.
                if (!picturesFolder.exists()) {
                    picturesFolder.mkdirs();
                }

                String targetFileUri = picturesFolder.getAbsolutePath();
                if (targetFileUri != null) {
                    targetFileUri = buildUniqueFileUri(targetFileUri, targetName, targetExtension);
                }

                if (targetFileUri != null) {
                    imageFileUri = Uri.parse(targetFileUri);
                    if (imageFileUri != null) {
                        // The path part of the file URI gives back the file system path to write
                        // to.
                        imageFile = new File(imageFileUri.getPath());
                    }
                }

                if (imageFile != null) {

                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws an IOException and ends in the catch below.
                        AssetFileDescriptor sourceFile = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(sourceFile, imageFile);
                        // The scan makes the new file visible to MediaStore and to gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A null result tells setPhotoAs to stop; the toast here is the only
                        // feedback the user gets.
                        imageFileUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }

            }
        }

        // The URI is null when the asset path is empty, no target could be built or the copy
        // failed.
        return imageFileUri;

    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * its content URI. When there is no row and the file exists, it inserts a row holding just the
     * path and returns the new URI; otherwise it returns null. The cursor is closed on every path.
     */
    private static Uri findOrInsertMediaImage(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        Uri imageUri = null;

        if ((imageCursor != null) && (imageCursor.moveToFirst())) {

            int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            // For example, an id of 42 gives the external images content URI with "/42" appended.
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));

        } else {

            // Inserting only for an existing file keeps rows from pointing at nothing when a copy
            // failed.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

        }

        if (imageCursor != null) {
            imageCursor.close();
        }
        return imageUri;

    }

    // Appends a counter to the base name until no file with that name exists.
    private static String buildUniqueFileUri(String path, String basename, String extension) {

        // With basename "wallpaper" and extension ".jpg" this tries wallpaper.jpg, then
        // wallpaper1.jpg, wallpaper2.jpg and so on until a name is free.
        String filePath = basename + extension;
        File checkFile = new File(path, filePath);
        int counter = 0;

        while (checkFile.exists()) {

            counter++;
            filePath = basename + counter + extension;
            checkFile = new File(path, filePath);

        }

        return "file://" + path + File.separator + filePath;

    }

    /**
     * Streams the asset into destFile in 8 KB chunks, replacing any earlier content. IOExceptions
     * are logged and rethrown so the caller can report failure, and both streams are closed in the
     * finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destFile) throws IOException {

        InputStream input = null;
        OutputStream output = null;

        try {

            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(asset.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));
            int n;
            // read returns -1 at the end and may fill only part of the buffer, so exactly n bytes
            // are written each turn.
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {

                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    // Closing the buffered output also flushes the bytes still held in its buffer
                    // into the file.
                    output.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * Maps an adapter position to an asset path under Gallery111578/gallery_1/, or to "" when the
     * array entry is empty. Positions come from the adapter, which counts a different array, so
     * this array needs an entry for every thumbnail position.
     */
    private String getPhotoAssetPath(int position) {

        String[] photoFiles = getResources().getStringArray(R.array.Gallery111578_photo_files);

        if (!"".equals(photoFiles[position])) {
            return "Gallery111578/gallery_1/" + photoFiles[position];
        } else {
            return "";
        }

    }

    private void setAsWallpaper(int position) {

        if (canSetWallpaper) {

            // Below Gingerbread, unless IntentFallback.prefersChooser() holds, the wallpaper is set
            // directly from the asset stream. Every other case goes through the "set as" chooser.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!IntentFallback.prefersChooser())) {

                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // finds it set.
                        awaitingWallpaper = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(stream);
                        } finally {
                            // The asset stream is closed even when setStream throws.
                            stream.close();
                        }
                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                    } catch (IOException e) {
                        // Cleared on failure so a later wallpaper change made elsewhere shows no
                        // success toast.
                        awaitingWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else {

                setPhotoAs(position);

            }

        }

    }

    /**
     * Hands the photo to an app the user picks through an ACTION_ATTACH_DATA chooser. The asset is
     * first copied to public storage and registered in MediaStore, because other apps get a
     * content URI rather than an asset. When no app can take the chooser, a fallback screen is
     * shown if IntentFallback.hasFallback() holds, or else the wallpaper is set straight from the
     * asset stream.
     */
    private void setPhotoAs(int position) {

        if (canSetWallpaper) {

            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {

                // canSetWallpaper is true inside this branch, so the copy is named as a wallpaper.
                Uri imageUri = copyPhotoToPictures(position, canSetWallpaper);
                if (imageUri == null) {
                    // The copy has already shown its failure toast, so nothing more is done here.
                    return;
                }
                File localFile = new File(imageUri.getPath());
                Uri mediaUri = findOrInsertMediaImage(this, localFile);
                if (mediaUri != null) {

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app read the MediaStore URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Analytics.logEvent("Photo", "Set picture as", assetPath);
                    try {

                        startActivity(chooser);

                    } catch (ActivityNotFoundException ex) {

                        // Reached when no activity can handle the chooser.
                        if (IntentFallback.hasFallback()) {
                            IntentFallback.showFallback(this);
                        } else {

                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same direct path as in setAsWallpaper, with the flag
                                        // raised before the change so the receiver can confirm it.
                                        awaitingWallpaper = true;
                                        InputStream stream = getResources().getAssets().open(assetPath);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                                    } catch (IOException e) {
                                        awaitingWallpaper = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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

    @Override
    public final void onIndexChanged(int position) {
        try {
            // The class is looked up by name, so when it is absent the tap does nothing.
            Class<?> activityClass = Class.forName("com.mivorio.dev616791.app694208.Gallery111578_Content");
            Intent intent = new Intent(this, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery111578_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Class names of the parent screens come from a resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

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

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handledItem = false;
        // The item id carries the adapter position and the group id carries the action, as built
        // in onCreateContextMenu.
        int position = item.getItemId();

        // NO_POSITION shows up when the holder had no adapter position as the menu was built.
        if (position != RecyclerView.NO_POSITION) {

            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // The code and position are stored because the dialog listener and the
                        // permission callback run after this method returns.
                        pendingRequestCode = 2;
                        pendingPosition = position;
                        // Write permission is asked for because the chooser path writes a copy
                        // into public storage.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Only the OK button asks for the permission; Cancel
                                            // leaves the wallpaper unset.
                                            ActivityCompat.requestPermissions(Gallery111578.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // Uses the same code 2 as the dialog path.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // With the permission already granted, the wallpaper is set at once.
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    handledItem = true;
                    break;
                case 2:
                    handledItem = true;
                    break;
                case 3:
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            // The stream is a content URI made of the provider's authority
                            // followed by the asset path, so the receiving app reads the asset
                            // through that provider instead of a copied file.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getPhotoAssetPath(position);
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/".concat(String.valueOf(assetPath))));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // An empty asset path leaves nothing to share, so no activity is
                                // started.
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handledItem = true;
                    break;
                default:
                    handledItem = super.onContextItemSelected(item);
                    break;
            }

        } else {

            handledItem = super.onContextItemSelected(item);

        }

        return handledItem;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A permission answer can arrive at a recreated screen, which then needs the photo
            // chosen earlier.
            pendingPosition = savedInstanceState.getInt("pendingPosition");
        }

        IntentFilter wallFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, wallFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery111578_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            RecyclerView.LayoutManager layoutManager;

            WindowManager wmgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wmgr.getDefaultDisplay();

            // Fit as many thumbnails of about a third of the shorter side as the width allows
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up. On a 1920x1080 display the size is min(640, 360) = 360,
            // 1920 / 360 = 5, and 5 < 5.33 makes 6 columns; the next line then gives 1920 / 6 =
            // 320 pixels. On 1080x1920 the result stays 3 columns of 360.
            if (columnCount < ((double) display.getWidth() / (double) thumbnailSize)) columnCount++;
            // Recomputing the size spreads the columns across the whole width.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.layoutManager = layoutManager;

            recyclerView.setLayoutManager(this.layoutManager);
            // The activity is also the click listener, so a tap on a thumbnail reaches
            // onIndexChanged.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {
                // Spacing is only added in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);

        }

        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The permission answer may reach a recreated screen, which needs the chosen photo.
        outState.putInt("pendingPosition", pendingPosition);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();
        // The banner is loaded again into the same container once the delayed load is triggered.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one square thumbnail per entry of the index array. Each bind builds the asset path,
     * tags the ImageView with it and asks the shared CaptionStore for a drawable, passing an
     * ImageLoadTask. A drawable returned at once is shown and the tag cleared; otherwise the tag
     * keeps the path.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private CaptionStore imageCache = null;
        Resources resources;
        /**
         * The thumbnails come from this index array, while the activity looks up full photos in a
         * separate array by the same position.
         */
        int photoFilesResId = R.array.Gallery111578_photo_index_files;
        String[] photoFiles;
        private OnIndexChangedListener clickListener;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int thumbnailSize, OnIndexChangedListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = CaptionStore.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {

                if (photoHolder.thumbnail != null) {

                    String assetPath = "Gallery111578/gallery_1/" + photoFiles[position];
                    ImageLoadTask loadTask = new ImageLoadTask(photoHolder.thumbnail, assetPath);
                    // The tag is set before the cache call and stays set only when no drawable
                    // comes back at once.
                    photoHolder.thumbnail.setTag(assetPath);

                    BitmapDrawable bitmap = imageCache.load(assetPath, loadTask);

                    if (bitmap != null) {
                        photoHolder.thumbnail.setImageDrawable(bitmap);
                        photoHolder.thumbnail.setTag(null);
                    }

                }

            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without attaching, since RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);

        }

        /**
         * Forwards taps to the listener with the adapter position and builds the long-press menu.
         * Each menu item carries the action as its group id and the position as its item id, which
         * onContextItemSelected decodes.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private OnIndexChangedListener clickListener;

            public PhotoViewHolder(View view, int thumbnailSize, OnIndexChangedListener listener) {

                super(view);
                clickListener = listener;
                view.setOnClickListener(this);

                // The context menu is only wired up when at least one action is available.
                if ((canSetWallpaper) || (canShare)) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is a fixed square of thumbnailSize on each side.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }

            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The position can be NO_POSITION while the holder is being detached; it is
                    // passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onIndexChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group 1 means wallpaper and group 3 means share; the item id carries the
                    // position.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }

        }

    }

    /**
     * A non-static inner class, so it reads and clears the activity's awaitingWallpaper flag. It
     * confirms only wallpaper changes this screen started and ignores changes made elsewhere.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (awaitingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaper = false;
            }
        }

    }
}

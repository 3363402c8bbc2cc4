/*
 * Shows a grid of photo thumbnails read from packaged assets and lets the user open, share or set
 * any of them as wallpaper. Asset paths come from string-array resources, and the grid position is
 * the key used everywhere. A tap hands the position to onIndexChanged, which opens a detail
 * screen. A long press builds a context menu whose item id is the position and whose group id is
 * the action. The wallpaper action first secures storage-write permission, keeping the position in
 * pendingItemId across the request, then either writes the asset stream straight to
 * WallpaperManager or copies the asset to public storage, registers it with MediaStore and offers
 * a "set as" chooser. A receiver for wallpaper changes shows a success toast only while
 * wallpaperPending is set.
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

public class Gallery111575 extends MivorioActivity implements OnIndexChangedListener
{
    /**
     * Static, so one checker is shared by every instance; isParentReachable is its only reader
     * here.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * A value of -1 means the theme is not resolved yet; onCreate resolves it once and keeps it
     * for the life of the instance.
     */
    int themeId = -1;
    /**
     * Set just before the rationale dialog is shown, because the dialog's click listener reads
     * this field later rather than a captured value.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo whose wallpaper action waits on the permission answer;
     * onCreate restores it and onSaveInstanceState saves it.
     */
    private int pendingItemId;
    private int pendingIndex = -1;
    /**
     * Set to true only just before a direct WallpaperManager write and cleared on failure, so the
     * receiver toasts only for wallpaper changes this screen started; the chooser path never sets
     * it.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Static and fixed when the class loads; the static nested holder reads it too, to decide
     * which menu entries and listeners exist.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    /**
     * Both values are derived from the display size in onCreate; see the worked numbers there.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * A value of 1 gives a grid with spacing; 0 or anything else gives a single-column list.
     */
    private int layoutStyle = 1;
    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri prepareImageUri(int itemId, boolean wallpaper)
    {
        String asset = getPhotoPath(itemId);

        Uri uri = null;
        File imageFile = null;

        if (asset != "")
        {
            uri = Uri.parse(asset);
            if (uri != null)
            {
                String filename = uri.getLastPathSegment();
                // The extension is taken from the last dot, dot included, so "a.b.jpg" yields
                // ".jpg".
                String fileExt = filename.substring(filename.lastIndexOf("."));
                // For wallpaper copies the base name is always replaced by "wallpaper" and only
                // the extension is kept; other copies keep their own name.
                if (wallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        fileExt = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else
                    {
                        filename = "wallpaper";
                        fileExt = ".jpg";
                    }
                }
                else
                {
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        fileExt = ".jpg";
                    }
                }

                File dir;
                // From Froyo onward the platform supplies the public Pictures folder; older builds
                // assemble the same location by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pensamientos Sabios");
                }
                else
                {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pensamientos Sabios");
                }

                // Creates the folder and any missing parents on first use.
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                String nextFilePath = dir.getAbsolutePath();
                if (nextFilePath != null)
                {
                    nextFilePath = uniqueFilePath(nextFilePath, filename, fileExt);
                }

                uri = nextFilePath != null ? Uri.parse(nextFilePath) : null;
                // getPath strips the scheme, leaving the absolute path for the File.
                imageFile = uri != null ? new File(uri.getPath()) : null;

                if (imageFile != null)
                {
                    try
                    {
                        // AssetManager.openFd throws for an asset stored compressed in the
                        // package; that exception lands in the catch below like any copy error.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(asset);
                        copyAssetToFile(afd, imageFile);
                        // The scan request lets gallery and media apps see the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A null result tells setPictureAs to stop without opening the chooser.
                        uri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Returns a MediaStore content Uri for file f. It first looks for an existing row whose DATA
     * column equals the absolute path and builds the Uri from that row's _ID. If there is no row
     * and the file exists, it inserts a row holding only the path. When neither applies it returns
     * null. Either way the cursor is closed before returning.
     */
    private static Uri findOrInsertMediaUri(Context c, File f)
    {
        String path = f.getAbsolutePath();

        ContentResolver resolver = c.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);

        Uri uri = null;
        if (cursor != null && cursor.moveToFirst())
        {
            // Only the first matching row is used if the same path appears more than once.
            int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
        }
        else
        {
            if (f.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);

                uri = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return uri;
    }

    private static String uniqueFilePath(String dir, String filename, String ext)
    {
        String filePart = filename + ext;
        File f = new File(dir, filePart);
        int next = 0;
        while (f.exists())
        {
            next++;
            filePart = filename + next + ext;
            f = new File(dir, filePart);
        }

        return "file://" + dir + File.separator + filePart;
    }

    /**
     * Streams the asset into outFile in 8 KB chunks. Any IOException from the copy or from closing
     * is printed and rethrown, so the caller decides what the user sees. The finally block closes
     * both streams whether or not the copy succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try
        {
            byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int len;
            // read returns -1 at end of stream; only len bytes are written because the last read
            // can fill part of the buffer.
            while ((len = inputStream.read(buf)) != -1)
            {
                outputStream.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path. An empty array entry yields "", and a position
     * outside the array throws ArrayIndexOutOfBoundsException. For example, entry "c.jpg" gives
     * "Gallery111575/gallery_0/c.jpg". Positions come from the adapter, which lists a different
     * array, so the two arrays must line up entry by entry.
     */
    private String getPhotoPath(int itemId)
    {
        String[] files = getResources().getStringArray(R.array.Gallery111575_photo_files);
        return !"".equals(files[itemId]) ? "Gallery111575/gallery_0/" + files[itemId] : "";
    }

    private void setAsWallpaper(int itemId)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        // Below Gingerbread the asset stream is written straight to the wallpaper, unless
        // IntentFallback.prefersChooser() is true. Every other case goes through the "set as"
        // chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentFallback.prefersChooser())
        {
            String path = getPhotoPath(itemId);
            if (path != "")
            {
                try
                {
                    // Raised before the write so the wallpaper-changed broadcast that follows
                    // finds it set and shows the success toast.
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(path);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try
                    {
                        manager.setStream(in);
                    }
                    finally
                    {
                        // The asset stream is closed even when setStream throws.
                        in.close();
                    }

                    // Logged only when the write completed without an IOException.
                    Analytics.logEvent("Photo", "Set as wallpaper", path);
                }
                catch (IOException e)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            setPictureAs(itemId);
        }
    }

    /**
     * Offers the photo to other apps through an ACTION_ATTACH_DATA chooser. It copies the asset to
     * public storage, then turns that file into a MediaStore content Uri and starts the chooser.
     * If no activity can handle the chooser, it shows the IntentFallback screen when one exists
     * and otherwise writes the wallpaper directly. It returns quietly when wallpaper is disabled,
     * the path is empty, the copy fails or no MediaStore Uri is found.
     */
    private void setPictureAs(int itemId)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        String path = getPhotoPath(itemId);
        if (path != "")
        {
            // wallpaperEnabled is always true past the early return, so the copy is always named
            // "wallpaper".
            Uri uri = prepareImageUri(itemId, wallpaperEnabled);
            if (uri == null)
            {
                return;
            }

            File imageFile = new File(uri.getPath());
            // The chooser gets the MediaStore content Uri rather than the raw file Uri.
            Uri externalUri = findOrInsertMediaUri(this, imageFile);
            if (externalUri != null)
            {
                Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                i.setDataAndType(externalUri, "image/*");
                i.putExtra("mimeType", "image/*");
                // The read and write grants pass on to whichever app the user picks, so it can
                // open the image.
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                // The chooser is started as a new task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Analytics.logEvent("Photo", "Set picture as", path);

                try
                {
                    startActivity(chooser);
                }
                catch (ActivityNotFoundException e)
                {
                    if (IntentFallback.hasFallback())
                    {
                        IntentFallback.showFallback(this);
                    }
                    else
                    {
                        try
                        {
                            // No "set as" handler available: set the wallpaper directly
                            if (path != "")
                            {
                                try
                                {
                                    wallpaperPending = true;
                                    InputStream in = getResources().getAssets().open(path);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try
                                    {
                                        manager.setStream(in);
                                    }
                                    finally
                                    {
                                        in.close();
                                    }

                                    Analytics.logEvent("Photo", "Set as wallpaper", path);
                                }
                                catch (IOException e1)
                                {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException e1)
                        {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail screen for the tapped position. The activity class is looked up by name at
     * run time, and nothing happens if it cannot be found. CLEAR_TOP reuses an existing detail
     * instance in the task, and the position travels under the "index_position" extra.
     */
    @Override
    public final void onIndexChanged(int index)
    {
        String name = "com.mivorio.dev616791.app694208.Gallery111575_Content";
        try
        {
            Class<?> detailClass = Class.forName(name);

            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException e)
        {
            return;
        }
    }

    //<editor-fold desc="Support methods">

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The analytics title is the same string as the toolbar title set in onCreate.
        return getString(R.string.Gallery111575_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // The parent screen counts as reachable only when the theme check for "material" passes.
        return themeChecker.check(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent screens are named by the class names in this string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    //</editor-fold>

    //<editor-fold desc="Lifecycle">

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restoring the position here lets a permission answer that arrives after recreation
            // act on the right photo.
            pendingItemId = savedInstanceState.getInt("pendingItemId");
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with the unregister call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1)
        {
            // The theme is resolved only while themeId still holds its -1 default.
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery111575_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter screen side. On a 1080x1920 display this
            // gives min(360, 640) = 360, so 1080/360 = 3 columns with no rounding and thumbnails
            // stay 360. On a 1000x1800 display it gives 333, and 1000/333 = 3 is below 3.003, so
            // there are 4 columns and thumbnails become 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Round the column count up, then shrink the thumbnails to fill the width exactly
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double)thumbnailSize)
            {
                columnCount++;
            }

            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutStyle is fixed at 1 here, so the grid branch is the one taken.
            switch (layoutStyle)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the click listener, so taps in the holders come back to
            // onIndexChanged.
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            if (layoutStyle == 1) {
                // The 4-unit spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The banner goes into the contentAdLayout container from the inflated layout.
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The permission answer may reach a recreated screen, which needs the chosen photo.
        outState.putInt("pendingItemId", pendingItemId);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // When the delayed load fires, the banner is loaded again into the same container.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    //</editor-fold>

    //<editor-fold desc="Content">

    @Override
    protected void setContentView()
    {
        // This layout must contain the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    //</editor-fold>

    //<editor-fold desc="Options">

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    //</editor-fold>

    //<editor-fold desc="Context Menu">

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the adapter position and the group id is the action, as set in
        // onCreateContextMenu. A position of RecyclerView.NO_POSITION falls through to super.
        int itemId = item.getItemId();

        if (itemId != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
                // Group 1 is the wallpaper action. It first makes sure storage-write permission is
                // granted, because the chooser path copies the asset to external storage.
                case 1:
                    if (!wallpaperEnabled)
                    {
                        return true;
                    }

                    permissionRequestCode = 2;
                    // The position is stored before any request, because the answer arrives later
                    // in onRequestPermissionsResult, which reads it from this field.
                    pendingItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // When a rationale is due, the request is made only if the user presses
                        // OK; cancelling leaves the action unperformed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String rationale = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public final void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                    {
                                        ActivityCompat.requestPermissions(Gallery111575.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        }
                        else
                        {
                            // The literal 2 matches the only request code handled in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                    else
                    {
                        // With permission already granted, the action runs at once.
                        setAsWallpaper(pendingItemId);
                    }

                    return true;
                // Group 2 is consumed with no action.
                case 2:
                    return true;
                // Group 3 shares the photo as image/jpeg through a content Uri under the
                // FileAssetProvider authority, built from the asset path. An empty asset path
                // leaves the intent null, so nothing starts.
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (shareEnabled)
                        {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String asset = getPhotoPath(itemId);
                            if (asset != "")
                            {
                                Uri uri = Uri.parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/" + asset);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // The send intent is wrapped in a chooser titled with the
                                // share_using string.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                            {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Only request code 2 is handled here. A denial or an empty result array, as from a cancelled
     * request, does nothing, and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    //</editor-fold>

    public static final class ThumbnailAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private CaptionStore captionStore = null;

        /**
         * The adapter shows one square thumbnail per entry of this array. Its positions are the
         * same indexes the activity passes to getPhotoPath.
         */
        int photoFilesResId = R.array.Gallery111575_photo_index_files;
        String[] fileNames;
        Resources resources;

        private int thumbnailSize;

        private OnIndexChangedListener clickListener;

        public ThumbnailAdapter(Context context, int thumbnailSize, OnIndexChangedListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            // The store is obtained from a shared instance and serves as the drawable cache for
            // onBindViewHolder.
            captionStore = CaptionStore.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same size and listener, so all cells are identical squares.
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // Binding is skipped when the inflated entry has no thumbnail view.
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null)
            {
                // This path uses the same folder prefix as getPhotoPath but indexes this adapter's
                // own file list.
                String filePath = "Gallery111575/gallery_0/" + fileNames[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, filePath);
                // The view is tagged with the path it should show before the lookup starts.
                thumbnailHolder.thumbnail.setTag(filePath);

                BitmapDrawable bitmapDrawable = captionStore.load(filePath, task);
                // When the store already has the drawable, it is shown at once and the tag is
                // cleared; when it returns null, the image is left to the task passed in.
                if (bitmapDrawable != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The item count equals the number of entries in the index array, including any empty
            // entries.
            return fileNames.length;
        }

        /**
         * Holds one thumbnail cell, forwards taps as positions and builds the long-press menu.
         * Static, so it reaches the activity only through the listener and the static flags.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private OnIndexChangedListener clickListener;

            public ThumbnailHolder(View itemView, int thumbnailSize, OnIndexChangedListener listener)
            {
                super(itemView);

                this.clickListener = listener;

                itemView.setOnClickListener(this);
                // The context-menu listener is attached only when at least one menu action is
                // enabled.
                if (wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // The thumbnail is sized as a square of thumbnailSize on both sides.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can return RecyclerView.NO_POSITION during layout
                    // changes, and it is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onIndexChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // Each entry carries the position as its item id and the action as its group id;
                // onContextItemSelected decodes both.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}

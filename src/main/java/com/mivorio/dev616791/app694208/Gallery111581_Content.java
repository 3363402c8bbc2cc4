/*
 * Shows a set of bundled asset photos in a swipeable full-screen pager and lets the user share one
 * or set it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per entry of a
 * string-array resource, and weakly records each live fragment so a caption toggle can reach every
 * page. The wallpaper action always begins in ensureStoragePermission, which continues in
 * onRequestPermissionsResult or calls setAsWallpaper directly. setAsWallpaper then either copies
 * the photo to the public Pictures folder and offers it through an ACTION_ATTACH_DATA chooser, or
 * streams the asset straight into WallpaperManager. The wallpaperPending flag links the direct
 * path to WallpaperSetReceiver, which shows the success toast.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Gallery111581_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
   /**
    * Static, so one checker is shared by every instance of this activity.
    */
   private static ThemeChecker themeChecker = new ThemeChecker();
   /**
    * Assigned in onCreate, so it is null before then.
    */
   PhotoPagerAdapter pagerAdapter;
   PhotoViewPager viewPager;
   /**
    * Set to 2 by ensureStoragePermission and read back by the rationale dialog's listener when it
    * requests the permission.
    */
   private int permissionRequestCode;
   int currentIndex = -1;
   /**
    * While true, onCreate opens the pager at the page given by the launching intent's
    * "index_position" extra.
    */
   private boolean handleIntentIndex = true;
   /**
    * Evaluated once, when the activity object is constructed, and not changed by any code shown
    * here.
    */
   private boolean wallpaperAllowed = !BuildFlags.isWallpaperDisabled();
   private boolean shareAllowed = true;
   private boolean captionsAllowed = true;

   /**
    * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
    */
   private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
   /**
    * Set to true just before WallpaperManager.setStream and cleared on IOException or when the
    * receiver fires. The success toast therefore appears only for wallpaper that this activity set
    * itself.
    */
   private boolean wallpaperPending = false;

   /**
    * Initial value only; onCreate replaces it with the saved value or with captionsAllowed.
    */
   private boolean captionState = this.captionsAllowed;
   /**
    * Obtained in onCreate and handed to every fragment that getItem creates.
    */
   private CaptionStore imageCache = null;

   private Uri saveImageToPictures(int position, boolean forWallpaper) {
      String photoFile = this.getPhotoAssetPath(position);
      File localfile = null;
      if(photoFile != "") {
         Uri filePath = Uri.parse(photoFile);
         if(filePath != null) {
            String fileName = filePath.getLastPathSegment();
            // The extension keeps its dot, so "sunset.png" yields ".png".
            String fileExt = fileName.substring(fileName.lastIndexOf("."));
            if(forWallpaper) {
               if(fileName != null && !"".equals(fileName)) {
                  fileExt = fileName.substring(fileName.lastIndexOf("."));
                  fileName = "wallpaper";
               } else {
                  fileName = "wallpaper";
                  fileExt = ".jpg";
               }
            } else if(fileName == null || "".equals(fileName)) {
               fileName = "image";
               fileExt = ".jpg";
            }

            File imageDirectory;
            // From FROYO on, the platform supplies the public Pictures directory. Older builds put
            // the same path together by hand under external storage.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pensamientos Sabios");
            } else {
               imageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pensamientos Sabios");
            }

            // Creates the folder and any missing parents. If it still doesn't exist, opening the
            // output stream in the copy throws an IOException, which is handled below.
            if(!imageDirectory.exists()) {
               imageDirectory.mkdirs();
            }

            String directoryPath = imageDirectory.getAbsolutePath();
            if(directoryPath != null) {
               directoryPath = uniqueFileName(directoryPath, fileName, fileExt);
            }

            Uri localUri = null;
            if(directoryPath != null) {
               localUri = Uri.parse(directoryPath);
               if(localUri != null) {
                  localfile = new File(localUri.getPath());
               }
            }

            if(localfile != null) {
               try {
                  // openFd throws an IOException when the asset can't be opened as a descriptor,
                  // for example when it is stored compressed, and that lands in the catch below.
                  AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoFile);
                  copyAssetToFile(descriptor, localfile);
                  // Asks the media scanner to index the new file so that gallery apps and the
                  // MediaStore lookup can find it.
                  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                  this.sendBroadcast(mediaScanIntent);
               } catch (IOException e) {
                  e.printStackTrace();
                  // A null return makes setPictureAs stop before it builds any intent.
                  localUri = null;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }

            return localUri;
         }
      }

      return null;
   }

   // Looks up the MediaStore entry for the file, inserting one if it is not indexed yet.
   private static Uri getMediaUriForFile(Context context, File localfile) {
      String filePath = localfile.getAbsolutePath();
      ContentResolver cr = context.getContentResolver();
      String[] projection = new String[]{"_id"};
      // Matches on the "_data" column, which holds the absolute path. A hit with id 42 gives the
      // images content Uri with "/42" appended.
      Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[]{filePath}, null);
      int id;
      if(cur != null && cur.moveToFirst()) {
         id = cur.getInt(cur.getColumnIndex("_id"));
         cur.close();
         return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else {
         if(cur != null) {
            cur.close();
         }
         // Inserts a new row only for a file that is on disk. A missing file gives null, and
         // setPictureAs then starts no chooser.
         if(localfile.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         } else {
            return null;
         }
      }
   }

   // Appends a counter to the file name until no file with that name exists.
   private static String uniqueFileName(String baseDirectory, String fileName, String extension) {
      int index = 0;
      String newFileName = fileName + extension;

      // For example, if "wallpaper.jpg" and "wallpaper1.jpg" both exist, the loop stops at
      // "wallpaper2.jpg".
      for(File f = new File(baseDirectory, newFileName); f.exists(); f = new File(baseDirectory, newFileName)) {
         ++index;
         newFileName = fileName + index + extension;
      }

      return "file://" + baseDirectory + File.separator + newFileName;
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Gallery111581_activity_title);
   }

   protected String getActivityTypeForAnalytics() {
      return "Photo";
   }

   /**
    * Maps the two unpinned detail styles to their pinned counterparts and returns any other style
    * unchanged.
    */
   protected int getDetailOverridesResId() {
      int result = super.getDetailOverridesResId();
      if(result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
         result = R.style.DetailOverrides_PinnedWithBackgroundImage;
      } else if(result == R.style.DetailOverrides_UnpinnedNoImage) {
         result = R.style.DetailOverrides_PinnedNoImage;
      }

      return result;
   }

   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   protected boolean isDetailActivity() {
      return true;
   }

   /**
    * The parent screen counts as reachable only when the theme checker matches "material".
    */
   protected boolean isParentReachable() {
      return themeChecker.check(this, "material");
   }

   protected boolean isToolbarEnabled() {
      return true;
   }

   /**
    * The group ids match the ones added in onCreateContextMenu: 1 for wallpaper and 3 for share.
    * Group 2 is consumed and does nothing. Any other group is passed on to the superclass.
    */
   public boolean onContextItemSelected(MenuItem item) {
      int index = this.viewPager.getCurrentItem();
      if(index != -1) {
         switch(item.getGroupId()) {
         case 1:
            if(this.wallpaperAllowed) {
               this.ensureStoragePermission();
            }
            break;
         case 2:
            break;
         case 3:
            if(this.shareAllowed) {
               Intent send = this.createShareChooser(index);
               if(send != null) {
                  this.startActivity(send);
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }

         return true;
      } else {
         return super.onContextItemSelected(item);
      }
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setToolbarTitle(R.string.Gallery111581_activity_title);
      // A saved bundle wins, and a bundle without the key gives true. On a fresh start the value
      // comes from captionsAllowed.
      this.captionState = savedInstanceState != null?savedInstanceState.getBoolean("CaptionState", true):this.captionsAllowed;
      this.imageCache = CaptionStore.getInstance(this);
      // The receiver listens for every wallpaper-changed broadcast. The pending flag decides
      // whether it reacts.
      IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      this.registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);
      // The adapter has to exist before setAdapter below. The page listener is attached
      // afterwards, so caption updates only begin once pages can be built.
      this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
      this.viewPager = this.findViewById(R.id.pager);
      // For example, 16 dp at a density of 2.0 gives a 32 px margin between pages.
      int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
      this.viewPager.setPageMargin(pageMargin);
      this.viewPager.setAdapter(this.pagerAdapter);
      this.viewPager.setOnPageChangeListener(this);
      if(this.handleIntentIndex) {
         Intent intent = this.getIntent();
         Bundle extras = intent.getExtras();
         int index = -1;
         if(extras != null) {
            index = extras.getInt("index_position", -1);
         }

         // A missing or -1 index leaves the pager on its first page. The false argument jumps to
         // the page without a scroll animation.
         if(index != -1) {
            this.viewPager.setCurrentItem(index, false);
         }
      }
      // The same banner load is repeated in onDelayedAdLoad.
      AdBannerLoader.load(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
   }

   /**
    * The group ids given here are the ones onContextItemSelected switches on. Each item is added
    * only when its feature is allowed.
    */
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      menu.setHeaderTitle(R.string.photo_context_menu_title);
      if(this.wallpaperAllowed) {
         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }

      if(this.shareAllowed) {
         menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }

   }

   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.photo_viewer_options_menu, menu);
      // Removes resource-defined items for any feature that is turned off, so only allowed actions
      // are shown.
      if(menu != null) {
         if(!this.captionsAllowed) {
            menu.removeItem(R.id.captions);
         }

         if(!this.wallpaperAllowed) {
            menu.removeItem(R.id.set_as_wallpaper);
         }
      }

      // The share item is added in code rather than from the menu resource. It is always shown in
      // the toolbar.
      if(this.shareAllowed) {
         MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
         if(shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if(shareItem != null) {
               shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      }

      return super.onCreateOptionsMenu(menu);
   }
   /**
    * Loads the banner again into the same layout when the superclass signals a delayed ad load.
    */
   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdBannerLoader.load(this, this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
   }
   public void onDestroy() {
      super.onDestroy();
      // Pairs with the registration in onCreate. Unregistering a receiver that was never
      // registered would throw.
      this.unregisterReceiver(this.wallpaperReceiver);
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case R.id.share:
         // Shares the page currently visible. A null intent, which comes from a disallowed share
         // or a failed copy, is ignored.
         Intent send = this.createShareChooser(this.viewPager.getCurrentItem());
         if(send != null) {
            this.startActivity(send);
         }
         return true;
      case R.id.captions:
         // Flips the shared state. The visible page is updated with isCurrentPage set to true, and
         // every other live fragment is updated with false.
         this.captionState = !this.captionState;
         int currentPage = this.viewPager.getCurrentItem();
         this.updatePageState(currentPage, this.captionState, true);

         for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
            Fragment fragment = null;
            // There is no entry for a page that was never instantiated. A page that was destroyed
            // has an entry whose referent is cleared, so get returns null and the page is skipped.
            WeakReference fragmentRef = (WeakReference)this.pagerAdapter.fragmentRefs.get(Integer.valueOf(i));
            if(fragmentRef != null) {
               fragment = (Fragment)fragmentRef.get();
            }
            PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
            if(i != currentPage && photoFragment != null) {
               photoFragment.setCaptionState(this.captionState, false);
            }
         }

         return true;
      case R.id.set_as_wallpaper:
         // Goes through the permission check, which ends in setAsWallpaper once access is
         // available.
         this.ensureStoragePermission();
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   public void onPause() {
      super.onPause();
   }

   public void onResume() {
      super.onResume();
   }

   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      if(savedInstanceState != null) {
         // Runs before super so that the caption flag is already restored when the superclass
         // restores the view state.
         this.captionState = savedInstanceState.getBoolean("CaptionState", true);
      }

      super.onRestoreInstanceState(savedInstanceState);
   }

   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(outState != null) {
         // Stored under "CaptionState", the key that onCreate and onRestoreInstanceState read.
         outState.putBoolean("CaptionState", this.captionState);
      }

   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch(requestCode) {
         // Code 2 is the code used by ensureStoragePermission. An empty result array or a value
         // other than PERMISSION_GRANTED leaves the wallpaper unset.
         case 2: {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               this.setAsWallpaper(this.viewPager.getCurrentItem());
            }
            break;
         }
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   /**
    * Takes one of three paths. If permission is already granted, the wallpaper is set at once. If
    * a rationale should be shown, a dialog asks first. Otherwise the permission is requested
    * directly. Both request paths use code 2, and the answer comes back through
    * onRequestPermissionsResult.
    */
   private void ensureStoragePermission() {
      this.permissionRequestCode = 2;
      int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if(permissionState != PackageManager.PERMISSION_GRANTED) {
         if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // Only the positive button requests the permission. Any other button closes the
                  // dialog with no request.
                  if(which == DialogInterface.BUTTON_POSITIVE) {
                     ActivityCompat.requestPermissions(Gallery111581_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery111581_Content.this.permissionRequestCode);
                  }

               }
            });
         } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
         }
      } else {
            this.setAsWallpaper(this.viewPager.getCurrentItem());
      }

   }

   /**
    * Positions outside 0 to getCount minus 1 are ignored. instantiateItem returns the adapter's
    * existing fragment for the position, or creates one.
    */
   private void updatePageState(int position, boolean state, boolean isCurrentPage) {
      if(position >= 0 && position < this.pagerAdapter.getCount()) {
         PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
         if(fragment != null) {
            fragment.setCaptionState(state, isCurrentPage);
         }
      }

   }

   /**
    * Copies the whole asset into the file in 8192-byte chunks. Both streams are closed in the
    * finally block, and any IOException is printed and then rethrown to the caller.
    */
   private static void copyAssetToFile(AssetFileDescriptor pAssetFileDescriptor, File pOutputFile) throws IOException {
      InputStream in = null;
      OutputStream out = null;

      try {
         byte[] buffer = new byte[8192];
         in = new BufferedInputStream(pAssetFileDescriptor.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(pOutputFile));

         while(true) {
            int read = in.read(buffer);
            if(read == -1) {
               break;
            }

            out.write(buffer, 0, read);
         }
      } catch (IOException copyException) {
         copyException.printStackTrace();
         throw copyException;
      } finally {
         try {
            if(in != null) {
               in.close();
            }

            if(out != null) {
               out.close();
            }
         } catch (IOException closeException) {
            closeException.printStackTrace();
            throw closeException;
         }

      }

   }

   private void showPermissionRationale(String rationale, DialogInterface.OnClickListener onClickListener) {
      (new AlertDialog.Builder(this)).setMessage(rationale).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
   }

   /**
    * Copies the asset into the app's private files directory under the current time in
    * milliseconds plus the asset's extension. For example, 1234 ms and ".jpg" give "1234.jpg". It
    * then returns an ACTION_SEND intent that carries a provider content Uri for that copy. It
    * returns null when sharing is off, the position has no asset, or anything throws.
    */
   private Intent buildShareIntent(int pos) {
      if(this.shareAllowed) {
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("image/*");
         String photoFile = this.getPhotoAssetPath(pos);
         if(photoFile != "") {
            String fileExt = photoFile.substring(photoFile.lastIndexOf("."));
            String fileName = System.currentTimeMillis() + fileExt;
            File pictureFile = new File(this.getFilesDir(), fileName);

            InputStream inputStream = null;
            FileOutputStream writeStream = null;
            try {
               inputStream = this.getAssets().open(photoFile);
               byte[] readBuffer = new byte[1024];
               writeStream = new FileOutputStream(pictureFile);

               while(true) {
                  int read = inputStream.read(readBuffer, 0, 1024);
                  // A read count of 0 or less ends the copy, and both streams are closed here
                  // before the Uri is built.
                  if(read <= 0) {
                     writeStream.close();
                     inputStream.close();
                     break;
                  }

                  writeStream.write(readBuffer, 0, read);
               }

               // The provider authority is the package name plus ".provider". The flag grants the
               // receiving app read access to the Uri.
               Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", pictureFile);
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               intent.putExtra(Intent.EXTRA_STREAM, contentUri);
               return intent;
            } catch (Exception shareException) {
               // Any exception from opening, copying or the provider call ends here. The streams
               // are closed quietly and no intent is returned.
               try {
                  if(writeStream != null) {
                     writeStream.close();
                  }
                  if(inputStream != null) {
                     inputStream.close();
                  }
               } catch (IOException closeException) {
               }
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Wraps the send intent in a system chooser with the "share using" title. It returns null
    * whenever buildShareIntent does.
    */
   private Intent createShareChooser(int pos) {
      if(this.shareAllowed) {
         Intent sendIntent = this.buildShareIntent(pos);
         if(sendIntent != null) {
            return Intent.createChooser(sendIntent, this.getString(R.string.share_using));
         }
      }

      return null;
   }

   /**
    * Maps a page position to its asset path. For example, position 0 with the entry "a.jpg" gives
    * "Gallery111581/gallery_2/a.jpg". A position out of range or an empty entry keeps the ""
    * default.
    */
   private String getPhotoAssetPath(int position) {
      Resources res = this.getResources();
      String path = "";
      String[] photoFiles = res.getStringArray(R.array.Gallery111581_photo_files);
      if(position >= 0 && position < photoFiles.length) {
         String assetFilename = photoFiles[position];
         if(!"".equals(assetFilename)) {
            path = "Gallery111581/gallery_2/" + assetFilename;
         }
      }

      return path;
   }

   /**
    * From GINGERBREAD on, or when IntentFallback prefers a chooser, the work goes to setPictureAs.
    * Otherwise the asset is streamed straight into WallpaperManager. The pending flag is raised
    * before setStream so that the broadcast which follows shows the success toast.
    */
   private void setAsWallpaper(int position) {
      if(this.wallpaperAllowed) {
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || IntentFallback.prefersChooser()) {
            this.setPictureAs(position);
         } else {
            String photoAssetPath = this.getPhotoAssetPath(position);
            if(photoAssetPath != "") {
               try {
                  this.wallpaperPending = true;
                  InputStream wallpaperStream = this.getResources().getAssets().open(photoAssetPath);
                  WallpaperManager wm = WallpaperManager.getInstance(this);
                  try {
                     wm.setStream(wallpaperStream);
                  } finally {
                     // The asset stream is closed even if setStream throws.
                     wallpaperStream.close();
                  }
                  Analytics.logEvent("Photo", "Set as wallpaper", photoAssetPath);
               } catch (IOException wallpaperException) {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }
         }
      }

   }

   /**
    * Saves a copy of the photo, looks up or creates its MediaStore entry, and offers it to other
    * apps through an ACTION_ATTACH_DATA chooser. forWallpaper receives wallpaperAllowed, which is
    * always true inside this guard, so the copy is named "wallpaper".
    */
   private void setPictureAs(int position) {
      if(this.wallpaperAllowed) {
         String photoAssetPath = this.getPhotoAssetPath(position);
         if(photoAssetPath != "") {
            Uri localUri = this.saveImageToPictures(position, this.wallpaperAllowed);
            if(localUri == null) {
               return;
            }
            Uri pictureUri = getMediaUriForFile(this, new File(localUri.getPath()));
            if(pictureUri != null) {
               Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
               setAsIntent.setDataAndType(pictureUri, "image/*");
               // The type is also sent as a "mimeType" extra, alongside the one set with
               // setDataAndType.
               setAsIntent.putExtra("mimeType", "image/*");
               // Grants read and write access to the content Uri. The chooser is started in a new
               // task.
               setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
               Intent chooserIntent = Intent.createChooser(setAsIntent, this.getString(R.string.set_as_chooser_title));
               // Needed because the chooser is started with a flag that places it in a new task.
               chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               Analytics.logEvent("Photo", "Set picture as", photoAssetPath);

               try {
                  this.startActivity(chooserIntent);
               } catch (ActivityNotFoundException notFoundException) {
                  // When no activity handles the chooser, IntentFallback's own fallback takes
                  // priority. Only without one does the code below set the wallpaper directly, in
                  // the same way as setAsWallpaper.
                  if(IntentFallback.hasFallback()) {
                     IntentFallback.showFallback(this);
                  } else {
                     // No app handles the chooser: set the wallpaper directly.
                     try {
                        if(photoAssetPath != "") {
                           try {
                              this.wallpaperPending = true;
                              InputStream is = this.getResources().getAssets().open(photoAssetPath);
                              WallpaperManager wm = WallpaperManager.getInstance(this);
                              try {
                                 wm.setStream(is);
                              } finally {
                                 is.close();
                              }
                              Analytics.logEvent("Photo", "Set as wallpaper", photoAssetPath);
                           } catch (IOException wallpaperException) {
                              this.wallpaperPending = false;
                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                           }
                        }
                     } catch (NullPointerException nullException) {
                        ;
                     }
                  }
               }
            }
         }
      }

   }

   public final void onPageScrollStateChanged(int state) {
   }

   /**
    * Refreshes both the page being dragged and the one after it, so the incoming page already
    * shows the current caption state. On the last page the +1 position fails the bounds check in
    * updatePageState and is skipped.
    */
   public final void onPageScrolled(int pageNumber, float scrollPosition, int positionOffsetPixels) {
      this.updatePageState(pageNumber, this.captionState, false);
      this.updatePageState(pageNumber + 1, this.captionState, false);
   }

   public final void onPageSelected(int pageNumber) {
      // Clears the pager's activeView before the newly selected page is refreshed.
      this.viewPager.activeView = null;
      this.updatePageState(pageNumber, this.captionState, false);
   }

   /**
    * Reacts only while a direct wallpaper set is pending. It shows the success toast once and then
    * clears the flag, so wallpaper changes from elsewhere produce no toast.
    */
   final class WallpaperSetReceiver extends BroadcastReceiver {
      public final void onReceive(Context context, Intent intent) {
         if(Gallery111581_Content.this.wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery111581_Content.this.wallpaperPending = false;
         }

      }
   }

   /**
    * A state-saving pager adapter that also maps each position to a weak reference to its
    * fragment. The caption toggle walks this map to reach pages that are not visible.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      /**
       * Keys are Integer positions and values are WeakReferences to PhotoViewerFragments. The weak
       * references let destroyed fragments be collected even though the map still lists them.
       */
      Map fragmentRefs = new HashMap();

      public PhotoPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      public final void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);
         // The entry stays in the map with a cleared referent, so a later lookup sees null instead
         // of a stale fragment.
         WeakReference oldRef = (WeakReference)this.fragmentRefs.get(Integer.valueOf(position));
         if(oldRef != null) {
            oldRef.clear();
         }

      }

      public final int getCount() {
         // The array is read from resources on every call. The page count equals the number of
         // photo file entries.
         return Gallery111581_Content.this.getResources().getStringArray(R.array.Gallery111581_photo_files).length;
      }

      /**
       * Builds the page from the same index in three parallel arrays, so the title and caption
       * arrays need at least as many entries as the photo array. The fragment starts with the
       * caption state current at the moment it is created.
       */
      public final Fragment getItem(int position) {
         Resources res = Gallery111581_Content.this.getResources();
         if(res != null) {
            String[] photos = res.getStringArray(R.array.Gallery111581_photo_files);
            String[] photoTitles = res.getStringArray(R.array.Gallery111581_photo_titles);
            String[] photoCaptions = res.getStringArray(R.array.Gallery111581_photo_captions);
            if(photos == null) {
               return null;
            } else if(photoTitles == null) {
               return null;
            } else if(photoCaptions == null) {
               return null;
            } else {
               String photoFile = "Gallery111581/gallery_2/" + photos[position];
               return PhotoViewerFragment.newInstance(photoFile, photoTitles[position], photoCaptions[position], Gallery111581_Content.this.captionState, Gallery111581_Content.this.imageCache);
            }
         } else {
            return null;
         }
      }

      public final Object instantiateItem(ViewGroup container, int position) {
         // The superclass returns an existing or restored fragment when it has one, and otherwise
         // calls getItem. Either way the map entry for the position is replaced.
         Object object = super.instantiateItem(container, position);
         if(object != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)object;
            WeakReference oldRef = (WeakReference)this.fragmentRefs.get(Integer.valueOf(position));
            if(oldRef != null) {
               oldRef.clear();
            }

            this.fragmentRefs.put(Integer.valueOf(position), new WeakReference(fragment));
         }

         return object;
      }
   }



   protected void setContentView() {
      // Supplies the layout that holds the pager and the ad container looked up in onCreate.
      this.setContentView(R.layout.photo_main);
   }
}

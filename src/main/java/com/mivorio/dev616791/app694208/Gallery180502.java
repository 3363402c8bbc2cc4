/*
 * Shows the photo assets as a grid of square thumbnails, opens the detail screen on a tap, and
 * offers wallpaper and share actions from a long-press menu. onCreate sizes the columns from the
 * display and builds the RecyclerView with GalleryAdapter, whose holders send taps to
 * onIndexChanged and store the adapter position as the context menu item id. The wallpaper action
 * first obtains WRITE_EXTERNAL_STORAGE, keeping the chosen photo in pendingIndex until the
 * permission result arrives. It then copies the asset to public storage and opens a "set as"
 * chooser, or streams the asset to WallpaperManager. wallpaperPending links that call to
 * WallpaperChangeReceiver, which shows the success toast.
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

public class Gallery180502
		extends MivorioActivity
		implements OnIndexChangedListener {

	/**
	 * -1 means no theme id yet; onCreate replaces it with ThemeResolver.resolve.
	 */
	int themeId = -1;
	private int lastIndex = -1;
	/**
	 * Set to true just before WallpaperManager.setStream and cleared on IOException or when the
	 * change broadcast arrives, so the success toast appears only for a wallpaper set from this
	 * screen.
	 */
	private boolean wallpaperPending = false;

	/**
	 * The wallpaper action is offered only when BuildFlags.isWallpaperDisabled() is false. These
	 * flags are static so the static nested view holder can read them.
	 */
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	/**
	 * Never reassigned in the shown code, so the share action is always offered and a context menu
	 * is always attached.
	 */
	private static boolean shareEnabled = true;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter galleryAdapter;
	/**
	 * Both column values are computed in onCreate; columnWidth also becomes the thumbnail edge in
	 * GalleryAdapter.
	 */
	private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
	 */
	private int layoutMode = 1;
	/**
	 * Static and shared by all instances; isParentReachable is its only use.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the photo whose permission request may still be pending from before recreation.
		if (savedInstanceState != null) {
			pendingIndex = savedInstanceState.getInt("pendingIndex");
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver reads wallpaperPending.
		registerReceiver(wallpaperReceiver, filter);

		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Gallery180502_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// The shorter display side sets the base width, and the column count is then rounded
			// up so the columns fill the width. For 1080x1920: min(360, 640) = 360, 1080/360 = 3
			// exactly, width stays 360. For 1000x1500: min(333, 500) = 333, 1000/333 = 3 but 3 <
			// 3.003, so 4 columns of 250.
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / columnWidth;

			// Rounds the integer division up whenever it left a remainder.
			if (columnCount < display.getWidth() / (double) columnWidth) {
				columnCount++;
			}
			// Recomputes the width so columnCount columns exactly divide the display width, apart
			// from integer truncation.
			columnWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			switch (layoutMode) {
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
			// The activity is both the context and the tap listener; columnWidth becomes the
			// square thumbnail size.
			galleryAdapter = new GalleryAdapter(this, columnWidth, this);
			// The 4.0 spacing decoration is added only in grid mode.
			if (layoutMode == 1) {
				GridSpacingDecoration itemDecoration = new GridSpacingDecoration(this, 4.0f);
				recyclerView.addItemDecoration(itemDecoration);
			}
			recyclerView.setAdapter(galleryAdapter);
		}

		LinearLayout layout = findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad repeats this same load into the same layout.
		AdBannerLoader.load(this, layout);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The permission answer may reach a recreated screen, which needs the chosen photo.
		outState.putInt("pendingIndex", pendingIndex);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, layout);
	}

	/**
	 * Produces one item per entry of the thumbnail name array. The count is fixed when the adapter
	 * is constructed, and images come from CaptionStore.load with an ImageLoadTask.
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter {

		/**
		 * Thumbnails come from this array, while getPhotoPath reads full photos from
		 * Gallery180502_photo_files at the same position, so the two arrays are used index by
		 * index together.
		 */
		int filesArrayId = R.array.Gallery180502_photo_index_files;

		String[] fileNames;
		Resources resources;
		private CaptionStore captionStore = null;
		private final LayoutInflater inflater;
		private int thumbnailSize;
		private OnIndexChangedListener listener;

		public final static class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private OnIndexChangedListener listener;

			ImageView thumbnail = null;

			public GalleryViewHolder(View itemView, int thumbnailSize, OnIndexChangedListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);

				// A long-press menu is attached only when at least one action is enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbnail of the computed column width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View view) {
				if (listener != null) {
					// getAdapterPosition returns RecyclerView.NO_POSITION when the holder is no
					// longer bound, and that value is passed on unchanged.
					int adapterPosition = getAdapterPosition();
					listener.onIndexChanged(adapterPosition);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes each menu item's id, which onContextItemSelected reads back
				// as the photo index.
				int position = this.getAdapterPosition();

				// Set the group title, must be common (i.e. not relative to the group) as it displays above all the context menu items
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				// Add each context menu item; group 1 is the wallpaper action, group 3 the share action
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		public GalleryAdapter(final Context context, int thumbnailSize, OnIndexChangedListener listener) {
			inflater = LayoutInflater.from(context);

			// CaptionStore is obtained once per adapter through getInstance and used for every
			// bind.
			captionStore = CaptionStore.getInstance(context);

			resources = context.getResources();
			fileNames = resources.getStringArray(filesArrayId);

			this.thumbnailSize = thumbnailSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
			if (viewHolder != null && viewHolder.thumbnail != null) {
				// For an entry "p7.jpg" this gives "Gallery180502/gallery_4/p7.jpg", the same
				// folder getPhotoPath uses.
				String thumbnailPath = "Gallery180502" + "/" + "gallery_4" + "/" + fileNames[position];
				ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, thumbnailPath);
				// The tag holds the path while the load may still be pending; when load returns a
				// drawable at once, it is shown and the tag is cleared.
				viewHolder.thumbnail.setTag(thumbnailPath);
				BitmapDrawable drawable = captionStore.load(thumbnailPath, imageLoadTask);
				if (drawable != null) {
					viewHolder.thumbnail.setImageDrawable(drawable);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflates with the parent's context rather than the inflater stored by the
			// constructor.
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View itemView = inflater.inflate(R.layout.index_grid_entry, parent, false);
			return new GalleryViewHolder(itemView, thumbnailSize, listener);
		}
	}

	@Override
	public final void onIndexChanged(int index) {
		Class<?> nextClass = null;
		try {
			// The detail activity is looked up by name; if the class is absent, the exception is
			// swallowed and the tap does nothing.
			nextClass = Class.forName("com.mivorio.dev616791.app694208.Gallery180502_Content");
			Intent intent = new Intent(this, nextClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen receives the tapped adapter position under "index_position".
			intent.putExtra("index_position", index);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException ignored) {
		}
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private Uri copyPhotoToGallery(int photoIndex, boolean wallpaper) {
		String assetFileName = getPhotoPath(photoIndex);
		Uri assetFileUri = null;
		if (assetFileName != "") {
			assetFileUri = Uri.parse(assetFileName);
			if (assetFileUri != null) {
				String fileName = assetFileUri.getLastPathSegment();
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (wallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					extension = ".jpg";
				}
				File picturesDir;
				// Uses getExternalStoragePublicDirectory from FROYO on, otherwise builds the
				// Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pensamientos Sabios");
				} else {
					picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pensamientos Sabios");
				}
				if (!picturesDir.exists()) {
					picturesDir.mkdirs();
				}
				String uniqueFileName = null;
				String picturesDirPath = picturesDir.getAbsolutePath();
				if (picturesDirPath != null) {
					uniqueFileName = uniqueFileName(picturesDirPath, fileName, extension);
				}
				Uri imageFileUri = null;
				if (uniqueFileName != null) {
					imageFileUri = Uri.parse(uniqueFileName);
				}
				File imageFile = null;
				if (imageFileUri != null) {
					imageFile = new File(imageFileUri.getPath());
				}
				if (imageFile != null) {
					try {
						AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetFileName);
						copyStream(fileDescriptor, imageFile);
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						// The scan request makes the copy visible to gallery apps and MediaStore.
						mediaScanIntent.setData(imageFileUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException ioe) {
						ioe.printStackTrace();
						// Returning null tells setAsPicture to stop.
						imageFileUri = null;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return imageFileUri;
			}
		}
		return null;
	}

	/**
	 * Returns a MediaStore content Uri for the file: the existing row found by its DATA path, or a
	 * newly inserted row if the file exists, otherwise null. The cursor is closed on both
	 * branches.
	 */
	private static Uri findMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();
		Cursor mediaCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
		if (mediaCursor != null && mediaCursor.moveToFirst()) {
			int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			mediaCursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else {
			if (mediaCursor != null) {
				mediaCursor.close();
			}
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, path);
				// The scan was only requested by broadcast, so the file may not be indexed yet;
				// inserting the path directly still yields a content Uri.
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	private static String uniqueFileName(String directory, String fileName, String extension) {
		String result = fileName + extension;
		File file = new File(directory, result);
		int counter = 0;
		while (file.exists()) {
			counter++;
			result = fileName + counter + extension;
			file = new File(directory, result);
		}
		return "file://" + directory + File.separator + result;
	}

	/**
	 * Copies the asset's bytes in 8 KB chunks. Both streams are closed in the finally block, and
	 * any IOException is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor fromFd, File to)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(fromFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(to));

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private String getPhotoPath(int photoIndex) {
		String path = "";
		// photoIndex must be a valid index into this array, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery180502_photo_files);
		// An empty entry yields "", which every caller checks before using the path.
		if (!"".equals(photoFiles[photoIndex])) {
			path = "Gallery180502" + "/" + "gallery_4" + "/" + photoFiles[photoIndex];
		}
		return path;
	}

	/**
	 * From GINGERBREAD on, or when IntentFallback prefers a chooser, this goes to setAsPicture.
	 * Otherwise it streams the asset straight to WallpaperManager.
	 */
	private void applyWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || IntentFallback.prefersChooser()) {
				setAsPicture(photoIndex);
			} else {
				String photoPath = getPhotoPath(photoIndex);
				if (photoPath != "") {
					try {
						// Set before setStream so the change broadcast finds it true.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(photoPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(stream);
						} finally {
							// The asset stream is closed even when setStream throws.
							stream.close();
						}
						Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
					} catch (IOException ioe) {
						wallpaperPending = false;
						Toast toast = Toast.makeText(Gallery180502.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		}
	}

	/**
	 * Copies the photo to public storage, resolves its MediaStore Uri and offers an
	 * ACTION_ATTACH_DATA chooser. If no activity handles it, the IntentFallback screen is shown,
	 * or the wallpaper is set directly from the asset.
	 */
	private void setAsPicture(int photoIndex) {
		if (wallpaperEnabled) {
			String photoPath = getPhotoPath(photoIndex);
			if (photoPath != "") {
				// wallpaperEnabled is true inside this branch, so the copy is always named
				// "wallpaper" plus the extension.
				Uri photoUri = copyPhotoToGallery(photoIndex, wallpaperEnabled);
				if (photoUri == null) {
					return;
				}
				File photoFile = new File(photoUri.getPath());
				Uri mediaUri = findMediaUri(Gallery180502.this, photoFile);
				if (mediaUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The receiving app needs these grants to read the content Uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// The chooser runs in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Analytics.logEvent("Photo", "Set picture as", photoPath);
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException ignored) {
						if (IntentFallback.hasFallback()) {
							IntentFallback.showFallback(Gallery180502.this);
						} else {
							// No "set as" handler available, so set the wallpaper directly
							try {
								if (photoPath != "") {
									try {
										wallpaperPending = true;
										InputStream stream = getResources().getAssets().open(photoPath);
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										try {
											wallpaperManager.setStream(stream);
										} finally {
											stream.close();
										}
										Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
									} catch (IOException ioe) {
										wallpaperPending = false;
										Toast toast = Toast.makeText(Gallery180502.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
										toast.show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean isParentReachable() {
		// The result depends only on themeChecker for the "material" theme name.
		return themeChecker.check(this, "material");
	}

	/**
	 * Holds the photo index between the permission request and onRequestPermissionsResult; it is
	 * also saved in onSaveInstanceState.
	 */
	private int pendingIndex;
	/**
	 * Set to 2 before the rationale dialog, whose OK button requests with it; the direct request
	 * uses the literal 2, which onRequestPermissionsResult matches.
	 */
	int permissionRequestCode;
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The item id is the adapter position stored by onCreateContextMenu. It is
		// RecyclerView.NO_POSITION when the holder was no longer bound as the menu opened, so no
		// photo can be acted on.
		int photoIndex = item.getItemId();

		// Switch based on the selected group

		if (photoIndex == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// The request code and the photo are stored before any dialog or request,
					// since the answer arrives asynchronously.
					permissionRequestCode = 2;
					pendingIndex = photoIndex;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							String alertText = getString(R.string.file_save_permission_request);

							DialogInterface.OnClickListener alertHandler = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// After the user sees the explanation, try again to request the permission.
											ActivityCompat.requestPermissions(Gallery180502.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
									}
								}
							};

							final AlertDialog alertDialog = new AlertDialog.Builder(this)
									.setMessage(alertText)
									.setPositiveButton(android.R.string.ok, alertHandler)
									.setNegativeButton(android.R.string.cancel, alertHandler)
									.create();
							alertDialog.show();
						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
					} else {
						// If the permission is already held, the wallpaper is applied at once with
						// no request.
						applyWallpaper(pendingIndex);
					}
				}
				return true;
			// No holder adds group 2 items, so this case only consumes any such item.
			case 2:
				return true;
			case 3:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String photoPath = getPhotoPath(photoIndex);
						if (photoPath != "") {
							// The asset path is appended to the provider's content Uri, so
							// "Gallery180502/gallery_4/p7.jpg" is shared through FileAssetProvider
							// without being copied.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/" + photoPath));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							// An empty photo entry leaves nothing to share, so no activity is
							// started.
							shareIntent = null;
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pendingIndex);
				}
				break;
			}
			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing the flag makes later wallpaper broadcasts silent until applyWallpaper sets
			// it again.
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setContentView() {
		// Supplies the layout that holds the R.id.recycler grid and the R.id.contentAdLayout
		// banner.
		setContentView(R.layout.photo_index_main);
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
	public void onDestroy() {
		super.onDestroy();

		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// Analytics labels this screen with a fixed type and the localized activity title.
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery180502_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		// These parent activity class names come from the activity_000_classes resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
}

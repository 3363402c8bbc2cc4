/*
 * Shows the gallery's bundled asset photos in a swipeable pager with a caption toggle, sharing and
 * a set-as-wallpaper action. The pager adapter builds each page from three parallel string arrays
 * (files, titles, captions). It keeps weak references to live fragments so the shared
 * captionsVisible flag can be pushed to them on toggle and while scrolling. Sharing copies the
 * asset into app-private storage behind a file provider URI. Wallpaper first checks storage
 * permission, then either streams the asset to WallpaperManager or copies it into the public
 * Pictures folder and offers an ATTACH_DATA chooser; wallpaperPending ties that attempt to the
 * receiver's success toast.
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
import android.content.res.AssetManager;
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

public class Gallery180502_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one checker is shared by every instance; it is only consulted in
     * isParentReachable.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity and reads wallpaperPending on each broadcast.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	int selectedIndex = -1;

	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean useIntentIndex = true;

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	/**
	 * Set true just before a direct WallpaperManager write and cleared on IOException or by the
	 * receiver after it shows the success toast, so only wallpaper changes started here produce
	 * that toast.
	 */
	private boolean wallpaperPending = false;
	private boolean shareEnabled = true;
	/**
	 * Gates the wallpaper context entry, the options menu item, applyWallpaper and setAsPicture.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private boolean captionsEnabled = true;
	/**
	 * One flag shared by the adapter's getItem and every page fragment; onCreate and
	 * onRestoreInstanceState overwrite it from saved state.
	 */
	private boolean captionsVisible = captionsEnabled;

	/**
	 * Set to 2 before a request so the rationale dialog's listener asks with the same code that
	 * onRequestPermissionsResult handles in its case 2.
	 */
	private int permissionRequestCode;

	/**
	 * Obtained once in onCreate and handed to every page fragment the adapter creates.
	 */
	private CaptionStore imageCache = null;

    @Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo"; 
	}
	
	@Override
    protected String getActivityTitleForAnalytics()
    {
		return getString(R.string.Gallery180502_activity_title);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery180502_activity_title);

		// A saved bundle wins over the default so a rotation keeps the user's caption choice; a
		// missing key falls back to visible.
		if(savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsEnabled;
		}
		
        imageCache = CaptionStore.getInstance(this);

		// Paired with unregisterReceiver in onDestroy; registering here lets the receiver see
		// wallpaper changes for as long as the activity exists.
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);		
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);
		
		// Converts 16dp to pixels for the gap between pages, e.g. 32 px on a screen with density
		// 2.0.
		final int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// An absent bundle or extra leaves initialIndex at -1, so the pager stays on page 0;
		// passing false jumps without a scroll animation.
		if(useIntentIndex)
		{
			final Bundle bundle = getIntent().getExtras();
			int initialIndex = -1;
			
			if(bundle != null)
			{
				initialIndex = bundle.getInt("index_position", -1);
			}
			
			if(initialIndex != -1)
			{
				pager.setCurrentItem(initialIndex, false);
			}
		}

        // The same banner placement is loaded again when the superclass triggers onDelayedAdLoad.
        AdBannerLoader.load(this,
                findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
	}
	
	@Override
    public void onDelayedAdLoad()
    {
    	super.onDelayedAdLoad();    	
        
        AdBannerLoader.load(this,
                findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
    }
	
    /**
     * The bounds check stops -1 or a position past the last page from reaching the adapter.
     * instantiateItem returns the existing fragment or creates one, and also refreshes its weak
     * reference.
     */
    private void updateCaptionFragment(int position, boolean captionsVisible, boolean animate)
    {
        if(position >= 0 && position < pagerAdapter.getCount())
        {
	        PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
	        
	        if(fragment != null)
	        {
	        	fragment.setCaptionState(captionsVisible, animate);
	        }
        }
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read back.
		if(outState != null)
		{
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Read before calling super, so the flag already holds the saved value while the
		// superclass restores the rest of the state.
		if(savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
    @Override
    public void onDestroy()
    {
    	super.onDestroy();

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Entries are told apart by group id (1 wallpaper, 3 share), not item id, which is 0 for
        // both; onContextItemSelected switches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if(wallpaperEnabled)
		{
    		menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
			
		if(shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
    }

    @Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		// The action always applies to the page currently shown.
		int position = pager.getCurrentItem();

		if(position != -1)
		{
			switch(menuItem.getGroupId())
			{		
				case 1:
				{
                    if(wallpaperEnabled)
                    {
                        checkWritePermissionAndSetWallpaper();
                    }
					
					return true;
				}
				case 2:
				{
					return true;
				}
				case 3:
				{
                    if(shareEnabled)
                    {
                        if(position != -1)
                        {
                            // Null when the asset has no path or the copy failed; nothing is
                            // started then.
                            Intent chooser = createShareChooser(position);
                            
                            if(chooser != null)
                            {
                                startActivity(chooser);
                            }
                        }
                    }
					
				    return true;
				}
			}
		}
		
		return super.onContextItemSelected(menuItem);
	}

    private void checkWritePermissionAndSetWallpaper()
    {
        // Both request paths use code 2, the case handled in onRequestPermissionsResult.
        permissionRequestCode = 2;
        
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Shows an explanation first; the listener requests the permission only on the
            // positive button, so cancelling leaves the wallpaper unchanged.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery180502_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };
                
                showPermissionRationale(rationale, rationaleListener);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
	        // Permission already granted, so the current page is applied at once without a round
	        // trip.
	        applyWallpaper(pager.getCurrentItem());
        }
        
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch(requestCode)
        {
            case 2:
            {
                // An empty grantResults array means the request was interrupted, so nothing is
                // applied; the page used is the one current when the result arrives.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    applyWallpaper(pager.getCurrentItem());
                }
                
                break;
            }
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Inflates the full menu, then removes the items whose feature flags are off.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if(menu != null)
		{
			if(!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			
			if(!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if(shareEnabled)
		{
	        // Added in code with the R.id.share id so the share case in onOptionsItemSelected
	        // matches it.
	        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
	        if(shareItem != null)
	        {
		        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	
		        if(shareItem != null)
		        {
			        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			        shareItem.setIcon(R.drawable.ic_share_black_24dp);
		        }
	        }
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	        case R.id.captions:
	        {
	        	// The current page is toggled with animation; every other live fragment is then
	        	// updated without animation through the weak references. Entries cleared by
	        	// destroyItem return null and are skipped, and pos is skipped because it is
	        	// already done.
	        	captionsVisible = !captionsVisible;

	        	int pos = pager.getCurrentItem();
	        	
	        	updateCaptionFragment(pos, captionsVisible, true);
	        	
	        	for(int i = 0; i < pagerAdapter.getCount(); i++)
	        	{
        			Fragment frag = null;
        			WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
        			if(fragRef != null)
        			{
        				frag = fragRef.get();
        			}
        			PhotoViewerFragment fragment = (i != pos) ? (PhotoViewerFragment)frag : null;
        			
        			if(fragment != null)
		        	{
        				fragment.setCaptionState(captionsVisible, false);
		        	}
	        	}
	        	
	            return true;
	        }
	        case R.id.share:
	        {
                     Intent shareIntent = createShareChooser(pager.getCurrentItem());
                     if(shareIntent != null)
                     {
                         startActivity(shareIntent);
                     }
		        return true;
	        }
	        case R.id.set_as_wallpaper:
	        {
				checkWritePermissionAndSetWallpaper();
		        return true;
	        }
	        default:
	        {
	    		return super.onOptionsItemSelected(item);
	        }
	    }
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument.
	 */
	private void showPermissionRationale(String rationale, DialogInterface.OnClickListener rationaleListener)
    {
        new AlertDialog.Builder(this).setMessage(rationale)
                .setPositiveButton(android.R.string.ok, rationaleListener)
                .setNegativeButton(android.R.string.cancel, rationaleListener)
                .create().show();
    }
    
	/**
	 * Copies the asset into getFilesDir under a millisecond-timestamp name that keeps the
	 * extension, e.g. "p1.jpg" becomes "<millis>.jpg", and attaches it as a file provider URI. Any
	 * exception closes the open streams and returns null; a blank path also yields null.
	 */
	private Intent createShareIntent(int position)
	{
		Intent intent = null;

		if(shareEnabled)
		{
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			String photoPath = getPhotoPath(position);

			if(photoPath != "")
			{
				// The extension keeps its dot, e.g. ".jpg".
				String extension = photoPath.substring(photoPath.lastIndexOf("."));

				String shareFileName = System.currentTimeMillis() + extension;
				File shareFile = new File(this.getFilesDir(), shareFileName);

				InputStream in = null;
				OutputStream out = null;
				try
				{
					in = getAssets().open(photoPath);
					byte[] buf = new byte[1024];
					int len;
					out = new FileOutputStream(shareFile);
					while((len = in.read(buf, 0, buf.length)) > 0)
					{
						out.write(buf, 0, len);
					}
					out.close();
					in.close();

					// The authority is the package name plus ".provider"; the read-grant flag lets
					// the receiving app open the URI.
					final Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, photoUri);
				}
				catch(Exception ex)
				{
					try
					{
						if(out != null)
						{
							out.close();
						}
						if(in != null)
						{
							in.close();
						}
					}
					catch(IOException closeError)
					{
					}
					return null;
				}
			}
			else
			{
				intent = null;
			}
		}
		
		return intent;
	}
    
	/**
	 * Wraps the share intent in a chooser titled share_using; a null intent passes through
	 * unchanged.
	 */
	private Intent createShareChooser(int position)
	{
		Intent intent = null;
		
		if(shareEnabled)
		{
			intent = createShareIntent(position);
			
			if(intent != null)
			{
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		
		return intent;
	}

	/**
	 * Maps a page index to an asset path by prefixing the asset folder, e.g. entry "p1.jpg" gives
	 * "Gallery180502/gallery_4/p1.jpg". An out-of-range index or blank entry returns "", which
	 * callers treat as no photo.
	 */
	private String getPhotoPath(int position)
	{
		String path = "";
		Resources res = getResources();
		String[] photoPaths = res.getStringArray(R.array.Gallery180502_photo_files);

		if(position >= 0 && position < photoPaths.length)
		{
			String photoPath = photoPaths[position];

			if(!"".equals(photoPath))
			{
					String assetFolderReference = "Gallery180502/gallery_4/";
					path = assetFolderReference + photoPath;
			}
		}
		
		return path;
	}

	/**
	 * Supplies one PhotoViewerFragment per photo and tracks which fragments are alive so the
	 * activity can reach them.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
        /**
         * Maps each position to a weak reference to its fragment, so the map never keeps a
         * destroyed page in memory. instantiateItem refreshes an entry and destroyItem clears it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
	
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
	
		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			
			Resources res = getResources();
			
			if(res != null)
			{
				String[] photoPaths = res.getStringArray(R.array.Gallery180502_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery180502_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery180502_photo_captions);
				
				if(photoPaths != null && photoTitles != null && photoCaptions != null)
				{
					String assetFolderReference = "Gallery180502/gallery_4/";
					// The titles and captions arrays are indexed by the same position as the files
					// array, whose length sets getCount. The fragment takes captionsVisible as it
					// is at creation time.
					fragment = PhotoViewerFragment.newInstance(assetFolderReference + photoPaths[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Re-reads the array on every call; the photo count equals the number of file entries.
			return getResources().getStringArray(R.array.Gallery180502_photo_files).length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = null;
            Object base = super.instantiateItem(container, position);

            if(base != null)
            {
            	fragment = (PhotoViewerFragment)base;
                // Clears the stale reference before replacing it, so any holder of the old one
                // sees null.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if(weakRef != null)
                {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return base;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

            // The map entry stays but its reference is cleared, so the caption loop in
            // onOptionsItemSelected gets null and skips it.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if(weakRef != null)
            {
                weakRef.clear();
            }
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		// Clears the pager's activeView before syncing the newly selected page's caption state.
		pager.activeView = null;
		
		updateCaptionFragment(position, captionsVisible, false);
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a swipe the page at position and the one to its right can both be visible, so
		// both get the current caption state; position + 1 past the end is dropped by the bounds
		// check.
		updateCaptionFragment(position, captionsVisible, false);
	    updateCaptionFragment(position + 1, captionsVisible, false);
	}

    
	private Uri copyPhotoToGallery(int selectedPhotoIndex, boolean isWallpaperMode)
	{
		Uri imageUri = null;

		String photoPath = getPhotoPath(selectedPhotoIndex);

		if(photoPath != "")
		{
			// The asset path is parsed only to take its last segment as the file name.
			imageUri = Uri.parse(photoPath);

			if(imageUri != null)
			{
				String fileName = imageUri.getLastPathSegment();
				String extension = fileName.substring(fileName.lastIndexOf("."));

				if(isWallpaperMode)
				{
					if(fileName == null || "".equals(fileName))
					{
						fileName = "wallpaper";
						extension = ".jpg";
					}
					else
					{
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				}
				else
				{
					if(fileName == null || "".equals(fileName))
					{
						fileName = "image";
						extension = ".jpg";
					}
				}

                File dir;
                // From FROYO on, the public Pictures directory comes from the platform API; older
                // builds assemble the same path from the storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Pensamientos Sabios");
                }
                else
                {
                    dir = new File(Environment
                            .getExternalStorageDirectory()
                            + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Pensamientos Sabios");
                }

				if(!dir.exists())
				{
					dir.mkdirs();
				}

				String dir_path = dir.getAbsolutePath();
				File f = null;
				// Reset here so the method returns null when no output file can be resolved.
				imageUri = null;

				if(dir_path != null)
				{
					String output_file = uniqueFileName(dir_path, fileName, extension);

					if(output_file != null)
					{
						imageUri = Uri.parse(output_file);

						if(imageUri != null)
						{
							f = new File(imageUri.getPath());
						}
					}
				}

				if(f != null)
				{
					try
					{
                        AssetManager am = getResources().getAssets();
                        // openFd succeeds only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException subtype, which the catch below
                        // handles.
                        AssetFileDescriptor afd = am.openFd(photoPath);

                        copyStream(afd, f);
						// The scan broadcast lets the copy reach MediaStore, where findMediaUri
						// looks it up.
						sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					}
					catch(IOException e)
					{
						e.printStackTrace();
						imageUri = null;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return imageUri;
	}

	/**
	 * Copies through an 8 KB buffer; errors are printed and rethrown to the caller, and both
	 * streams are closed in finally.
	 */
	private static void copyStream(AssetFileDescriptor input, File outputFile) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		
		try
		{
			byte[] buffer = new byte[1024 * 8];
			int count = 0;

			is = new BufferedInputStream(input.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			
	        while ((count = is.read(buffer)) != -1)
	        {
	            os.write(buffer, 0, count);
	        }
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
				
				if(os != null)
				{
					os.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Before GINGERBREAD, unless IntentFallback prefers a chooser, the asset is streamed directly
	 * into WallpaperManager; otherwise setAsPicture offers an ATTACH_DATA chooser.
	 */
	private void applyWallpaper(int index)
	{
		if(wallpaperEnabled)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentFallback.prefersChooser())
			{
				String photoPath = getPhotoPath(index);

				if(photoPath != "")
				{
					try
					{
						// Set before setStream so the wallpaper-changed broadcast that follows
						// finds it true and shows the success toast.
						wallpaperPending = true;
						InputStream stream = getResources().getAssets().open(photoPath);
						try
						{
							WallpaperManager.getInstance(Gallery180502_Content.this).setStream(stream);
						}
						finally
						{
							stream.close();
						}
		                Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(Gallery180502_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				setAsPicture(index);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
	protected int getDetailOverridesResId()
	{
    	// Swaps each unpinned detail style for its pinned counterpart; any other style is returned
    	// unchanged.
    	int resId = super.getDetailOverridesResId();

    	if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
    	{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    	}
    	else if(resId == R.style.DetailOverrides_UnpinnedNoImage)
    	{
			resId = R.style.DetailOverrides_PinnedNoImage;
    	}
    	
    	return resId;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
    }
    
	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected boolean isParentReachable()
	{
		return themeChecker.check(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content URI. If none matches but the file exists, inserts a new row and returns that
	 * URI; otherwise returns null. The cursor is closed in every case.
	 */
	private static Uri findMediaUri(Context context, File imageFile)
	{
		final String path = imageFile.getAbsolutePath();

		Uri matchUri = null;
		final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);

		if(cursor != null && cursor.moveToFirst())
		{
			final int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			final int id = cursor.getInt(columnIndex);
			matchUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if(imageFile.exists())
		{
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			matchUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		if(cursor != null)
		{
			cursor.close();
		}

		return matchUri;
	}

	private static String uniqueFileName(String path, String baseName, String extension)
	{
		File f;

		String newName = baseName + extension;
		f = new File(path, newName);

		int idx = 0;
		while(f.exists())
		{
			idx++;
			newName = baseName + idx + extension;
			f = new File(path, newName);
		}

		return "file://" + path + File.separator + newName;
	}

	/**
	 * Copies the photo into the gallery, resolves its MediaStore content URI and launches an
	 * ATTACH_DATA chooser. If no activity can handle it, shows IntentFallback's screen when one
	 * exists, or else writes the asset to WallpaperManager directly.
	 */
	private void setAsPicture(int selectedPhotoIndex)
	{
		if(wallpaperEnabled)
		{
			String path = getPhotoPath(selectedPhotoIndex);

			if(path != "")
			{
				// wallpaperEnabled is true inside this branch, so the copy always uses the
				// "wallpaper" base name.
				Uri imageUri = copyPhotoToGallery(selectedPhotoIndex, wallpaperEnabled);
				if(imageUri == null)
				{
					return;
				}
				File imageFile = new File(imageUri.getPath());

				Uri photoUri = findMediaUri(this, imageFile);

				if(photoUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(photoUri, "image/*");
					intent.putExtra("mimeType", "image/*");

					// Grants read and write access to the content URI to whichever app the user
					// picks; NEW_TASK is added to the chooser.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Analytics.logEvent("Photo", "Set picture as", path);
					try
					{
						startActivity(chooserIntent);
					}
					catch(ActivityNotFoundException ex)
					{
						if(IntentFallback.hasFallback())
						{
							IntentFallback.showFallback(Gallery180502_Content.this);
						}
						else
						{
							try
							{
								if(path != "")
								{
									try
									{
										// Same direct path as applyWallpaper: the flag is raised
										// before setStream so the receiver can confirm success.
										wallpaperPending = true;
										InputStream stream = getResources().getAssets().open(path);
										try
										{
											WallpaperManager.getInstance(Gallery180502_Content.this).setStream(stream);
										}
										finally
										{
											stream.close();
										}
										Analytics.logEvent("Photo", "Set as wallpaper", path);
									}
									catch (IOException e)
									{
										wallpaperPending = false;
										Toast.makeText(Gallery180502_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch(NullPointerException npe)
							{
								// ignored
							}
						}
					}
				}
			}
		}
	}

    /**
     * Shows the success toast only while wallpaperPending is set, then clears it, so later
     * wallpaper changes made elsewhere stay silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    };
}

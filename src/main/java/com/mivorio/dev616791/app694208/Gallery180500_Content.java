/*
 * Shows bundled asset photos in a horizontally swiping pager, one fragment per entry of a resource
 * string array, with titles and captions taken from parallel arrays. The user can toggle captions,
 * share a photo, or set one as wallpaper. The adapter keeps weak references to the pages it
 * builds, so a caption toggle can reach pages that are not on screen, and the page-change
 * callbacks reapply the current caption state as pages scroll into view. Sharing copies the asset
 * into app-private storage and offers a provider URI through a chooser. Setting a wallpaper first
 * checks the storage permission, then either exports the photo and offers an attach-data chooser
 * or streams the asset straight to WallpaperManager.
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

public class Gallery180500_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/*
	 * The photo pager object -- provides horizontal swiping functionality
	 */
	PhotoViewPager pager;

	/*
	 *  Adapter used to initialize fragments for each page photo
	 */
	PhotoPagerAdapter pagerAdapter;
	
	/*
	 * Index position of photo to display initially.
	 */
	
	int startPosition = -1;
	
	/**
	 * true if the photo position given in this activity's intent extras should be used
	 */
	
	private boolean useIntentPosition = true;

	/**
	 * true if the set as wallpaper option is enabled
	 */
	
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();

	/**
	 * true if the share option is enabled
	 */
	private boolean shareEnabled = true;

	/**
	 * true if the image caption option is enabled. 
	 */
	private boolean captionsEnabled = true;
	
	/**
	 * handler that is invoked when a change to the wallpaper has successfully changed
	 */
	
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
	/**
	 * Tracks whether the specified photo is displayed with or without captions
	 */
	private boolean captionsShown = captionsEnabled;
	
	/**
	 * If the user selected the wallpaper option from this activity, we need to 
	 * handle the broadcast - otherwise we can ignore it
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Helper passed to each photo page for its captions
	 */
	private CaptionStore imageCache = null;
	/**
	 * Standard lifecycle override -- saves state variable
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
          // Stores captionsShown under "CaptionState" so a recreated activity keeps the user's
          // toggle; onCreate and onRestoreInstanceState read the same key.
          super.onSaveInstanceState(outState);
	      if(outState != null) {
	          outState.putBoolean("CaptionState", captionsShown);
	      }
	}
	
	/**
	 * Standard lifecycle override -- restores state variable
	 */
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			// A missing key defaults to captions shown, the same default onCreate uses for this
			// key.
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected boolean isParentReachable() {
		// Whether parent navigation is offered depends on the shared static themeChecker's answer
		// for "material".
		return themeChecker.check(this, "material");	
	}
	
	
	@Override
	public String[] getParentClassNamesArray() {
	    return getResources().getStringArray(R.array.activity_000_classes);
	}

	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	
	@Override
	protected int getDetailOverridesResId() {
		// Maps the two unpinned detail styles to their pinned counterparts, e.g. UnpinnedNoImage
		// becomes PinnedNoImage; any other style is returned unchanged.
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return result;
	}
		
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery180500_activity_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery180500_activity_title);
		
		
		// Initialize the caption state from the saved instance state if there is one,
		// otherwise from the captionsEnabled default
		captionsShown = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled);
		
		// Helper that is handed to each photo page
		imageCache = CaptionStore.getInstance(this);
		
	    // Registered here and unregistered in onDestroy; keep the two calls paired so the receiver
	    // is neither leaked nor unregistered twice.
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
	    registerReceiver(wallpaperChangeReceiver, filter);

	    // Initialize the pager object
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16dp to pixels for the current density and truncates, e.g. density 2.0 gives a
		// 32px gap between pages.
		pager.setPageMargin( (int) TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		
		// Set change listener -- needed to deal with caption repositioning
		pager.setOnPageChangeListener(this);

		
		// useIntentPosition is never cleared in this class, so the launch intent's position is
		// always consulted.
		if(useIntentPosition) {
			Bundle data = getIntent().getExtras();
			int position = -1;
			if (data != null ) {
			    // A missing "index_position" extra reads as -1, which leaves the pager on its
			    // first page; a given position is jumped to without animation.
			    position = data.getInt("index_position",-1);
			}
		    if(position != -1) {
		    	pager.setCurrentItem(position, false);
		    }
		}
		// The content banner is requested here and again in onDelayedAdLoad, both into the same
		// layout.
		AdBannerLoader.load(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.load(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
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
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	/**
	 * An inner class rather than a static one, so it can read and reset the activity's
	 * wallpaperPending flag.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		     // Make a toast if we know that the change came from here
			  if(wallpaperPending) {
				 Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				 wallpaperPending = false;
			  }
		  }
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Creates a options menu as long as the extra menu options are configured
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		
		// Captions and wallpaper come from the inflated menu and are removed when disabled; share
		// is added in code below instead.
		if (menu != null) {
			
			if(!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		// Share is always shown as an action with its share icon rather than sitting in the
		// overflow.
		if (shareEnabled) {

			// If the share button is visible, then add it as an item to
			// the options menu
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) { 
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (item != null ) { 
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Context items are distinguished by group id (1 for wallpaper, 3 for share), because
		// every item id is 0; onContextItemSelected switches on the group.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		if (shareEnabled) {
		        menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {  
        int selectedPosition = pager.getCurrentItem() ;
        if (selectedPosition == -1) {
            // No page is selected. Just return.
            return super.onContextItemSelected(item);
        } 
        
        boolean success = true;
        // Group 2 is handled as a no-op, and no item in that group is added by
        // onCreateContextMenu.
        switch (item.getGroupId()) {

           case 1:
               if (wallpaperEnabled) {
                   // Wallpaper goes through the permission check, which calls setAsWallpaper
                   // itself once access is available.
                   ensureStoragePermission();
               }
               break;	
           case 2:
               break;
           case 3:
    	       if (shareEnabled) {
    	           Intent sharingIntent = createShareChooser(selectedPosition);
    	           if(sharingIntent != null) {
    	               startActivity(sharingIntent);
    	           } 
    	       }
    	       break;    	     
    	   default:
    	       success =  super.onContextItemSelected(item);
    	}
 
   return success;        
}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Use a special handler for the setAsWallpaper option
		case R.id.set_as_wallpaper:
			ensureStoragePermission();
			return true;
			
		case R.id.share:
			Intent sharingIntent = createShareChooser(pager.getCurrentItem());
			if (sharingIntent != null) {
				startActivity(sharingIntent);
			}
			return true;

		case R.id.captions:
			// Flips the shared flag first, so pages built later by getItem start in the new state.
			captionsShown = !captionsShown;
			int currentPage = pager.getCurrentItem();
			
			// Immediate response (with animation) to whatever is visible
			applyCaptionState(currentPage, captionsShown, true);
			
			// Save the state and let other pages catch up as needed
			for(int i=0; i < pagerAdapter.getCount(); i++) {
				Fragment fragment = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if(ref != null) {
					fragment = ref.get();
				}
				PhotoViewerFragment f = (PhotoViewerFragment) fragment;
				if(i != currentPage) {
					if(f != null) {
						f.setCaptionState(captionsShown, false);
					}
				}
			}

			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Includes a prompt for user input when necessary to ensure that the set wallpaper
	 * system does its job properly
	 */
	
	private void ensureStoragePermission() {
        // Stored in a field so the dialog callback below requests permission with the same code
        // that onRequestPermissionsResult checks.
        permissionRequestCode = REQUEST_PERMISSION_WALLPAPER;
        // Write access to external storage is needed because exportPhoto writes into the public
        // Pictures directory.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                 // Both dialog buttons share one listener, so a permission request is made only
                 // when which is the positive button.
                 showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery180500_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_WALLPAPER);
            }
        } else {
            // Permission is already held, so the current page is set as wallpaper at once.
            setAsWallpaper(pager.getCurrentItem());
        }
	}

	private int permissionRequestCode;
    private static final int REQUEST_PERMISSION_WALLPAPER = 2;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for any other request code are passed on to the superclass.
		if (requestCode != REQUEST_PERMISSION_WALLPAPER) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// An empty grantResults array, returned when the request is interrupted, counts as a
		// denial, and a denial does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

    /**
	 * Shows, hides, or animates (shows or hides) the caption
	 * for the specified Fragment
	 * 
	 * @param index
	 * @param showCaptions
	 * @param animate
	 */
	
	private void applyCaptionState(int index, boolean showCaptions, boolean animate) {
	  // Out-of-range indexes are ignored. For example, with 5 photos, scrolling on page 4 asks for
	  // page 5, which is skipped.
	  if(index >= 0  && index < pagerAdapter.getCount()) {
	      // instantiateItem returns the existing fragment for the position or builds one through
	      // getItem, and the override below also refreshes its weak reference.
	      PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
		  if(f != null) {
		     f.setCaptionState(showCaptions, animate);
		  }
	  }
	}
	
	/**
	 * Handle the ViewPager scroll event to reposition the caption
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While a drag is in progress the current page and the next one are both partly visible,
		// so both get the caption state.
		applyCaptionState(position, captionsShown, false);
		applyCaptionState(position+1, captionsShown, false);
	}

	/**
	 * Set caption for newly visible page
	 */
	@Override
	public void onPageSelected(int position) {
		// Clears the pager's activeView before the newly selected page's caption is applied.
		pager.activeView = null;
		applyCaptionState(position, captionsShown, false);
	}
	
	/**
	 * Scroll state changes need no handling; the scroll handler sets the visible caption
	 */
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
     * Pager adapter to properly instantiate the child pages.
     * Keeps weak references to the fragments it has instantiated.
     */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are cleared but never removed, so a lookup can return a
         * reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reuses the fragment it holds for this position or creates one
            // through getItem.
            final Object fragment = super.instantiateItem(container, position);
            if(fragment != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                // The earlier reference for this position is cleared before it is replaced, so
                // only the newest fragment is reachable through the map.
                WeakReference<Fragment> refPrior = fragmentRefs.get(position);
                if(refPrior!= null) {
                    refPrior.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return fragment;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            
            // unlink the weak reference
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref!= null) {
                ref.clear();
            }
        }

        /**
         * The number of pages to display is the length of the photo_files array
         */
        @Override
        public int getCount() {
        	// The count is read from resources on every call; the titles and captions arrays must
        	// have at least this many entries for getItem to index them.
        	return getResources().getStringArray(R.array.Gallery180500_photo_files).length;
        }

        /**
         * Builds one page of the viewer -- the fragment
         */
        @Override
        public Fragment getItem(int position) {
    		Resources r = getResources();
    		if(r != null) {
        		String[] fileNames = r.getStringArray(R.array.Gallery180500_photo_files);
        		String[] titles = r.getStringArray(R.array.Gallery180500_photo_titles);
        		String[] captions = r.getStringArray(R.array.Gallery180500_photo_captions);
        		if(fileNames != null && titles != null && captions !=null) {
        	            // Uses the same asset prefix as getPhotoPath and passes the current
        	            // captionsShown, so a newly built page matches the toggle.
        	            return PhotoViewerFragment.newInstance(
        	        	        "Gallery180500/gallery_3/" + fileNames[position],
        	    	               titles[position], captions[position], captionsShown, imageCache);
        		}
    		}  
    		// Reached only when resources or any of the three arrays are unavailable.
    		return null;
        }       
    }  

	/**
	 * Wraps the share intent for the given page in a chooser
	 */

	private Intent createShareChooser(int selectedPosition) {
	
			// Returns null when sharing is disabled or no share intent could be built; both
			// callers skip startActivity on null.
			if (shareEnabled) {
				Intent intent = createShareIntent(selectedPosition);
				if (intent != null) {
					return Intent.createChooser(intent, getString(R.string.share_using));
				}
			}
			return null;
	}
	
	/**
	 * Creates a share intent for the photo at the given page
	 * @param selectedPosition
	 */
	private Intent createShareIntent(int selectedPosition) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String filename = getPhotoPath(selectedPosition);
            if(filename != "") {
            	// The extension is taken from the last dot and the copy is named after the current
            	// time in milliseconds, e.g. "a.jpg" becomes "<millis>.jpg", so every share writes
            	// a new file.
            	String extension = filename.substring(filename.lastIndexOf("."));
            	String outputFilename = String.valueOf(System.currentTimeMillis()) + extension;
            	// The copy goes into app-private storage, so the share needs no storage
            	// permission.
            	File outputFile = new File(getFilesDir(), outputFilename);
            	
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = getAssets().open(filename);
                    byte[] buffer = new byte[1024];
                    fos = new FileOutputStream(outputFile);
                    // Copies 1024-byte chunks until read reports no more data (a length of 0 or
                    // -1).
                    while(true) {
                      int length = is.read(buffer, 0, buffer.length);
                      if(length <= 0) break;
                      fos.write(buffer, 0, length);
                    }
                    fos.close();
                    is.close();
                    
                    // The authority is the package name plus ".provider"; the read-grant flag lets
                    // the receiving app open the returned content URI.
                    Uri image = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, image);
                    return intent;
                } catch(Exception e) {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException closeError) {
                    }
            	    return null;
            	}
            }
        }
        return null;
    }

	
	/**
	 * Returns include asset folder + filename for photo at index position
	 * 
	 * @param pageNumber
	 * @return
	 */
	
	private String getPhotoPath(int pageNumber) {
		String[] paths = getResources().getStringArray(R.array.Gallery180500_photo_files);
		// Returns an empty string for a negative, too-large or blank entry; every caller checks
		// for that before using the path.
		if(pageNumber < 0 || pageNumber >= paths.length || "".equals(paths[pageNumber])) {
			return "";
		}
		return "Gallery180500/gallery_3/" + paths[pageNumber];
	}

	
	/**
	 * Sets the currently displayed photo as the wallpaper
	 * 
	 * @param pageNumber index position
	 */
	
	private void setAsWallpaper(int pageNumber) {

		if (wallpaperEnabled) {
			// On GINGERBREAD and later, or when IntentFallback prefers a chooser, the photo is
			// exported and offered through a chooser; otherwise the asset is streamed straight to
			// WallpaperManager.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || IntentFallback.prefersChooser()) {
				setAsPicture(pageNumber);
			} else {
				String assetPath = getPhotoPath(pageNumber);
				if(assetPath != "") {
				    try {
					    // The flag is set before setStream so the resulting broadcast produces the
					    // success toast, and it is reset if the write fails.
					    wallpaperPending = true;
					    InputStream is = getResources().getAssets().open(assetPath);
					    WallpaperManager mgr = WallpaperManager.getInstance(this);
					    try {
					        mgr.setStream(is);
					    } finally {
					        is.close();
					    }
					    Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetPath);
				    } catch (IOException e) {
				    	wallpaperPending = false;
					    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				    }
				}
			}
		}
		
	}
	
	private Uri exportPhoto(int selectedPosition, boolean isForWallpaper) {
		
	    String filename = getPhotoPath(selectedPosition);
	    Uri outputUri = null;
		if(filename != "") {
		    // The asset path is parsed only to get its last segment, e.g.
		    // "Gallery180500/gallery_3/a.jpg" gives "a.jpg".
		    Uri fileUri = Uri.parse(filename);
		    if(fileUri != null) {
		        String filenameStub = fileUri.getLastPathSegment();
		        String fileExt = filenameStub.substring(filenameStub.lastIndexOf("."));
		        // Wallpaper exports are renamed "wallpaper" and keep the source extension;
		        // uniqueFileName then makes repeats wallpaper1.jpg, wallpaper2.jpg and so on.
		        if(isForWallpaper) {
		        	if(filenameStub != null && !"".equals(filenameStub)) {
		  		        fileExt = filenameStub.substring(filenameStub.lastIndexOf("."));
		  		        filenameStub = "wallpaper";
		        	} else {
		        		fileExt = ".jpg";
				        filenameStub = "wallpaper";
		        	}
		        }  else {
		        	if(filenameStub == null || "".equals(filenameStub)) {
		        		fileExt = ".jpg";
		        		filenameStub = "image";
		        	}
		        }
				File outputDirectory;
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			    	// Exports go into a fixed subfolder of the public Pictures directory.
			    	outputDirectory = new File(Environment.getExternalStoragePublicDirectory(
			    		Environment.DIRECTORY_PICTURES), File.separator + "Pensamientos Sabios");
			    } else {
			    	outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pensamientos Sabios");
			    }  
			    
			    // Make sure the Pictures output directory exists.
	            if (outputDirectory != null && !outputDirectory.exists()) {
	                // The mkdirs result is not checked; if the folder cannot be created, the copy
	                // below fails with an IOException and is handled there.
	                outputDirectory.mkdirs();
	            }
			    
			    String outputPath = null;
			    File outputFile = null;
			    if (outputDirectory != null) {
			    	outputPath = outputDirectory.getAbsolutePath();
					outputPath = uniqueFileName(outputPath, filenameStub, fileExt);
			    }
			    if(outputPath != null) {
				    outputUri = Uri.parse(outputPath);
				    if(outputUri != null) {
					    outputFile = new File(outputUri.getPath());
				    }
			    }
		        if(outputFile != null) {
			        // Copy the asset into the output file and let the media scanner know about it
			        try {
			            // openFd works only for assets stored uncompressed in the package;
			            // otherwise it throws an IOException, which is handled below.
			            copyAssetToFile(getResources().getAssets().openFd(filename),outputFile);
				        Intent intent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
				        sendBroadcast(intent);
			        } catch (IOException e) {
				     e.printStackTrace();
				     // A null result tells setAsPicture that the export failed, and it returns
				     // early.
				     outputUri = null;
				     Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			        }
			    }
			}
		}	
		// Null when the page has no asset path or the copy failed.
		return outputUri;
	}

	/**
	 * Exports the photo and offers it through a "set picture as" chooser.  If no
	 * activity handles the chooser, IntentFallback is used when available, otherwise
	 * the photo is set as the wallpaper directly
	 *   
	 * @param selectedPosition
	 */
	
	private void setAsPicture(int selectedPosition) {
		
	
        if (wallpaperEnabled) {
		    String assetName = getPhotoPath(selectedPosition);
		    if(assetName != "") {
			    // wallpaperEnabled is always true inside this branch, so the export is always
			    // named as a wallpaper.
			    Uri outputUri = exportPhoto(selectedPosition, wallpaperEnabled);
			    if(outputUri == null) {
			        return;
			    }
			    // The file path is turned into a MediaStore content URI, looking up an existing
			    // row or inserting a new one.
			    Uri contentUri = getMediaStoreUri(this, new File(outputUri.getPath()));
			    
			    if(contentUri != null) {
			        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			        intent.setDataAndType(contentUri, "image/*");
			        intent.putExtra("mimeType","image/*");
		        
			        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                           
			        // NEW_TASK is added to the chooser intent only, not to the inner attach-data
			        // intent.
			        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        Analytics.logEvent(getActivityTypeForAnalytics(), "Set picture as", assetName);
			        
			        try {
			    	    startActivity(chooserIntent);
			        } catch(ActivityNotFoundException e){
			            if(IntentFallback.hasFallback()) {
			    		    IntentFallback.showFallback(this);
			            } else {
			            	try {
			            	    if(assetName != "") {
			            	        try {
			            	            // Set before writing so the broadcast receiver shows the
			            	            // success toast; cleared if the write fails.
			            	            wallpaperPending = true;
			            	            InputStream is = getResources().getAssets().open(assetName);
			            	            try {
			            	                WallpaperManager.getInstance(this).setStream(is);
			            	            } finally {
			            	                is.close();
			            	            }
			            	            Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper", assetName);
			            	        } catch (IOException ioe) {
			            	            wallpaperPending = false;
			            	            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			            	        }
			            	    }
			            	} catch(NullPointerException npe) {
			            		// Ignored
			            	}
			            }
			        }
		        }
	        }
        }
	}
	

	/**
	 * Copies the contents of an asset to a file
	 * 
	 * @param asset
	 * @param outputFile 
	 * @throws IOException 
	 */
	
	private static void copyAssetToFile(AssetFileDescriptor asset, File outputFile) throws IOException {
		InputStream in =  null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			// Copies 8192-byte chunks until read returns -1 at end of stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The error is logged and rethrown, so exportPhoto's catch shows the failure toast.
			throw e;
		} finally {
			// Closing the output stream also flushes its buffer; an error during close is rethrown
			// like a copy error.
			try {
				if(in != null) {
				    in.close();
				}
				if(out != null) {
				    out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	
	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        // One listener serves both buttons, so it must check which button was pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }
	
	 private static Uri getMediaStoreUri(Context context, File file) {
		        // return the MediaStore Uri for the file, adding it to the MediaStore if needed
		        Uri uri = null;
		        String filePath = file.getAbsolutePath();
		        // Looks for an image row whose DATA column equals the file's absolute path.
		        Cursor cursor = context.getContentResolver()
		                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                        new String[] { MediaStore.Images.Media._ID },
		                        MediaStore.Images.Media.DATA + "=? ",
		                        new String[] { filePath }, null);
		        if (cursor != null && cursor.moveToFirst()) {
		            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		            // Takes the first matching row's id, e.g. id 42 gives EXTERNAL_CONTENT_URI/42.
		            int id = cursor.getInt(idIndex);
		            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		        } else {
		            // A row is inserted only if the file exists; otherwise null is returned and
		            // setAsPicture offers no chooser.
		            if (file.exists()) {
		                ContentValues values = new ContentValues();
		                values.put(MediaStore.Images.Media.DATA, filePath);
		                uri = context.getContentResolver().insert(
		                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            }
		        }
		        // The cursor is closed whichever branch ran.
		        if (cursor != null) {
		            cursor.close();
		        }
		        return uri;
		}

	
	private static String uniqueFileName(String outputDirectoryName, String fileStub, String 
			fileExtension) {
		File dir = new File(outputDirectoryName); 
		// If "wallpaper.jpg" exists, i becomes 1 and "wallpaper1.jpg" is tried, then
		// "wallpaper2.jpg", until a free name is found.
		String fileName = fileStub + fileExtension;
		int i=0;
		File f1 = new File(dir, fileName);
		while(f1.exists()){ 
			i++;
			fileName = fileStub + i + fileExtension; 
			f1 = new File(dir, fileName);
		}
		return "file://" + outputDirectoryName + File.separator + fileName;
	}

	
}

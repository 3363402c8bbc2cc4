/*
 * Runs each test once per detail screen. The first parameter names the class, the folder is the
 * asset prefix and the title is the expected toolbar title. open builds the screen through
 * Robolectric's activity controller, with an optional index_position extra, and shown drains
 * pending work and finds the pager. Page assertions go through page, which finds a live pager
 * child by its title text, so the lookup does not depend on the order the pager keeps its children
 * in.
 */
package com.mivorio.dev616791.app694208;

import static com.mivorio.dev616791.app694208.Screens.asset;
import static com.mivorio.dev616791.app694208.Screens.idle;
import static com.mivorio.dev616791.app694208.Screens.longPressAndChoose;
import static com.mivorio.dev616791.app694208.Screens.picturesDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The five detail screens, each started with the intent its index screen sends.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DetailScreenTest
{
    /**
     * Passed both to grantPermissions and to onRequestPermissionsResult, which the screens handle
     * under request code 2.
     */
    private static final String[] WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @Parameters(name = "{0}")
    public static List<Object[]> screens()
    {
        // The screen name is appended to Screens.PACKAGE. Asset paths are the folder plus a file
        // such as photo2.jpg, and page titles start with the title.
        return Arrays.asList(new Object[][] {
                { "Gallery111575_Content", "Gallery111575/gallery_0/", "Gallery 1" },
                { "Gallery111578_Content", "Gallery111578/gallery_1/", "Gallery 2" },
                { "Gallery111581_Content", "Gallery111581/gallery_2/", "Gallery 3" },
                { "Gallery180500_Content", "Gallery180500/gallery_3/", "Gallery 4" },
                { "Gallery180502_Content", "Gallery180502/gallery_4/", "Gallery 5" } });
    }

    private final String screen;
    private final String folder;
    private final String title;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends MivorioActivity> controller;
    private MivorioActivity activity;
    private PhotoViewPager pager;

    public DetailScreenTest(String screen, String folder, String title)
    {
        this.screen = screen;
        this.folder = folder;
        this.title = title;
    }

    @Before
    public void decodeImagesInLine() throws Exception
    {
        Screens.decodeImagesInLine();
        Screens.forgetFileProviderRoots();
    }

    private void open(Integer position) throws Exception
    {
        // asSubclass throws at once if a parameter names a class that is not a MivorioActivity.
        Class<? extends MivorioActivity> type = Class.forName(Screens.PACKAGE + screen).asSubclass(MivorioActivity.class);
        Intent intent = new Intent(app, type);
        // A null position leaves the extra off, which tests the default position; the test at the
        // end of the first case expects 0.
        if (position != null)
        {
            intent.putExtra("index_position", position);
        }
        // setup() drives the activity through create, start and resume so that the views exist.
        controller = Robolectric.buildActivity(type, intent).setup();
        shown();
    }

    private void shown()
    {
        // Pages are looked up only after idle, so the work posted during setup has run.
        idle();
        activity = controller.get();
        pager = (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    /**
     * The live page that shows the photo at that position, found by its title.
     */
    private View page(int position)
    {
        // Photos are numbered from 1; for example, title "Gallery 2" at position 1 gives "Gallery
        // 2, photo 2".
        String photoTitle = title + ", photo " + (position + 1);
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            TextView pageTitle = (TextView) pager.getChildAt(i).findViewById(R.id.title);
            if (photoTitle.contentEquals(pageTitle.getText()))
            {
                return pager.getChildAt(i);
            }
        }
        // Null means no live child shows that photo; callers dereference it, so the test fails
        // there.
        return null;
    }

    private int captionVisibility(int position)
    {
        // Only pages the pager currently holds as children can be asked.
        return page(position).findViewById(R.id.caption_panel).getVisibility();
    }

    private void chooseFromToolbar(int id)
    {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void longPressAndChoose(String item)
    {
        // Long-presses the photo on the current page, since the fragment registers that photo view
        // for the context menu.
        Screens.longPressAndChoose(activity, page(pager.getCurrentItem()).findViewById(R.id.photo), item);
    }

    @Test
    public void showsThePhotoAtTheIndexWithItsTitleAndCaptionAndSwipesToTheNext() throws Exception
    {
        open(1);
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // Comparing resourceId shows the detail theme sets the window background to the
        // photo_background colour.
        assertEquals(R.color.photo_background, background.resourceId);
        assertEquals(1, pager.getCurrentItem());
        View page = page(1);
        // The caption uses the 1-based photo number and the lowercased title, for example
        // "Placeholder photo 2 of gallery 2".
        assertEquals("Placeholder photo 2 of " + title.toLowerCase(), ((TextView) page.findViewById(R.id.caption)).getText().toString());
        String path = folder + "photo2.jpg";
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // On a hit load returns the cached object, so assertSame proves the page shows the cached
        // drawable. On a miss load returns null and the assertion fails.
        assertSame(CaptionStore.getInstance(app).load(path, new ImageLoadTask(new ImageView(app), path)), photo.getDrawable());

        pager.setCurrentItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(((ImageView) page(2).findViewById(R.id.photo)).getDrawable());

        // The first screen is torn down fully before a second one opens without the extra.
        controller.pause().stop().destroy();
        open(null);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(page(0));
    }

    @Test
    public void captionsHideAndShowOnEveryLivePageAndTheStateOutlivesRecreation() throws Exception
    {
        open(0);
        // Captions start visible.
        assertEquals(View.VISIBLE, captionVisibility(0));

        chooseFromToolbar(R.id.captions);
        assertEquals(View.GONE, captionVisibility(0));
        // The neighbouring live page hides too, not only the current one.
        assertEquals(View.GONE, captionVisibility(1));

        // recreate saves and restores instance state, so the fragments come back through
        // onCreate's savedInstanceState.
        controller.recreate();
        shown();
        assertEquals(View.GONE, captionVisibility(0));
        // The third page is made only now, and takes the state.
        pager.setCurrentItem(1);
        idle();
        assertEquals(View.GONE, captionVisibility(2));

        // A second toggle shows the captions again on every live page, including the one made
        // after recreation.
        chooseFromToolbar(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(0));
        assertEquals(View.VISIBLE, captionVisibility(1));
        assertEquals(View.VISIBLE, captionVisibility(2));
    }

    @Test
    public void shareFromTheToolbarOrTheLongPressOffersACopyThroughTheFileProvider() throws Exception
    {
        open(2);
        chooseFromToolbar(R.id.share);
        assertSharesACopyOf("photo3.jpg");

        longPressAndChoose("Share");
        assertSharesACopyOf("photo3.jpg");
    }

    private void assertSharesACopyOf(String photo) throws Exception
    {
        // getNextStartedActivity removes the intent it returns, so each call of this helper
        // consumes one started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The receiving app needs this read grant to open the provider's content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev616791.app694208.provider", stream.getAuthority());
        // The shared copy is named with digits plus .jpg, not with the asset's file name.
        assertTrue(stream.getLastPathSegment().matches("[0-9]+\\.jpg"));
        // Reading through the content resolver must yield the asset byte for byte.
        assertArrayEquals(asset(folder + photo), Screens.read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperFromTheMenuOrTheLongPressAsksForStorageThenOffersTheSetAsChooser() throws Exception
    {
        open(1);
        chooseFromToolbar(R.id.set_as_wallpaper);
        // The first request only asks for storage, under request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Cleared so the next started activity is the one that follows the grant.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(app).grantPermissions(WRITE);
        // Delivers the grant by calling the result callback directly, as the system would.
        activity.onRequestPermissionsResult(2, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });
        // The first saved copy is wallpaper.jpg in the pictures directory.
        assertArrayEquals(asset(folder + "photo2.jpg"), Screens.read(new FileInputStream(new File(picturesDir(), "wallpaper.jpg"))));
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The test expects the media store's first row, with id 1.
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAs.getData());
        assertEquals("image/*", setAs.getType());

        longPressAndChoose("Set as wallpaper");
        // Permission is already held, so the second save goes straight on and takes wallpaper1.jpg
        // because wallpaper.jpg exists.
        assertTrue(new File(picturesDir(), "wallpaper1.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void whenNothingTakesTheChooserThePickerOpensElseTheWallpaperIsSetDirectly() throws Exception
    {
        open(0);
        shadowOf(app).grantPermissions(WRITE);
        // With checkActivities on, whether the started intents resolve against the shadow package
        // manager matters in this test.
        shadowOf(app).checkActivities(true);
        Screens.installWallpaperPicker();
        chooseFromToolbar(R.id.set_as_wallpaper);
        // With no set-as handler but a picker installed, the system wallpaper picker opens.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeActivity(Screens.WALLPAPER_PICKER);
        chooseFromToolbar(R.id.set_as_wallpaper);
        // Without the picker, nothing is started and the bitmap is written to the wallpaper
        // directly.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The toast follows the wallpaper-changed broadcast, not the set call itself.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upReturnsToTheLauncher() throws Exception
    {
        open(0);
        // Detail screens show the Up arrow.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(activity).clickMenuItem(android.R.id.home);

        // Up leads to the home screen class.
        assertEquals(Activity000.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShareWhoseCopyFailsStartsNothing() throws Exception
    {
        open(0);
        // Replacing the files directory with a plain file of the same name makes copying into it
        // fail.
        File files = activity.getFilesDir();
        for (File f : files.listFiles())
        {
            f.delete();
        }
        files.delete();
        files.createNewFile();
        try
        {
            longPressAndChoose("Share");
            chooseFromToolbar(R.id.share);

            // Neither the long-press share nor the toolbar share starts anything.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        finally
        {
            // Removes the plain file so the directory can be made again later.
            files.delete();
        }
    }
}

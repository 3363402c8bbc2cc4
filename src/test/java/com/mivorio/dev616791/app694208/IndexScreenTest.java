/*
 * Runs each test once per gallery index screen on a 1000 by 1920 dp mdpi screen, where one dp is
 * one pixel, so grid sizes can be checked in pixels. startScreen builds the screen named by the
 * first parameter, and shown drains pending work and finds the RecyclerView grid. Cells are
 * reached through the layout manager by adapter position. The wallpaper tests start with a long
 * press on a cell, then drive the storage permission flow by calling onRequestPermissionsResult
 * with request code 2. They then check the copy in the pictures directory, the started intents and
 * the toasts.
 */
package com.mivorio.dev616791.app694208;

import static com.mivorio.dev616791.app694208.Screens.asset;
import static com.mivorio.dev616791.app694208.Screens.idle;
import static com.mivorio.dev616791.app694208.Screens.longPressAndChoose;
import static com.mivorio.dev616791.app694208.Screens.picturesDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The five gallery index screens, each started as the launcher starts it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1920dp-mdpi")
public class IndexScreenTest
{
    /**
     * Passed both to grantPermissions and to the result callback; the request must name exactly
     * this array.
     */
    private static final String[] WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @Parameters(name = "{0}")
    public static List<Object[]> screens()
    {
        return Arrays.asList(new Object[][] {
                { "Gallery111575", "Gallery111575/gallery_0/", "Gallery 1" },
                { "Gallery111578", "Gallery111578/gallery_1/", "Gallery 2" },
                { "Gallery111581", "Gallery111581/gallery_2/", "Gallery 3" },
                { "Gallery180500", "Gallery180500/gallery_3/", "Gallery 4" },
                { "Gallery180502", "Gallery180502/gallery_4/", "Gallery 5" } });
    }

    private final String screen;
    private final String folder;
    private final String title;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends MivorioActivity> controller;
    private MivorioActivity activity;
    private RecyclerView grid;

    public IndexScreenTest(String screen, String folder, String title)
    {
        this.screen = screen;
        this.folder = folder;
        this.title = title;
    }

    @Before
    public void startScreen() throws Exception
    {
        Screens.decodeImagesInLine();
        Class<? extends MivorioActivity> type = Class.forName(Screens.PACKAGE + screen).asSubclass(MivorioActivity.class);
        // setup() drives the screen through create, start and resume, so the grid is laid out
        // before the tests run.
        controller = Robolectric.buildActivity(type, new Intent(app, type)).setup();
        shown();
    }

    private void shown()
    {
        idle();
        activity = controller.get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private ImageView thumbnail(int position)
    {
        // findViewByPosition returns only laid-out cells; all three fit on this screen.
        return (ImageView) grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.thumbnail);
    }

    private void chooseWallpaper(int position)
    {
        // Long-presses the whole cell, then picks the context menu item by its title.
        longPressAndChoose(activity, grid.getLayoutManager().findViewByPosition(position), "Set as wallpaper");
    }

    @Test
    public void browseShowsTheTitleAndASquareCellPerPhotoDecodedFromItsAsset()
    {
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(grid instanceof DetachingRecyclerView);
        // 1000 px wide: a third of the shorter side is 333 px, which rounds up to 4 columns of 250.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Each gallery folder holds three photos.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        Rect spacing = new Rect();
        grid.getLayoutManager().calculateItemDecorationsForChild(grid.getLayoutManager().findViewByPosition(0), spacing);
        // GridSpacingDecoration puts half the spacing on each side; 2 px per side at mdpi puts
        // neighbouring cells 4 px apart.
        assertEquals(new Rect(2, 2, 2, 2), spacing);

        for (int position = 0; position < 3; position++)
        {
            ImageView thumbnail = thumbnail(position);
            // 1000 px split over 4 columns gives a 250 px square cell.
            assertEquals(250, thumbnail.getLayoutParams().width);
            assertEquals(250, thumbnail.getLayoutParams().height);
            BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
            // The bitmap keeps the asset's own 120 px width and is not resized to the cell.
            assertEquals(120, drawable.getBitmap().getWidth());
            // A null tag shows the decode finished and was applied, since ImageLoadTask clears the
            // tag on success.
            assertNull(thumbnail.getTag());
        }

        BitmapDrawable first = (BitmapDrawable) thumbnail(0).getDrawable();
        // Rebinding cell 0 must reuse the cached drawable, so the same object comes back and no
        // layout request is left pending.
        grid.getAdapter().notifyItemChanged(0);
        idle();
        assertFalse(grid.isLayoutRequested());
        assertSame(first, thumbnail(0).getDrawable());
    }

    @Test
    public void tapOpensTheDetailScreenOnThatPhoto()
    {
        grid.getLayoutManager().findViewByPosition(2).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The detail class is the index class name plus "_Content".
        assertEquals(Screens.PACKAGE + screen + "_Content", started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the test.
        assertEquals(2, started.getIntExtra("index_position", -1));
        // CLEAR_TOP lets a detail screen already on the stack be brought forward instead of
        // stacked again.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOffersTheSetAsChooser() throws Exception
    {
        chooseWallpaper(1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Only the storage write permission is asked for.
        assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });

        assertArrayEquals(asset(folder + "photo2.jpg"), Screens.read(new FileInputStream(new File(picturesDir(), "wallpaper.jpg"))));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser is started with NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAs.getData());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // The set-as intent must carry both grants, read and write.
        assertEquals(grants, setAs.getFlags() & grants);

        // Granted now: the next time goes straight on, under the next free name.
        chooseWallpaper(0);
        assertTrue(new File(picturesDir(), "wallpaper1.jpg").exists());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void whenNothingTakesTheChooserThePickerOpensElseTheWallpaperIsSetDirectly() throws Exception
    {
        shadowOf(app).grantPermissions(WRITE);
        shadowOf(app).checkActivities(true);
        Screens.installWallpaperPicker();
        chooseWallpaper(0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeActivity(Screens.WALLPAPER_PICKER);
        chooseWallpaper(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The toast follows the change this screen made, once.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // The second broadcast shows no toast, because only the change this screen made is
        // announced.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theChosenPhotoOutlivesARecreationWhileStorageIsAskedFor() throws Exception
    {
        // The screen is recreated while the permission request is open, so the chosen position
        // must come back from saved state.
        chooseWallpaper(2);
        controller.recreate();
        shown();

        shadowOf(app).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(2, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });

        // Position 2 maps to photo3.jpg because file names are 1-based.
        assertArrayEquals(asset(folder + "photo3.jpg"), Screens.read(new FileInputStream(new File(picturesDir(), "wallpaper.jpg"))));
    }

    @Test
    public void aWallpaperWhoseCopyFailsSaysSoAndOffersNothing() throws Exception
    {
        shadowOf(app).grantPermissions(WRITE);
        File pictures = picturesDir();
        pictures.getParentFile().mkdirs();
        // A plain file where the pictures directory should be makes the copy fail; createNewFile
        // returning true shows nothing was there before.
        assertTrue(pictures.createNewFile());

        chooseWallpaper(0);

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failure is reported with the failed_to_set_wallpaper toast.
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheAssetThroughTheAssetProvider() throws Exception
    {
        longPressAndChoose(activity, grid.getLayoutManager().findViewByPosition(2), "Share");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.mivorio.dev616791.app694208.provider.FileAssetProvider/" + folder + "photo3.jpg"), stream);
        assertArrayEquals(asset(folder + "photo3.jpg"), Screens.read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void upReturnsToTheLauncher()
    {
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(Activity000.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Up also finishes the index screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRationaleDialogAsksForStorageOnlyOnOk()
    {
        // The shadow makes shouldShowRequestPermissionRationale report true, so the rationale
        // dialog appears first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);

        chooseWallpaper(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the dialog must not request the permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        chooseWallpaper(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK requests the permission under code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aDeniedOrEmptyPermissionResultSetsNothing()
    {
        chooseWallpaper(0);
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(2, WRITE, new int[] { PackageManager.PERMISSION_DENIED });
        // An empty result, as when a request is interrupted, must also leave nothing set.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);

        assertNull(shadowOf(activity).getNextStartedActivity());
        // No copy is written to the pictures directory.
        assertFalse(new File(picturesDir(), "wallpaper.jpg").exists());
    }
}

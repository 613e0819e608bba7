/*
 * Drives the main screen through Robolectric over a store holding three albums. It covers the
 * sorted grid of names and the admin request at start. It also covers the picker that opens an
 * untitled album, opening a stored album, deleting selected albums, refreshing on return and the
 * pro purchase. Most tests first drain the admin request that every start sends, so the next
 * started activity they read is the one the test caused.
 */
package com.solnodex.stopSwipin;

import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static com.solnodex.stopSwipin.Screens.actionModeTitle;
import static com.solnodex.stopSwipin.Screens.images;
import static com.solnodex.stopSwipin.Screens.snackbar;
import static com.solnodex.stopSwipin.Screens.tapDelete;
import static com.solnodex.stopSwipin.Screens.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void storeAlbums() {
        // Setup must run before any album is added, since addNewAlbum writes through the files
        // that setup loaded. Trip holds two URIs, while Home and Pets hold none and are still
        // listed.
        SharedPreferencesData.setupSharedPrefs(app);
        SharedPreferencesData.addNewAlbum("Trip", new HashSet<>(Arrays.asList(
                "content://media/external/images/media/1", "content://media/external/images/media/2")));
        SharedPreferencesData.addNewAlbum("Home", new HashSet<String>());
        SharedPreferencesData.addNewAlbum("Pets", new HashSet<String>());
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the screen is fully shown.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static GridView grid(MainActivity main) {
        return main.findViewById(R.id.saved_albums_grid);
    }

    @Test
    public void startShowsSortedAlbumsAsksForAdminAndStoresNonPro() {
        // The pro flag is set true before start to show that start rewrites it; once pending work
        // runs, the stored flag reads false.
        SharedPreferencesData.setProVersionFlag(true);
        MainActivity main = start();

        assertNotNull(main.findViewById(R.id.toolbar));
        assertNotNull(main.findViewById(R.id.add_new_album_fab));
        assertNotNull(main.findViewById(R.id.adView));
        GridView grid = grid(main);
        assertEquals(3, grid.getAdapter().getCount());
        // Names come out sorted, whatever order the store's set returns them in.
        assertEquals(Arrays.asList("Home", "Pets", "Trip"), Arrays.asList(grid.getAdapter().getItem(0),
                grid.getAdapter().getItem(1), grid.getAdapter().getItem(2)));
        // The first activity started is the request to enable this app's admin receiver.
        Intent admin = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(DeviceOwnerReceiver.getComponentName(app),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        Screens.idle();
        assertFalse(SharedPreferencesData.isProVersion());
    }

    @Test
    public void pickedPicturesOpenAnUntitledAlbum() {
        MainActivity main = start();
        ShadowActivity screen = shadowOf(main);
        // Drops the admin request sent at start.
        screen.getNextStartedActivity();

        main.findViewById(R.id.add_new_album_fab).performClick();
        // The add button opens the document picker for images, with multiple selection allowed.
        Intent pick = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri one = Uri.parse("content://media/external/images/media/7");
        // One pick comes back as the intent's data, and the album screen opens named Untitled with
        // that single URI.
        screen.receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(one));
        Intent album = screen.getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Untitled", album.getStringExtra(Keywords.albumName.getKeyword()));
        assertEquals(uris(one.toString()),
                album.getParcelableArrayListExtra(Keywords.albumUris.getKeyword()));

        ArrayList<Uri> two = images(2);
        ClipData clip = ClipData.newRawUri("", two.get(0));
        clip.addItem(new ClipData.Item(two.get(1)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Two picks come back as ClipData and keep their order. Three persisted permissions, one
        // from the single pick and two from these, show that each picked URI gets a persisted
        // permission.
        screen.receiveResult(pick, MainActivity.RESULT_OK, picked);
        album = screen.getNextStartedActivity();
        assertEquals(two, album.getParcelableArrayListExtra(Keywords.albumUris.getKeyword()));
        assertEquals(3, main.getContentResolver().getPersistedUriPermissions().size());

        // A cancelled pick starts nothing.
        screen.receiveResult(pick, MainActivity.RESULT_CANCELED, null);
        assertNull(screen.getNextStartedActivity());
    }

    @Test
    public void tappedAlbumOpensCutToTenForNonPro() {
        // Stores twelve URIs under Trip, which sorts last and so is cell 2.
        HashSet<String> twelve = new HashSet<>();
        for (Uri uri : images(12)) {
            twelve.add(uri.toString());
        }
        SharedPreferencesData.updateAlbum("Trip", twelve);
        MainActivity main = start();
        shadowOf(main).getNextStartedActivity();

        grid(main).performItemClick(null, 2, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("Trip", open.getStringExtra(Keywords.albumName.getKeyword()));
        // The main screen passes all twelve; the cut to ten and the warning happen in the album
        // screen.
        assertEquals(12, open.getParcelableArrayListExtra(Keywords.albumUris.getKeyword()).size());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open).setup().get();
        assertEquals(10, ((GridView) album.findViewById(R.id.album_grid)).getAdapter().getCount());
        assertEquals("10+ photos requires pro version!", snackbar(album));
    }

    @Test
    public void selectedAlbumsAreDeleted() {
        MainActivity main = start();
        GridView grid = grid(main);

        // A long press on Home starts selection, and taps on Trip and Pets add them. A second tap
        // on Pets removes it again, leaving two selected, so deleting keeps only Pets.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("1 selected", actionModeTitle(main));
        grid.performItemClick(null, 2, 0);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 1, 0);
        assertEquals("2 selected", actionModeTitle(main));

        tapDelete(main);
        assertEquals(new HashSet<>(Arrays.asList("Pets")), SharedPreferencesData.getAllAlbumNames());
        assertEquals(1, grid.getAdapter().getCount());
        // The mode ends after deleting, and a new long press starts a fresh selection counting
        // from one.
        assertNull(actionModeTitle(main));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("1 selected", actionModeTitle(main));
    }

    @Test
    public void albumSavedElsewhereShowsOnReturn() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // Stops the screen, stores an album behind its back and brings the screen back; the grid
        // shows four, so the screen reloads the store on return.
        controller.pause().stop();
        SharedPreferencesData.addNewAlbum("Beach", new HashSet<String>());

        controller.restart().start().resume();
        assertEquals(4, grid(controller.get()).getAdapter().getCount());
    }

    @Test
    public void buyingProFailsUnpaidAndStoredProIsKnown() {
        MainActivity main = start();
        // Without a paid purchase the buy item fails, the snackbar reports it and the flag stays
        // false.
        shadowOf(main).clickMenuItem(R.id.action_buy_pro);
        assertEquals("Error purchasing", snackbar(main));
        assertFalse(SharedPreferencesData.isProVersion());

        // The stored flag holds until the inventory's answer arrives.
        SharedPreferencesData.setProVersionFlag(true);
        // Builds the screen with create, start and resume instead of setup, leaving out postCreate
        // and visible. The stored true flag then makes the buy item report the purchase as done.
        main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        shadowOf(main).clickMenuItem(R.id.action_buy_pro);
        assertEquals("Pro version already purchased!", snackbar(main));
    }
}

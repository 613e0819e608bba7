/*
 * Drives the album screen through Robolectric as a user would and checks it against the store. It
 * covers the photo and video counts, the ten-picture cap on adding or sharing for non-pro users,
 * and the five-picture cap on saving and renaming. It also covers deleting selected cells and the
 * admin and lock flow that ends in the viewer. Each test starts from an empty, set-up store and
 * builds the screen with Screens.album or a share intent. Results are read back through Screens
 * helpers, which run pending main-looper work first.
 */
package com.solnodex.stopSwipin;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static com.solnodex.stopSwipin.Screens.actionModeTitle;
import static com.solnodex.stopSwipin.Screens.album;
import static com.solnodex.stopSwipin.Screens.idle;
import static com.solnodex.stopSwipin.Screens.images;
import static com.solnodex.stopSwipin.Screens.snackbar;
import static com.solnodex.stopSwipin.Screens.tapDelete;
import static com.solnodex.stopSwipin.Screens.uris;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Loads and empties the store's files before each test, since the store's members without a
     * Context use whatever files the last setup loaded.
     */
    @Before
    public void setUpStore() {
        SharedPreferencesData.setupSharedPrefs(app);
    }

    /**
     * Counts the cells through the grid's adapter rather than its drawn children, so the number
     * holds even for cells not laid out.
     */
    private static int count(AlbumActivity album) {
        return ((GridView) album.findViewById(R.id.album_grid)).getAdapter().getCount();
    }

    /**
     * Trimmed, so leading or trailing spaces in a label don't count against the expected strings.
     */
    private static String text(AlbumActivity album, int id) {
        return ((TextView) album.findViewById(id)).getText().toString().trim();
    }

    /**
     * Runs pending main-looper work first, because the DialogFragment is added by a transaction
     * that commits later. It is looked up by the tag "Edit title" that the screen shows it under.
     */
    private static AlertDialog titleDialog(AlbumActivity album) {
        idle();
        DialogFragment fragment = (DialogFragment)
                album.getSupportFragmentManager().findFragmentByTag("Edit title");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void albumShowsNameCountsAndOneCellEachUri() {
        // These are three image URIs and two video URIs that differ only in the images or video
        // segment of their path. The header counts them apart as "3 photos 2 videos", while the
        // grid has one cell for each of the five.
        AlbumActivity album = album("Trip", uris("content://media/external/images/media/1",
                "content://media/external/images/media/2", "content://media/external/images/media/3",
                "content://media/external/video/media/4", "content://media/external/video/media/5"));

        assertEquals("Trip", text(album, R.id.titleTextView));
        assertEquals("3 photos 2 videos", text(album, R.id.albumInfoTextView));
        assertEquals(5, count(album));
    }

    @Test
    public void addedPicturesAreCutToTen() {
        // Eight pictures plus three picked makes eleven, which a non-pro album cuts to ten with a
        // snackbar.
        AlbumActivity album = album("Trip", images(8));
        ShadowActivity screen = shadowOf(album);

        screen.clickMenuItem(R.id.add_more_to_gallery);
        // The add item opens the document picker; its result is fed back below as if the user had
        // chosen three pictures.
        Intent pick = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Several picks come back as ClipData items rather than one data URI; the label is empty
        // because only the items are read.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://a/image/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://a/image/2")));
        clip.addItem(new ClipData.Item(Uri.parse("content://a/image/3")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        screen.receiveResult(pick, AlbumActivity.RESULT_OK, picked);

        assertEquals(10, count(album));
        assertEquals("10 photos", text(album, R.id.albumInfoTextView));
        assertEquals("10+ photos requires pro version!", snackbar(album));

        // An album already at ten starts no picker at all and only shows the warning.
        album = album("Full", images(10));
        shadowOf(album).clickMenuItem(R.id.add_more_to_gallery);
        assertNull(shadowOf(album).getNextStartedActivity());
        assertEquals("10+ photos requires pro version!", snackbar(album));
    }

    @Test
    public void renameReplacesTheStoredAlbumAndCancelKeepsIt() {
        // The album is stored first, so the rename has an entry under the old name to replace.
        SharedPreferencesData.addNewAlbum("Trip", new HashSet<>(Arrays.asList("content://a/image/1")));
        AlbumActivity album = album("Trip", uris("content://a/image/1"));

        shadowOf(album).clickMenuItem(R.id.edit_album_name);
        AlertDialog dialog = titleDialog(album);
        EditText name = dialog.findViewById(R.id.editTextAlbumName);
        assertEquals("Trip", name.getText().toString());
        // Cancel leaves the store as it was, still holding only Trip.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.singleton("Trip"), SharedPreferencesData.getAllAlbumNames());

        shadowOf(album).clickMenuItem(R.id.edit_album_name);
        dialog = titleDialog(album);
        ((EditText) dialog.findViewById(R.id.editTextAlbumName)).setText("Holiday");
        // OK stores the same URIs under Holiday and drops Trip, and the title follows the new
        // name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Holiday", text(album, R.id.titleTextView));
        assertEquals(Collections.singleton("Holiday"), SharedPreferencesData.getAllAlbumNames());
        assertEquals(Collections.singleton("content://a/image/1"), SharedPreferencesData.getAlbum("Holiday"));

        // Grown past five since it was saved: the new name is refused and the old album stays.
        album = album("Holiday", images(6));
        shadowOf(album).clickMenuItem(R.id.edit_album_name);
        dialog = titleDialog(album);
        ((EditText) dialog.findViewById(R.id.editTextAlbumName)).setText("Big");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Six pictures exceed the non-pro save limit of five, so the rename stops before the store
        // changes.
        assertEquals("Pro version required to save more than 5 photos", snackbar(album));
        assertEquals(Collections.singleton("Holiday"), SharedPreferencesData.getAllAlbumNames());
    }

    @Test
    public void saveAsksUntitledForANameAndRefusesMoreThanFive() {
        // An album still called Untitled is asked for a name before saving; OK with Trip stores
        // its two URIs.
        AlbumActivity album = album("Untitled", images(2));
        shadowOf(album).clickMenuItem(R.id.save_album);
        AlertDialog dialog = titleDialog(album);
        ((EditText) dialog.findViewById(R.id.editTextAlbumName)).setText("Trip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Album has been saved", snackbar(album));
        assertEquals(2, SharedPreferencesData.getAlbum("Trip").size());

        // A named album saves directly with no dialog, and its four URIs replace the two stored
        // under Trip.
        album = album("Trip", images(4));
        shadowOf(album).clickMenuItem(R.id.save_album);
        assertEquals(4, SharedPreferencesData.getAlbum("Trip").size());

        // Six is over five, so nothing is stored and Big never appears.
        album = album("Big", images(6));
        shadowOf(album).clickMenuItem(R.id.save_album);
        assertEquals("Pro version required to save more than 5 photos", snackbar(album));
        assertFalse(SharedPreferencesData.albumExists("Big"));
    }

    @Test
    public void selectedPicturesAreRemoved() {
        AlbumActivity album = album("Trip", images(3));
        GridView grid = album.findViewById(R.id.album_grid);

        // A long press on cell 0 starts selection with that cell chosen, and a tap on cell 2 adds
        // it. Deleting both of images(3) leaves only the URI at index 1. The header then reads "1
        // photos" and the selection mode ends.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("1 selected", actionModeTitle(album));
        grid.performItemClick(null, 2, 0);
        assertEquals("2 selected", actionModeTitle(album));
        tapDelete(album);

        assertEquals(Collections.singletonList(images(3).get(1)),
                ((ImageAdapter) grid.getAdapter()).getAllItems());
        assertEquals("1 photos", text(album, R.id.albumInfoTextView));
        assertNull(actionModeTitle(album));

        // Deleting the last cell empties the grid, and the header shows no count at zero pictures.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        tapDelete(album);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("", text(album, R.id.albumInfoTextView));
    }

    @Test
    public void lockAsksForAdminThenOpensTheViewerAndLocks() {
        ArrayList<Uri> pictures = images(3);
        AlbumActivity album = album("Trip", pictures);
        // With no active admin, the lock button asks the user to enable one instead of locking.
        album.findViewById(R.id.start_lock_fab).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(album).getNextStartedActivity().getAction());

        // Marks the app's receiver active, as if the user had accepted the request.
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(DeviceOwnerReceiver.getComponentName(app));
        album.findViewById(R.id.start_lock_fab).performClick();
        // The viewer is not started at once; it opens only after delayed main-looper work within
        // five seconds has run.
        assertEquals("Locking screen", snackbar(album));
        assertNull(shadowOf(album).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The keyguard reports locked by the time the viewer starts.
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());

        // Builds the viewer from the very intent the album screen sent. It has one pager page per
        // URI, its window is flagged to show over the lock screen, and the URIs keep their
        // original order.
        ViewerActivity shown = Robolectric.buildActivity(ViewerActivity.class, viewer).setup().get();
        ViewPager pager = shown.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue((shown.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals(pictures, viewer.getParcelableArrayListExtra(Keywords.albumUris.getKeyword()));
    }

    @Test
    public void deviceAdminReceiverMayForceLock() throws Exception {
        // Finds the app's receiver for the admin-enabled broadcast and reads its admin metadata.
        // The test checks that it names DeviceOwnerReceiver and declares the force-lock policy
        // that locking the screen needs.
        Intent enabled = new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName());
        ResolveInfo receiver = app.getPackageManager()
                .queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0);
        DeviceAdminInfo info = new DeviceAdminInfo(app, receiver);
        assertEquals(DeviceOwnerReceiver.getComponentName(app), info.getComponent());
        assertTrue(info.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }

    @Test
    public void sharedPicturesOpenUntitled() {
        // A single shared image arrives in EXTRA_STREAM as one Uri and opens as an unsaved album
        // named Untitled.
        Uri one = Uri.parse("content://media/external/images/media/5");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, one);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, send).setup().get();
        assertEquals("Untitled", text(album, R.id.titleTextView));
        assertEquals(1, count(album));

        // Twelve shared images are cut to ten, with the pro warning.
        Intent sendMany = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images(12));
        album = Robolectric.buildActivity(AlbumActivity.class, sendMany).setup().get();
        assertEquals("Untitled", text(album, R.id.titleTextView));
        assertEquals(10, count(album));
        assertEquals("10+ photos requires pro version!", snackbar(album));

        // One video ahead of ten images makes eleven. The cut keeps the first ten, the video and
        // nine images, so the header reads "9 photos 1 videos".
        ArrayList<Uri> mixed = uris("content://media/external/video/media/1");
        mixed.addAll(images(10));
        sendMany = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, mixed);
        album = Robolectric.buildActivity(AlbumActivity.class, sendMany).setup().get();
        assertEquals("9 photos 1 videos", text(album, R.id.albumInfoTextView));
    }
}

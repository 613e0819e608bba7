/*
 * Checks the store's life cycle through its own members: clearing removes the setup flag, the pro
 * flag and the albums until setup runs again. It also checks that saving under a name already used
 * replaces that album rather than adding another. Each test works on the preferences of a fresh
 * Robolectric application.
 */
package com.solnodex.stopSwipin;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesDataTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void clearUndoesSetupUntilItRunsAgain() {
        // Nothing has been written in a new application, so the check reads the default false.
        assertFalse(SharedPreferencesData.isSharedPreferenceSetup(app));
        SharedPreferencesData.setupSharedPrefs(app);
        SharedPreferencesData.addNewAlbum("Trip", Collections.singleton("content://a/image/1"));
        SharedPreferencesData.setProVersionFlag(true);

        // Both commits succeed, so clear reports true; afterwards every read falls back to its
        // default.
        assertTrue(SharedPreferencesData.clearSharedPrefs(app));
        assertFalse(SharedPreferencesData.isSharedPreferenceSetup(app));
        assertFalse(SharedPreferencesData.isProVersion());
        assertFalse(SharedPreferencesData.albumExists("Trip"));

        // Setup after clear starts over with an empty album file.
        SharedPreferencesData.setupSharedPrefs(app);
        assertTrue(SharedPreferencesData.isSharedPreferenceSetup(app));
        assertEquals(Collections.emptySet(), SharedPreferencesData.getAllAlbumNames());
    }

    @Test
    public void updateKeepsOneAlbumAndRemoveDropsIt() {
        SharedPreferencesData.setupSharedPrefs(app);
        SharedPreferencesData.addNewAlbum("Trip", Collections.singleton("content://a/image/1"));
        // The second save under Trip overwrites the first set instead of merging with it.
        SharedPreferencesData.updateAlbum("Trip", Collections.singleton("content://a/image/2"));

        assertEquals(Collections.singleton("Trip"), SharedPreferencesData.getAllAlbumNames());
        assertEquals(Collections.singleton("content://a/image/2"), SharedPreferencesData.getAlbum("Trip"));
        SharedPreferencesData.removeAlbum("Trip");
        assertFalse(SharedPreferencesData.albumExists("Trip"));
        // A name that is not stored reads as an empty set, not null.
        assertEquals(Collections.emptySet(), SharedPreferencesData.getAlbum("Trip"));
    }
}

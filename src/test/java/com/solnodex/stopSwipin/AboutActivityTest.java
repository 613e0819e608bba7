/*
 * Walks the About screen reached from the main menu: the version label, the rate button when no
 * market app can open, the clear button, and the Up button that closes the screen. The store is
 * given an album and the pro flag first, so that the clear has something to remove.
 */
package com.solnodex.stopSwipin;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.solnodex.stopSwipin.Screens.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsVersionRatesClearsAndCloses() {
        SharedPreferencesData.setupSharedPrefs(app);
        SharedPreferencesData.addNewAlbum("Trip", Collections.singleton("content://a/image/1"));
        SharedPreferencesData.setProVersionFlag(true);
        // The About screen is built from the intent that the main menu's About item started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView version = about.findViewById(R.id.versionTV);
        assertEquals("Version " + about.getString(R.string.app_version), version.getText().toString());

        // The buttons are found by position among the version label's siblings, so a layout that
        // reorders them breaks these indexes.
        ViewGroup buttons = (ViewGroup) version.getParent();
        // With activity checking on, starting an intent that no activity resolves throws, as on a
        // device without a market app. The screen shows that as an error snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        buttons.getChildAt(2).performClick();
        assertEquals("Couldn't launch the market", snackbar(about));

        // Clearing leaves a store that is set up again, with no albums and the pro flag back to
        // false.
        buttons.getChildAt(3).performClick();
        assertEquals("Application cache cleared successfully", snackbar(about));
        assertTrue(SharedPreferencesData.isSharedPreferenceSetup(app));
        assertEquals(Collections.emptySet(), SharedPreferencesData.getAllAlbumNames());
        assertFalse(SharedPreferencesData.isProVersion());

        // The Up button in the toolbar finishes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}

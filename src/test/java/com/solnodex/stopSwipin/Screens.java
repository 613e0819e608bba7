/*
 * Gives the tests one way to act on the screens and read them back. It builds the album screen
 * from the extras the main screen sends and makes URI lists. It finds the snackbar text, the
 * action mode title and the Delete item in the view tree. Each reader first runs pending
 * main-looper work, so posted UI changes are in place before the tree is searched.
 */
package com.solnodex.stopSwipin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do on the screens as a user would, and read back from them.
 */
final class Screens {

    static void idle() {
        // Runs every main-looper task already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ArrayList<Uri> uris(String... uris) {
        ArrayList<Uri> list = new ArrayList<>();
        for (String uri : uris) {
            list.add(Uri.parse(uri));
        }
        return list;
    }

    static ArrayList<Uri> images(int count) {
        ArrayList<Uri> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Numbers run from 0 to count - 1, so images(3).get(1) ends in /1 and two calls with
            // the same count give equal lists.
            list.add(Uri.parse("content://media/external/images/media/" + i));
        }
        return list;
    }

    /** The album screen as the main screen opens it. */
    static AlbumActivity album(String name, ArrayList<Uri> uris) {
        Intent intent = new Intent()
                .putExtra(Keywords.albumName.getKeyword(), name)
                .putExtra(Keywords.albumUris.getKeyword(), uris);
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    /** The text of the snackbar shown last, or null. */
    static String snackbar(Activity activity) {
        idle();
        // Searches from the decor view and keeps the last match in drawing order; it starts with
        // null, which is returned when no snackbar is shown.
        View shown = last(activity.getWindow().getDecorView(), new Predicate<View>() {
            @Override
            public boolean test(View view) {
                return view.getId() == R.id.snackbar_text;
            }
        }, null);
        return shown == null ? null : ((TextView) shown).getText().toString();
    }

    /** The last view in the tree below view, in drawing order, that matches. */
    private static View last(View view, Predicate<View> match, View found) {
        // A view is tested before its children, and each later match overwrites found, so the
        // result is the last match of a depth-first, pre-order walk.
        if (match.test(view)) {
            found = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found = last(((ViewGroup) view).getChildAt(i), match, found);
            }
        }
        return found;
    }

    static String actionModeTitle(Activity activity) {
        // Lets main-looper work due within the next half second run, moving the clock, before the
        // bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ActionBarContextView bar = activity.findViewById(R.id.action_mode_bar);
        // Returns null when the bar is hidden, which means no action mode is running.
        return bar.getVisibility() == View.VISIBLE ? bar.getTitle().toString() : null;
    }

    /** Taps Delete in the action mode's bar. */
    static void tapDelete(Activity activity) {
        // Finds the item view for delete_action under the action mode bar and clicks it; if no
        // such view is found, the call throws a NullPointerException.
        last(activity.findViewById(R.id.action_mode_bar), new Predicate<View>() {
            @Override
            public boolean test(View view) {
                return view instanceof ActionMenuItemView && ((ActionMenuItemView) view)
                        .getItemData().getItemId() == R.id.delete_action;
            }
        }, null).performClick();
    }
}

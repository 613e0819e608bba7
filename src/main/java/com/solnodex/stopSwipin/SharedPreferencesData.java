/*
 * Keeps albums, each a name mapped to a set of URI strings, and the setup and pro flags in two
 * private SharedPreferences files. Only the three members that take a Context load the files into
 * the static fields. Every other member uses those fields, so one of the three must run first in
 * the process. apply writes to memory at once and to disk later, while clearSharedPrefs commits
 * synchronously and reports whether both files were written.
 */
package com.solnodex.stopSwipin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's store, kept in its SharedPreferences so that it lasts across restarts: one file holds
 * the albums (album name to the set of its URI strings), the other the setup and pro flags. The
 * members without a Context use the files that the setup or the check loaded.
 */
public class SharedPreferencesData {
    private static final String ALBUMS = "albums";
    private static final String SETTINGS = "settings";
    private static final String SETUP_FLAG = "setup";
    private static final String PRO_FLAG = "pro";

    /**
     * Null until load runs; these are shared by every caller of the class.
     */
    private static SharedPreferences albums;
    private static SharedPreferences settings;

    private static void load(Context context) {
        albums = context.getSharedPreferences(ALBUMS, Context.MODE_PRIVATE);
        settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public static boolean isSharedPreferenceSetup(Context context) {
        load(context);
        // Reads false when the flag was never written, as in a new install or after
        // clearSharedPrefs.
        return settings.getBoolean(SETUP_FLAG, false);
    }

    /**
     * Makes an empty store: no albums, not pro.
     */
    public static void setupSharedPrefs(Context context) {
        load(context);
        // Clears the albums but writes the flags over the existing settings file instead of
        // clearing it.
        albums.edit().clear().apply();
        settings.edit().putBoolean(SETUP_FLAG, true).putBoolean(PRO_FLAG, false).apply();
    }

    /**
     * Empties albums and flags; the store then counts as not set up.
     */
    public static boolean clearSharedPrefs(Context context) {
        load(context);
        // Both commits run even if the first fails, and the result is true only when both succeed.
        boolean albumsCleared = albums.edit().clear().commit();
        return settings.edit().clear().commit() && albumsCleared;
    }

    public static boolean isProVersion() {
        return settings.getBoolean(PRO_FLAG, false);
    }

    public static void setProVersionFlag(boolean isPro) {
        settings.edit().putBoolean(PRO_FLAG, isPro).apply();
    }

    public static Set<String> getAllAlbumNames() {
        // Returns a copy, so changing the returned set leaves the stored keys alone.
        return new HashSet<>(albums.getAll().keySet());
    }

    public static Set<String> getAlbum(String albumName) {
        // Copies the stored set, which must not be changed in place; a name that is not stored
        // gives an empty set.
        return new LinkedHashSet<>(albums.getStringSet(albumName, new HashSet<String>()));
    }

    public static boolean albumExists(String albumName) {
        return albums.contains(albumName);
    }

    public static void addNewAlbum(String albumName, Set<String> uris) {
        // Writing under a name already stored replaces its whole set.
        albums.edit().putStringSet(albumName, uris).apply();
    }

    public static void updateAlbum(String albumName, Set<String> uris) {
        addNewAlbum(albumName, uris);
    }

    public static void removeAlbum(String albumName) {
        albums.edit().remove(albumName).apply();
    }
}

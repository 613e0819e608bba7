/*
 * Declares the single callback through which a dialog hands the user's confirmed album title to
 * whoever is listening.
 */
package com.solnodex.lockedphotogallery;

import android.support.v4.app.DialogFragment;

/**
 * Callback that hands the confirmed album title back to the listener
 */
public interface AlbumTitleFragmentListener {
    public void onTitleConfirmed(DialogFragment dialog, String title);
}

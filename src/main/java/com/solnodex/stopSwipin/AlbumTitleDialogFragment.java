/*
 * Shows a dialog with an editable album title, prefilled with the name passed to newInstance
 * through the arguments bundle. On Ok, the entered text goes to a listener resolved in onAttach:
 * the target fragment if one was set, otherwise the host activity. Cancel does nothing.
 */
package com.solnodex.stopSwipin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class AlbumTitleDialogFragment extends DialogFragment {
    /**
     * Argument key under which newInstance stores the initial title and onCreateDialog reads it
     * back.
     */
    private static final String ALBUM_PARAM = "ALBUM NAME";

    private String albumTitle;
    private AlbumTitleFragmentListener mListener;

    public static AlbumTitleDialogFragment newInstance(String albumName) {
        AlbumTitleDialogFragment albumTitleDialogFragment = new AlbumTitleDialogFragment();

        Bundle args = new Bundle();
        args.putString(ALBUM_PARAM, albumName);

        albumTitleDialogFragment.setArguments(args);

        return albumTitleDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the nested listener fails here with a
            // ClassCastException naming the activity, so the mistake surfaces at attach time
            // rather than when Ok is pressed.
            mListener = (AlbumTitleFragmentListener) getTargetFragment();
            if( mListener == null) {
                mListener = (AlbumTitleFragmentListener) activity;
            }
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "AlbumTitleFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getArguments() != null) {
            albumTitle = getArguments().getString(ALBUM_PARAM);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is applied.
        View view = inflater.inflate(R.layout.fragment_album_title, null);
        builder.setView(view);



        final EditText editText = view.findViewById(R.id.editTextAlbumName);

        editText.setText(albumTitle);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The text is passed exactly as entered, including an empty string.
                mListener.onTitleConfirmed(AlbumTitleDialogFragment.this, editText.getText()
                            .toString());
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        return builder.create();

    }
    /**
     * Callback that hands the confirmed album title back to the listener
     */
    public interface AlbumTitleFragmentListener {
        /**
         * AlbumActivity implements this nested interface rather than the package-level one of the
         * same name, and onAttach casts to this nested type.
         */
        public void onTitleConfirmed(DialogFragment dialog, String title);
    }
}

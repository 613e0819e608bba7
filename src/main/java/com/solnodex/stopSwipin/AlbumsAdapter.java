/*
 * Supplies a grid with one tile per album name, each tile showing the name and up to four pictures
 * from that album's stored URI set. The constructor reads each album's URI set from
 * SharedPreferencesData once and keeps it in a map keyed by name, so getView draws from that
 * snapshot and never rereads preferences. Selection is kept as positions in a SparseBooleanArray.
 * toggleSelection, selectAlbums and removeSelection change it and redraw, getSelectedAlbums turns
 * positions back into names, and deleteAlbum keeps positions aligned with the list after a
 * removal. On a selected tile, every picture gets the highlight color filter.
 */
package com.solnodex.stopSwipin;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AlbumsAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * The caller's list is kept by reference, so removals made by deleteAlbum also change the list
     * the caller holds.
     */
    private ArrayList<String> albumNames;
    /**
     * Maps album name to its set of URI strings and is filled once in the constructor; deleteAlbum
     * is the only other place that changes it.
     */
    private HashMap<String, Set<String>> albumsUris;
    /**
     * Only selected positions are stored, each with value true, so size() equals the number of
     * selected tiles.
     */
    private SparseBooleanArray selectedAlbumsPosition = new SparseBooleanArray();

    public AlbumsAdapter(Context context, ArrayList<String> albumNames) {
        mContext = context;
        this.albumNames = albumNames;
        this.albumsUris = new HashMap<>();
        for (String albumName : this.albumNames) {
            // One preference read per album; the returned set is stored as it is and iterated
            // later in getView.
            this.albumsUris.put(albumName, SharedPreferencesData.getAlbum(albumName));
        }
    }

    @Override
    public int getCount() {
        return albumNames.size();
    }

    @Override
    public String getItem(int position) {
        return albumNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and nothing in this adapter relies on ids to tell rows apart.
        return 0;
    }

    /**
     * The position is found before the name is removed; selected positions after it move down
     * with the names. For an unknown name indexOf gives -1, and then neither list nor the
     * selection changes.
     */
    public void deleteAlbum(String name) {
        int position = albumNames.indexOf(name);
        albumNames.remove(name);
        albumsUris.remove(name);
        // Example: with selections {1,3,4} and the name at position 3 removed, delete drops 3 and
        // the loop builds {1,3}, because 1 stays and 4 moves down to 3.
        selectedAlbumsPosition.delete(position);
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selectedAlbumsPosition.size(); i++) {
            int key = selectedAlbumsPosition.keyAt(i);
            // The position >= 0 check keeps every key unchanged when the name was not in the list.
            shifted.put(position >= 0 && key > position ? key - 1 : key, true);
        }
        selectedAlbumsPosition = shifted;
        // The grid then asks getCount again and redraws the tiles with the shifted selection.
        notifyDataSetChanged();
    }

    public void selectAlbums(int position, boolean value){
        if (value) {
            // A deselected position is deleted rather than stored as false, so getSelectedCount
            // stays equal to the number of selected albums.
            selectedAlbumsPosition.put(position, value);
        } else {
            selectedAlbumsPosition.delete(position);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // get returns false for a missing key, so an unselected position becomes selected and a
        // selected one is removed.
        selectAlbums(position, !selectedAlbumsPosition.get(position));
    }
    public void removeSelection() {
        // A fresh array clears all selections at once; MainActivity calls this when its action
        // mode ends.
        selectedAlbumsPosition = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedAlbumsPosition.size();
    }

    public ArrayList<String> getSelectedAlbums() {
        ArrayList<String> albums = new ArrayList<>();
        // Positions are scanned in list order, so names come back in the list's order, and stored
        // keys at or past the list size are never read.
        for (int i = 0; i < this.albumNames.size(); i++) {
            if (selectedAlbumsPosition.get(i, false))
                albums.add(albumNames.get(i));
        }
        return albums;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View albumGrid;
        LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Set<String> albumUris;
        ImageView [] imageViews;
        ImageView iv1, iv2, iv3, iv4;
        TextView textView;
        Iterator<String> iterator;

        // Both branches fill the tile the same way and differ only in where the view comes from: a
        // newly inflated album_view layout or the recycled convertView, whose name, pictures and
        // filters are all overwritten.
        if (convertView == null) {
            albumGrid = inflator.inflate(R.layout.album_view, null);

            // getItem gives the album name, and the map gives that album's URI strings in whatever
            // order the Set iterates them.
            albumUris = albumsUris.get(getItem(position));
            iterator = albumUris.iterator();

            iv1 = albumGrid.findViewById(R.id.image_view1);
            iv2 = albumGrid.findViewById(R.id.image_view2);
            iv3 = albumGrid.findViewById(R.id.image_view3);
            iv4 = albumGrid.findViewById(R.id.image_view4);
            imageViews = new ImageView[]{iv1, iv2, iv3, iv4};

            textView = albumGrid.findViewById(R.id.album_name);
            textView.setText(getItem(position));

            // Fills the four slots in order. For example, an album with two URIs shows pictures in
            // slots 1 and 2 and the whitebg mipmap in slots 3 and 4, and an album with six shows
            // only the first four the iterator returns.
            for (int count = 0; count < imageViews.length; count++){
                if(iterator.hasNext()) {
                    // The selection flag is passed for each slot, so all four pictures of a tile
                    // share the same highlight state.
                    loadUriIntoImageView(Uri.parse(iterator.next()), imageViews[count], selectedAlbumsPosition.get(position));
                } else {
                    loadImageIntoImageView(R.mipmap.whitebg, imageViews[count], selectedAlbumsPosition.get(position));
                }
            }

        } else {
            albumGrid  = convertView;

            albumUris = albumsUris.get(getItem(position));
            iterator = albumUris.iterator();

            iv1 = albumGrid.findViewById(R.id.image_view1);
            iv2 = albumGrid.findViewById(R.id.image_view2);
            iv3 = albumGrid.findViewById(R.id.image_view3);
            iv4 = albumGrid.findViewById(R.id.image_view4);
            imageViews = new ImageView[]{iv1, iv2, iv3, iv4};

            textView = albumGrid.findViewById(R.id.album_name);
            textView.setText(getItem(position));

            for (int count = 0; count < imageViews.length; count++){
                if(iterator.hasNext()) {
                    loadUriIntoImageView(Uri.parse(iterator.next()), imageViews[count], selectedAlbumsPosition.get(position));
                } else {
                    loadImageIntoImageView(R.mipmap.whitebg, imageViews[count], selectedAlbumsPosition.get(position));
                }
            }
        }
        return albumGrid;
    }

    /**
     * Glide loads the picture into the view asynchronously while the color filter is set or
     * cleared at once. Clearing matters because a recycled view may still carry the highlight from
     * the position it showed before.
     */
    private void loadUriIntoImageView(Uri uri, ImageView imageView, boolean isSelected) {
        if(isSelected) {
            Glide.with(mContext).load(uri).into(imageView);
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.highlightColor));

        } else {
            Glide.with(mContext).load(uri).into(imageView);
            imageView.clearColorFilter();
        }
    }

    /**
     * Does the same for a drawable resource id and is used for empty slots, so a selected tile's
     * blank slots are tinted as well.
     */
    private void loadImageIntoImageView(int id, ImageView imageView, boolean isSelected) {
        if(isSelected) {
            Glide.with(mContext).load(id).into(imageView);
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.highlightColor));
        } else {
            Glide.with(mContext).load(id).into(imageView);
            imageView.clearColorFilter();
        }
    }
}

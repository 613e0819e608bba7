/*
 * Supplies a grid of picture thumbnails from a list of URIs, and Glide loads each one into a plain
 * ImageView at 350 by 350 with a center crop. Callers can append or remove pictures. Selection is
 * tracked by position in a SparseBooleanArray: toggleSelection and removeSelection change it and
 * redraw, and getSelectedItems maps positions back to URIs. Selected thumbnails are tinted with
 * the highlight color.
 */
package com.solnodex.stopSwipin;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private SparseBooleanArray selectedPicturesPositions=new SparseBooleanArray();
    /**
     * The list is held by reference: addItems and deleteAlbumItem change the caller's list, and
     * getAllItems returns that same list.
     */
    private ArrayList<Uri> urisArrayList;

    public ImageAdapter(Context mContext, ArrayList<Uri> urisArrayList) {
        this.mContext = mContext;
        this.urisArrayList = urisArrayList;
    }
    @Override
    public int getCount() {
            return urisArrayList.size();
    }

    @Override
    public Uri getItem(int position) {
        return urisArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ArrayList<Uri> getAllItems() {
        return urisArrayList;
    }
    public void addItems(ArrayList<Uri> results) {
        // New URIs are appended after the existing ones in the given order, and the grid is
        // redrawn once at the end.
        for (Uri u : results) {
            this.urisArrayList.add(u);
        }
        notifyDataSetChanged();
    }
    public void deleteAlbumItem(Uri u) {
        // ArrayList.remove(Object) drops only the first URI equal to u; if none matches, the list
        // is unchanged.
        urisArrayList.remove(u);
        notifyDataSetChanged();
    }

    public void selectPictures(int position, boolean value){
        if (value) {
            // Only true values are stored, so size() in getSelectedCount gives the number
            // selected.
            selectedPicturesPositions.put(position, value);
        } else {
            selectedPicturesPositions.delete(position);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so this flips the position between selected and
        // unselected.
        selectPictures(position, !selectedPicturesPositions.get(position));
    }
    public void removeSelection() {
        selectedPicturesPositions = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedPicturesPositions.size();
    }

    public ArrayList<Uri> getSelectedItems() {
        ArrayList<Uri> selectedItems = new ArrayList<>();
        // Positions are scanned in list order, so selected URIs come back in the order they are
        // displayed.
        for (int i = 0; i < this.urisArrayList.size(); i++) {
            if (selectedPicturesPositions.get(i, false))
                selectedItems.add(urisArrayList.get(i));
        }
        return selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // New views are plain ImageViews built in code. A recycled view is cast back to
            // ImageView, which holds because this adapter returns nothing else.
            imageView = new ImageView(mContext);
            loadImageIntoImageView(getItem(position), imageView, selectedPicturesPositions.get(position));
        } else {
            imageView = (ImageView) convertView;
            loadImageIntoImageView(getItem(position), imageView, selectedPicturesPositions.get(position));
        }
        return imageView;
    }
    private void loadImageIntoImageView(Uri uri, ImageView imageView, boolean selected) {
        if(selected) {
            Glide.with(mContext)
                    .load(uri)
                    .override(350, 350)
                    .centerCrop()
                    .into(imageView);
            imageView.setAdjustViewBounds(true);
            imageView.setColorFilter(ContextCompat.getColor(mContext, R.color.highlightColor));
        } else {
            Glide.with(mContext)
                    .load(uri)
                    .override(350, 350)
                    .centerCrop()
                    .into(imageView);
            imageView.setAdjustViewBounds(true);
            // Clearing is needed because a recycled view may still carry the tint of the picture
            // it showed before.
            imageView.clearColorFilter();
        }
    }
}

/*
 * Reads the URI list from the starting intent and gives the pager an adapter over it. The pager
 * then calls the adapter to build and drop one ImageView page at a time, and Glide fills each page
 * with its picture.
 */
package com.solnodex.stopSwipin;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The locked slideshow: the album's pictures one at a time, full screen, shown over the lock
 * screen, swiping among them and nothing else.
 */
public class ViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags go on before setContentView, while the window is being set up, so it shows
        // over the keyguard and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_viewer);

        // The list is read under the albumUris keyword, the key the album screen puts it under.
        // The adapter reads this list directly, so any change to it would need
        // notifyDataSetChanged.
        final ArrayList<Uri> albumUris =
                getIntent().getParcelableArrayListExtra(Keywords.albumUris.getKeyword());
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return albumUris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView that instantiateItem returned, so
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Makes a new view per page; Glide loads the picture asynchronously, and fitCenter
                // scales it to fit whole inside the view while keeping its aspect ratio.
                ImageView imageView = new ImageView(ViewerActivity.this);
                Glide.with(ViewerActivity.this).load(albumUris.get(position)).fitCenter()
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page's view when the pager drops it, so only pages near the current
                // one stay in the container.
                container.removeView((View) object);
            }
        });
    }
}

/*
 * Main screen: shows saved albums in a grid and opens an album on tap. A long press starts a
 * multi-select mode whose delete action removes the selected albums from both preferences and the
 * adapter. The floating button opens the system document picker for images; picked URIs get a
 * persistent read grant and go to AlbumActivity as a new "Untitled" album. onCreate asks for
 * device admin, prepares preferences, shows a banner ad unless the stored pro flag is set, and
 * starts in-app billing; the inventory query and the purchase listener update isPro and the stored
 * flag. onActivityResult offers each result to IabHelper first.
 */
package com.solnodex.stopSwipin;

import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class MainActivity extends AppCompatActivity {
    /**
     * onActivityResult matches this code to recognize the picker's result; IAP_REQUEST_CODE is the
     * one passed to the purchase flow.
     */
    private static final int RESULT_FROM_PICKER = 100;
    private static final int IAP_REQUEST_CODE = 101;
    /**
     * Non-null while the multi-select bar is shown; the click listener uses it to choose between
     * opening an album and toggling its selection.
     */
    private ActionMode mActionMode;
    private AdView mAdView;
    private GridView gridView;
    private AlbumsAdapter albumsAdapter;
    private ArrayList<String> albumNames;
    /**
     * Set from the stored flag in onCreate, then updated by the inventory query and the purchase
     * listener. It decides whether the buy menu item starts a purchase.
     */
    private boolean isPro = false;
    private IabHelper mIabHelper;
    /**
     * Sent with the purchase and compared with the purchase's developer payload in
     * mPurchaseFinishedListener; a purchase carrying another payload is not counted as pro.
     */
    private String payload = "IAP for pro version";
    /**
     * Appended last, after the five Keywords fragments, when loadIAP builds the IabHelper.
     */
    private String che =
        "ZPBG0ZwGQfQJkyPJW2hJTotq7UN9I/dcGnTUr17PSR4uvvzLH0NTrfu7rQnrQIDAQAB";
    private DevicePolicyManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: it sets the content view that setupAlbumGridView and the ad lookup below
        // search with findViewById.
        setupMainActivity();

        //Register app as device admin.
        if (savedInstanceState == null) {
            manager = (DevicePolicyManager)
                    getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The request is shown only on a fresh start, not when the activity is recreated with
            // saved state, and only while this app's receiver is not an active admin.
            if (!manager.isAdminActive(
                    DeviceOwnerReceiver.getComponentName(getApplicationContext()))) {
                Intent intentForDeviceAdmin = new Intent(
                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intentForDeviceAdmin.putExtra(
                        DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        DeviceOwnerReceiver.getComponentName(getApplicationContext()));
                intentForDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        "App requires admin for locking screen");
                // Started without asking for a result, so the user's answer is not checked here.
                startActivity(intentForDeviceAdmin);
            }
        }

        // On first run the preference store is set up before setupAlbumGridView reads album names
        // from it.
        if(!SharedPreferencesData.isSharedPreferenceSetup(getApplicationContext())) {
            SharedPreferencesData.setupSharedPrefs(getApplicationContext());
        }

        setupAlbumGridView();

//      In App Billing
        isPro = SharedPreferencesData.isProVersion();
        mAdView = findViewById(R.id.adView);
        if(isPro) {
            // For pro users the banner is hidden, destroyed and set to null; onDestroy checks for
            // null before destroying it.
            mAdView.setVisibility(View.GONE);
            mAdView.destroy();
            mAdView = null;

            // Billing setup also runs on this path, so the inventory query can later store false
            // if the pro purchase is not found.
            loadIAP();
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("6F78F55391F7AD5ED8425B8BB6F950A8")
                    .addTestDevice("AE184BFA0F3BA5FF213DBF0E8B48A943")
                    .build();
            // Only the non-pro path loads an ad.
            mAdView.loadAd(adRequest);
            loadIAP();
        }
    }

    /**
     * Builds IabHelper from the five Keywords fragments followed by che, in this order, then
     * starts setup asynchronously. The inventory is queried only after a successful setup; on
     * setup failure a log line is written and isPro keeps its stored value.
     */
    private void loadIAP() {
        mIabHelper = new IabHelper(MainActivity.this,
                (Keywords.ek.getKeyword() +
                        Keywords.be.getKeyword() +
                        Keywords.tren.getKeyword() +
                        Keywords.cher.getKeyword() +
                        Keywords.pach.getKeyword() +
                        che));

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if(result.isSuccess()) {
                    mIabHelper.queryInventoryAsync(
                            new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                    // A failed query stores false; a successful one stores whether
                                    // the inventory holds a purchase of the pro SKU.
                                    if(result.isFailure()) {
                                        isPro = false;
                                        SharedPreferencesData.setProVersionFlag(isPro);
                                    } else {
                                        isPro = inv.hasPurchase(Keywords.SKU_PRO.getKeyword());
                                        SharedPreferencesData.setProVersionFlag(isPro);
                                        if(isPro)
                                            Log.d("IAP Pro", "This is the pro version");
                                    }
                                }
                            });
                } else {
                    Log.d("IAP Setup", "Problem setting up In-app Billing: " + result);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Albums saved or renamed meanwhile show only in a new adapter.
        setupAlbumGridView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAdView != null)
            mAdView.destroy();
        if(mIabHelper != null)
            mIabHelper.dispose();
        // Set to null after dispose, so later null checks see that the helper is gone.
        mIabHelper = null;
    }

    private void setupMainActivity () {
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.add_new_album_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The persistable grant flag on this request is what lets onActivityResult call
                // takePersistableUriPermission on the picked URIs.
                Intent photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                photoPickerIntent.setType("image/*");
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                photoPickerIntent.addFlags(
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                startActivityForResult(photoPickerIntent, RESULT_FROM_PICKER);
            }
        });
    }

    private void setupAlbumGridView() {
        // Copies the stored names into a new list and sorts them alphabetically. The adapter
        // shares this list, so grid positions are indices in this sorted order.
        albumNames = new ArrayList<>(SharedPreferencesData.getAllAlbumNames());
        Collections.sort(albumNames);
        gridView = findViewById(R.id.saved_albums_grid);
        // Each call replaces the adapter, which also drops any current selection.
        albumsAdapter = new AlbumsAdapter(getApplicationContext(), albumNames);
        gridView.setAdapter(albumsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside multi-select a tap opens the album, with its stored URI strings parsed
                // into Uris and passed along with the name; inside multi-select a tap only toggles
                // selection.
                if (mActionMode == null) {
                    // Start album activity
                        String albumName = albumsAdapter.getItem(position);
                        ArrayList<Uri> albumUris = new ArrayList<>();

                        for (String s : SharedPreferencesData.getAlbum(albumName)) {
                            albumUris.add(Uri.parse(s));
                        }

                        Intent albumActivityIntent = new Intent(MainActivity.this,
                                AlbumActivity.class);
                        albumActivityIntent.putExtra(Keywords.albumName.getKeyword(), albumName);
                        albumActivityIntent.putExtra(Keywords.albumUris.getKeyword(), albumUris);

                        startActivity(albumActivityIntent);

                } else {
                    onAlbumSelected(position);
                }
            }
        });


        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActionMode != null) {
                    // While multi-select is active a long press is left unconsumed, and taps
                    // handle selection instead.
                    return false;
                }
                onAlbumSelected(position);
                return true;
            }
        });
    }

    /**
     * Toggles one album, then keeps the action mode in step with the count: it starts at the first
     * selection, finishes when the last one is cleared, and is otherwise retitled, e.g. "3
     * selected".
     */
    private void onAlbumSelected(int position) {
        albumsAdapter.toggleSelection(position);
        boolean hasCheckedItems = albumsAdapter.getSelectedCount() > 0;

        if(hasCheckedItems && mActionMode == null) {
            mActionMode = MainActivity.this.startActionMode(mActionModeCallback);
        } else if(!hasCheckedItems && mActionMode != null) {
            // finish() triggers onDestroyActionMode, which also clears the adapter's selection and
            // nulls mActionMode.
            mActionMode.finish();
            mActionMode = null;
        }

        if(mActionMode != null) {
            mActionMode.setTitle(albumsAdapter.getSelectedCount() + " selected");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IabHelper takes the purchase flow's result and returns true for it, so the picker branch
        // runs only for results it declines.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RESULT_FROM_PICKER) {
                ArrayList<Uri> results = new ArrayList<>();

                if (resultCode == RESULT_OK) {
                    // A single pick arrives in getData; with several picks getData is null and
                    // each URI is read from the ClipData in turn.
                    Uri dataUri = data.getData();
                    if (dataUri == null) {
                        ClipData clipData = data.getClipData();
                        int size = clipData.getItemCount();
                        for (int i = 0; i < size; i++) {
                            dataUri = clipData.getItemAt(i).getUri();
                            // Taking the persistent read grant for each URI keeps the pictures
                            // readable after this result is handled, so a saved album can reopen
                            // them later.
                            getContentResolver().takePersistableUriPermission(dataUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            results.add(dataUri);
                        }

                    } else {
                        getContentResolver().takePersistableUriPermission(dataUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        results.add(dataUri);
                    }
                    Intent albumActivityIntent =
                            new Intent(MainActivity.this, AlbumActivity.class);
                    // The new album starts with the name "Untitled" and gets the picked URIs in
                    // the order they were read.
                    albumActivityIntent.putExtra(Keywords.albumName.getKeyword(), "Untitled");
                    albumActivityIntent.putExtra(Keywords.albumUris.getKeyword(), results);

                    startActivity(albumActivityIntent);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here and the superclass's answer for any other
        // item.
        boolean returnFlag = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            Intent aboutIntent =
                    new Intent(MainActivity.this, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (id == R.id.action_buy_pro) {
            // Users who are already pro get a message instead of a second purchase.
            if (isPro) {
                Snackbar.make(findViewById(R.id.add_new_album_fab),
                        "Pro version already purchased!",
                        Snackbar.LENGTH_LONG).show();
            } else {
                // The purchase result returns through onActivityResult to IabHelper, which then
                // calls mPurchaseFinishedListener.
                mIabHelper.launchPurchaseFlow(MainActivity.this, Keywords.SKU_PRO.getKeyword(), IAP_REQUEST_CODE,
                        mPurchaseFinishedListener, payload);
            }
        } else {
            returnFlag =  super.onOptionsItemSelected(item);
        }
        return returnFlag;
    }

    /**
     * Drives the multi-select bar: inflates context_menu, handles the delete item, and clears the
     * adapter's selection when the mode ends.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the system the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean returnFlag = true;
            switch (item.getItemId()) {
                case R.id.delete_action:
                    // Deletion must come before finish, because finish leads to
                    // onDestroyActionMode, which clears the selection that deleteSelectedItems
                    // reads.
                    deleteSelectedItems();
                    mActionMode.finish();
                    mActionMode = null;
                    break;
                default:
                    returnFlag = false;
                    break;
            }
            return returnFlag;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            albumsAdapter.removeSelection();
            mActionMode = null;
        }

        private void deleteSelectedItems() {
            // The selected names are collected once before the loop, because each deleteAlbum call
            // shifts the adapter's selected positions.
            ArrayList<String> albumsToDelete =
                    MainActivity.this.albumsAdapter.getSelectedAlbums();
            for (String s : albumsToDelete) {
                // Each album is removed from stored preferences and from the adapter's list, so
                // the grid drops it without being rebuilt.
                SharedPreferencesData.removeAlbum(s);
                MainActivity.this.albumsAdapter.deleteAlbum(s);
            }
        }
    };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed purchase only logs and shows a message. A success counts only when both the
            // SKU and the developer payload match; then the banner is removed and the pro flag is
            // set and stored.
            if(result.isFailure()) {
                Log.d("IAP Purchase", "Error purchasing: " + result);
                Snackbar.make(findViewById(R.id.add_new_album_fab), "Error purchasing",
                        Snackbar.LENGTH_LONG).show();
            } else if(purchase.getSku().equals(Keywords.SKU_PRO.getKeyword()) &&
                    purchase.getDeveloperPayload().equals(payload)){
                Log.d("IAP Purchase", "purchase success: " + purchase.getSku());
                Snackbar.make(findViewById(R.id.add_new_album_fab),
                        "Successfully purchased pro version", Snackbar.LENGTH_LONG)
                        .show();
                mAdView.setVisibility(View.GONE);
                mAdView.destroy();
                mAdView = null;
                isPro = true;
                SharedPreferencesData.setProVersionFlag(isPro);
            }
        }
    };
}

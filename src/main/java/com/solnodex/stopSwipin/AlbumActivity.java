/*
 * Builds, edits and saves a photo/video album, then starts a locked slideshow of it. The URI list
 * comes from a share intent (single or multiple items) or from extras naming a saved album. That
 * list backs an ImageAdapter for the grid, and picture/video counts taken from the adapter drive
 * the title bar. Long-press starts a contextual mode for deleting items, and the menu adds items
 * through the document picker, renames or saves the album. A pro flag from in-app billing and
 * SharedPreferencesData lifts the 10-item and 5-saved-item limits and hides the banner ad.
 */
package com.solnodex.stopSwipin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class AlbumActivity extends AppCompatActivity implements AlbumTitleDialogFragment.AlbumTitleFragmentListener {
    /**
     * Request codes for startActivityForResult. onActivityResult lets the billing helper claim its
     * results first, and only unclaimed results are compared with RESULT_FROM_PICKER.
     */
    private static final int RESULT_FROM_PICKER = 100;
    private static final int IAP_REQUEST_CODE = 101;

    /**
     * Default title. The save menu treats this exact value as "not yet named" and opens the title
     * dialog instead of saving.
     */
    private String albumName = "Untitled";
    /**
     * The same list object is handed to the ImageAdapter constructor and put into the
     * ViewerActivity intent; the 10-item checks read its size directly.
     */
    private ArrayList<Uri> albumUris;
    private GridView gridView;
    private ImageAdapter imageAdapter;
    private TextView titleTv;
    private TextView albumInfoTv;
    /**
     * Recomputed by countPicsAndVids from the adapter's current items and displayed by
     * setupTitleBar, so a recount must come before every title bar refresh.
     */
    private int numberOfPictures = 0;
    private int numberOfVideos = 0;

    private DevicePolicyManager manager;
    private ActionMode mActionMode;

    private AdView mAdView;
    private IabHelper mIabHelper;
    /**
     * Starts false and is loaded from SharedPreferencesData in onCreate. It is later overwritten
     * by the billing inventory query and set to true by a matching purchase.
     */
    private boolean isPro = false;

    /**
     * Developer payload sent with the purchase request; a finished purchase grants pro only when
     * it comes back carrying this same string.
     */
    private String payload = "IAP for pro version";
    private String che = "ZPBG0ZwGQfQJkyPJW2hJTotq7UN9I/dcGnTUr17PSR4uvvzLH0NTrfu7rQnrQIDAQAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FloatingActionButton startLockedSlideshow = findViewById(R.id.start_lock_fab);
        startLockedSlideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking the screen needs this app to be an active device admin. If it is not,
                // the system's add-admin screen opens and the slideshow does not start on this
                // tap, so the user has to tap again after granting admin.
                manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (!manager.isAdminActive(DeviceOwnerReceiver.getComponentName(getApplicationContext
                        ()))) {
                    Intent intentForDeviceAdmin = new Intent(DevicePolicyManager
                            .ACTION_ADD_DEVICE_ADMIN);
                    intentForDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                            DeviceOwnerReceiver.getComponentName(getApplicationContext()));
                    intentForDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            "This app requires admin for locking screen");
                    startActivity(intentForDeviceAdmin);
                } else {
                    // The viewer starts and the screen locks only once the Snackbar is dismissed,
                    // which shows the message for its 1200 ms first. ViewerActivity is launched
                    // before lockNow, so it is already started when the device locks.
                    Snackbar.make(findViewById(R.id.start_lock_fab), "Locking screen", 1200)
                            .setCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    Intent startAlbumViewer = new Intent(AlbumActivity.this,
                                            ViewerActivity.class);
                                    startAlbumViewer.putExtra(Keywords.albumUris.getKeyword(),
                                            albumUris);
                                    startActivity(startAlbumViewer);
                                    DevicePolicyManager manager = (DevicePolicyManager)
                                            getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    manager.lockNow();
                                }
                            }).show();
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/") || type.startsWith("video/") || type.equals("*/*")) {
                handleSentSingleImageOrVideo(intent);
                setupAlbumGridView();
                setupTitleBar();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/") || type.startsWith("video/") ||type.equals("*/*")) {
                handleSentMultipleImagesVideos(intent);
                setupAlbumGridView();
                setupTitleBar();
            }
        } else {
            setupAlbum();
            setupAlbumGridView();
            setupTitleBar();
        }

        // The preferences must exist before isProVersion is read below.
        if(!SharedPreferencesData.isSharedPreferenceSetup(getApplicationContext())) {
            SharedPreferencesData.setupSharedPrefs(getApplicationContext());
        }
        isPro = SharedPreferencesData.isProVersion();

        mAdView = findViewById(R.id.adView);

        // For pro users the ad view is hidden, destroyed and its field nulled, so onDestroy skips
        // it. Both branches start billing so the stored flag gets refreshed from the store's
        // inventory.
        if (isPro) {
            mAdView.setVisibility(View.GONE);
            mAdView.destroy();
            mAdView = null;
            loadIAP();
        } else {
            // Register test devices for ad requests
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("6F78F55391F7AD5ED8425B8BB6F950A8")
                    .addTestDevice("AE184BFA0F3BA5FF213DBF0E8B48A943")
                    .build();
            mAdView.loadAd(adRequest);
            loadIAP();
        }

    }

    /**
     * Builds the billing helper with a key string concatenated from several Keywords values plus
     * che, then runs an async chain: setup, then an inventory query whose outcome writes both
     * isPro and the stored flag. A failed query resets the flag to false. A failed setup only logs
     * and leaves both values untouched. mIabHelper is assigned before setup finishes, so the
     * purchase menu and onActivityResult can reach it.
     */
    private void loadIAP() {
        mIabHelper = new IabHelper(this, Keywords.ek.getKeyword() + Keywords.be.getKeyword()
                + Keywords.tren.getKeyword() + Keywords.cher.getKeyword() +
                Keywords.pach.getKeyword() + che);

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isFailure()) {
                                isPro = false;
                                SharedPreferencesData.setProVersionFlag(isPro);
                            } else {
                                isPro = inv.hasPurchase(Keywords.SKU_PRO.getKeyword());
                                SharedPreferencesData.setProVersionFlag(isPro);
                                if (isPro) {
                                    Log.d("IAP Pro", "This is the pro version");
                                }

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
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mIabHelper != null) {
            mIabHelper.dispose();
        }
        mIabHelper = null;
    }

    /**
     * Without an EXTRA_STREAM URI, albumUris is not assigned and stays null.
     */
    private void handleSentSingleImageOrVideo(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            albumUris = new ArrayList<>();
            albumUris.add(imageUri);
        }
    }

    /**
     * Keeps only URIs whose text contains "image" or "video", at most 10 of them unless isPro, and
     * skipped URIs do not use up the count. Example: 12 image URIs and not pro gives the Snackbar
     * warning, keeps the first 10 and drops the last 2.
     */
    private void handleSentMultipleImagesVideos(Intent intent) {
        albumUris = new ArrayList<>();
        int count = 0;
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if(uris.size() > 10 && !isPro) {
            Snackbar.make(findViewById(R.id.start_lock_fab), "10+ photos requires pro version!", Snackbar.LENGTH_LONG).show();
        }

        for (Uri uri : uris) {
            if(count < 10 || isPro) {
                if (uri.toString().contains("image") || uri.toString().contains("video")) {
                    albumUris.add(uri);
                    count++;
                }
            }
        }
    }

    /**
     * Loads an album passed in by extras. For a non-pro user, everything past the tenth URI is
     * removed from the end, so a 13-item album keeps its first 10.
     */
    private void setupAlbum() {
        Intent intent = getIntent();
        albumName = intent.getStringExtra(Keywords.albumName.getKeyword());
        albumUris = intent.getParcelableArrayListExtra(Keywords.albumUris.getKeyword());
        if(albumUris.size() > 10 && !isPro) {
            Snackbar.make(findViewById(R.id.start_lock_fab), "10+ photos requires pro version!",
                    Snackbar.LENGTH_LONG).show();
            while(albumUris.size() > 10) {
                albumUris.remove(albumUris.size() - 1);
            }
        }
    }

    /**
     * Binds the adapter to the shared URI list. A tap toggles an item only while the action mode
     * is active, and a long-press outside the action mode selects the item and starts the mode.
     * Counts are refreshed at the end, so setupTitleBar has to run after this method.
     */
    private void setupAlbumGridView() {
        gridView = findViewById(R.id.album_grid);
        imageAdapter = new ImageAdapter(this, albumUris);
        gridView.setAdapter(imageAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActionMode != null) {
                    onItemSelected(position);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                boolean isItemLongClickConsumed = false;

                if (mActionMode != null) {
                    isItemLongClickConsumed = false;
                } else {
                    onItemSelected(position);
                    isItemLongClickConsumed = true;
                }

                return isItemLongClickConsumed;
            }
        });

        countPicsAndVids();
    }


    /**
     * Toggles one item and keeps the action mode in step with the selection. The first selected
     * item starts the mode, clearing the last one finishes it, and the mode's title shows the
     * current count, such as "3 selected".
     */
    private void onItemSelected(int position) {
        imageAdapter.toggleSelection(position);
        boolean hasCheckedItems = imageAdapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null) {
            mActionMode = startActionMode(mActionModeCallback);
        } else if (!hasCheckedItems && mActionMode != null) {
            // finish also triggers onDestroyActionMode, which clears the selection and nulls the
            // field too; the explicit null here makes the field correct immediately.
            mActionMode.finish();
            mActionMode = null;
        }

        if (mActionMode != null)
            mActionMode.setTitle(imageAdapter.getSelectedCount() + " selected");
    }

    /**
     * Chooses the info text from the counts. When both are non-zero it shows pictures then videos,
     * when one is non-zero it shows only that one, and when both are zero it clears the text.
     */
    private void setupTitleBar() {
        titleTv = findViewById(R.id.titleTextView);
        albumInfoTv = findViewById(R.id.albumInfoTextView);

        titleTv.setText(albumName);
        if(numberOfPictures > 0 && numberOfVideos > 0) {
            albumInfoTv.setText(numberOfPictures + getString(R.string.album_info_pics) +
                    numberOfVideos + getString(R.string.album_info_vids));
        } else if(numberOfPictures > 0) {
            albumInfoTv.setText(numberOfPictures + getString(R.string.album_info_pics));
        }
        else if(numberOfVideos > 0) {
            albumInfoTv.setText(numberOfVideos + getString(R.string.album_info_vids));
        } else {
            albumInfoTv.setText("");
        }
    }

    /**
     * Classifies each item by a substring of its URI text. "image" wins when both words appear,
     * and a URI with neither word is counted in neither total.
     */
    private void countPicsAndVids() {
        numberOfPictures = 0;
        numberOfVideos = 0;

        ArrayList<Uri> imageVideoUris = imageAdapter.getAllItems();

        for (Uri uri : imageVideoUris) {
            if(uri.toString().contains("image")) {
                numberOfPictures++;
            } else if(uri.toString().contains("video")) {
                numberOfVideos++;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album, menu);
        return true;
    }

    /**
     * Contextual delete mode. onPrepareActionMode returns false because the inflated menu never
     * changes after creation.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean items_deleted;
            switch (item.getItemId()) {
                case R.id.delete_action:
                    deleteSelectedItems();
                    // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                    // selection.
                    mActionMode.finish();
                    mActionMode = null;
                    items_deleted = true;
                    break;

                default:
                    items_deleted = false;
            }

            return items_deleted;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs however the mode ends, including through its own close button, so the
            // selection is always cleared and mActionMode reset.
            imageAdapter.removeSelection();
            mActionMode = null;
        }

        // Deletes each selected URI through the adapter, then recounts before refreshing the title
        // bar, because setupTitleBar reads the counts.
        private void deleteSelectedItems() {
            ArrayList<Uri> itemsToDelete = imageAdapter.getSelectedItems();
            for (Uri uri : itemsToDelete) {
                imageAdapter.deleteAlbumItem(uri);
            }
            countPicsAndVids();
            setupTitleBar();
        }
    };

    @Override
    public void onTitleConfirmed(DialogFragment dialog, String title) {
        String oldName = albumName;
        albumName = title;
        titleTv.setText(albumName);
        // The album stored under the old name goes only once the new one is saved.
        if (saveAlbumToSharedPreferences() && !oldName.equals(title)
                && SharedPreferencesData.albumExists(oldName)) {
            SharedPreferencesData.removeAlbum(oldName);
        }
    }

    /**
     * Collects the adapter's URIs as strings in a LinkedHashSet, which keeps their order and drops
     * duplicates, so the 5-item limit counts distinct URIs. The pro check reads the stored flag
     * rather than isPro. If it fails, a Snackbar appears and false is returned; otherwise the
     * album is updated or added by name and true is returned.
     */
    private boolean saveAlbumToSharedPreferences() {
        LinkedHashSet<String> stringUris = new LinkedHashSet<>();
        ArrayList<Uri> albumContentUri = imageAdapter.getAllItems();
        for (Uri uri : albumContentUri) {
            stringUris.add(uri.toString());
        }

        if(stringUris.size() > 5 && !SharedPreferencesData.isProVersion()) {
            Snackbar.make(findViewById(R.id.start_lock_fab), "Pro version required to save more " +
                    "than 5" +
                    " photos", Snackbar.LENGTH_LONG).show();
            return false;
        } else {
            // Before the preferences exist, albumExists is not consulted and the album is always
            // added as new.
            if (SharedPreferencesData.isSharedPreferenceSetup(getApplicationContext())) {
                if (SharedPreferencesData.albumExists(albumName))
                    SharedPreferencesData.updateAlbum(albumName, stringUris);
                else
                    SharedPreferencesData.addNewAlbum(albumName, stringUris);
            } else {
                SharedPreferencesData.addNewAlbum(albumName, stringUris);
            }

            Snackbar.make(findViewById(R.id.start_lock_fab), "Album has been saved", Snackbar
                    .LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * Opens the document picker for multiple images and requests persistable grants, so the read
     * permission taken in onActivityResult outlasts restarts of the app and device.
     */
    private void startIntentForPhotoPicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(photoPickerIntent, RESULT_FROM_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results go to the helper first; picker results reach the code below only when
        // the helper does not claim them.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RESULT_FROM_PICKER) {
                ArrayList<Uri> results = new ArrayList<>();
                if (resultCode == Activity.RESULT_OK) {
                    // A single pick arrives in getData, while several picks leave it null and come
                    // as ClipData items. Each URI gets a persistable read grant so a saved album
                    // can still open it later.
                    Uri dataUri = data.getData();
                    if (dataUri == null) {
                        ClipData clipData = data.getClipData();
                        int size = clipData.getItemCount();
                        for (int i = 0; i < size; i++) {
                            dataUri = clipData.getItemAt(i).getUri();
                            getContentResolver().takePersistableUriPermission(dataUri, Intent
                                    .FLAG_GRANT_READ_URI_PERMISSION);
                            results.add(dataUri);
                        }
                    } else {
                        getContentResolver().takePersistableUriPermission(dataUri, Intent
                                .FLAG_GRANT_READ_URI_PERMISSION);
                        results.add(dataUri);
                    }

                    // For non-pro users with room left, picked items are trimmed from the end so
                    // the album fills up to 10. Example: 7 items in the album and 5 picked gives
                    // capacityLeft 3, shows the warning, and drops the last 2 picks.
                    int capacityLeft = 10 - albumUris.size();
                    if(capacityLeft > 0 && !isPro) {
                        // Only warn when the picked items had to be cut down
                        if (results.size() > capacityLeft) {
                            Snackbar.make(findViewById(R.id.start_lock_fab), "10+ photos " +
                                    "requires pro version!", Snackbar.LENGTH_LONG).show();
                        }
                        while(results.size() > capacityLeft) {
                            results.remove(results.size() - 1);
                        }
                    }

                    // New items are added through the adapter, then the counts and the title bar
                    // are refreshed in that order.
                    imageAdapter.addItems(results);
                    countPicsAndVids();
                    setupTitleBar();
                }
            }
        }
    }

    /**
     * A successful result grants pro only when both the SKU and the returned developer payload
     * match. Ads are then removed, isPro is set and the stored flag is written; any other
     * successful result changes nothing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d("IAP Purchase", "Error purchasing: " + result);
                Snackbar.make(findViewById(R.id.start_lock_fab), "Error purchasing", Snackbar.LENGTH_LONG).show();
            } else if (purchase.getSku().equals(Keywords.SKU_PRO.getKeyword()) && purchase.getDeveloperPayload().equals(payload)) {
                Log.d("IAP Purchase", "purchase success: " + purchase.getSku());
                Snackbar.make(findViewById(R.id.start_lock_fab), "Successfully purchased pro version", Snackbar.LENGTH_LONG).show();
                mAdView.setVisibility(View.GONE);
                mAdView.destroy();
                mAdView = null;
                isPro = true;
                SharedPreferencesData.setProVersionFlag(isPro);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        boolean ret_val;

        // Adding is offered below 10 items or for pro users; the picker result is later trimmed to
        // the room that is left.
        if (id == R.id.add_more_to_gallery) {
            if (albumUris.size() < 10 || isPro) {
                startIntentForPhotoPicker();
            } else {
                Snackbar.make(findViewById(R.id.start_lock_fab), "10+ photos " +
                        "requires pro version!", Snackbar.LENGTH_LONG).show();
            }
            ret_val = true;
        } else if (id == R.id.edit_album_name) {
            AlbumTitleDialogFragment editTitleDialog = AlbumTitleDialogFragment.newInstance
                    (albumName);
            editTitleDialog.show(getSupportFragmentManager(), "Edit title");
            ret_val = true;
        } else if (id == R.id.save_album) {
            // An album still titled "Untitled" gets named first: confirming the dialog calls
            // onTitleConfirmed, which performs the save.
            if (albumName.equals("Untitled")) {
                AlbumTitleDialogFragment editTitleDialog = AlbumTitleDialogFragment.newInstance
                        (albumName);
                editTitleDialog.show(getSupportFragmentManager(), "Edit title");
            } else
                saveAlbumToSharedPreferences();
            ret_val = true;
        } else if (id == R.id.action_about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
            ret_val = true;
        } else if (id == R.id.action_buy_pro) {
            if (isPro) {
                Snackbar.make(findViewById(R.id.start_lock_fab), "Pro version already purchased!", Snackbar.LENGTH_LONG).show();
            } else {
                // The result of the purchase flow comes back through onActivityResult under
                // IAP_REQUEST_CODE, and the payload passed here is what mPurchaseFinishedListener
                // checks against.
                mIabHelper.launchPurchaseFlow(this, Keywords.SKU_PRO.getKeyword(),
                        IAP_REQUEST_CODE, mPurchaseFinishedListener, payload);
            }
            ret_val = true;
        } else {
            ret_val = super.onOptionsItemSelected(item);
        }

        return ret_val;
    }

}

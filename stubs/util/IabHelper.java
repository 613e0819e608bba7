// Stand-in for the in-app billing helper, which is not served here. It answers unpaid: setup
// succeeds, the inventory holds no purchase, and every purchase flow ends in a failure. The key
// handed in is kept as it comes and never used. Answers arrive on the main thread after the call,
// as the real helper's do.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String base64PublicKey;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(true, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload) {
        post(new Runnable() {
            @Override
            public void run() {
                // Fails without starting any activity, so the real helper's setup and busy checks
                // are never made.
                listener.onIabPurchaseFinished(
                        new IabResult(false, "Billing is not available."), null);
            }
        });
    }

    /**
     * No purchase flow here starts an activity, so no result is the helper's own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Answers still queued after dispose are dropped silently, while the real helper
                // throws IllegalStateException on any call made after dispose.
                if (!disposed) {
                    answer.run();
                }
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}

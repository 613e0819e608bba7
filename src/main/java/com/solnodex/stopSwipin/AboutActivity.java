/*
 * Shows an about screen with an Up-enabled toolbar and a version line, and provides two button
 * handlers. One opens the app's store listing through a market URI. The other wipes the app's
 * stored preferences and then re-creates their default setup. Both handlers report their outcome
 * with a Snackbar anchored to the version text.
 */
package com.solnodex.stopSwipin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView appVersionTV = findViewById(R.id.versionTV);
        // Appends the app_version string resource to whatever label the layout already put in the
        // view, so the layout's text acts as a prefix for the version.
        appVersionTV.setText(appVersionTV.getText().toString() + getResources().getString(R
                .string.app_version));
    }

    public void goToPlayStore(View view) {
        Uri uri = Uri.parse("market://details?id=" + view.getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // If no installed activity handles market URIs, startActivity throws
        // ActivityNotFoundException and the empty catch falls through to the Snackbar; a
        // successful launch returns before reaching it.
        try {
            startActivity(goToMarket);
            return;
        } catch (ActivityNotFoundException e) {
        }

        Snackbar.make(findViewById(R.id.versionTV), "Couldn't launch the market",
                Snackbar.LENGTH_LONG).show();
    }

    public void clearSharedPrefs(View view) {
        if (SharedPreferencesData.clearSharedPrefs(getApplicationContext())) {
            Snackbar.make(findViewById(R.id.versionTV), "Application cache cleared successfully",
                    Snackbar.LENGTH_LONG).show();
            // After a successful clear, the preferences are set up again right away, so later
            // isProVersion and album reads find them initialized rather than missing.
            if(!SharedPreferencesData.isSharedPreferenceSetup(getApplicationContext()))
            {
                SharedPreferencesData.setupSharedPrefs(getApplicationContext());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret_val;
        switch (item.getItemId()) {
            // The Up arrow simply finishes this screen instead of navigating to a declared parent
            // activity.
            case android.R.id.home:
                finish();
                ret_val = true;
                break;

            default:
                ret_val = super.onOptionsItemSelected(item);
                break;
        }

        return ret_val;
    }
}

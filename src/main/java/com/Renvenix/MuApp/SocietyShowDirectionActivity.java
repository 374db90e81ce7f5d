/*
 * Builds a driving-directions web address from the four coordinates in the extras and hands it to
 * whatever app handles ACTION_VIEW. It then finishes at once, without a screen of its own.
 */
package com.Renvenix.MuApp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.Renvenix.MuApp.utils.GlobalUtils;

/**
 * Hands the route from the current position (CURRENT_LATITUDE / CURRENT_LONGITUDE) to the society
 * or farmer (MANDLI_LATITUDE / MANDLI_LONGITUDE) to the device's maps app, then closes.
 */
public class SocietyShowDirectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getDouble gives 0.0 for a missing key, so an absent coordinate still yields
            // text such as "0.0,72.5" instead of an error.
            String source = bundle.getDouble("CURRENT_LATITUDE") + "," + bundle.getDouble("CURRENT_LONGITUDE");
            String destination = bundle.getDouble("MANDLI_LATITUDE") + "," + bundle.getDouble("MANDLI_LONGITUDE");
            Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1&origin=" + source + "&destination=" + destination + "&travelmode=driving");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                GlobalUtils.getInstance().logStackTrace(e);
                GlobalUtils.getInstance().showToast("No application available to show the direction.");
            }
        }
        // Reached in every case, with or without extras or a maps app, so nothing of this activity
        // stays on screen.
        finish();
    }
}

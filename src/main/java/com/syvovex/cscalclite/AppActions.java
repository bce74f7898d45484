package com.syvovex.cscalclite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Share and rate actions of the options popup. It keeps the activity that created it and uses it
 * only when an action is called.
 */
public class AppActions {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.syvovex.cscalclite";

    private Activity activity;

    public AppActions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends the store link as plain text through the system chooser.
     */
    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, STORE_PAGE);
        activity.startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Opens the store listing; without a store app, the same listing opens as a web page.
     */
    public void rateApp() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syvovex.cscalclite")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)));
        }
    }
}

/*
 * Shows the about screen, rendering two string resources as HTML in text views whose links can be
 * tapped. On each resume it reads the shared notification-bar setting and either clears the
 * fullscreen flag, which shows the status bar, or sets it.
 */
package com.syvovex.cscalclite;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.TextView;

public class AboutusActivity extends Activity {

    private boolean notificationBarEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        TextView facebookLink = (TextView) findViewById(R.id.textView14);
        // LinkMovementMethod is what makes links in the HTML text respond to taps; without it they
        // render but do nothing.
        facebookLink.setMovementMethod(LinkMovementMethod.getInstance());
        facebookLink.setText(Html.fromHtml(getResources().getString(R.string.about_us_page4)));

        TextView emailLink = (TextView) findViewById(R.id.textView15);
        emailLink.setMovementMethod(LinkMovementMethod.getInstance());
        emailLink.setText(Html.fromHtml(getResources().getString(R.string.about_us_page5)));

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Reads "notificationbar" from "SHARED_DATA", where the settings screen saves it.
        notificationBarEnabled = PreferenceUtils.loadBoolean(this, false, "notificationbar", "SHARED_DATA");


        // The value is read in onResume rather than onCreate, so a change made in settings takes
        // effect when the user returns here.
        if (notificationBarEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}

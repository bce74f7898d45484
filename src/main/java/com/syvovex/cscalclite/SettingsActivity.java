/*
 * Settings screen that mirrors five boolean preferences in the "SHARED_DATA" store onto switches
 * and writes each change back, plus a button that opens the app's store page. onCreate loads each
 * value into a field, sets the matching switch, and only then attaches a listener that flips the
 * field and saves it. The notification-bar and commas listeners call onResume directly. That call
 * re-applies the fullscreen flag from notificationBarEnabled at once instead of waiting for the
 * next resume.
 */
package com.syvovex.cscalclite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SettingsActivity extends Activity implements  View.OnClickListener {

    private boolean vibrationOn;
    private boolean soundOn;
    private boolean hasCommas;

    private Button rateButton;

    private boolean notificationBarEnabled;
    private boolean screenOnEnabled;

    @Override
    public void onClick(View v) {
        // The button is identified by its visible label, so either of its two language versions
        // starts the rating flow; changing that label in the layout or strings would stop it
        // matching.
        String text = ((Button) v).getText().toString();

        if (text.equals("قيم التطبيق") || text.equals("Rate the app")) {
            // response to press
            Uri uri = Uri.parse("market://details?id=com.syvovex.cscalclite");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the store as a separate task that is not kept in this app's back
            // stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.syvovex.cscalclite")));
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Fullscreen is set up front; onResume, which runs after onCreate, clears it again if
        // notificationBarEnabled is true.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        soundOn = PreferenceUtils.loadBoolean(this, true, "sound", "SHARED_DATA");
        final Switch soundSwitch = (Switch) findViewById(R.id.switch2);
        // The switch is set before its listener is attached; otherwise a setChecked that changes
        // the state would fire the listener, flip soundOn and save the inverted value.
        if (soundOn) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The field is toggled rather than set from b, so it stays correct only while the
                // listener runs exactly once per change of the switch.
                soundOn = !soundOn;
                PreferenceUtils.saveBoolean(getBaseContext(), soundOn, "sound", "SHARED_DATA");
            }
        });

        vibrationOn = PreferenceUtils.loadBoolean(this, false, "vibration", "SHARED_DATA");
        final Switch vibrationSwitch = (Switch) findViewById(R.id.switch1);
        if (vibrationOn) {
            vibrationSwitch.setChecked(true);
        } else {
            vibrationSwitch.setChecked(false);
        }
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                vibrationOn = !vibrationOn;
                PreferenceUtils.saveBoolean(getBaseContext(), vibrationOn, "vibration", "SHARED_DATA");
            }
        });



        screenOnEnabled = PreferenceUtils.loadBoolean(this, true, "screenon", "SHARED_DATA");
        final Switch screenOnSwitch = (Switch) findViewById(R.id.switch3);
        if (screenOnEnabled) {
            screenOnSwitch.setChecked(true);
        } else {
            screenOnSwitch.setChecked(false);
        }
        screenOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                screenOnEnabled= !screenOnEnabled ;
                PreferenceUtils.saveBoolean(getBaseContext(),screenOnEnabled, "screenon", "SHARED_DATA");
            }
        });



            notificationBarEnabled = PreferenceUtils.loadBoolean(this, false, "notificationbar", "SHARED_DATA");
            final Switch notificationBarSwitch = (Switch) findViewById(R.id.switch4);
            if (notificationBarEnabled) {
                notificationBarSwitch.setChecked(true);
            } else {
                notificationBarSwitch.setChecked(false);
            }
            notificationBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    notificationBarEnabled = !notificationBarEnabled;
                    PreferenceUtils.saveBoolean(getBaseContext(), notificationBarEnabled, "notificationbar", "SHARED_DATA");
                    // Calling onResume applies the new status-bar choice immediately; it uses the
                    // field just flipped, not the stored preference.
                    onResume();
                }
            });


        hasCommas = PreferenceUtils.loadBoolean(this, true, "HAS_COMMAS", "SHARED_DATA");
        final Switch commasSwitch = (Switch) findViewById(R.id.switchD);
        if (hasCommas) {
            commasSwitch.setChecked(true);
        } else {
            commasSwitch.setChecked(false);
        }
        commasSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    hasCommas= !hasCommas ;
                    PreferenceUtils.saveBoolean(getBaseContext(),hasCommas, "HAS_COMMAS", "SHARED_DATA");
                    // onResume touches only the fullscreen flag, so for the commas switch this
                    // call re-applies the current status-bar state and changes nothing else.
                    onResume();
            }
        });

        rateButton = (Button) findViewById(R.id.button);
        rateButton.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();


    }


    @Override
    protected void onResume() {
        super.onResume();


        // Uses the field loaded in onCreate or flipped by the switch, not a fresh read of the
        // preference as the about and theme screens do.
        if (notificationBarEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


        }

    }


}

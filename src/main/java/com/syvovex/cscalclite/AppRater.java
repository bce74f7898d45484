/*
 * Counts app launches in the "apprater" preferences file and, once there have been at least ten
 * launches and three days have passed since the first one, shows a dialog asking the user to rate
 * the app. checkRatePrompt creates the preferences editor and passes it to showRateDialog, whose
 * third button writes the opt-out flag through that same editor. Once that flag is true,
 * checkRatePrompt returns at once and neither counts nor prompts again.
 */
package com.syvovex.cscalclite;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {

    /**
     * Each call adds one to the stored launch count and saves it with apply(), including calls
     * that show the dialog.
     */
    public static void checkRatePrompt(final Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater",
                Context.MODE_PRIVATE);
        boolean seen = prefs.getBoolean("dontshowagain", false);
        if (seen)
            return;

        SharedPreferences.Editor editor = prefs.edit();
			/* Launch time */
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

			/* Date of first launch time */
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time is stored yet, so the first call records the current
        // time and later calls keep it.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

			/* Wait a while and start dialog */
        if (launch_count >= 10)
        {
            // The offset is three days in milliseconds: 1000 × 60 × 60 × 24 × 3 = 259,200,000; the
            // 1000L keeps the product in long arithmetic.
            if (System.currentTimeMillis() >= date_firstLaunch
                    + (1000L * 60 * 60 * 24 * 3))
            {
                showRateDialog(mContext, editor);
            }
        }

        editor.apply();
    }

    /**
     * Builds the layout in code as a text view above three buttons: rate, remind me later and no
     * thanks. Only the third button writes a preference, and it skips the write when editor is
     * null.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.rateapp);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.disclaimer_popup);
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(R.string.rateapp);
        b1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.syvovex.cscalclite")));
                } catch (ActivityNotFoundException e) {
                    // Opens the web store page when no installed app handles the market: scheme.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.syvovex.cscalclite")));
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText(R.string.remindme);
        b2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(R.string.thanks);
        b3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}

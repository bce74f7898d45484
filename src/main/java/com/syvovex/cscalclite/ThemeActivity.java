/*
 * Lists the available themes in a vertical RecyclerView, building one CardItem per entry of
 * ThemeColors.getColors() up to ThemeColors.themeCount and handing the list to a ThemeAdapter. The
 * ThemeColors instance is created in the constructor, so it exists before onCreate builds the
 * list. A back button returns through onBackPressed. Each resume applies the shared
 * notification-bar setting to the fullscreen flag.
 */
package com.syvovex.cscalclite;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.util.ArrayList;

public class ThemeActivity extends Activity implements View.OnClickListener{
    // Declaring Your View and Variables
    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;

    private RecyclerView.LayoutManager layoutManager;
    static View.OnClickListener cardClickListener;

    private ImageButton backButton;

    private boolean notificationBarEnabled;

    ThemeColors themeColors;

    private ArrayList<CardItem> themeItems;

    public ThemeActivity() {
        themeColors = new ThemeColors();
    }

    @Override
    public void onClick(View v) {

        // The check uses backButton.isPressed() rather than comparing v. This listener is also set
        // on the RecyclerView, so a click there goes back only if the back button is in its
        // pressed state at that moment.
        if (backButton.isPressed()) {

            onBackPressed();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        themeItems = new ArrayList<>();
        // Assumes getColors() holds at least themeCount entries; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < ThemeColors.themeCount; i++) {
            themeItems.add(new CardItem(themeColors.getColors()[ i ]));
        }
        adapter = new ThemeAdapter(themeItems);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();


        notificationBarEnabled = PreferenceUtils.loadBoolean(this, false, "notificationbar", "SHARED_DATA");

        if (notificationBarEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


        }

    }


}

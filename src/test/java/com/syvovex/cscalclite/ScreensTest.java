/*
 * Launches the keypad before each test, opens its options popup with the Menu key, fires the
 * chosen item through the popup's listener and takes the intent that the keypad started. That
 * intent then builds the target screen, so the test checks both the route and the screen it
 * reaches. Settings and the theme screen are also checked through their effect on the keypad once
 * it resumes or starts again. A custom AudioManager shadow records the last click volume, and the
 * rate-prompt test relaunches the activity again and again over the same "apprater" preferences.
 */
package com.syvovex.cscalclite;

import static com.syvovex.cscalclite.AppStart.key;
import static com.syvovex.cscalclite.AppStart.launch;
import static com.syvovex.cscalclite.AppStart.press;
import static com.syvovex.cscalclite.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The screens that the keypad's Menu button reaches: jobs 7 to 12. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.RecordingAudioManager.class)
public class ScreensTest {

    /** Keeps the volume of the last click sound, which the host's AudioManager does not. */
    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Static so that tests can read it without getting hold of the shadow instance.
         */
        static float volume;

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            // Each call overwrites the value, so only the latest volume is kept.
            RecordingAudioManager.volume = volume;
        }
    }

    /**
     * The app's own store address in the market scheme, tried first by rate actions.
     */
    private static final String MARKET = "market://details?id=com.syvovex.cscalclite";

    private ActivityController<? extends Activity> keypadController;
    private Activity keypad;

    @Before
    public void start() throws Exception {
        keypadController = launch();
        keypad = keypadController.get();
    }

    /** Taps Menu, then the item; gives the intent that the keypad starts. */
    private Intent choose(int itemId) {
        // The popup is found as the latest one created, so Menu must be tapped again for each
        // choice.
        tap(key(keypad.getWindow().getDecorView(), "Menu"));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // The listener is called directly with the menu item, and it must return true to show that
        // it handled the item.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId)));
        // getNextStartedActivity takes the intent off the queue, so each choice returns the intent
        // that this very choice started.
        return shadowOf(keypad).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // The intent must name exactly this class before the screen is built, so a wrong target
        // fails here rather than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static boolean fullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void popupOpensTheScreensAndTheScientificCalculatorsListing() {
        open(SettingsActivity.class, choose(R.id.action_settings));
        open(AboutusActivity.class, choose(R.id.about));
        open(ThemeActivity.class, choose(R.id.theme_changer));
        // The download item points at another app's store listing, not this one's.
        assertEquals("market://details?id=com.syvovex.classscalc", choose(R.id.download_scientific).getDataString());
    }

    @Test
    public void shareAndRateSendTheirIntents() {
        Intent chooser = choose(R.id.share_me);
        // Sharing goes through the system chooser; the ACTION_SEND intent travels wrapped in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.syvovex.cscalclite", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent rate = choose(R.id.rate_me);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // With a store app present, rating uses the market scheme directly.
        assertEquals(MARKET, rate.getDataString());
    }

    @Test
    public void storeLinksFallBackToTheWebPageWithoutAStoreApp() {
        String[] pages = {"https://play.google.com/store/apps/details?id=com.syvovex.cscalclite",
                "http://play.google.com/store/apps/details?id=com.syvovex.classscalc",
                "http://play.google.com/store/apps/details?id=com.syvovex.cscalclite"};
        // A browser is registered for each web page and nothing for market addresses, so only the
        // web pages can resolve.
        for (String page : pages) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "browser.Main";
            shadowOf(keypad.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which drives each fallback below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The popup's rate item falls back to the https page, while the download item below uses
        // an http page.
        assertEquals(pages[0], choose(R.id.rate_me).getDataString());
        assertEquals(pages[1], choose(R.id.download_scientific).getDataString());
        Activity settings = open(SettingsActivity.class, choose(R.id.action_settings)).get();
        tap(key(settings.getWindow().getDecorView(), "Rate the app"));
        assertEquals(pages[2], shadowOf(settings).getNextStartedActivity().getDataString());
        // The rate dialog is shown directly here rather than waiting for enough launches.
        AppRater.showRateDialog(keypad, null);
        tap(key(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rate the app"));
        // The dialog's rate button falls back to the same http page as the settings button.
        assertEquals(pages[2], shadowOf(keypad).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsSwitchesAreSavedAndTheKeypadAppliesThemOnResume() {
        tap(key(keypad.getWindow().getDecorView(), "1"));
        // A key tap with the starting settings plays the click at volume 0.9.
        assertEquals(0.9f, RecordingAudioManager.volume, 0f);
        assertEquals("1,000,000", press(keypad, "AC 1 0 0 0 × 1 0 0 0 ="));

        // Pausing and stopping the keypad first lets restart().resume() later run its resume step,
        // which reads the new settings.
        keypadController.pause().stop();
        Activity settings = open(SettingsActivity.class, choose(R.id.action_settings)).get();
        // Each tap flips one switch from its starting state, which gives vibration on, sound off,
        // keep-screen-on off, notification bar shown and commas off.
        for (int id : new int[] {R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4, R.id.switchD}) {
            tap(settings.findViewById(id));
        }
        SharedPreferences prefs = settings.getSharedPreferences("SHARED_DATA", 0);
        assertTrue(prefs.getBoolean("vibration", false));
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(prefs.getBoolean("screenon", true));
        assertTrue(prefs.getBoolean("notificationbar", false));
        assertFalse(prefs.getBoolean("HAS_COMMAS", true));
        // The settings screen applies the notification-bar choice to itself at once.
        assertFalse(fullScreen(settings));
        tap(key(settings.getWindow().getDecorView(), "Rate the app"));
        assertEquals(MARKET, shadowOf(settings).getNextStartedActivity().getDataString());

        // On resume the keypad picks up all five switches: full screen and keep-screen-on are
        // cleared and results lose their commas.
        keypadController.restart().resume();
        assertFalse(fullScreen(keypad));
        assertEquals(0, keypad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("1000000", press(keypad, "AC 1 0 0 0 × 1 0 0 0 ="));
        // The recorded volume falls from 0.9 to 0, and each key also vibrates for 50 ms.
        assertEquals(0f, RecordingAudioManager.volume, 0f);
        assertEquals(50, shadowOf((Vibrator) keypad.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aboutTextsCarryTheirLinksAndFollowTheNotificationBarSetting() {
        ActivityController<AboutusActivity> about = open(AboutusActivity.class, choose(R.id.about));
        // Each about text holds exactly one link, and LinkMovementMethod makes it respond to taps.
        for (int id : new int[] {R.id.textView14, R.id.textView15}) {
            TextView text = about.get().findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            Spanned html = (Spanned) text.getText();
            assertEquals(1, html.getSpans(0, html.length(), URLSpan.class).length);
        }
        assertTrue(fullScreen(about.get()));
        // The setting is saved from the keypad's context, and the about screen reads it again when
        // it resumes.
        PreferenceUtils.saveBoolean(keypad, true, "notificationbar", "SHARED_DATA");
        about.pause().resume();
        assertFalse(fullScreen(about.get()));
    }

    @Test
    public void aThemeCardIsSavedHeardAndAppliedToTheKeypad() {
        // Registering the click sound's resource lets the shadow player prepare it: 100 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.syvovex.cscalclite/" + R.raw.button1),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        final ShadowMediaPlayer[] click = new ShadowMediaPlayer[1];
        // The listener keeps the shadow of the player that the theme screen creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> click[0] = shadow);
        Activity themes = open(ThemeActivity.class, choose(R.id.theme_changer)).get();
        // Idling lets the RecyclerView lay out its cards; six matches ThemeColors.themeCount.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = themes.findViewById(R.id.my_recycler_view);
        assertEquals(6, cards.getChildCount());

        // Tapping card 3 saves index 3 as THEME_INDEX in SHARED_DATA and starts the click sound.
        tap(cards.findViewHolderForAdapterPosition(3).itemView);
        assertEquals(3, keypad.getSharedPreferences("SHARED_DATA", 0).getInt("THEME_INDEX", 0));
        assertEquals(ShadowMediaPlayer.State.STARTED, click[0].getState());
        // After 200 ms, more than the 100 ms clip, the player has reached END, so it was released
        // once the sound had finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, click[0].getState());
        // The theme screen starts the keypad again, and that new keypad paints theme 3: the main3
        // background, number3 digit keys and delete3 for DEL.
        Activity themed = open(LiteActivity.class, shadowOf(themes).getNextStartedActivity()).get();
        View root = themed.findViewById(R.id.linearLay0);
        assertEquals(themed.getColor(R.color.main3), ((ColorDrawable) root.getBackground()).getColor());
        View seven = key(root, "7");
        // getCurrent reads the layer that the key's background shows in its current state.
        assertEquals(themed.getColor(R.color.number3), ((ColorDrawable) seven.getBackground().getCurrent()).getColor());
        View delete = key(root, "DEL");
        assertEquals(themed.getColor(R.color.delete3), ((ColorDrawable) delete.getBackground().getCurrent()).getColor());

        // The back button finishes the theme screen.
        tap(themes.findViewById(R.id.back_button));
        assertTrue(themes.isFinishing());
    }

    @Test
    public void ratePromptShowsFromTheTenthLaunchThreeDaysOnUntilNoThanks() throws Exception {
        SharedPreferences rater = keypad.getSharedPreferences("apprater", 0);
        // start has already counted one launch; with 8 set here, this launch makes 9 with a recent
        // first-launch date, and no prompt shows.
        rater.edit().putLong("launch_count", 8).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000).commit();
        // Launch 10 with the first launch two days back still shows nothing, so the day rule alone
        // holds the prompt back.
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        // Launch 11 with the first launch three days back shows the prompt.
        Activity tenth = launch().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        tap(key(prompt.getWindow().getDecorView(), "Rate the app"));
        // The rate button opens the market listing and dismisses the prompt.
        assertEquals(MARKET, shadowOf(tenth).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing());

        // After rating, the next launch still prompts; "Remind me later" only dismisses it.
        launch();
        prompt = ShadowDialog.getLatestDialog();
        tap(key(prompt.getWindow().getDecorView(), "Remind me later"));
        assertFalse(prompt.isShowing());
        launch();
        prompt = ShadowDialog.getLatestDialog();
        // "No, thanks" dismisses the prompt, and the launches after it no longer prompt.
        tap(key(prompt.getWindow().getDecorView(), "No, thanks"));
        assertFalse(prompt.isShowing());
        long launches = rater.getLong("launch_count", 0);
        launch();
        // No new dialog appears and the launch count stays the same, so "No, thanks" stops both
        // the prompt and the counting.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(launches, rater.getLong("launch_count", 0));
    }
}

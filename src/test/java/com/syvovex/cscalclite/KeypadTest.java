/*
 * Launches the keypad before each test and drives it through AppStart's press and tap helpers,
 * reading the input field and the three display views after each key sequence. Sequences within
 * one test share one activity, so a later sequence starts with AC wherever the earlier input or
 * result would otherwise carry over. The launch count of exactly 1 shows that each test starts
 * with fresh preferences.
 */
package com.syvovex.cscalclite;

import static com.syvovex.cscalclite.AppStart.display;
import static com.syvovex.cscalclite.AppStart.key;
import static com.syvovex.cscalclite.AppStart.launch;
import static com.syvovex.cscalclite.AppStart.tap;
import static com.syvovex.cscalclite.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The keypad screen as it starts: jobs 1 to 6 and 13. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    /**
     * Both fields are set again by start before every test.
     */
    private Activity activity;
    private EditText input;

    @Before
    public void start() throws Exception {
        activity = launch().get();
        input = activity.findViewById(R.id.enteringdisplay);
    }

    private String press(String keys) {
        return AppStart.press(activity, keys);
    }

    @Test
    public void launcherOpensTheKeypadFullScreenWithTheScreenKeptOnAndCountsTheLaunch() {
        assertTrue(activity instanceof LiteActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The launch counter sits in the "apprater" preferences; the value 1 shows that this one
        // launch was counted once.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void arithmeticShowsResultsInTheDisplayViews() {
        assertEquals("3", press("1 + 2 ="));
        assertEquals("-2", press("3 - 5 ="));
        // Thousands separators appear because commas are on at start; ScreensTest turns them off
        // and gets "1000000" for the same keys.
        assertEquals("1,000,000", press("1 0 0 0 × 1 0 0 0 ="));
        // A number right before "(" multiplies the group: 9(2) gives 18.
        assertEquals("18", press("9 ( 2 ) ="));
        assertEquals("3", press("√ 9 ="));
        assertEquals("0.25", press("1 ÷ 4 ="));
        // 0 − 5 ÷ 10,000,000 = -0.0000005 still shows as a plain decimal, unlike the 1 ÷ 2^50 case
        // below.
        assertEquals("-0.0000005", press("0 - 5 ÷ 1 0 0 0 0 0 0 0 ="));
        assertEquals("Error: INFINITY", press("5 ÷ 0 ="));
        // Large and tiny values split across the display, the "×10" and the power views.
        press("2 Yx 1 0 0 =");
        // 2^100 ≈ 1.2676506 × 10^30: the mantissa goes to the display view, "×10" to tens and the
        // exponent 30 to power.
        assertEquals("1.2676506", text(activity, R.id.display));
        assertEquals("×10", text(activity, R.id.tens));
        assertEquals("30", text(activity, R.id.power));
        // display joins the three views, so 1 ÷ 2^50 reads as the mantissa, "×10" and the exponent
        // "-16".
        assertEquals("8.881784197×10-16", press("1 ÷ 2 Yx 5 0 ="));
        // Evaluating an empty input gives "0", while AC alone leaves every display view empty, as
        // the editing test shows.
        assertEquals("0", press("AC ="));
    }

    @Test
    public void percentFollowsTheOperatorBeforeIt() {
        // After + or −, 10% is taken of the left operand: 200 + 20 = 220 and 200 − 20 = 180. After
        // × or ÷ it is a plain hundredth: 200 × 0.1 = 20 and 200 ÷ 0.5 = 400.
        assertEquals("220", press("2 0 0 + 1 0 % ="));
        assertEquals("180", press("AC 2 0 0 - 1 0 % ="));
        assertEquals("20", press("AC 2 0 0 × 1 0 % ="));
        assertEquals("400", press("AC 2 0 0 ÷ 5 0 % ="));
        // The base is everything before the +, not just its last number: 2 × 3 = 6, and 6 + 0.6 =
        // 6.6.
        assertEquals("6.6", press("AC 2 × 3 + 1 0 % ="));
        // 200 ÷ 50 = 4, then adding 10% of 4 gives 4.4.
        assertEquals("4.4", press("AC 2 0 0 ÷ 5 0 + 1 0 % ="));
        // 50 × 10% = 5, plus 1 gives 6; the input still shows the keys as typed.
        assertEquals("6", press("AC 5 0 × 1 0 % + 1 ="));
        assertEquals("50×10%+1", input.getText().toString());
        // % pressed after = applies to the last result, which the input wraps in brackets: (50)% =
        // 0.5.
        assertEquals("0.5", press("AC 5 0 = %"));
        assertEquals("(50)%", input.getText().toString());
    }

    @Test
    public void ansReusesTheLastResult() {
        press("6 × 7 =");
        // 6 × 7 = 42, and + right after = starts the new input with "Ans": 42 + 6 = 48.
        assertEquals("48", press("+ 6 ="));
        assertEquals("Ans+6", input.getText().toString());
        // A number before Ans multiplies it: 2 × 48 = 96.
        assertEquals("96", press("2 Ans ="));
    }

    @Test
    public void editingKeysTreatTokensAsOneAndClear() {
        press("2 + √");
        // DEL takes out everything that √ inserted in one step, leaving "2+".
        press("DEL");
        assertEquals("2+", input.getText().toString());
        press("1 =");
        // After "1 =", + gives "Ans+"; from the end at 4, < steps over "+" to 3, and the next <
        // jumps over the whole "Ans" to 0.
        press("+ <");
        assertEquals(3, input.getSelectionStart());
        press("<");
        assertEquals(0, input.getSelectionStart());
        press(">");
        assertEquals(3, input.getSelectionStart());
        // A tap inside "Ans" puts the cursor after it.
        input.setSelection(1);
        // With the cursor at 1, inside "Ans", a click on the field moves it to 3, after the token.
        input.performClick();
        assertEquals(3, input.getSelectionStart());
        // DEL at 3 removes all of "Ans" and leaves only "+".
        press("DEL");
        assertEquals("+", input.getText().toString());
        press("AC");
        assertEquals("", input.getText().toString());
        assertEquals("", display(activity));
    }

    @Test
    public void holdingACursorKeyRepeats() throws Exception {
        press("1 2 3 4 5");
        input.setSelection(0);
        Button right = key(activity.getWindow().getDecorView(), ">");
        long now = SystemClock.uptimeMillis();
        // The key is held down while the loop idles the main looper in 100 ms real-time steps, up
        // to 5 seconds, until the cursor has moved at least two places; only then is it released.
        right.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 0; i < 50 && input.getSelectionStart() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        right.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(input.getSelectionStart() >= 2);
    }

    @Test
    public void memoryKeysAddSubtractRecallAndClear() {
        press("5 M+");
        // M+ stores 5, shows the "M" mark and puts the value in memDisplay.
        assertEquals("M", text(activity, R.id.memory));
        assertEquals("5", text(activity, R.id.memDisplay));
        // M- subtracts the 3 just typed: 5 − 3 = 2.
        press("3 M-");
        assertEquals("2", text(activity, R.id.memDisplay));
        // MR types the stored value into the input as text.
        press("AC MR");
        assertEquals("2", input.getText().toString());
        assertEquals("7", press("+ 5 ="));
        // MS clears memory: the mark becomes a single space, memDisplay empties and the saved
        // value reads 0.
        press("MS");
        assertEquals(" ", text(activity, R.id.memory));
        assertEquals("", text(activity, R.id.memDisplay));
        assertEquals(0f, LiteActivity.loadMemoryValue(activity), 0f);
        // With memory cleared, MR adds nothing, so the input stays "5+".
        press("AC 5 + MR");
        assertEquals("5+", input.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsMovesTheAppToTheBackground() {
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pressagain), ShadowToast.getTextOfLatestToast());
        // Idling past two seconds lets the first press expire, so the next press only starts a new
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        // The third press falls within two seconds of the second and sends the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}

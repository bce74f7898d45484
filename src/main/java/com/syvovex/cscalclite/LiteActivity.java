/*
 * Runs a portrait keypad calculator screen. Every key goes through onClick, which first records
 * the text and cursor of the Calculator's input field. It then handles AC, DEL and = itself, or
 * passes the key's visible label to handleButton for digits, operators, brackets and the memory
 * keys. A single memory value is stored as a float in shared preferences through static load and
 * save helpers, and it is mirrored in the memory label and memory display. onCreate must run
 * first, because it binds every view, replaces the Calculator with one wired to those views, and
 * installs the cursor auto-repeat, focus and selection listeners; onResume then reloads the sound,
 * vibration, window and theme settings each time the screen returns.
 */
package com.syvovex.cscalclite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

public class LiteActivity extends Activity implements View.OnClickListener {
    private static String memoryTag = "memory";
    private Button divisionButton;
    private Button multiplyButton;
    private Button subtractButton;
    private Button addButton;
    private Button equalsButton;
    private Button dotButton;
    private Button closeBracketButton;
    private Button openBracketButton;
    private Button ansButton;
    private Button singleDeleteButton;
    private Button percentButton;
    private Button moveRightButton;
    private Button moveLeftButton;
    private Button squareRootButton;
    private Button powerButton;
    private Button mrButton;
    private Button msButton;
    private Button mPlusButton;
    private Button mMinusButton;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private boolean screenOnEnabled;
    private boolean notificationBarEnabled;
    private boolean pendingFlag = false;
    /**
     * Set by the first back press and cleared by a delayed runnable two seconds later. While it is
     * true, another back press sends the task to the background.
     */
    private boolean exitPending = false;
    /**
     * Set by the memory plus and minus keys so the outer onClick skips its click sound and
     * vibration. The nested equals click those keys trigger has already given feedback once. It is
     * reset at the end of every onClick.
     */
    private boolean suppressFeedback = false;
    /**
     * Holds the latest cursor auto-repeat worker, started by a press on either cursor button. Only
     * the reference to the newest worker is kept.
     */
    Thread autoRepeatThread;
    /**
     * Writes results to the main display and its tens and power views. It is created in onCreate
     * from the same views that are given to the Calculator.
     */
    ResultDisplay displayUpdater;
    private TextView display;
    private TextView lengthOutput;
    private TextView memoryLabel;
    private TextView leftArrow;
    private TextView rightArrow;
    private TextView memoryDisplay;
    private TextView tensView;
    private TextView powerView;
    private EditText enteringDisplay;
    private Button zeroButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private Button clearButton;
    /**
     * Shared by both cursor buttons' touch listeners and their worker threads. It is cleared on
     * touch down and set on touch up; setting it ends the repeat loop and drops steps that were
     * already queued.
     */
    boolean buttonReleased = false;
    /**
     * Initial instance only. onCreate replaces it with a Calculator bound to the input and display
     * views, and every other method uses that one.
     */
    Calculator calculator = new Calculator(this);
    AppActions appActions = new AppActions(this);

    /**
     * Empties the input field and the Calculator's formula and current input together so the three
     * stay in step. MR relies on this before it inserts the stored value.
     */
    private void clearInput() {
        calculator.getInput().setText("");
        calculator.setFormula("");
        calculator.setCurrentInput("");
    }

    /**
     * Sets the background of the root layout and every key from four typed-array resources, chosen
     * by the saved theme index. Index 0 changes nothing, index 5 takes entry 0 of each array, and
     * any other index takes that entry, with 1 passed as the fallback resource id when an entry
     * holds none. Most digit and operator keys use numbersbuttons, delete and clear use mybutton,
     * and the bracket, root, power, cursor and memory keys mostly use topbuttons.
     */
    private void applyTheme(int index) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLay0);
        Resources resources = getResources();
        TypedArray array = resources.obtainTypedArray(R.array.maincolor);
        TypedArray array1 = resources.obtainTypedArray(R.array.mybutton);
        TypedArray array2 = resources.obtainTypedArray(R.array.topbuttons);
        TypedArray array3 = resources.obtainTypedArray(R.array.numbersbuttons);
        if (index != 0) {
            if (index == 5) {
                layout.setBackgroundResource(array.getResourceId(0, 1));
                zeroButton.setBackgroundResource(array3.getResourceId(0, 1));
                oneButton.setBackgroundResource(array3.getResourceId(0, 1));
                twoButton.setBackgroundResource(array3.getResourceId(0, 1));
                threeButton.setBackgroundResource(array3.getResourceId(0, 1));
                fourButton.setBackgroundResource(array3.getResourceId(0, 1));
                fiveButton.setBackgroundResource(array3.getResourceId(0, 1));
                sixButton.setBackgroundResource(array3.getResourceId(0, 1));
                sevenButton.setBackgroundResource(array3.getResourceId(0, 1));
                eightButton.setBackgroundResource(array3.getResourceId(0, 1));
                nineButton.setBackgroundResource(array3.getResourceId(0, 1));
                divisionButton.setBackgroundResource(array3.getResourceId(0, 1));
                multiplyButton.setBackgroundResource(array3.getResourceId(0, 1));
                subtractButton.setBackgroundResource(array3.getResourceId(0, 1));
                addButton.setBackgroundResource(array3.getResourceId(0, 1));
                equalsButton.setBackgroundResource(array3.getResourceId(0, 1));
                ansButton.setBackgroundResource(array3.getResourceId(0, 1));
                dotButton.setBackgroundResource(array3.getResourceId(0, 1));
                singleDeleteButton.setBackgroundResource(array1.getResourceId(0, 1));
                clearButton.setBackgroundResource(array1.getResourceId(0, 1));
                percentButton.setBackgroundResource(array2.getResourceId(0, 1));
                closeBracketButton.setBackgroundResource(array2.getResourceId(0, 1));
                openBracketButton.setBackgroundResource(array2.getResourceId(0, 1));
                squareRootButton.setBackgroundResource(array2.getResourceId(0, 1));
                powerButton.setBackgroundResource(array2.getResourceId(0, 1));
                moveLeftButton.setBackgroundResource(array2.getResourceId(0, 1));
                moveRightButton.setBackgroundResource(array2.getResourceId(0, 1));
                mrButton.setBackgroundResource(array2.getResourceId(0, 1));
                msButton.setBackgroundResource(array2.getResourceId(0, 1));
                mPlusButton.setBackgroundResource(array2.getResourceId(0, 1));
                mMinusButton.setBackgroundResource(array3.getResourceId(0, 1));
            } else {
                // Any exception while applying an indexed theme is logged and swallowed. The
                // method still reaches the recycle calls below and keeps whatever backgrounds were
                // already set.
                try {
                    layout.setBackgroundResource(array.getResourceId(index, 1));
                    zeroButton.setBackgroundResource(array3.getResourceId(index, 1));
                    oneButton.setBackgroundResource(array3.getResourceId(index, 1));
                    twoButton.setBackgroundResource(array3.getResourceId(index, 1));
                    threeButton.setBackgroundResource(array3.getResourceId(index, 1));
                    fourButton.setBackgroundResource(array3.getResourceId(index, 1));
                    fiveButton.setBackgroundResource(array3.getResourceId(index, 1));
                    sixButton.setBackgroundResource(array3.getResourceId(index, 1));
                    sevenButton.setBackgroundResource(array3.getResourceId(index, 1));
                    eightButton.setBackgroundResource(array3.getResourceId(index, 1));
                    nineButton.setBackgroundResource(array3.getResourceId(index, 1));
                    divisionButton.setBackgroundResource(array3.getResourceId(index, 1));
                    multiplyButton.setBackgroundResource(array3.getResourceId(index, 1));
                    subtractButton.setBackgroundResource(array3.getResourceId(index, 1));
                    addButton.setBackgroundResource(array3.getResourceId(index, 1));
                    equalsButton.setBackgroundResource(array3.getResourceId(index, 1));
                    ansButton.setBackgroundResource(array3.getResourceId(index, 1));
                    dotButton.setBackgroundResource(array3.getResourceId(index, 1));
                    singleDeleteButton.setBackgroundResource(array1.getResourceId(index, 1));
                    clearButton.setBackgroundResource(array1.getResourceId(index, 1));
                    percentButton.setBackgroundResource(array3.getResourceId(index, 1));
                    closeBracketButton.setBackgroundResource(array2.getResourceId(index, 1));
                    openBracketButton.setBackgroundResource(array2.getResourceId(index, 1));
                    squareRootButton.setBackgroundResource(array2.getResourceId(index, 1));
                    powerButton.setBackgroundResource(array2.getResourceId(index, 1));
                    moveLeftButton.setBackgroundResource(array2.getResourceId(index, 1));
                    moveRightButton.setBackgroundResource(array2.getResourceId(index, 1));
                    mrButton.setBackgroundResource(array2.getResourceId(index, 1));
                    msButton.setBackgroundResource(array2.getResourceId(index, 1));
                    mPlusButton.setBackgroundResource(array2.getResourceId(index, 1));
                    mMinusButton.setBackgroundResource(array2.getResourceId(index, 1));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // TypedArrays come from a shared pool and must be recycled after use. That includes the
        // index 0 path, which reads none of them.
        array.recycle();
        array1.recycle();
        array2.recycle();
        array3.recycle();
    }

    /**
     * Adds to the stored memory with a read-modify-write of the preference float. The double is
     * narrowed to float first: a memory of 2.5 plus 1.25 saves 3.75, but values needing more than
     * float precision are rounded.
     */
    private void addToMemory(Context context, double amount) {
        saveMemoryValue(context, loadMemoryValue(context) + (float) amount);
    }

    /**
     * Persists the memory value as a float under the "key" entry of the SHARED_DATA preferences.
     * Every memory operation goes through this method and loadMemoryValue.
     */
    public static void saveMemoryValue(Context context, float value) {
        PreferenceUtils.saveFloat(context, value, "key", "SHARED_DATA");
    }

    /**
     * Dispatches a key by its visible label, so each case string must match the text on its
     * button, including the division, root and power texts set from MathSymbols in onCreate.
     * Labels with no case, such as the cursor keys' "<" and ">", do nothing here because onClick
     * has already moved the cursor.
     */
    private void handleButton(String label) {
        switch (label) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                calculator.inputValue(label);
                break;
            case ".":
                calculator.pressDecimal();
                break;
            case "+":
                calculator.pressAdd();
                break;
            case "-":
                calculator.pressMinus();
                break;
            case "÷":
                calculator.pressDivide();
                break;
            case "×":
                calculator.pressMultiply();
                break;
            // With "12" before the cursor, the else branch passes both "(" and "*(" to
            // inputExpression. With "12+" before it, only inputOperand("(") is called.
            case "(":
                // After a number or a closing bracket an implicit multiplication is inserted
                if (!calculator.getPreviousExpression().endsWith(")") && !calculator.getPreviousExpression().endsWith("0") && !calculator.getPreviousExpression().endsWith("1") && !calculator.getPreviousExpression().endsWith("2") && !calculator.getPreviousExpression().endsWith("3") && !calculator.getPreviousExpression().endsWith("4") && !calculator.getPreviousExpression().endsWith("5") && !calculator.getPreviousExpression().endsWith("6") && !calculator.getPreviousExpression().endsWith("7") && !calculator.getPreviousExpression().endsWith("8") && !calculator.getPreviousExpression().endsWith("9")) {
                    calculator.inputOperand("(");
                } else {
                    calculator.inputExpression("(", "*(");
                }
                // Marks the field as being edited, which makes the next = skip copying the input
                // text into the formula.
                calculator.setEditing(true);
                break;
            case ")":
                calculator.inputOperand(")");
                break;
            case "%":
                calculator.pressPercent(this);
                break;
            case "√":
                calculator.inputOperand("√(");
                break;
            case "Yx":
                calculator.inputOperand("^");
                break;
            // If the field was not focused, MR moves focus to the input and the cursor to its end,
            // so the recalled value is inserted there.
            case "MR":
                if (!calculator.getInput().isFocused()) {
                    calculator.getInput().requestFocus();
                    calculator.getInput().setSelection(calculator.getInput().length());
                }
                // The stored float is read as text via String.valueOf and stripped by the
                // Calculator. When the stripped text differs from "0", the value is shown as the
                // result and inserted at the cursor as both display text and pending token.
                String memoryText = calculator.stripTrailingZero(readMemoryText(this));
                if (!memoryText.equals("0")) {
                    // The input is emptied before insertion, so the recalled value replaces the
                    // current expression instead of joining it.
                    clearInput();
                    displayUpdater.showValue(memoryText);
                    insertAtCursor(memoryText, memoryText);
                }
                calculator.setEditing(true);
                break;
            // Stores zero as the memory value, hides the M indicator and blanks the memory
            // display.
            case "MS":
                resetMemory(this);
                updateMemoryIndicator();
                calculator.setEditing(true);
                memoryDisplay.setText("");
                calculator.setEditing(true);
                break;
            // Both memory keys first simulate an = press through onClick, which evaluates the
            // input and plays feedback once. They then take the Calculator's saved operand as the
            // new formula and current input.
            case "M-":
            case "M+":
                onClick(equalsButton);
                calculator.setFormula(calculator.getSavedOperand());
                calculator.setCurrentInput(calculator.getSavedOperand());
                // A saved operand of "1,500" parses to 1500 because commas are removed. If the
                // text does not parse, the result is NaN: memory is left untouched, but the
                // indicator and display are still refreshed.
                double val = parseValue(calculator.getSavedOperand());
                if (!Double.isNaN(val)) {
                    if (label.equals("M+")) {
                        addToMemory(this, val);
                    } else {
                        subtractFromMemory(this, val);
                    }
                }
                updateMemoryIndicator();
                memoryDisplay.setText(calculator.stripTrailingZero(readMemoryText(this)));
                // Clearing editing makes the next = copy the input text into the formula
                // before calculating.
                calculator.setEditing(false);
                suppressFeedback = true;
                break;
            case "Ans":
                calculator.pressAns();
                break;
        }
    }

    /**
     * Inserts text into the input's editable content at the selection start, then hands token to
     * the Calculator's pending expression. This keeps the shown text and the parsed expression
     * growing together.
     */
    private void insertAtCursor(String text, String token) {
        calculator.getInput().getText().insert(calculator.getInput().getSelectionStart(), text);
        calculator.appendPending(token);
    }

    /**
     * Returns NaN instead of throwing for text that is not a number, such as "abc" or an empty
     * string. "1,234.5" becomes 1234.5 because grouping commas are stripped first. A null argument
     * is not handled and throws at replace.
     */
    private double parseValue(String text) {
        double result = Double.NaN;
        String cleaned = text.replace(",", "");
        try {
            result = Double.parseDouble(cleaned);
        } catch (NumberFormatException e1) {
        }
        return result;
    }

    /**
     * Reads the stored memory float, giving 0.0 when nothing has been saved yet.
     */
    public static float loadMemoryValue(Context context) {
        return PreferenceUtils.loadFloat(context, 0.0f, "key", "SHARED_DATA");
    }

    /**
     * Shows "M" when the stored memory, after the Calculator strips it, is anything other than
     * "0"; otherwise the label holds a single space.
     */
    private void updateMemoryIndicator() {
        String str = readMemoryText(this);
        if (calculator.stripTrailingZero(str).equals("0")) {
            memoryLabel.setText(" ");
        } else {
            memoryLabel.setText("M");
        }
    }

    /**
     * Mirrors addToMemory: it reads, subtracts the amount narrowed to float, and saves. With
     * memory 3.75 and amount 1.25, the new value is 2.5.
     */
    private void subtractFromMemory(Context context, double amount) {
        saveMemoryValue(context, loadMemoryValue(context) - ((float) amount));
    }

    /**
     * Formats the float with String.valueOf, so a zero memory reads as "0.0". Callers apply the
     * Calculator's stripTrailingZero before display or comparison.
     */
    private String readMemoryText(Context context) {
        return String.valueOf(loadMemoryValue(context));
    }

    /**
     * Writes 0.0 as the memory value. It is called by the MS key and on every onResume, so memory
     * does not survive the screen coming back to the foreground.
     */
    public void resetMemory(Context context) {
        saveMemoryValue(context, 0.0f);
    }

    /**
     * Exiting needs two back presses within two seconds. The first shows a short toast and arms
     * exitPending; the second moves the whole task to the background instead of finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.moveTaskToBack(true);
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.pressagain, Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs there after 2000 ms and
            // the next back press starts the cycle again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiteActivity.this.exitPending = false;
                }
            }, 2000L);
        }
    }

    /**
     * Single listener for every key. Cursor keys are recognised by pressed state, not by which
     * view was clicked, and they step the cursor first so the text snapshot below reflects the new
     * position.
     */
    @Override
    public void onClick(View view) {
        if (moveLeftButton.isPressed()) {
            // If the input lost focus since its last use, focus is taken back and the cursor is
            // put at the end before stepping.
            if (calculator.getFocusRequested()) {
                calculator.getInput().requestFocus();
                calculator.getInput().setSelection(calculator.getInput().length());
            }
            calculator.moveCursorLeftOverToken();
        }
        if (moveRightButton.isPressed()) {
            if (calculator.getFocusRequested()) {
                calculator.getInput().requestFocus();
                calculator.getInput().setSelection(calculator.getInput().length());
            }
            calculator.moveCursorRightOverToken();
        }
        // Records the text before the cursor. For "12+3" with the cursor after "12", this is "12",
        // which the open-bracket key then inspects.
        if (calculator.getInput().length() != 0) {
            calculator.setPreviousExpression(calculator.getInput().getText().subSequence(0, calculator.getInput().getSelectionEnd()).toString());
        }
        // When the cursor is not at the end, the text up to and including the character after it
        // is kept; in the same example that is "12+". The guard avoids reading one past the end,
        // which would throw.
        if (calculator.getInput().getSelectionEnd() != calculator.getInput().length()) {
            calculator.setLastOperand(calculator.getInput().getText().subSequence(0, calculator.getInput().getSelectionEnd() + 1).toString());
        }
        // The formula and last-answer text are refreshed from the field and current input before
        // any key is handled.
        calculator.setFormula(calculator.getInput().getText().toString());
        calculator.setLastAnswerText(calculator.getCurrentInput());
        String label = ((Button) view).getText().toString();
        // AC clears the result views and all Calculator state. DEL and = go straight to the
        // Calculator, and every other label is dispatched by handleButton.
        if (label.equals("AC")) {
            displayUpdater.clearViews();
            calculator.resetState();
        } else if (label.equals("DEL")) {
            calculator.pressDelete();
        } else if (label.equals("=")) {
            // The input text is copied into the formula and current input before calculating only
            // when the field is not marked as being edited.
            if (!calculator.getEditing()) {
                calculator.setFormula(calculator.getInput().getText().toString());
                calculator.setCurrentInput(calculator.getFormula());
            }
            calculator.calculate();
        } else {
            handleButton(label);
        }
        // The click sound plays at volume 0.9 when sound is on and at 0 otherwise. Vibration lasts
        // 50 ms when enabled.
        if (!suppressFeedback) {
            if (soundEnabled) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 0.9f);
            } else {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 0.0f);
            }
            if (vibrationEnabled) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            }
        }
        // Reset after every click, so only the one click that set it loses its feedback.
        suppressFeedback = false;
    }

    /**
     * Order matters here. Views and buttons are bound first, then the Calculator is rebuilt with
     * those views, and the listeners set afterwards reach the field through calculator.getInput().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppRater.checkRatePrompt(this);
        setContentView(R.layout.activity_lite);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.display = (TextView) findViewById(R.id.display);
        this.lengthOutput = (TextView) findViewById(R.id.lengthOutput);
        this.enteringDisplay = (EditText) findViewById(R.id.enteringdisplay);
        this.memoryLabel = (TextView) findViewById(R.id.memory);
        this.memoryDisplay = (TextView) findViewById(R.id.memDisplay);
        this.tensView = (TextView) findViewById(R.id.tens);
        this.powerView = (TextView) findViewById(R.id.power);
        this.enteringDisplay.setText("");
        this.display.setText("");
        this.lengthOutput.setText("");
        this.memoryDisplay.setText("");
        this.tensView.setText("");
        this.powerView.setText("");
        this.zeroButton = (Button) findViewById(R.id.zero_button);
        this.oneButton = (Button) findViewById(R.id.one_button);
        this.twoButton = (Button) findViewById(R.id.two_button);
        this.threeButton = (Button) findViewById(R.id.three_button);
        this.fourButton = (Button) findViewById(R.id.four_button);
        this.fiveButton = (Button) findViewById(R.id.five_button);
        this.sixButton = (Button) findViewById(R.id.six_button);
        this.sevenButton = (Button) findViewById(R.id.seven_button);
        this.eightButton = (Button) findViewById(R.id.eight_button);
        this.nineButton = (Button) findViewById(R.id.nine_button);
        this.divisionButton = (Button) findViewById(R.id.division);
        this.multiplyButton = (Button) findViewById(R.id.multiplication);
        this.subtractButton = (Button) findViewById(R.id.subtraction);
        this.addButton = (Button) findViewById(R.id.addition);
        this.dotButton = (Button) findViewById(R.id.dot);
        this.closeBracketButton = (Button) findViewById(R.id.close_bracket);
        this.openBracketButton = (Button) findViewById(R.id.open_bracket);
        this.squareRootButton = (Button) findViewById(R.id.square_root);
        this.powerButton = (Button) findViewById(R.id.x_power_y);
        // The button texts set here from MathSymbols become the labels onClick reads, so they must
        // match the cases in handleButton.
        this.divisionButton.setText(Html.fromHtml(MathSymbols.DIVIDE_SYMBOL));
        this.squareRootButton.setText(Html.fromHtml(MathSymbols.ROOT_SYMBOL));
        this.percentButton = (Button) findViewById(R.id.percent);
        this.moveLeftButton = (Button) findViewById(R.id.move_left);
        this.moveRightButton = (Button) findViewById(R.id.move_right);
        this.mrButton = (Button) findViewById(R.id.mr);
        this.msButton = (Button) findViewById(R.id.ms);
        this.mPlusButton = (Button) findViewById(R.id.m_plus);
        this.mMinusButton = (Button) findViewById(R.id.m_minus);
        this.clearButton = (Button) findViewById(R.id.clear);
        this.singleDeleteButton = (Button) findViewById(R.id.single_delete);
        this.equalsButton = (Button) findViewById(R.id.equal_sign);
        this.ansButton = (Button) findViewById(R.id.ans);
        this.powerButton.setText(Html.fromHtml(MathSymbols.POWER_SYMBOL));
        this.zeroButton.setOnClickListener(this);
        this.oneButton.setOnClickListener(this);
        this.twoButton.setOnClickListener(this);
        this.threeButton.setOnClickListener(this);
        this.fourButton.setOnClickListener(this);
        this.fiveButton.setOnClickListener(this);
        this.sixButton.setOnClickListener(this);
        this.sevenButton.setOnClickListener(this);
        this.eightButton.setOnClickListener(this);
        this.nineButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.divisionButton.setOnClickListener(this);
        this.multiplyButton.setOnClickListener(this);
        this.subtractButton.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.equalsButton.setOnClickListener(this);
        this.ansButton.setOnClickListener(this);
        this.dotButton.setOnClickListener(this);
        this.closeBracketButton.setOnClickListener(this);
        this.openBracketButton.setOnClickListener(this);
        this.singleDeleteButton.setOnClickListener(this);
        this.squareRootButton.setOnClickListener(this);
        this.powerButton.setOnClickListener(this);
        this.mrButton.setOnClickListener(this);
        this.msButton.setOnClickListener(this);
        this.mPlusButton.setOnClickListener(this);
        this.mMinusButton.setOnClickListener(this);
        this.percentButton.setOnClickListener(this);
        this.moveRightButton.setOnClickListener(this);
        this.moveLeftButton.setOnClickListener(this);
        // These are the labels onClick reads for the cursor keys; handleButton has no case for
        // them.
        this.moveLeftButton.setText("<");
        this.moveRightButton.setText(">");
        this.calculator = new Calculator(Boolean.FALSE, "");
        // This Calculator, bound to the input and all result views, replaces both the field's
        // initial instance and the one built on the previous line.
        this.calculator = new Calculator(this.enteringDisplay, this.lengthOutput, this.display, this.tensView, this.powerView, this);
        // Keeps enteringDisplay pointing at the same EditText the Calculator uses, which the
        // scroll listener below watches.
        this.enteringDisplay = this.calculator.getInput();
        this.displayUpdater = new ResultDisplay(this.display, this.tensView, this.powerView);
        this.leftArrow = (TextView) findViewById(R.id.l_arrow);
        this.rightArrow = (TextView) findViewById(R.id.r_arrow);
        this.leftArrow.setText("");
        this.rightArrow.setText("");
        // setOnScrollChangeListener exists only from API 23, so on older devices the left arrow is
        // never shown.
        if (Build.VERSION.SDK_INT >= 23) {
            this.enteringDisplay.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Shows "<" when the input scrolls right, meaning text is hidden on the left,
                    // and clears it once the field is scrolled back to the start. The right arrow
                    // is only ever cleared.
                    if (oldScrollX < scrollX) {
                        LiteActivity.this.leftArrow.setText("<");
                    }
                    if (scrollX == 0) {
                        LiteActivity.this.leftArrow.setText("");
                    }
                }
            });
        }
        // Holding a cursor button keeps moving the cursor until the button is released
        this.moveRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN, a worker waits 400 ms, then
                // posts one cursor step to the UI thread every 200 ms until release. Returning
                // false lets the view's own touch handling, including the click that gives the
                // first step, continue.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LiteActivity.this.buttonReleased = false;
                    LiteActivity.this.autoRepeatThread = new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(400L);
                            boolean released;
                            do {
                                try {
                                    sleep(200L);
                                    LiteActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again on the UI thread, so a step posted
                                            // just before release is dropped.
                                            if (!LiteActivity.this.buttonReleased) {
                                                LiteActivity.this.calculator.moveCursorRightOverToken();
                                            }
                                        }
                                    });
                                    // Release also interrupts the worker; an interrupt
                                    // during sleep is logged and ends the thread, so a quick
                                    // second press's worker runs alone.
                                    released = LiteActivity.this.buttonReleased;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    return;
                                }
                            } while (!released);
                        }
                    };
                    LiteActivity.this.autoRepeatThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LiteActivity.this.buttonReleased = true;
                    LiteActivity.this.autoRepeatThread.interrupt();
                }
                return false;
            }
        });
        // Same auto-repeat as the right button, but stepping the cursor left.
        this.moveLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LiteActivity.this.buttonReleased = false;
                    LiteActivity.this.autoRepeatThread = new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(400L);
                            boolean released;
                            do {
                                try {
                                    sleep(200L);
                                    LiteActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!LiteActivity.this.buttonReleased) {
                                                LiteActivity.this.calculator.moveCursorLeftOverToken();
                                            }
                                        }
                                    });
                                    released = LiteActivity.this.buttonReleased;
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    return;
                                }
                            } while (!released);
                        }
                    };
                    LiteActivity.this.autoRepeatThread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LiteActivity.this.buttonReleased = true;
                    LiteActivity.this.autoRepeatThread.interrupt();
                }
                return false;
            }
        });
        this.calculator.setLastAnswerText(this.calculator.getCurrentInput());
        this.calculator.getInput().setInputType(15);
        // The text stays selectable so the cursor can be placed by touch, while the action mode
        // callback below suppresses the selection menu.
        this.calculator.getInput().setTextIsSelectable(true);
        this.calculator.getInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears focusRequested and marks the field as being edited. Losing
                // focus sets focusRequested, which makes the next cursor key refocus the field and
                // jump to its end.
                if (hasFocus) {
                    LiteActivity.this.calculator.setFocusRequested(false);
                    LiteActivity.this.calculator.setEditing(true);
                } else {
                    LiteActivity.this.calculator.setFocusRequested(true);
                }
            }
        });
        this.calculator.getInput().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false aborts the action mode, so no copy or paste toolbar appears for
                // a selection.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        this.calculator.getInput().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiteActivity.this.calculator.moveCursorAroundToken();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lite, menu);
        return true;
    }

    /**
     * Runs on every return to the screen, so settings changed elsewhere apply at once. Memory is
     * cleared here. The preferences are then read with defaults of sound on, vibration off, screen
     * kept on, notification bar hidden and theme index 2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetMemory(this);
        getIntent().getBundleExtra("111001");
        this.soundEnabled = PreferenceUtils.loadBoolean(this, true, "sound", "SHARED_DATA");
        this.vibrationEnabled = PreferenceUtils.loadBoolean(this, false, "vibration", "SHARED_DATA");
        this.screenOnEnabled = PreferenceUtils.loadBoolean(this, true, "screenon", "SHARED_DATA");
        this.notificationBarEnabled = PreferenceUtils.loadBoolean(this, false, "notificationbar", "SHARED_DATA");
        applyTheme(PreferenceUtils.loadInt(this, 2, "THEME_INDEX", "SHARED_DATA"));
        if (this.notificationBarEnabled) {
            // Clearing the fullscreen flag shows the notification bar; setting it under its own
            // mask hides the bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (this.screenOnEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getIntent().getBundleExtra("111001");
    }

    /**
     * Builds and shows the options popup anchored to the given view, reusing the options menu
     * resource. The listener returns true for every handled item and false for unknown ids.
     */
    public void showPopup2(final View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.action_settings:
                        LiteActivity.this.startActivity(new Intent(view.getContext(), SettingsActivity.class));
                        break;
                    case R.id.about:
                        LiteActivity.this.startActivity(new Intent(view.getContext(), AboutusActivity.class));
                        break;
                    case R.id.theme_changer:
                        LiteActivity.this.startActivity(new Intent(view.getContext(), ThemeActivity.class));
                        break;
                    case R.id.share_me:
                        // Sharing and rating are delegated to AppActions, which was built with
                        // this activity.
                        LiteActivity.this.appActions.shareApp();
                        break;
                    case R.id.rate_me:
                        LiteActivity.this.appActions.rateApp();
                        break;
                    case R.id.download_scientific:
                        // Opens the store listing by its market URI with extra intent flags. If no
                        // app handles that scheme, the same listing opens through the store's web
                        // page instead.
                        Uri uri = Uri.parse("market://details?id=com.syvovex.classscalc");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            LiteActivity.this.startActivity(goToMarket);
                            break;
                        } catch (ActivityNotFoundException e) {
                            LiteActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.syvovex.classscalc")));
                            break;
                        }
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        popup.inflate(R.menu.menu_lite);
        popup.show();
    }
}

/*
 * Runs Robolectric checks with fixed inputs and expected outputs on the expression engine, the
 * parser and the result display. All three tests share one activity that serves only as the
 * context for views and stored preferences.
 */
package com.syvovex.cscalclite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the keypad's jobs: rewriting, evaluating and showing an expression. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Built with get() and no lifecycle calls, so no layout is inflated.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void engineClosesBracketsByCountAndMultipliesAdjacentGroups() {
        ExpressionEngine engine = new ExpressionEngine();
        // A missing bracket is added by count: "(2" gains a closing one and "2)" an opening one in
        // front.
        assertEquals("(2)", engine.balanceParentheses("(2"));
        assertEquals("(2)", engine.balanceParentheses("2)"));
        assertEquals("(2)*(3)", engine.insertImplicitMultiply("(2)(3)"));
        // Empty brackets are filled with 1.
        assertEquals("(1)", engine.insertImplicitMultiply("()"));
        // The unclosed bracket is balanced first, so "(2+3" evaluates to 5.0.
        assertEquals("5.0", engine.evaluate("", "(2+3"));
        assertEquals("Error", engine.evaluate("", "2+*"));
        assertEquals("Error", engine.evaluate("", "C(5,-2)"));
        assertEquals("25.0", engine.evaluate("", "%(1,4)"));
    }

    @Test
    public void parserRewritesSignsImplicitProductsAnsAndPercent() {
        EditText field = new EditText(activity);
        ExpressionParser parser = new ExpressionParser();
        field.setText("2(3)4÷√(9)×3Ans");
        // Adjacent number and bracket gain "*", ÷ and × become "/" and "*", and Ans becomes the
        // passed answer "(5.0)".
        assertEquals("2*(3)*4/√(9)*3*(5.0)", parser.parseExpression(activity, field, "", "(5.0)", ""));
        // Stores "*100" as the percent rewrite. In the expected output, "%" after ")" becomes
        // "/100", while "%" after the bare 2 takes the stored "*100".
        PreferenceUtils.saveString(activity, "*100", "PERCENTAGE_STORE", "SAVED_DATA");
        field.setText("(8)%+2%");
        assertEquals("(8)/100+2*100", parser.parseExpression(activity, field, "", "", ""));
    }

    @Test
    public void displaySplitsOnlyANonZeroMantissaAndStripsOnlyATrailingPointZero() {
        TextView mantissa = new TextView(activity);
        TextView tens = new TextView(activity);
        TextView power = new TextView(activity);
        ResultDisplay display = new ResultDisplay(mantissa, tens, power);
        // A zero mantissa stays whole, so tens and power remain empty.
        display.showValue("0×10^5");
        assertEquals("0", mantissa.getText().toString());
        assertEquals("", tens.getText().toString() + power.getText());
        Calculator calculator = new Calculator(activity);
        assertEquals("5", calculator.stripTrailingZero("5.0"));
        // Only a single trailing ".0" is dropped.
        assertEquals("5.00", calculator.stripTrailingZero("5.00"));
    }
}

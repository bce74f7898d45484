/*
 * Splits a calculator result string across three text views: a mantissa, a "×10" marker and an
 * exponent. showValue does the splitting and stores the string, which getValue returns later.
 */
package com.syvovex.cscalclite;

import android.widget.TextView;

public class ResultDisplay {
    private String displayValue = "";
    @SuppressWarnings("FieldCanBeLocal")
    private String previousValue = "";

    private TextView mantissaView;
    private TextView timesTenView;
    private TextView exponentView;

    public ResultDisplay(TextView mantissaView, TextView timesTenView, TextView exponentView) {
        this.mantissaView = mantissaView;
        this.timesTenView = timesTenView;
        this.exponentView = exponentView;
    }

    public String getValue() {
        return displayValue;
    }

    public void setValue(String value) {
        showValue(value);
        displayValue = value;
    }

    public void clearViews() {
        mantissaView.setText("");
        timesTenView.setText("");
        exponentView.setText("");
    }

    /**
     * A value such as "1.5×10^12" becomes "1.5", "×10" and "12"; "0", and any value without
     * "×10^", goes whole into the mantissa view.
     */
    public void showValue(String value) {
        displayValue = value;

        clearViews();

        if (!displayValue.equals("0") && displayValue.contains("\u00d710^")) {
            String mantissa = displayValue.substring(0, displayValue.indexOf('\u00d7'));
            mantissaView.setText(mantissa);

            // When the mantissa is "0", the marker and exponent views stay blank because
            // clearViews emptied them above.
            if (!mantissa.equals("0")) {
                // Takes three characters starting at the × sign: the × and the two digits of 10.
                String timesTen = displayValue.substring(displayValue.indexOf('\u00d7'),
                                                               displayValue.indexOf('\u00d7') + 3);
                String exponent = displayValue.substring(displayValue.indexOf('^') + 1,
                                                                   displayValue.length());

                timesTenView.setText(timesTen);
                exponentView.setText(exponent);
            }
        }
        else {
            mantissaView.setText(displayValue);
        }

        previousValue = value;
    }
}

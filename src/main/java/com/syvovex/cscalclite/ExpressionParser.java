package com.syvovex.cscalclite;

import android.content.Context;
import android.widget.EditText;

public class ExpressionParser
{
	String expression = "";

    /**
     * Only calcView's text is parsed; mExpression and reversePercentValue are not read.
     */
    public String parseExpression(Context context, EditText calcView, String mExpression, String answer, String reversePercentValue)
    {
    	//Replace multiplication and division signs with * and /
    	expression = calcView.getText().toString();

    	expression = expression.replace("×", "*");

	    expression = expression.replace("÷", "/");
    	
    	//Insert * before a digit that follows ")" or "²"
    	String ops[] = {")", "²"};
    	// Makes implicit multiplication explicit: "2)3" becomes "2)*3", "2²3" becomes "2²*3".
    	for (String op: ops)
		    for (int number = 0; number <= 9; number++)
			    expression = expression.replace(op + String.valueOf(number),
                                                    op + "*" + String.valueOf(number));

    	//Insert * before "(", "√" or "A" when it follows a digit, ")" or "²"
    	ops = new String[]{"(","√","A"};
    	// Also handles "2(", "2√", "2A" and ")(" forms, e.g. "3Ans" becomes "3*Ans" before Ans is
    	// substituted.
    	for (String op: ops)
    	{
    		for (int number = 0; number <= 9; number++)
			    expression = expression.replace(String.valueOf(number) + op,
                                                            String.valueOf(number) + "*" + op);
			
			for (String op2: new String[]{")", "²"})
				expression = expression.replace(op2 + op, op2 + "*" + op);
		}

    	//Clean up operator pairs, substitute Ans and expand ² and E-
        expression = expression.replace(")(", ")*(").replace("**","*")
                .replace(")*^", ")^").replace("^-", "^(-")
		        .replace(")*)", "))").replace("/+", "/")
                .replace("*+","*").replace("Ans", answer)
                .replace("²", "^2").replace("²", "^2")
                .replace("E-", "*10^(-");  //Replace the scientific notation E- with *10^(-
        
        //Replace % with the stored percentage expression
        String rpv = PreferenceUtils.loadString(context, "", "PERCENTAGE_STORE", "SAVED_DATA");
	    // "(…)%" divides by 100; any other % is replaced by the stored percentage string, empty if
	    // none was saved.
	    expression = expression.replace(")%",")/100").replace("%",rpv);

        return expression;
    }
}

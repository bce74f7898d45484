/*
 * Drives a calculator keypad over an EditText. Most key methods go through insertText, which puts
 * display text such as "×" or "Ans" into the field at the cursor, copies the field into formula,
 * and appends the matching calculation text, such as "*" or the last result, to currentInput.
 * Operator keys set pending flags and save left operands so that pressPercent can rewrite a
 * following percent relative to the last operator. calculate() rebuilds currentInput from formula
 * through ExpressionParser, evaluates it with ExpressionEngine, formats the result by sign and
 * size, and stores it in parentheses as lastResult for "Ans". The six-argument constructor must be
 * used before the key methods, since they need the views, display and engine it creates.
 */
package com.syvovex.cscalclite;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Calculator {

    /**
     * Used to read and write preferences and passed to the parser; it is the only state the
     * one-argument constructor sets.
     */
    Context context;
    /**
     * True while an expression is being typed; calculate sets it false, and most input methods
     * call clearEntry first when it is false.
     */
    private boolean editing;
    private boolean scientificNotation;
    private boolean focusRequested;
    /**
     * Calculation text kept beside the field, using "*" and "/" where the field shows "×" and "÷";
     * appendPending grows it and calculate replaces it with the parser's output.
     */
    private String currentInput        = "";
    private String lastOperand         = "";
    private String lastAnswerText      = "";
    /**
     * Read by pressMinus, pressAdd, pressAns and inputFunction to look at the preceding text;
     * clearEntry resets it to "".
     */
    private String previousExpression  = "";

    private boolean multiplyPending;
    private boolean dividePending;
    /**
     * pressMultiply clears this flag but leaves dividePending, and pressPercent checks this one to
     * decide whether ÷ is the operator a percent applies to.
     */
    private boolean lastOperatorDivide;
    private boolean subtractPending;
    private boolean addPending;
    /**
     * Set by pressPercent; applyBinaryOperator reads it together with multiplyPending or
     * dividePending to rebuild currentInput, then clears it.
     */
    private boolean percentPending;

    ExpressionParser parser = new ExpressionParser();
    private ResultDisplay display;
    /**
     * calculate stores it as "(value)", so substituting it for "Ans" keeps operator precedence,
     * e.g. -3 becomes "(-3.0)".
     */
    private String lastResult   = "";
    /**
     * Display text of the field, with "×", "÷" and "Ans", as copied after each insertion; the
     * parser turns it into calculation text.
     */
    private String formula      = "";
    private String savedMultiplicand   = "";   // set by pressMultiply
    private String savedDividend  = "";   // set by pressDivide
    /**
     * Set by pressPercent's divide branch to the formula with the saved dividend and "÷" removed.
     */
    private String savedDivisor = "";
    /**
     * Holds the value the display reported after the last calculate.
     */
    private String savedOperand = "";
    private String savedLeftOperand= "";   // used by pressPercent


    private EditText input;

    private TextView resultView;

    private TextView formulaView;
    private TextView historyView;
    private TextView memoryView;
    private ExpressionEngine engine;

    /**
     * Only context is set; the field, views, display and engine stay null, so the key methods
     * cannot be used on an instance made this way.
     */
    public Calculator(Context context){
        this.context = context;
    }

    /**
     * The ResultDisplay gets the formula, history and memory views; resultView is kept apart and
     * written directly by calculate.
     */
    public Calculator(EditText input, TextView resultView, TextView formulaView, TextView historyView, TextView memoryView, Context context){
        engine = new ExpressionEngine(); setInput(input); setResultView(resultView); setFormulaView(formulaView); this.historyView = historyView; this.memoryView = memoryView; this.context = context;
        display = new ResultDisplay(
                formulaView,
                this.historyView,
                this.memoryView
        );

    }

    /**
     * Sets editing and the six operator and percent flags to flag, and the ten expression strings
     * to setValue; savedOperand, context, views and engine are left as they were.
     */
    public Calculator(Boolean flag, String setValue){

        setEditing(flag);
        setMultiplyPending(flag);
        setDividePending(flag);
        setLastOperatorDivide(flag);
        setSubtractPending(flag);
        setAddPending(flag);
        setPercentPending(flag);

        previousExpression = setValue; setLastOperand(setValue); setLastAnswerText(setValue); lastResult = setValue; setFormula(setValue); setCurrentInput(setValue); setSavedMultiplicand(setValue); setSavedDividend(setValue); setSavedDivisor(setValue); setSavedLeftOperand(setValue);

    }

    /**
     * Checks the text before the cursor for a decimal point already in the current number. It
     * walks back to the nearest '.', and a point may be added only if an operator or separator
     * from splitBy lies between that dot and the cursor. Example: with "12.5+3" and the cursor at
     * the end, the span from the dot is ".5+3", which contains "+", so the result is true; with
     * "12.5" the span ".5" gives false. No dot before the cursor, or a cursor at 0, gives true; a
     * negative selection start gives false.
     */
    private boolean hasDotBeforeCursor(){

        String[] splitBy = new String[]{"(", "+", "-", ")", "\u00f7", "\u00d7", ",", "^"};
        int cur = getInput().getSelectionStart();
        String raw_text = getInput().getText().toString();

        if (cur != 0 && cur > 0 && cur <= getInput().length()) {
            if(raw_text.substring(0,cur).contains(".")){
                for(int i = ((cur - 1) >= 0) ? (cur - 1):0; i >=0; i--){
                    String substring = raw_text.substring(i, cur);
                    if(raw_text.charAt(i) == '.'){
                        for(String split: splitBy){
                            if(substring.contains(split)){ return true; }
                        }
                        return false;
                    } // 1234.567+8910.111
                }
                return true;
            }
            return true;
        }

        return cur == 0;
    }

    /**
     * Mirror check for the text after the cursor: it walks forward to the first '.', and the span
     * from the cursor up to, but not including, that dot must contain an operator for the point to
     * be allowed. Example: with the cursor at the start of "3+1.5" the span is "3+1", so true; at
     * the start of "3.5" the span is "3", so false. A cursor at the end, or no dot after it, gives
     * true.
     */
    private boolean hasDotAfterCursor(){

        String[] splitBy = new String[]{"(", "+", "-", ")", "\u00f7", "\u00d7", ",", "^"};

        int cur = getInput().getSelectionStart();
        String raw_text = getInput().getText().toString();

        if(cur == getInput().length()){ return true; }

        else if(cur >= 0 && cur < getInput().length()){
            // The scan runs to the last character, so a dot that ends the field is seen too.
            if(raw_text.substring(cur,getInput().length()).contains(".")){
                for(int i = cur; i < getInput().length(); i++){
                    String substring = raw_text.substring(cur, i);
                    if(raw_text.charAt(i) == '.'){ // ^1234.567-8910.111 ^
                        for(String split: splitBy){
                            if(substring.contains(split)) {  return true; } }
                        return false; }
                } return true; } return true; }
        return false;
    }

    /**
     * Uses Locale.US symbols, so '.' is the decimal point and ',' the grouping mark whatever the
     * device locale. The HAS_COMMAS preference picks grouping, and one optional '#' per decimal
     * place caps the fraction digits. Example: decimalPlaces 3 with grouping gives "#,###.###",
     * and 1234.5 prints as "1,234.5".
     */
    private String formatDecimal(BigDecimal big, int decimalPlaces){
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        String decimalPattern;
        if (PreferenceUtils.loadBoolean(context, true, "HAS_COMMAS", "SHARED_DATA")) {
            decimalPattern = "#,###.";
        } else {
            decimalPattern = "#.";
        }
        for(int d = 1; d <= decimalPlaces; d++){ decimalPattern += "#"; }
        format.applyPattern(decimalPattern);
        return format.format(big);
    }
    /**
     * Display and calculation text differ when a symbol maps to another operator, e.g. "×" in the
     * field and "*" in currentInput; formula takes the full field text after the insert.
     */
    private void insertText(String text, String calculation){
        getInput().getText().insert(getInput().getSelectionStart(), text);
        setFormula(getInput().getText().toString());
        appendPending(calculation);
    }

    /**
     * When editing is false, a result is on screen, so the operator starts a new expression
     * from "Ans".
     */
    private void applyBinaryOperator(String op){

        // The left operand is what pressPercent later strips as "left+op" or "left-op" from
        // currentInput: the typed input while editing, or the last result after a calculation.
        if(getEditing()){ setSavedLeftOperand(getCurrentInput()); }
        else { setSavedLeftOperand(getLastResult()); }
        // After a percent following × or ÷, the pending input is rebuilt from the saved left
        // operand, the operator and the last result; the operator then goes into the field.
        if(getPercentPending() && getMultiplyPending()) {
            setCurrentInput("");
            appendPending(getSavedMultiplicand() + op + getLastResult()); }

        else if(getPercentPending() && getDividePending()) {
            setCurrentInput("");
            appendPending(getSavedDivisor() + op + getLastResult()); }

        // After a result the field is cleared and starts with "Ans" plus the operator, while the
        // calculation gets the parenthesised result, e.g. "(5.0)+".
        if(!getEditing()){ clearEntry(); insertText("Ans" + op, getLastResult() + op); }
        else {
            // The operator is skipped when the same sign already sits beside the cursor; the
            // replaces then collapse a doubled "++" or "--" that currentInput may still hold.
            if(!isNextToCursor(op)){ insertText(op, op); }
            setCurrentInput(getCurrentInput().replace("++", "+"));
            setCurrentInput(getCurrentInput().replace("--", "-")); }

        // Percent, multiply and divide state is reset on each + or -; pressAdd and pressMinus set
        // addPending and subtractPending themselves afterwards.
        setPercentPending(false);

        setDividePending(false);

        setLastOperatorDivide(false);

        setMultiplyPending(false);

        setSavedMultiplicand("");

        setSavedDividend("");

        setEditing(true);

    }

    public void pressMinus(){  if(!isNextToCursor("-")) {
        applyBinaryOperator("-");
        // Minus sets subtractPending, which pressPercent reads to take the "-" branch.
        if (!getPreviousExpression().endsWith("-")) {
            setSubtractPending(true);
            if (getAddPending()) { setAddPending(false); }
        }
    } }

    public void pressAns(){

        if(!getEditing()){ clearEntry(); }
        // A digit before "Ans" means implicit multiplication, so the calculation gets "*" before
        // the parenthesised result, e.g. "2Ans" evaluates as 2*(5.0).
        if(getPreviousExpression().endsWith("0") || getPreviousExpression().endsWith("1") || getPreviousExpression().endsWith("2") || getPreviousExpression().endsWith("3") || getPreviousExpression().endsWith("4") || getPreviousExpression().endsWith("5") || getPreviousExpression().endsWith("6") || getPreviousExpression().endsWith("7") || getPreviousExpression().endsWith("8") || getPreviousExpression().endsWith("9")){ insertText("Ans","*" + getLastResult()); }
        else{ insertText("Ans",getLastResult()); }
        setEditing(true);

    }

    public String randomString(){

        // The returned text is passed as the last argument of both parseExpression calls in this
        // class.
        return String.valueOf(Math.random());

    }

    /**
     * Moves the cursor to the end of a "√(" or "Ans" token the cursor sits inside. Windows of
     * length k from 5 down to 2 start i characters before the cursor; a window equal to a token
     * puts the cursor at start + (length - i), and r = 0 ends all loops. Example: "Ans" with the
     * cursor at 1 matches at k=3, i=1, and the cursor goes to 1 + (3 - 1) = 3.
     */
    public void moveCursorAroundToken(){

        int control = 5; int r = 1;

        String[] tokens = new String[]{"\u221a(", "Ans"}; String cache = ""; int start = getInput().getSelectionStart(); int end = getInput().length();

        for(int k = control; k > 0; k--){
            for(int i = r; i < k; i++){
                if(start >= i && start <= (end - (k - i))){ cache = getInput().getText().subSequence(start - i, (k - i) + start).toString(); }
                for(String x: tokens){ if(r != 0 && cache.equals(x)) {  int index = start + (x.length() - i); getInput().setSelection(index); r = 0; }
                if (r == 0) { break; } } if (r == 0){ break; } } if (r == 0) {  break; } }

    }

    /**
     * Reads prefixes of up to five characters starting at the cursor; if one is "√(" or "Ans" the
     * cursor jumps past it, otherwise it moves one place right unless already at the end. Example:
     * with the cursor before "√(9", the two-character prefix matches and the cursor moves by 2.
     */
    public void moveCursorRightOverToken(){

        int control = 5;

        String[] tokens = new String[]{"\u221a(", "Ans"}; String cache = ""; int start = getInput().getSelectionStart(); int end = getInput().length();

        for(int i = 0; i <= control; i++){ if(start <= (end - i)){ cache = getInput().getText().subSequence(start, (start + i)).toString(); }
            for(String x: tokens){
                if(cache.equals(x)){ int index = start + x.length(); getInput().setSelection(index); return; } }
        } if(getInput().getSelectionStart() != getInput().length()){ getInput().setSelection(start + 1); }

    }

    /**
     * Checks spans of five down to one characters ending at the cursor, jumps before a matching
     * token, and otherwise steps one place left unless at 0.
     */
    public void moveCursorLeftOverToken(){

        int control = 5;

        String[] tokens = new String[]{"\u221a(", "Ans"}; String cache = ""; int start = getInput().getSelectionStart();

        for(int i = control; i > 0; i--){ if(start >= i){ cache = getInput().getText().subSequence(start - i, start).toString(); }
            for(String x: tokens){
                if(cache.equals(x)){ int index = start - x.length(); getInput().setSelection(index); return; } }
        } if(getInput().getSelectionStart() != 0){ getInput().setSelection(start - 1); }

    }

    /**
     * Only a field that already holds a dot needs both side checks. Example: "1.5+2" with the
     * cursor at the end passes both; with the cursor between "1" and ".5", the after-check meets
     * the dot at once with an empty span and refuses.
     */
    public boolean canInsertDecimal(){
        if(getInput().getText().toString().contains(".")){ return hasDotAfterCursor() && hasDotBeforeCursor(); }
        return true;
    }

    public void pressPercent(Context context){

        // After a result, the whole field becomes the percent operand: "20+30" turns into
        // "(20+30)%" on screen and "(20+30)/100" as formula, and calculate runs at once.
        if(!getEditing()){
            String current_txt = "(" + getInput().getText().toString() + ")%";
            String current_frml = "(" + getInput().getText().toString() + ")/100";
            clearEntry(); getInput().setText(current_txt); setFormula(current_frml); setCurrentInput(current_frml);
            calculate();
        } else {
            // PERCENTAGE_STORE collects the percent suffixes appended since the last clearEntry,
            // which empties it.
            String value = PreferenceUtils.loadString(context, "", "PERCENTAGE_STORE", "SAVED_DATA");

            // For a÷b% the divisor is recorded and "*100" appended, so currentInput "5/20" becomes
            // "5/20*100", which is 25.
            if(getLastOperatorDivide() && getFormula().contains("÷")){
                setSavedDivisor(getFormula().replace(getSavedDividend() + "÷", ""));
                insertText("%", "*100");
                value = value + "*100";
            }
            else if(getSubtractPending() && getFormula().contains("-")){
                // For a-b%, the calculation becomes a-a*b/100: the percent is taken of the left
                // operand savedLeftOperand, not of 100.
                String cutstr = getCurrentInput().replace(getSavedLeftOperand() + "-", "");
                setCurrentInput("");
                // Example: left operand "200" and currentInput "200-10" give cutstr "10" and the
                // calculation "200-200*10/100", which is 180.
                insertText("%", getSavedLeftOperand() + "-" + getSavedLeftOperand() + "*" + cutstr + "/100");
                value = value + "*" + getSavedLeftOperand() + "/100";
            }
            else if(getAddPending() && getFormula().contains("+")){
                // For a+b% the result is a plus b percent of a: left operand "200" and
                // currentInput "200+10" become "200+200*(10/100)", which is 220.
                String cutstr = getCurrentInput().replace(getSavedLeftOperand() + "+", "");
                setCurrentInput("");
                insertText("%", getSavedLeftOperand() + "+" + getSavedLeftOperand() + "*(" + cutstr + "/100)");
                value = value + "*(" + getSavedLeftOperand() + "/100)";
            } else{
                // With no pending operator the percent just divides by 100.
                insertText("%", "/100");
                value = value + "/100";
            }

            PreferenceUtils.saveString(context, value, "PERCENTAGE_STORE", "SAVED_DATA");

            // applyBinaryOperator reads this flag on the next + or -.
            setPercentPending(true);

            setEditing(true);}


    }

    public void setInput(EditText input){ this.input = input; }

    public void setSavedOperand(String savedOperand){ this.savedOperand = savedOperand; }

    public void inputExpression(String text, String calculation){

        if(!getEditing()){clearEntry();}
        insertText(text, calculation);
        setEditing(true);

    }

    public void setFormulaView(TextView formulaView){this.formulaView = formulaView;}

    public void setFocusRequested(boolean focus){ focusRequested = focus; }

    public boolean getFocusRequested(){ return focusRequested; }

    /**
     * Removes only an exact ".0" tail after the first dot: "5.0" gives "5" and "1,234.0" gives
     * "1,234", while "5.05" or "1.0E5" stay as they are.
     */
    public String stripTrailingZero(String value){
        if(value.contains(".")){
            int position = value.indexOf(".");
            if (value.substring(position, value.length()).equals(".0")){ return value.substring(0, position); } }
        return value;
    }

    public void pressDelete() {

        int textLength = 1;

        // When focus was requested the cursor moves to the end first, so the press removes the
        // last token.
        if (getFocusRequested()){
            getInput().requestFocus(); getInput().setSelection(getInput().length());}

        // Initialize variables
        String sf = getInput().getText().subSequence(0, getInput().getSelectionStart()).toString();
        int start = getInput().getSelectionStart();
        int end = getInput().getSelectionEnd();

        // sf, the text left of the cursor, decides how many characters go. Within the checks
        // "asin(" is tested before "sin(", so it is removed as five characters rather than four;
        // any text ending in "h(" also removes five.
        if (start > 0) {
            // Function tokens such as "sin(" are deleted as a whole.
            if (sf.endsWith("ln(") || sf.endsWith("rnd") || sf.endsWith("Ans")) {textLength = 3;}
            else if (sf.endsWith("√(") || sf.endsWith("!(") || sf.endsWith("∛(") || sf.endsWith("P(") || sf.endsWith("C(")) {textLength = 2;}
            else if (sf.endsWith("asin(") || sf.endsWith("acos(") || sf.endsWith("atan(") || sf.endsWith("h(")) {textLength = 5;}
            else if (sf.endsWith("sin(") || sf.endsWith("cos(") || sf.endsWith("tan(") || sf.endsWith("log(") || sf.endsWith("abs(")) {textLength = 4;}
            else {textLength = 1;}

            // With a selection, the removed range runs from the token start up to the selection
            // end.
            getInput().getText().delete(start - textLength, end);
            getInput().setSelection(getInput().getSelectionEnd());

            setFormula(sf);
            String currentFormula = getInput().getText().toString();
            setEditing(true); setFormula(currentFormula); getInput().setText(formula); setEditing(true); }
        else if(sf.length() > 0){
            String newFormula = sf.substring(0, sf.length() - 1);
            getInput().getText().delete(start - 1, end);

            setFormula(newFormula);
            getInput().setText(" ");
            setEditing(true); }
        // Puts the cursor where the deleted text began.
        if(start > 0) { getInput().setSelection(start - textLength); }
        // currentInput cannot be trimmed in step with the field, so the parser rebuilds it from
        // the formula.
        setCurrentInput(parser.parseExpression(context, getInput(), getFormula(), getLastResult(), randomString()));
    }

    public void setResultView(TextView resultView){this.resultView = resultView;}

    public void setMultiplyPending(boolean multiplyPending){this.multiplyPending = multiplyPending;}

    /**
     * lastResult is kept, so "Ans" still works after a reset.
     */
    public void resetState(){
        clearEntry();
        setMultiplyPending(false);
        setDividePending(false);
        setLastOperatorDivide(false);
        setSubtractPending(false);
        setAddPending(false);
        setPercentPending(false);
        setEditing(true);}

    public void appendPending(String value){

        // Appending matches the field only with the cursor at the end; after a mid-text insertion
        // currentInput takes the field's display text instead, and calculate rebuilds it from the
        // formula before evaluating.
        if(input.getSelectionEnd() == input.length()){
            currentInput += value;
        } else {
            currentInput = input.getText().toString(); }

    }


    public void setDividePending(boolean dividePending){this.dividePending = dividePending;}

    public void calculate(){

        scientificNotation = false;

        // Parse expression and update the currentInput variable with new value.
        setCurrentInput(parser.parseExpression(context, getInput(), getFormula(), getLastResult(), randomString()));

        if (getInput().getText().toString().length() > 0){
            getInput().setTextIsSelectable(false);
            getInput().setTextIsSelectable(true);

            // Pass the formula and the current input to the calculating engine.
            String value = engine.evaluate(getFormula(), getCurrentInput());
            resultView.setText(value);

            // Two field states get a clearer message: " ", left by pressDelete, shows "0", and
            // text with ".." shows a multiple-dots message.
            if(resultView.getText().toString().equals("Error")){
                if(getInput().getText().toString().equals(" ")){display.showValue("0");}
                else if(getInput().getText().toString().contains("..")){display.showValue("Error: multiple dots");}
                else{ display.showValue(stripTrailingZero(value)); }
            }

            else{ try {
                // big drops trailing zeros for digit counting; a value such as "Infinity" or "NaN"
                // makes this constructor throw, which the catch turns into "Error: INFINITY".
                BigDecimal big = new BigDecimal(value).stripTrailingZeros();
                Double resultVal = big.doubleValue();
                // huge, rounded to 99 decimal places, is used only by the branch for tiny positive
                // values.
                BigDecimal huge = new BigDecimal(value).setScale(99, RoundingMode.HALF_UP).stripTrailingZeros();

                // Negative values above -1e14 are shown in plain form. Example: -12.345 has plain
                // form "-12.345", its dot at index 3 and length 7, so decimalLength is 4 and the
                // pattern allows up to four fraction digits.
                if (resultVal < 0 && resultVal > (-100000000000000.0d)) {
                    if(resultVal > -1.0){
                        scientificNotation = true;
                    }
                    int decimalIndex = big.toPlainString().indexOf('.');

                    // Counts the characters from the '.' to the end of the plain (not exponent)
                    // form; with no '.', indexOf returns -1 and the count is length + 1.
                    int decimalLength = big.toPlainString().length() - decimalIndex;
                    // Above 14 the count is cut by 2, lowering the fraction digits shown for long
                    // results.
                    if (decimalLength > 14) {
                        decimalLength = decimalLength - 2;
                    }
                    String displayVal = formatDecimal(big, decimalLength);
                    display.showValue(stripTrailingZero(displayVal));
                } else if (resultVal < (1.0E-11) && resultVal > 0){
                    scientificNotation = true;
                    NumberFormat formater = NumberFormat.getNumberInstance(Locale.ENGLISH);
                    if (formater instanceof DecimalFormat) {
                        DecimalFormat decform = (DecimalFormat) formater;
                        decform.applyPattern("0.###########E0");  // This gives you scientific notation
                    }
                    String cleanVal = formater.format(huge).replace("E", "\u00d710^");
                    display.showValue(stripTrailingZero(cleanVal));
                } else if (resultVal < 1.0 && resultVal > 0) {
                    scientificNotation = true;
                    int decimalLength = 15;
                    String displayVal = formatDecimal(big, decimalLength);
                    display.showValue(stripTrailingZero(displayVal));
                } else if (resultVal < 100000000000000.0d && resultVal > 0) {

                    // String.valueOf gives toString, which may use an exponent: 100 stripped of
                    // zeros is "1E+2", with no '.', so the count is length + 1 = 5 and it still
                    // prints as "100". With a dot, "1234.5678" gives 9 - 4 = 5.
                    int decimalIndex = String.valueOf(big).indexOf('.');

                    int decimalLength = String.valueOf(big).length() - decimalIndex;

                    Log.d("decimal", String.valueOf(big));
                    Log.d("length", String.valueOf(decimalLength));

                    if (decimalLength > 14) {
                        decimalLength = decimalLength - 2;
                    }

                    String displayVal = formatDecimal(big, decimalLength);

                    display.showValue(stripTrailingZero(displayVal));
                } else if (resultVal == 0.0) {
                    display.showValue(stripTrailingZero("0"));

                } else {
                    // Magnitudes of 1e14 or more, of either sign, use scientific notation with up
                    // to nine fraction digits, e.g. 2.5E15 prints as "2.5×10^15".
                    NumberFormat formater = NumberFormat.getNumberInstance(Locale.ENGLISH);
                    if (formater instanceof DecimalFormat) {
                        DecimalFormat decform = (DecimalFormat) formater;
                        decform.applyPattern("0.#########E0");  // This gives you scientific notation
                    }
                    String cleanVal = formater.format(resultVal).replace("E", "\u00d710^");
                    display.showValue(stripTrailingZero(cleanVal));
                }

                // The parentheses let the stored result stand in for "Ans" as one operand.
                setLastResult("(" + value + ")");
            } catch (Exception e){display.setValue("Error: INFINITY");} }
        } else {display.showValue(stripTrailingZero("0"));}
        setSavedOperand(display.getValue());
        // With editing false a result is showing; the next key press clears the entry.
        setEditing(false);
    }

    public void inputFunction(String text){

        if(!editing){ clearEntry(); }
        // After "Ans" the function is joined with "+", in both field and calculation.
        editing = true; if(previousExpression.endsWith("Ans")){ insertText("+"+text, "+"+text); } else { insertText(text, text); }

    }

    public void setLastOperatorDivide(boolean lastOperatorDivide){this.lastOperatorDivide = lastOperatorDivide;}

    public String getSavedOperand(){ return savedOperand; }

    public void inputOperand(String text){
        if(!getEditing()){clearEntry();}
        setEditing(true);
        insertText(text, text);
    }

    public void setSubtractPending(boolean subtractPending){this.subtractPending = subtractPending;}

    /**
     * Resets the percent store, field, formula, currentInput and previousExpression; operator
     * flags and lastResult are kept. Focus and an end-of-field cursor are set only when the field
     * is not already focused.
     */
    public void clearEntry(){
        PreferenceUtils.saveString(context, "", "PERCENTAGE_STORE", "SAVED_DATA");
        input.setText(""); formula = ""; currentInput = "";
        if (!getInput().isFocused()) {
            getInput().requestFocus();
            getInput().setSelection(getInput().length());
        }
        setPreviousExpression("");
    }

    public void inputValue(String text){

        if(!getEditing()){clearEntry();}
        insertText(text, text);
        setEditing(true);
    }

    public void setAddPending(boolean addPending){this.addPending = addPending;}

    public void pressDecimal(){

        // After a result or on an empty field a "0" goes in first, so the point produces "0.".
        if(!getEditing() || getInput().length() == 0){inputExpression("0", "0");}

        // A point is refused next to another point or inside a number that already has one.
        if(!isNextToCursor(".") && canInsertDecimal()){ inputExpression(".", "."); }

    }

    public void setPreviousExpression(String expr){this.previousExpression = expr;}

    public void setPercentPending(boolean percentPending){this.percentPending = percentPending;}

    public EditText getInput() {return input;}

    public void setCurrentInput(String currentInput){this.currentInput = currentInput;}

    public void setEditing(boolean editing){this.editing = editing;}

    public boolean getMultiplyPending(){return multiplyPending;}

    public void setLastOperand(String lastOperand){this.lastOperand = lastOperand;}

    public boolean getDividePending(){return dividePending;}

    public void setLastAnswerText(String text){ this.lastAnswerText = text;}

    public boolean getLastOperatorDivide(){return lastOperatorDivide;}

    public void setLastResult(String lastResult){this.lastResult = lastResult;}

    public boolean getSubtractPending(){return subtractPending;}

    public void setFormula(String formula){this.formula = formula;}

    public boolean getAddPending(){return addPending;}

    public void setSavedMultiplicand(String savedMultiplicand){this.savedMultiplicand = savedMultiplicand;}

    public boolean getPercentPending(){return percentPending;}

    public void setSavedDividend(String savedDividend) { this.savedDividend = savedDividend; }

    public boolean getEditing(){return editing;}

    public void setSavedDivisor(String savedDivisor) { this.savedDivisor = savedDivisor; }

    public String getPreviousExpression(){return previousExpression;}

    public void setSavedLeftOperand(String savedLeftOperand){this.savedLeftOperand = savedLeftOperand;}

    public String getCurrentInput(){return currentInput;}

    /**
     * Compares the single characters just before and after the selection end, so only a
     * one-character text can match.
     */
    public boolean isNextToCursor(String text) {
        String raw_text = getInput().getText().toString();

        // Initialize variables
        String nextToCursorPost = "";
        String nextToCursorPre = "";
        int cursor_position_end = getInput().getSelectionEnd();

        if (cursor_position_end >= 0 && cursor_position_end < getInput().length()) {
            nextToCursorPost = raw_text.substring(cursor_position_end, cursor_position_end+1);
        }
        if (cursor_position_end > 0 && cursor_position_end <= getInput().length()) {
            nextToCursorPre = raw_text.substring(cursor_position_end-1, cursor_position_end);
        }

        return (nextToCursorPre.equals(text) || nextToCursorPost.equals(text));
    }

    public String getLastResult(){return lastResult;}

    public void removeOperatorAtCursor(String text){

        // Removing text from the four operators leaves three, which the loop checks in turn; for
        // each, the character after the cursor is tested before the one before it, and at most one
        // is deleted.
        String raw_text = getInput().getText().toString(); String onlyOps = "\u00d7-\u00f7+".replace(text, "");

        // Initialize variables
        String charAtCursorPost = "";
        String charAtCursorPre = "";
        int cursor_position_end = getInput().getSelectionEnd();

        if (cursor_position_end >= 0 && cursor_position_end < getInput().length()) {
            charAtCursorPost = raw_text.substring(cursor_position_end, cursor_position_end+1);
        }
        if (cursor_position_end > 0 && cursor_position_end <= getInput().length()) {
            charAtCursorPre = raw_text.substring(cursor_position_end-1, cursor_position_end);
        }

        for (int i = 0; i < 3; i++){
            if(charAtCursorPost.equals(onlyOps.substring(i,i+1))){ getInput().getText().delete(cursor_position_end, cursor_position_end + 1); setCurrentInput(getInput().getText().toString()); break;}
            else if(charAtCursorPre.equals(onlyOps.substring(i,i+1))){ getInput().getText().delete(cursor_position_end - 1, cursor_position_end); setCurrentInput(getInput().getText().toString()); break; } }

    }

    public String getFormula(){return formula;}

    public String getSavedMultiplicand(){return savedMultiplicand;}

    public String getSavedDividend(){return savedDividend;}

    public String getSavedDivisor(){return savedDivisor;}

    public String getSavedLeftOperand(){ return savedLeftOperand; }

    /**
     * Unlike pressAdd and pressMinus, this does not go through applyBinaryOperator, so
     * percentPending and dividePending keep their values.
     */
    public void pressMultiply(){

        // Example: with "5+" and the cursor at the end, "+" is removed here and "×" is inserted
        // below, giving "5×".
        removeOperatorAtCursor("×");

        // After a result the field starts with "Ans×" and the calculation gets the parenthesised
        // result plus "*".
        if (!getEditing()) { clearEntry(); insertText("Ans×", getLastResult() + "*"); }else{ // Keep the formula before the multiply sign.
            setSavedMultiplicand(getFormula());

            if(!(isNextToCursor("×"))) { insertText("×", "*"); } }

        if(getLastOperatorDivide()){setLastOperatorDivide(false);}
        // applyBinaryOperator checks this flag with percentPending to rebuild currentInput from
        // savedMultiplicand.
        setMultiplyPending(true);
        setEditing(true);

    }

    public void pressDivide(){

        removeOperatorAtCursor("÷");

        // Saves the dividend so that a percent after ÷ can strip "dividend÷" from the formula.
        if(getEditing()){ setSavedDividend(getFormula()); }
        else{ setSavedDividend(getLastResult()); }
        // After a result the field starts with "Ans÷" and the calculation gets the parenthesised
        // result plus "/".
        if(!getEditing()) { clearEntry(); insertText("Ans÷", getLastResult() + "/"); }else{
            if(!isNextToCursor("÷")) { insertText("÷", "/"); }  }

        setDividePending(true);
        // Divide also sets lastOperatorDivide, because pressPercent uses that flag to detect a
        // pending division.
        setLastOperatorDivide(true);
        // Clearing multiplyPending makes applyBinaryOperator take its divide branch, since it
        // tests the multiply case first.
        if(getMultiplyPending()){setMultiplyPending(false);}
        setEditing(true);

    }

    public void pressAdd(){

        // Another operator beside the cursor is removed first, so "5-" followed by + becomes "5+".
        removeOperatorAtCursor("+");
        applyBinaryOperator("+");

        // subtractPending is cleared so that pressPercent takes the "+" branch.
        if(!getPreviousExpression().endsWith("+")){
            setAddPending(true);
            if(getSubtractPending()){setSubtractPending(false);}
        }

    }

}

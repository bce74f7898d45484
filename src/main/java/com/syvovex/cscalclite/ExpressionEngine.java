/*
 * Evaluates calculation strings with javaluator's DoubleEvaluator, extended by square root,
 * factorial, cube root, combinations, permutations and a two-argument percent function.
 * registerOperators adds these Function objects to the default parameters, and the constructor
 * builds the evaluator from that set; the overridden evaluate matches them by identity and passes
 * everything else to the default handling. evaluate first closes unbalanced parentheses and
 * inserts implicit multiplication, then returns the double as text, or "Error" when anything
 * throws. With useDegrees false, applyAngleMode returns the result unchanged.
 */
package com.syvovex.cscalclite;

import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Parameters;

import java.util.ArrayList;
import java.util.Iterator;

public class ExpressionEngine {

    /**
     * These instances must be the ones registered, since the evaluator compares operators by
     * reference.
     */
    final Function sqrtOperator = new Function("√", 1);
    final Function factorialOperator = new Function("!", 1);
    final Function cubeRootOperator = new Function("³√", 1);
    final Function combinationOperator = new Function("C", 2);
    final Function permutationOperator = new Function("P", 2);
    final Function percentOperator = new Function("%", 2);
    Parameters operatorTable;
    private String lastOutput = "";
    private double result = 0.0;
    private String expression  = "";
    private double value    = 0.0;
    private boolean useDegrees;
    DoubleEvaluator evaluator;

    public ExpressionEngine() {
        useDegrees = false;

        registerOperators();

        evaluator = new DoubleEvaluator(operatorTable) {
            @Override
            protected Double evaluate(Function operator, Iterator<Double> argIt, Object context) {


                if (operator == sqrtOperator) {
                    return Math.sqrt(argIt.next());

                } else if (operator == cubeRootOperator) {

                    return Math.cbrt(argIt.next());

                } else if (operator == percentOperator) {

                    // Arguments are taken in order, so with 1 and 4 the result is 1/4*100 = 25.
                    return argIt.next() / argIt.next() * 100;

                } else if (operator == combinationOperator) {

                    ArrayList<Double> argValues  = new ArrayList<>();

                    while (argIt.hasNext()) {
                        argValues.add(argIt.next());
                    }

                    // Arguments are cut to int before the factorials: C(5,2) is 120/(2*6) = 10.
                    double f0 = argValues.get(0);
                    double f1 = argValues.get(1);

                    // Returns null when n < r or r < 0; the evaluator's caller then returns
                    // "Error" from evaluate.
                    if (!(f0 >= f1 && f1 >= 0)) {
                        return null;
                    }

                    double nom  = factorial((int) f0);
                    double den   = factorial((int) f1)
                            * factorial((int) (f0 - f1));

                    return nom / den;
                } else if (operator == permutationOperator) {

                    ArrayList<Double> argValues  = new ArrayList<>();

                    while (argIt.hasNext()) {
                        argValues.add(argIt.next());
                    }

                    double f0 = argValues.get(0);
                    double f1 = argValues.get(1);

                    if (!(f0 >= f1 && f1 >= 0)) {
                        return null;
                    }

                    // P(5,2) is 120/6 = 20.
                    double p = factorial((int) f0)
                            / factorial((int) (f0 - f1));

                    return p;

                } else if (operator == factorialOperator) {

                    double argValue = argIt.next();
                    double fact     = 1;

                    // Multiplies 2 up to the argument, so 0, 1 and negatives give 1, and 3.5 gives
                    // 6.
                    for (int i = 2; i <= argValue; i++) {
                        fact *= i;
                    }

                    return fact;
                }

                return super.evaluate(operator, argIt, context);
            }
        };

    }

    private double factorial(double x) {
        // Recursion only stops at 0 or 1, so C and P pass no negative input.
        return (x == 0 || x == 1) ? 1 : factorial(x - 1) * x;
    }

    /**
     * Applied to the final result, not to function arguments, when useDegrees is set.
     */
    public double applyAngleMode(double value) {
        if (useDegrees) {
            return Math.toRadians(value);
        }

        return value;
    }

    /**
     * Opening and closing parentheses are counted separately, not matched: each "(" adds a ")" at
     * the end and each ")" adds a "(" at the start. "(2+3" becomes "(2+3)", "2+3)" becomes
     * "(2+3)", and "(2)" becomes "((2))", still balanced.
     */
    public String balanceParentheses(String expression) {

        int numOfOpenParentheses  = 0;
        int numOfClosedParentheses = 0;

        for (int pos = 0; pos < expression.length(); pos++) {
            if (expression.charAt(pos) == '(') {
                numOfOpenParentheses++;
            } else if (expression.charAt(pos) == ')') {
                numOfClosedParentheses++;
            }
        }

        String tmpExpression = expression;

        while (numOfOpenParentheses > 0) {
            tmpExpression = tmpExpression + ")";
            numOfOpenParentheses--;
        }

        while (numOfClosedParentheses > 0) {
            tmpExpression = "(" + tmpExpression;
            numOfClosedParentheses--;
        }

        return insertImplicitMultiply(tmpExpression);
    }

    public String evaluate(String formula, String expression) {

        String value = "Error";

        try {

            System.out.println("Displayed Output " + expression);
            this.value = evaluator.evaluate(balanceParentheses(expression));
            this.value = applyAngleMode(this.value);
            value = String.valueOf(this.value);


        } catch (Exception ignored) {}

        return value;
    }

    public void registerOperators() {
        operatorTable = DoubleEvaluator.getDefaultParameters();
        operatorTable.add(sqrtOperator);
        operatorTable.add(factorialOperator);
        operatorTable.add(cubeRootOperator);
        operatorTable.add(combinationOperator);
        operatorTable.add(permutationOperator);
        operatorTable.add(percentOperator);
    }

    /**
     * Copies the text character by character, adding "*" between ")(" and "1" inside "()":
     * "(2)(3)" becomes "(2)*(3)" and "()" becomes "(1)".
     */
    public String insertImplicitMultiply(String strEquation){

        String equation = "";

        for (int i = 0; i < strEquation.length(); i++) {

            equation = equation + strEquation.charAt(i);
            if (i != strEquation.length() - 1) {


                if (strEquation.charAt(i) == ')' && strEquation.charAt(i + 1) == '(') {
                    equation = equation + "*";
                }

                if (strEquation.charAt(i) == '(' && strEquation.charAt(i + 1) == ')') {
                    equation = equation + "1";
                }

            }

        }

        return equation;
    }
}

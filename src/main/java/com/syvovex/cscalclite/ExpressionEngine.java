package com.syvovex.cscalclite;

import java.util.ArrayList;
import java.util.Iterator;

public class ExpressionEngine {

    /**
     * Operators are matched by identity (==) in the evaluator, so these instances must be the same
     * ones registered in operatorTable.
     */
    final com.a.a.a.f sqrtOperator = new com.a.a.a.f("√", 1);
    final com.a.a.a.f factorialOperator = new com.a.a.a.f("!", 1);
    final com.a.a.a.f cubeRootOperator = new com.a.a.a.f("³√", 1);
    final com.a.a.a.f combinationOperator = new com.a.a.a.f("C", 2);
    final com.a.a.a.f permutationOperator = new com.a.a.a.f("P", 2);
    final com.a.a.a.f percentOperator = new com.a.a.a.f("%", 2);
    com.a.a.a.h operatorTable;
    private String lastOutput = "";
    private double result = 0.0;
    private String expression  = "";
    private double value    = 0.0;
    private boolean useDegrees;
    com.a.a.a.e evaluator;

    public ExpressionEngine() {
        useDegrees = false;

        registerOperators();

        evaluator = new com.a.a.a.e(operatorTable) {
            @Override
            protected Object a(com.a.a.a.f operator, Iterator argIt, Object context) {
                return b(operator, argIt, context);
            }

            @Override
            protected Double b(com.a.a.a.f operator, Iterator argIt, Object context) {


                if (operator == sqrtOperator) {
                    return Math.sqrt((Double) argIt.next());

                } else if (operator == cubeRootOperator) {

                    return Math.cbrt((Double) argIt.next());

                } else if (operator == percentOperator) {

                    return (Double) argIt.next() * 100;

                } else if (operator == combinationOperator) {

                    ArrayList argValues  = new ArrayList();

                    while (argIt.hasNext()) {
                        argValues.add(((Double) argIt.next()).doubleValue());
                    }

                    double f0 = (Double) argValues.get(0);
                    double f1 = (Double) argValues.get(1);

                    // Returns null when n < r; the evaluator's caller then returns "Error" from
                    // evaluate.
                    if (!(f0 >= f1)) {
                        return null;
                    }

                    // The arguments are cut to int; nC r = n!/(r!(n-r)!), so 5C2 = 120/(2*6) = 10.
                    double nom  = factorial((int) f0);
                    double den   = factorial((int) f1)
                            * factorial((int) (f0 - f1));

                    return nom / den;
                } else if (operator == permutationOperator) {

                    ArrayList argValues  = new ArrayList();

                    while (argIt.hasNext()) {
                        argValues.add(((Double) argIt.next()).doubleValue());
                    }

                    double f0 = (Double) argValues.get(0);
                    double f1 = (Double) argValues.get(1);

                    if (!(f0 >= f1)) {
                        return null;
                    }

                    // nPr = n!/(n-r)!, so 5P2 = 120/6 = 20.
                    double p = factorial((int) f0)
                            / factorial((int) (f0 - f1));

                    return p;

                } else if (operator == factorialOperator) {

                    double argValue = (Double) argIt.next();
                    double fact     = 1;

                    // Non-integers are floored in effect: 4.5! loops up to 4 and gives 24; 0 and
                    // negatives give 1.
                    for (int i = 2; i <= argValue; i++) {
                        fact *= i;
                    }

                    return fact;
                }

                return super.b(operator, argIt, context);
            }
        };

    }

    private double factorial(double x) {
        // Recursion only stops at 0 or 1, so negative or fractional input recurses until the stack
        // overflows.
        return (x == 0 || x == 1) ? 1 : factorial(x - 1) * x;
    }

    /**
     * When degrees are on, the final result is converted from degrees to radians; trigonometric
     * arguments are not changed.
     */
    public double applyAngleMode(double value) {
        if (useDegrees) {
            return Math.toRadians(value);
        }

        return value;
    }

    /**
     * Adds a ')' for every '(' and a '(' for every ')' by count alone, without pairing them: "(2"
     * becomes "(2)", but a balanced "(2)" becomes "((2))".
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

        // Any parse or evaluation failure, including a null from C or P, leaves the result as
        // "Error".
        String value = "Error";

        try {

            System.out.println("Displayed Output " + expression);
            this.value = (Double) evaluator.a(balanceParentheses(expression));
            this.value = applyAngleMode(this.value);
            value = String.valueOf(this.value);


        } catch (Exception ignored) {}

        return value;
    }

    public void registerOperators() {
        operatorTable = com.a.a.a.e.a();
        operatorTable.a(sqrtOperator);
        operatorTable.a(factorialOperator);
        operatorTable.a(cubeRootOperator);
        operatorTable.a(combinationOperator);
        operatorTable.a(permutationOperator);
        operatorTable.a(percentOperator);
    }

    public String insertImplicitMultiply(String strEquation){

        String equation = "";

        for (int i = 0; i < strEquation.length(); i++) {

            equation = equation + strEquation.charAt(i);
            if (i != strEquation.length() - 1) {


                // ")(" becomes ")*(" so that adjacent groups multiply, and "()" becomes "(1)" so
                // that an empty group counts as 1.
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

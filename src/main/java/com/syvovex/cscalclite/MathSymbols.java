/*
 * Holds HTML entity and markup strings for division, root and power labels.
 */
package com.syvovex.cscalclite;

public class MathSymbols {
    public static String DIVIDE_SYMBOL = "&divide;";
    public static String ROOT_SYMBOL = "&radic;";
    public static String POWER_SYMBOL = "Y<sup>x</sup>";
}

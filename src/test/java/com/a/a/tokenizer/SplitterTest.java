/*
 * Checks the Splitter's tokenize iterator on two inputs: single-character delimiters that include
 * a space, and delimiters where one is a prefix of another. Each test drains the iterator into a
 * list with the tokens helper and compares that list with the expected sequence.
 */
package com.a.a.tokenizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

/** Job 14: tokenize keeps each delimiter as a token, trims entries and drops empty ones. */
public class SplitterTest {

    /**
     * Collects only what the iterator still holds, so any token that an earlier hasNext call
     * consumed would be missing from the result.
     */
    private static List<String> tokens(Iterator<String> it) {
        List<String> list = new ArrayList<>();
        it.forEachRemaining(list::add);
        return list;
    }

    @Test
    public void singleCharacterDelimitersAreTokensAndBlanksAreDropped() {
        Iterator<String> it = new Splitter(Arrays.asList("+", "(", ")", " ")).tokenize(" 1 + (22)");
        assertTrue(it.hasNext());
        // A second hasNext with no next in between must not advance; the complete list that
        // follows shows no token was skipped.
        assertTrue(it.hasNext());
        assertEquals(Arrays.asList("1", "+", "(", "22", ")"), tokens(it));
        // Once drained, hasNext turns false and next must throw NoSuchElementException instead of
        // returning anything.
        assertFalse(it.hasNext());
        try {
            it.next();
            throw new AssertionError("no element expected");
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void aLongerDelimiterWinsOverItsPrefix() {
        // "*" comes first in the list, yet "2**3" must give "2", "**", "3", so the longest match
        // wins whatever the list order is; "x y" stays one token because space is no delimiter
        // here and only the outer blanks are trimmed.
        Splitter splitter = new Splitter(new ArrayList<>(Arrays.asList("*", "**", "-")));
        assertEquals(Arrays.asList("2", "**", "3", "*", "4", "-", "x y"), tokens(splitter.tokenize("2**3 * 4- x y ")));
    }
}

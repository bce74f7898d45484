/*
 * Splits a string into pieces and the delimiters between them, using a list of delimiter strings
 * given at construction. If every delimiter is one character, they are joined into a
 * StringTokenizer delimiter set that TokenIterator reads lazily. Otherwise they form one regex
 * alternation, and tokenize builds the whole list first. Both paths return delimiters as tokens,
 * trim each entry and drop entries that become empty.
 */
package com.a.a.tokenizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Splitter
{
  private boolean trimEntries;
  private String delimiters;
  private Pattern pattern;

  /**
   * With trimEntries set, a whitespace-only delimiter such as " " trims to empty and is dropped.
   */
  private void addItem(List<String> result, String value)
  {
    if (trimEntries)
      value = value.trim();
    if (!value.isEmpty())
      result.add(value);
  }

  private boolean allSingleChars(List<String> splitters)
  {
    for (String ch : splitters) {
      if (ch.length() != 1) {
        return false;
      }
    }

    return true;
  }

  private class TokenIterator implements Iterator<String>
  {
    private StringTokenizer tokenizer;
    /**
     * Buffered lookahead, null when empty, so hasNext can be called repeatedly without consuming a
     * token.
     */
    private String pending;

    public TokenIterator(StringTokenizer tokenizer) {
      pending = null;

      this.tokenizer = tokenizer;
    }

    private boolean prepareNext() {
      // Skips tokens that trim to empty, such as the spaces in "1 + 2", until one survives or the
      // input runs out.
      while ((pending == null) && tokenizer.hasMoreTokens()) {
        pending = tokenizer.nextToken();
        if (trimEntries)
          pending = pending.trim();
        if (pending.isEmpty()) {
          pending = null;
        }
      }
      return pending != null;
    }

    public String nextValue() {
      if (!prepareNext()) {
        throw new NoSuchElementException();
      }
      String result = pending;
      pending = null;
      return result;
    }

    @Override
    public boolean hasNext() {
      return prepareNext();
    }

    @Override
    public String next() {
      return nextValue();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  public Splitter(List<String> splitters)
  {
    delimiters = null;
    pattern = null;
    // An empty list also passes this check, which gives an empty delimiter set.
    if (allSingleChars(splitters))
    {
      StringBuilder sb = new StringBuilder();
      for (String ch : splitters)
        sb.append(ch);

      delimiters = sb.toString();
    }
    else
    {
      pattern = buildPattern(splitters);
    }
    trimEntries = true;
  }

  private static Pattern buildPattern(List<String> splitters)
  {
    // Reverse order so that a longer delimiter is tried before its own prefix; a copy is sorted,
    // so the caller's list keeps its order
    splitters = new ArrayList<>(splitters);
    Collections.sort(splitters, new Comparator<String>() {
      @Override
      public int compare(String a, String b) {
        return -a.compareTo(b);
      }
    });
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    for (String s : splitters) {
      // Length 1 means only "(" has been written, so no "|" goes before the first alternative.
      if (sb.length() != 1)
        sb.append('|');
      sb.append("\\Q").append(s).append("\\E");
    }
    sb.append(')');
    return Pattern.compile(sb.toString());
  }

  public Iterator<String> tokenize(String source)
  {
    if (pattern != null)
    {
      List<String> result = new ArrayList<>();
      Matcher matcher = pattern.matcher(source);
      int pos = 0;
      while (matcher.find()) {
        // Example: with ["**", "*"], "a**b" yields "a", "**", "b".
        if (pos != matcher.start()) {
          addItem(result, source.substring(pos, matcher.start()));
        }

        addItem(result, matcher.group());
        pos = matcher.end();
      }
      if (pos != source.length()) {
        addItem(result, source.substring(pos));
      }
      return result.iterator();
    }

    // The true argument makes StringTokenizer return each delimiter character as its own token.
    return new TokenIterator(new StringTokenizer(source, delimiters, true));
  }
}

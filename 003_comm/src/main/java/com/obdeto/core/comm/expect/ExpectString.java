package com.obdeto.core.comm.expect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ExpectString
 * Used for processing and matching received expect data
 *
 */
public class ExpectString {

  private String expect;
  private Pattern pattern;
  private String exception;

  public ExpectString(String expect, String exception) {
    // expect must not be null. Both the pattern and the input are upper-cased, so matching ignores
    // case, and find matches anywhere in the input.
    this.expect = expect.toUpperCase();
    this.pattern = Pattern.compile(expect.toUpperCase());
    this.exception = exception;
  }

  public boolean match(String string) throws Exception {
    Matcher matcher = pattern.matcher(string.toUpperCase());
    boolean matchfound = matcher.find();
    // With a non-null exception message, a match is a failure and throws instead of returning
    // true.
    if (matchfound && exception != null)
      throw new Exception(exception);
    else
      return matchfound;
  }

  @Override
  public String toString() {
    return "Expect:" + expect + " Exception:" + exception;
  }

}

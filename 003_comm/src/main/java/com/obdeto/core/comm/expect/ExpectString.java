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
    // expect must not be null. The pattern is compiled case-insensitive, so matching ignores case
    // without changing escapes such as \d, and find matches anywhere in the input.
    this.expect = expect.toUpperCase();
    this.pattern = Pattern.compile(expect, Pattern.CASE_INSENSITIVE);
    this.exception = exception;
  }

  public boolean match(String string) throws Exception {
    Matcher matcher = pattern.matcher(string);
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

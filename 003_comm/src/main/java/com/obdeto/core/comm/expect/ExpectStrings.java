package com.obdeto.core.comm.expect;

import java.util.List;

/**
 * ExpectStrings
 * Used for processing and matching ExpectString
 *
 */
public class ExpectStrings {
  private ExpectString[] expectStrings;

  public ExpectStrings(List expectStringsList) {
    // Every list element must be an ExpectString. An empty list never matches.
    expectStrings = (ExpectString[]) expectStringsList.toArray(new ExpectString[expectStringsList.size()]);
  }

  public boolean match(String string) throws Exception {
    boolean matchfound = false;
    // Every string is checked so that exception strings always get the chance to throw
    for (int i = 0; i < expectStrings.length; i++) {
      // Entries are checked in order. An exception string that matches throws before later entries
      // are tried.
      if (expectStrings[i].match(string))
        matchfound = true;
    }
    return matchfound;
  }

}

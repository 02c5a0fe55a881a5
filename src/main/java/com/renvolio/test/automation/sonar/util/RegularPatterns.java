/*
 * Precompiled regular expressions that classify identifiers as mock names, accessor names or
 * naming styles.
 */
package com.renvolio.test.automation.sonar.util;

import java.util.regex.Pattern;

public final class RegularPatterns {

  public static final Pattern MOCK =Pattern.compile("mock.*", Pattern.CASE_INSENSITIVE);
  /**
   * ".+" needs a character after the capital, so "getX" fails while "setX" matches SETTER.
   */
  public static final Pattern GETTER =Pattern.compile("get[A-Z].+");
  public static final Pattern SETTER=Pattern.compile("set[A-Z].*");
  public static final Pattern BOOLEAN_IS =Pattern.compile("is[A-Z].+");
  /**
   * The lookahead rejects two adjacent capitals after the first letter: "HttpUrl" matches,
   * "HttpURL" fails.
   */
  public static final Pattern STARTS_WITH_UPPERCASE = Pattern.compile("^[A-Z](?!.*[A-Z]{2})[a-zA-Z0-9]*$");
  public static final Pattern STARTS_WITH_LOWERCASE  = Pattern.compile("^[a-z](?!.*[A-Z]{2})[a-zA-Z0-9]*$");
  public static final Pattern ONLY_UPPERCASE  = Pattern.compile("^[A-Z][A-Z0-9_]*$");

  private RegularPatterns() {
    // constants class
  }

}

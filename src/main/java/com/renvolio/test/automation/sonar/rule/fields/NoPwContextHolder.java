package com.renvolio.test.automation.sonar.rule.fields;

import org.sonar.check.Rule;

/**
 * fires if a checked variable is declared with type PlaywrightContextHolder
 *
 */
@Rule(key = "TA0018")
public class NoPwContextHolder extends RejectPlaywrightAccess {

  @Override
  protected String getCriticalFqn() {
    // A bare simple name is reported only after this exact import.
    return "com.renvolio.star.framework.entity.playwright.PlaywrightContextHolder";
  }
}

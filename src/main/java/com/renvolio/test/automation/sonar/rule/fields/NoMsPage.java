/*
 * Rejects declarations of the Playwright Page type through the shared logic in
 * RejectPlaywrightAccess.
 */
package com.renvolio.test.automation.sonar.rule.fields;

import org.sonar.check.Rule;

@Rule(key = "TA0017")
public class NoMsPage extends RejectPlaywrightAccess {

  @Override
  protected String getCriticalFqn() {
    return "com.microsoft.playwright.Page";
  }

}

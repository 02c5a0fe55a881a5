/*
 * Declares a Page field in this package; RulesTest runs NoMsPage on this file and expects no
 * issue, unlike the same field in NoMsPage.java.
 */
package com.renvolio.star.framework.pages;

import com.microsoft.playwright.Page;

class NoMsPageFramework {
  Page page;
}

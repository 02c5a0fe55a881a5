/*
 * Input showing that the fully qualified holder type is reported, while the simple name used
 * without an import is not.
 */
package com.renvolio.star.tests;

class NoPwContextHolder {
  PlaywrightContextHolder withoutImport;
  com.renvolio.star.framework.entity.playwright.PlaywrightContextHolder qualified; // Noncompliant {{Don't use com.renvolio.star.framework.entity.playwright.PlaywrightContextHolder}}
}

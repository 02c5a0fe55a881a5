package tests;

import com.microsoft.playwright.Page;

class NoMsPage {
  Page page; // Noncompliant {{Don't use com.microsoft.playwright.Page}}
  String name;

  void open(Page other) { // Noncompliant
  }
}

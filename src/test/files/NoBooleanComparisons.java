class NoBooleanComparisons {
  void compare(boolean flag, Boolean wrapped, Boolean other) {
    if (flag == true) { // Noncompliant {{don't compare with boolean literals}}
    }
    if (false != flag) { // Noncompliant
    }
    if (wrapped == Boolean.TRUE) { // Noncompliant
    }
    if (Boolean.FALSE.equals(wrapped)) { // Noncompliant {{don't compare with boolean wrappers}}
    }
    if (wrapped.equals(other) || flag || wrapped == other) {
    }
  }
}

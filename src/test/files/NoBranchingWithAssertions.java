/**
 * Input for the rule on methods that both branch and call an assert method: if and switch count as
 * branching, a for loop does not, and either part alone is accepted.
 */
class NoBranchingWithAssertions {
  void mixed(int a) { // Noncompliant {{method contains assert checks and branching}}
    if (a > 0) {
      assertPositive(a);
    }
  }

  void switched(int a) { // Noncompliant
    switch (a) {
      default:
        break;
    }
    assertPositive(a);
  }

  void onlyAssert(int a) {
    assertPositive(a);
  }

  void onlyBranch(int a) {
    if (a > 0) {
      a++;
    }
  }

  void loop(int a) {
    for (int i = 0; i < a; i++) {
      assertPositive(i);
    }
  }

  void assertPositive(int a) {
  }
}

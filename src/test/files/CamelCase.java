class CamelCase {
  static final int MAX_VALUE = 1;
  static final int maxValue = 2; // Noncompliant {{The static final variable must have only upper case characters, digits, and underscores}}
  private static final long serialVersionUID = 1L;
  int goodName;
  int bad_name; // Noncompliant {{The variable name must match to strong camel-case, starting with a lowercase character}}
  int httpURL; // Noncompliant

  void doIt(int httpUrl) {
  }

  void Do_it() { // Noncompliant {{The method name must match to strong camel-case, starting with a lowercase character}}
  }

  static class lower { // Noncompliant {{The class name must match to strong camel-case, starting with an uppercase character}}
  }

  interface Constants {
    int value = 1; // Noncompliant {{The static final variable must have only upper case characters, digits, and underscores}}
  }
}

/**
 * Input for the rule on direct subclasses of RuntimeException, named simply or qualified;
 * extending Exception, or a RuntimeException subclass such as IllegalStateException, is not
 * reported.
 */
class NoRuntimeExtensions {
  static class Direct extends RuntimeException { // Noncompliant {{don't extend RuntimeException}}
  }

  static class Qualified extends java.lang.RuntimeException { // Noncompliant
  }

  static class Checked extends Exception {
  }

  static class Indirect extends IllegalStateException {
  }
}

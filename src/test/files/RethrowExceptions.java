/**
 * Input for the rule on swallowed exceptions. A catch that only logs, or rethrows just the
 * message, is reported. Rethrowing, wrapping with the cause, passing the exception to a method
 * that builds the thrown one, casting it, and naming the parameter expected are all accepted.
 */
class RethrowExceptions {
  void swallow() {
    try {
      run();
    } catch (IllegalStateException e) { // Noncompliant {{Exception was swallowed}}
      log(e);
    }
  }

  void rethrow() {
    try {
      run();
    } catch (IllegalStateException e) {
      log(e);
      throw e;
    }
  }

  void wrap() {
    try {
      run();
    } catch (IllegalStateException e) {
      throw new IllegalArgumentException("wrapped", e);
    }
  }

  void messageOnly() {
    try {
      run();
    } catch (IllegalStateException e) { // Noncompliant
      // Only the message is passed on, so the caught exception itself is lost and the catch counts
      // as swallowing it.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  void expected() {
    try {
      run();
    } catch (IllegalStateException expected) {
    }
  }

  void run() {
  }

  void log(Exception e) {
  }

  void wrapByCall() {
    try {
      run();
    } catch (IllegalStateException e) {
      throw wrapped(e);
    }
  }

  void cast() {
    try {
      run();
    } catch (RuntimeException e) {
      throw (IllegalStateException) e;
    }
  }

  RuntimeException wrapped(Exception e) {
    return null;
  }
}

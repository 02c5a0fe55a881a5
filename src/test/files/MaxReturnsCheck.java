import java.util.function.Function;

class MaxReturnsCheck {
  int one(int a) {
    return a;
  }

  int three(int a) { // Noncompliant {{3 return statements found, allowed are 1}}
    if (a > 0) {
      return 1;
    }
    if (a < 0) {
      return -1;
    }
    return 0;
  }

  void bare(int a) { // Noncompliant {{1 return statements found, allowed are 0}}
    if (a > 0) {
      return;
    }
  }

  Function<Integer, Integer> lambdas() {
    Function<Integer, Integer> plain = x -> x + 1;
    Function<Integer, Integer> result = x -> { // Noncompliant {{2 return statements found, allowed are 1}}
      if (x > 0) {
        return x;
      }
      return 0;
    };
    return result;
  }

  MaxReturnsCheck(int a) { // Noncompliant {{1 return statements found, allowed are 0}}
    if (a > 0) {
      return;
    }
  }
}

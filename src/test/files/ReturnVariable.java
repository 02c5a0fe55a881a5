import java.util.List;

class ReturnVariable {
  int field;

  int variable() {
    int result = compute();
    return result;
  }

  int call() {
    return compute(); // Noncompliant {{returning a method invocation instead of a variable}}
  }

  List<String> allowed() {
    return List.of("a");
  }

  List<String> allowedInComplex() {
    compute();
    return List.of("a"); // Noncompliant {{returning an allowed method invocation from a complex method}}
  }

  Object newInSimple() {
    return new Object();
  }

  Object newInComplex() {
    compute();
    return new Object(); // Noncompliant {{returning a new object within a complex method}}
  }

  int binary(int a) {
    return a + 1; // Noncompliant {{returned directly a binary operation}}
  }

  int conditional(boolean b) {
    return b ? 1 : 0; // Noncompliant {{returned directly a conditional expression}}
  }

  int fieldAccess() {
    return this.field;
  }

  int compute() {
    return 0;
  }

  int negative() {
    return -1;
  }

  int element(int[] values) {
    compute();
    return values[0];
  }

  Runnable lambda() {
    compute();
    return () -> { }; // Noncompliant {{returning a new object within a complex method}}
  }

  boolean test(Object o) {
    return o instanceof String; // Noncompliant {{returned directly an instanceof test}}
  }
}

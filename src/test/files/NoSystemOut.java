class NoSystemOut {
  static class Holder {
    static java.io.PrintStream out;
  }

  void print() {
    System.out.println("x"); // Noncompliant {{don't use System.out or System.err}}
    System.err.println("x"); // Noncompliant
    Holder.out.println("x");
  }
}

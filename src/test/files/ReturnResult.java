/**
 * Input for the rule on which variable may be returned: a local named result, a field, a
 * parameter, this and a chained access pass, while a local named value is reported.
 */
class ReturnResult {
  private int count;

  int field(int a) {
    a++;
    return count;
  }

  int result(int a) {
    int result = a + 1;
    return result;
  }

  int local(int a) {
    int value = a + 1;
    return value; // Noncompliant {{illegal variable name "value"}}
  }

  int single(int a) {
    return a;
  }

  ReturnResult self(int a) {
    a++;
    return this;
  }

  int chained(ReturnResult other) {
    other.count++;
    return other.self(1).count;
  }
}

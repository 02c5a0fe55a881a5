class GetterNames {
  private int count;
  private boolean active;
  private static final int MAX_VALUE = 1;

  int count() { // Noncompliant {{getter name should be getCount}}
    return count;
  }

  int getCount() {
    return this.count;
  }

  boolean isActive() {
    return active;
  }

  boolean getActive() { // Noncompliant {{getter name should be isActive}}
    return this.active;
  }

  int getMaxValue() {
    return MAX_VALUE;
  }

  int next() {
    return count + 1;
  }
}

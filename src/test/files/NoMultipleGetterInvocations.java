/**
 * Input for the rule on calling the same getter twice on one receiver. Repeated getX() and isX()
 * calls are expected on their first call, while calls with arguments, a method named just get, and
 * calls on different receivers are not.
 */
class NoMultipleGetterInvocations {
  void twice(Person person) {
    person.getName(); // Noncompliant {{multiple getter invocations detected}}
    person.getName();
    person.isActive(); // Noncompliant
    person.isActive();
    person.getAge(1);
    person.getAge(1);
  }

  void once(Person person, Person other) {
    person.getName();
    other.getName();
    person.isActive();
    person.get();
    person.get();
  }

  static class Person {
    String getName() {
      return null;
    }

    boolean isActive() {
      return true;
    }

    int getAge(int year) {
      return year;
    }

    int get() {
      return 0;
    }
  }

  void anonymous(Person person) {
    Runnable runnable = new Runnable() {
      public void run() {
        // A repeat inside an anonymous class body is detected as well.
        person.getName(); // Noncompliant
        person.getName();
      }
    };
  }
}

/**
 * Input for the rule on calling setters on method parameters. A plain parameter is reported, while
 * a parameter annotated Modified, a local variable, a getter call and everything in
 * StageArtDirector are not.
 */
class NoSetterInvocationsOfParameters {
  void change(Person person, @Modified Person modified) {
    person.setName("x"); // Noncompliant {{setter of a method parameter invoked}}
    modified.setName("x");
    Person local = new Person();
    local.setName("x");
    person.getName();
  }

  static class Person {
    void setName(String name) {
    }

    String getName() {
      return null;
    }
  }

  static class StageArtDirector {
    void change(Person person) {
      person.setName("x");
    }
  }
}

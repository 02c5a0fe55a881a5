import java.util.List;

class ReturnVariableCustom {
  Object custom() {
    return Factory.create();
  }

  List<String> defaultOnly() {
    return List.of("a"); // Noncompliant {{returning a method invocation instead of a variable}}
  }
}

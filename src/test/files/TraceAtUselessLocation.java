import java.util.List;
import java.util.Map;

class TraceAtUselessLocation {
  @Trace void none() { // Noncompliant {{@Trace annotation at a method returning void}}
  }

  @Trace int[] array() { // Noncompliant {{@Trace annotation at a method returning an array}}
    return null;
  }

  @Trace List<String> list() { // Noncompliant {{@Trace annotation at a method returning a collection}}
    return null;
  }

  @Trace Map<String, String> map() { // Noncompliant {{@Trace annotation at a method returning a map}}
    return null;
  }

  @Trace String value() {
    return null;
  }

  @TraceSize void other() {
  }

  @Trace Iterable<String> iterable() { // Noncompliant {{@Trace annotation at a method returning a collection}}
    return null;
  }
}

import java.util.List;
import java.util.Map;

class TraceSizeAtUselessLocation {
  @TraceSize void none() { // Noncompliant {{@TraceSize annotation at a method returning void}}
  }

  @TraceSize String value() { // Noncompliant {{@TraceSize annotation useless here}}
    return null;
  }

  @TraceSize int[] array() {
    return null;
  }

  @TraceSize List<String> list() {
    return null;
  }

  @TraceSize Map<String, String> map() {
    return null;
  }

  @TraceSize Iterable<String> iterable() {
    return null;
  }

  @Trace void other() {
  }
}

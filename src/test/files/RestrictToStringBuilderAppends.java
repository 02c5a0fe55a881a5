/*
 * Input for RestrictToStringBuilderAppends: appends of identifiers, literals and member selects
 * pass, a method call or arithmetic inside an append is reported for each offending call, and
 * StringBuilder appends are ignored.
 */
import org.apache.commons.lang3.builder.ToStringBuilder;

class RestrictToStringBuilderAppends {
  private String name;
  private int count;

  @Override
  public String toString() {
    return new ToStringBuilder(this).append(name).append("count", count).append(this.name).toString();
  }

  String chained() {
    return new ToStringBuilder(this).append(getName()).toString(); // Noncompliant {{append only plain values to a ToStringBuilder}}
  }

  String declared() {
    ToStringBuilder builder = new ToStringBuilder(this).append(name.trim()); // Noncompliant
    // Here the receiver is a variable declared as ToStringBuilder rather than a new expression,
    // and it is reported as well.
    builder.append(count + 1); // Noncompliant
    builder.append("name", name);
    String result = builder.toString();
    return result;
  }

  String other() {
    StringBuilder builder = new StringBuilder();
    builder.append(getName());
    String result = builder.toString();
    return result;
  }

  String getName() {
    return name;
  }
}

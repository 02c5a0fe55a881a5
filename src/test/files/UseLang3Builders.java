/*
 * Input for UseLang3Builders: a constructed ToStringBuilder and a static EqualsBuilder call
 * satisfy the rule, while hashCode and compareTo without builders are reported.
 */
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

class UseLang3Builders implements Comparable<UseLang3Builders> {
  private int count;

  @Override
  public String toString() {
    return new ToStringBuilder(this).append(count).toString();
  }

  @Override
  public int hashCode() { // Noncompliant {{use HashCodeBuilder in hashCode()}}
    return 31 * count;
  }

  @Override
  public boolean equals(Object other) {
    return EqualsBuilder.reflectionEquals(this, other);
  }

  @Override
  public int compareTo(UseLang3Builders other) { // Noncompliant {{use CompareToBuilder in compareTo()}}
    return Integer.compare(count, other.count);
  }

  /**
   * An equals overload taking this class is not the Object override, and no issue is expected for
   * it.
   */
  public boolean equals(UseLang3Builders other) {
    return false;
  }
}

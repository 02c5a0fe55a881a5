/*
 * Input for the rule against calling assertThat directly inside a loop. Static-import calls and
 * Assertions-qualified calls inside for and while loops are expected issues, while calls on a
 * SoftAssertions receiver and calls outside any loop are not.
 */
import static org.assertj.core.api.Assertions.assertThat;

import org.assertj.core.api.Assertions;
import org.assertj.core.api.SoftAssertions;

class NoAssertThatInLoop {
  void direct(int[] values) {
    for (int i = 0; i < values.length; i++) {
      assertThat(values[i]).isPositive(); // Noncompliant {{direct assertThat call in loop}}
    }
    int i = 0;
    while (i < values.length) {
      Assertions.assertThat(i).isPositive(); // Noncompliant
      i++;
    }
  }

  void soft(int[] values) {
    SoftAssertions softly = new SoftAssertions();
    for (int i = 0; i < values.length; i++) {
      softly.assertThat(values[i]).isPositive();
    }
    softly.assertAll();
  }

  void outside(int value) {
    assertThat(value).isPositive();
  }

  void nested(int[] values) {
    for (int i = 0; i < values.length; i++) {
      // In nested loops each direct call is expected, whether it comes before, inside or after the
      // inner loop.
      assertThat(i).isNotNegative(); // Noncompliant
      for (int j = 0; j < i; j++) {
        assertThat(j).isNotNegative(); // Noncompliant
      }
      assertThat(values[i]).isPositive(); // Noncompliant
    }
  }
}

/*
 * Input for the rule that counts assertThat calls per SoftAssertions object. Each line carrying an
 * expected-issue marker must be reported with the given message, and every other line must stay
 * quiet.
 */
import org.assertj.core.api.SoftAssertions;

class MoreThan1SoftAssertionChecks {
  void two() {
    SoftAssertions softly = new SoftAssertions();
    softly.assertThat(1).isEqualTo(1);
    softly.assertThat(2).isEqualTo(2);
    softly.assertAll();
  }

  void one() {
    SoftAssertions softly = new SoftAssertions(); // Noncompliant {{This SoftAssertion object has only 1 assertThat invocations}}
    softly.assertThat(1).isEqualTo(1);
    softly.assertAll();
  }

  /**
   * A single call inside a loop is accepted, because the loop may run it many times.
   */
  void inLoop(int[] values) {
    SoftAssertions softly = new SoftAssertions();
    for (int value : values) {
      softly.assertThat(value).isPositive();
    }
    softly.assertAll();
  }

  void perBlock() {
    // The expected count of 0 shows that counting restarts after an assertAll, so the second
    // assertAll closes a block that has no assertThat calls.
    SoftAssertions softly = new SoftAssertions(); // Noncompliant {{This SoftAssertion object has only 0 assertThat invocations}}
    softly.assertThat(1).isEqualTo(1);
    softly.assertThat(2).isEqualTo(2);
    softly.assertAll();
    softly.assertAll();
  }
}

import org.assertj.core.api.SoftAssertions;

class FinishSoftAssertions {
  void finished() {
    SoftAssertions softly = new SoftAssertions();
    softly.assertThat(1).isEqualTo(1);
    softly.assertAll();
  }

  void notFinished() {
    SoftAssertions softly = new SoftAssertions(); // Noncompliant {{The SoftAssertions named "softly" was not finished with an assertAll() invocation}}
    softly.assertThat(1).isEqualTo(1);
  }

  void finishedInBranch(boolean b) {
    SoftAssertions softly = new SoftAssertions(); // Noncompliant
    softly.assertThat(1).isEqualTo(1);
    if (b) {
      softly.assertAll();
    }
  }

  void reopened() {
    SoftAssertions softly = new SoftAssertions(); // Noncompliant
    softly.assertThat(1).isEqualTo(1);
    softly.assertAll();
    softly.assertThat(2).isEqualTo(2);
  }

  SoftAssertions field;

  void createdInBranch(boolean b) {
    SoftAssertions softly = null;
    if (b) {
      softly = new SoftAssertions(); // Noncompliant
    }
    softly.assertThat(1).isEqualTo(1);
    if (b) {
      softly.assertAll();
    }
  }

  void setUp() {
    this.field = new SoftAssertions(); // Noncompliant {{The SoftAssertions named "field" was not finished with an assertAll() invocation}}
  }
}

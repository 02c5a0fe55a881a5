class NoBlankStrings {
  static final String EMPTY = "";  // Noncompliant {{don't assign empty String}}
  String fromConstant = EMPTY; // Noncompliant
  String text = "x";
  String none;
  Object created = new String(""); // Noncompliant {{don't assign empty String}}
  Object copy = new String("x");
  Object blank = new String();
}

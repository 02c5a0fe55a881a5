class NoMocks {
  @Mock // Noncompliant {{mocking is not allowed here}}
  Object annotated;
  @Override
  public String toString() {
    return null;
  }

  void calls() {
    Object a = org.mockito.Mockito.mock(Object.class); // Noncompliant
    Object b = mockObject(); // Noncompliant
    Object c = createObject();
  }

  Object mockObject() {
    return null;
  }

  Object createObject() {
    return null;
  }
}

class NoAutowiredAsMethodParameters {
  @Autowired
  Object field;

  NoAutowiredAsMethodParameters(@Autowired Object service) {
  }

  void inject(Object other, @Autowired Object service) { // Noncompliant {{don't use @Autowired on method parameters}}
  }

  void qualified(@org.springframework.beans.factory.annotation.Autowired Object service) { // Noncompliant
  }

  void plain(@NotAutowired Object service) {
  }
}

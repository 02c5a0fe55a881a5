/*
 * Base for rules that report variables declared with one critical type, which each subclass names
 * through getCriticalFqn. Enclosing class names are kept on a stack that is pushed on class entry
 * and popped on leave, next to a per-file flag that is set when the critical type is imported. A
 * variable typed with the full name always counts, while one typed with the simple name counts
 * only after that import. A hit is then dropped if the innermost class name fully matches one of
 * the configured exception patterns, and setContext clears both pieces of state before each file.
 */
package com.renvolio.test.automation.sonar.rule.fields;

import com.renvolio.test.automation.sonar.exception.EmbeddingException;
import com.renvolio.test.automation.sonar.tree.ClassTreeService;
import com.renvolio.test.automation.sonar.tree.ImportTreeService;
import com.renvolio.test.automation.sonar.tree.TreeKindService;
import com.renvolio.test.automation.sonar.tree.VariableTreeService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;
import org.sonar.check.RuleProperty;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.JavaFileScannerContext;
import org.sonar.plugins.java.api.tree.ClassTree;
import org.sonar.plugins.java.api.tree.ImportTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.VariableTree;

abstract class RejectPlaywrightAccess extends IssuableSubscriptionVisitor {
  /**
   * JSON array of regular expressions: four backslashes in the text block become two in the JSON
   * text and one after parsing, giving `\.` for a literal dot, while an unescaped dot as in
   * `framework.*` matches any character.
   */
  private static final String DEFAULT_EXCEPTIONS_AS_JSON =
      // language=JSON
"""
      ["com\\\\.renvolio\\\\.star\\\\.framework.*",
      "com\\\\.renvolio\\\\.star\\\\.salesforce\\\\.impl\\\\.LoginNavigationPw",
      "com\\\\.renvolio\\\\.star\\\\.salesforce\\\\.impl\\\\.LoginNavigationPwTest",
      "com\\\\.renvolio\\\\.star\\\\.salesforce\\\\.util\\\\.SalesforceLoginHooks",
      "com\\\\.renvolio\\\\.star\\\\.salesforce\\\\.util\\\\.SalesforceUiIdentification.*",
      "com\\\\.renvolio\\\\.star\\\\.powercloud\\\\.addon\\\\.navigation\\\\.LoginNavigation.*"
      ]
      """;

  private final Logger logger = Loggers.get(getClass().getName());

  /**
   * fully qualified names of the currently visited (possibly nested) classes, innermost on top
   */
  private final Deque<String> classnames = new ArrayDeque<>();
  /**
   * true once an import of the critical type has been found in the current file
   */
  private boolean criticalImportFound;


  /**
   * Filled from the rule configuration; it must stay a JSON array of strings, or the first report
   * that reaches frameworkAllowed ends in EmbeddingException.
   */
  @RuleProperty(key = "exceptions", description = "List of regular expressions for class names "
      + "that are excluded from this checks. This list is supplied as a Json String",
      defaultValue = DEFAULT_EXCEPTIONS_AS_JSON)
  public String exceptionsAsJson = DEFAULT_EXCEPTIONS_AS_JSON;

  protected abstract String getCriticalFqn();

  protected final boolean frameworkAllowed(String fqn) {
    boolean result = false;
    try {
      // The JSON is parsed and every pattern compiled again on each call; a malformed pattern
      // throws PatternSyntaxException from compile, which this catch does not handle.
      final List<String> exceptions = readExceptions();
      for (String exception : exceptions) {
        final Pattern pattern = Pattern.compile(exception);
        final Matcher matcher = pattern.matcher(fqn);
        if (matcher.matches()) {
          logger.info("allowed in framework: {}", fqn);
          result = true;
          break;
        }
      }

    } catch (final JsonProcessingException e) {
      throw new EmbeddingException(e);
    }
    return result;
  }

  private List<String> readExceptions() throws JsonProcessingException {
    final ObjectMapper objectMapper = new ObjectMapper();
    final List<String> result =
        objectMapper.readValue(exceptionsAsJson, new TypeReference<List<String>>() {});
    return result;
  }

  @Override
  public final List<Tree.Kind> nodesToVisit() {
    // Every kind whose interface is ClassTree is subscribed, so each class-like declaration pushes
    // its name; the returned list must accept addAll.
    final List<Tree.Kind> result = TreeKindService.selectForAssociatedInterfaces(ClassTree.class);
    result.addAll(List.of(Tree.Kind.IMPORT, Tree.Kind.VARIABLE));
    return result;
  }

  @Override
  public final void visitNode(Tree tree) {
    final Tree.Kind kind = tree.kind();
    final Class<? extends Tree> assocInterface = kind.getAssociatedInterface();
    if (ClassTree.class.equals(assocInterface)) {
      visit((ClassTree) tree);
    } else {
      switch (kind) {
        case IMPORT:
          checkImportStatement((ImportTree) tree);
          break;
        case VARIABLE:
          checkVariable((VariableTree) tree);
          break;
        default:
          throw new UnsupportedOperationException("unknown: " + kind);
      }
    }
  }

  @Override
  public final void leaveNode(final Tree tree) {
    final Tree.Kind kind = tree.kind();
    final Class<? extends Tree> assocInterface = kind.getAssociatedInterface();
    // Pops exactly for the kinds visitNode pushed for, which keeps the stack balanced across
    // nested classes; leaving an import or variable needs no action.
    if (assocInterface.equals(ClassTree.class)) {
      leave();
    } else if (kind != Tree.Kind.IMPORT && kind != Tree.Kind.VARIABLE) {
      throw new UnsupportedOperationException("unknown: " + kind);
    }
  }


  private void visit(final ClassTree classTree) {
    final String fqn = ClassTreeService.determineFullQualifiedName(classTree);
    classnames.push(fqn);
  }

  private void checkImportStatement(ImportTree importTree) {
    final String fqn = ImportTreeService.getFullyQualifiedPath(importTree);
    final String criticalFqn = getCriticalFqn();
    // The flag is never cleared within a file, so one matching import makes every later
    // simple-name declaration in that file reportable.
    if (criticalFqn.equals(fqn)) {
      logger.warn("import for {} found", criticalFqn);
      criticalImportFound = true;
    }
  }

  private void checkVariable(VariableTree variableTree) {
    final String type = VariableTreeService.getType(variableTree);
    final String criticalFqn = getCriticalFqn();
    if (type.equals(criticalFqn)) {
      report(variableTree, criticalFqn);
    } else {
      // For `com.microsoft.playwright.Page` the simple name is `Page`; a variable typed just
      // `Page` counts only once the import has shown that it means the critical type.
      final String criticalNameOnly = criticalFqn.substring(criticalFqn.lastIndexOf('.')+1);
      if (type.equals(criticalNameOnly)) {
        checkToReport(variableTree, criticalFqn);
      }
    }
  }



  private void checkToReport(final VariableTree variableTree, final String critical) {
    // Depends on imports being visited before the class bodies that follow them in the file.
    if (criticalImportFound) {
      report(variableTree, critical);
    }
  }

  private void report(final VariableTree variableTree, final String critical) {
    // peek gives the innermost class, so exceptions are decided by the class that directly holds
    // the declaration and not by any outer class.
    final String fqn = classnames.peek();
    boolean frameworkAllowed = frameworkAllowed(fqn);
    if (!frameworkAllowed) {
      reportIssue(variableTree, "Don't use " + critical);
    } else {
      logger.info("Allowed in framework: {}", fqn);
    }
  }

  private void leave() {
    classnames.pop();
  }

  /**
   * Each file starts without the import flag, so it holds for every class of its own file only.
   */
  @Override
  public void setContext(JavaFileScannerContext context) {
    // Clearing before delegating keeps a flag or class stack left over from the previous file from
    // affecting this one.
    reset();
    super.setContext(context);
  }

  private void reset() {
    criticalImportFound = false;
    classnames.clear();
  }
}

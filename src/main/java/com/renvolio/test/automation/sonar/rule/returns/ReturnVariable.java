/*
 * Reports return statements whose value is anything other than a plain variable or a literal,
 * under rule key TA0013. The visitor subscribes to methods and to return statements. Entering a
 * method pushes the previous statement count and stores the top-level statement count of the new
 * body; leaving pops it, so each return is judged against its innermost enclosing method. A
 * returned expression is unwrapped through casts, member selects, array accesses and unary
 * operators until an identifier, invocation, creation or other kind decides the outcome.
 * Invocations matching the configurable JSON list of class and method regular expressions, and new
 * objects, are accepted only in methods with at most one top-level statement.
 */
package com.renvolio.test.automation.sonar.rule.returns;

import com.renvolio.test.automation.sonar.exception.EmbeddingException;
import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.rule.entity.MethodMatch;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.TreeService;
import com.renvolio.test.automation.sonar.tree.TypeTreeService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.sonar.check.Rule;
import org.sonar.check.RuleProperty;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.ArrayAccessExpressionTree;
import org.sonar.plugins.java.api.tree.BinaryExpressionTree;
import org.sonar.plugins.java.api.tree.BlockTree;
import org.sonar.plugins.java.api.tree.ConditionalExpressionTree;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.InstanceOfTree;
import org.sonar.plugins.java.api.tree.LiteralTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.ParenthesizedTree;
import org.sonar.plugins.java.api.tree.PatternInstanceOfTree;
import org.sonar.plugins.java.api.tree.ReturnStatementTree;
import org.sonar.plugins.java.api.tree.StatementTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.TypeCastTree;
import org.sonar.plugins.java.api.tree.TypeTree;
import org.sonar.plugins.java.api.tree.UnaryExpressionTree;

/**
 * Class containing the business logic for TA0013.
 */
@Rule(key = "TA0013")
public class ReturnVariable extends IssuableSubscriptionVisitor {

    /**
     * Prefix of the UnsupportedOperationException message thrown for node kinds this rule has no
     * branch for.
     */
    private static final String UNKNOWN = "unknown: ";

    /**
     * Class names, simple or fully qualified, whose instantiation is accepted when reached through
     * the parenthesized path; membership is an exact string comparison.
     */
    private static final Set<String> ALLOWED_INSTANTIATIONS = Set.of("java.util.ArrayList", "ArrayList",
        "java.util.HashSet", "HashSet",
        "java.util.HashMap", "HashMap");

    /**
     * Default exception list, where each entry pairs a class regex with a method regex. The text
     * block turns the quadruple backslashes into a double backslash in the JSON, which Jackson
     * reads as java\.util, a regex with a literal dot.
     */
    private static final String DEFAULT_METHOD_MATCHES_JSON  = """
        [{"regexpClass":".*","regexpMethod":"clone"},
        {"regexpClass":"java\\\\.util\\\\.[A-Z].*","regexpMethod":"of"},
        {"regexpClass":"List","regexpMethod":"of"},
        {"regexpClass":"Map","regexpMethod":"of"},
        {"regexpClass":"Set","regexpMethod":"of"},
        {"regexpClass":"java\\\\.util\\\\.Collections","regexpMethod":"unmodifiable.*"},
        {"regexpClass":"Collections","regexpMethod":"unmodifiable.*"}]
        """;

    /**
     * The field starts with the default so it holds valid JSON even when no value is configured.
     * It is parsed again on every check of a returned invocation, so malformed JSON only fails
     * when the first such return is judged.
     */
    @RuleProperty(
        key = "exceptions",
        description = "Exceptions for applying that rule as a json structure. This structure is a List<MethodMatch>",
        defaultValue = DEFAULT_METHOD_MATCHES_JSON)
    public String exceptionsAsJson = DEFAULT_METHOD_MATCHES_JSON;

    /**
     * Top-level statement count of the innermost method being visited. This relies on METHOD being
     * visited before the return statements inside it.
     */
    private int numStatementsInMethod;

    /**
     * The counts of the enclosing methods. Leaving a method restores the previous count, so the
     * methods of a local or anonymous class do not change the count of the method around them.
     */
    private final Deque<Integer> enclosingNumStatements = new ArrayDeque<>();

    @Override
    public List<Tree.Kind> nodesToVisit() {
        // Methods are subscribed alongside returns only to maintain numStatementsInMethod.
        List<Tree.Kind> result =
            List.of(Tree.Kind.RETURN_STATEMENT,
                Tree.Kind.METHOD
            );
        return result;
    }

    @Override
    public void visitNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case RETURN_STATEMENT:
                visit((ReturnStatementTree) tree);
                break;
            case METHOD:
                visit((MethodTree) tree);
                break;
            default:
                // Unreachable while nodesToVisit lists only these two kinds.
                throw new UnsupportedOperationException(UNKNOWN + kind);
        }
    }

    @Override
    public void leaveNode(Tree tree) {
        if (tree.is(Tree.Kind.METHOD)) {
            // Pops the count pushed in visit(MethodTree); the pushes and pops stay paired because
            // every METHOD visit pushes once.
            numStatementsInMethod = enclosingNumStatements.pop();
        }
    }

    private void visit(ReturnStatementTree tree) {
        ExpressionTree expressionTree = tree.expression();
        visit(tree, expressionTree);
    }

    /**
     * Casts, member selects, array elements, unary operations and parentheses are unwrapped
     * recursively. For
     * example, "return (T) foo().x;" is judged as the invocation foo(). A plain "return;" has no
     * expression and is ignored.
     */
    private void visit(ReturnStatementTree tree, ExpressionTree expressionTree) {
        // Null for a plain "return;".
        if (expressionTree != null) {
            Tree.Kind kind = expressionTree.kind();
            switch (kind) {
                // A bare variable is the form the rule asks for, so it is never reported.
                case IDENTIFIER:
                    /* ok - nothing to do.*/
                    break;
                case TYPE_CAST:
                    check(tree, (TypeCastTree) expressionTree);
                    break;
                case METHOD_INVOCATION:
                    // The whole call is judged and its receiver is not inspected further.
                    reportMethodInvocation(tree, (MethodInvocationTree) expressionTree);
                    break;
                case MEMBER_SELECT:
                    check(tree, (MemberSelectExpressionTree) expressionTree);
                    break;
                case ARRAY_ACCESS_EXPRESSION:
                    check(tree, (ArrayAccessExpressionTree) expressionTree);
                    break;
                case UNARY_MINUS:
                case UNARY_PLUS:
                case BITWISE_COMPLEMENT:
                case PREFIX_INCREMENT:
                case PREFIX_DECREMENT:
                case POSTFIX_INCREMENT:
                case POSTFIX_DECREMENT:
                case LOGICAL_COMPLEMENT:
                    check(tree, (UnaryExpressionTree) expressionTree);
                    break;
                case NEW_CLASS:
                // New objects, lambdas and method references are not checked against
                // ALLOWED_INSTANTIATIONS here. They are reported only in methods with more than
                // one statement.
                case NEW_ARRAY:
                case LAMBDA_EXPRESSION:
                case METHOD_REFERENCE:
                    reportNew(tree);
                    break;
                // Parentheses are handled by their own overload rather than unwrapped like casts.
                case PARENTHESIZED_EXPRESSION:
                    visit(tree, (ParenthesizedTree) expressionTree);
                    break;
                case SWITCH_EXPRESSION:
                    // Reported regardless of the method's statement count.
                    reportIssue(tree, "direct return of a switch expression");
                    break;
                default:
                    // Remaining kinds are grouped by their associated tree interface.
                    checkToBeReported(expressionTree, kind);
                    break;
            }
        }
    }

    /**
     * When TreeService.isConditionalUnequalZeroCheck yields an inner expression, only an
     * invocation or an instantiation is expected there, and it is judged against the exception
     * lists; any other kind throws. A null result reports the parentheses themselves.
     */
    private void visit(ReturnStatementTree tree, ParenthesizedTree parenthesizedTree) {
        ExpressionTree calledExpression = TreeService.isConditionalUnequalZeroCheck(parenthesizedTree);
        if (calledExpression != null) {
            Tree.Kind calledKind = calledExpression.kind();
            switch (calledKind) {
                case METHOD_INVOCATION:
                    reportMethodInvocation(tree, (MethodInvocationTree) calledExpression);
                    break;
                case NEW_CLASS:
                    reportNewClassInstantiation(tree, (NewClassTree) calledExpression);
                    break;
                default:
                    throw new UnsupportedOperationException(UNKNOWN + calledKind);
            }
        } else {
            reportIssue(tree, "direct return of a parenthesized expression");
        }
    }

    /**
     * Each check overload drops one wrapper and re-enters visit. For "return -a[i];" the path is
     * UNARY_MINUS, then ARRAY_ACCESS_EXPRESSION, then the identifier a, which passes.
     */
    private void check(ReturnStatementTree tree, MemberSelectExpressionTree memberSelectExpressionTree) {
        ExpressionTree expressionTree = memberSelectExpressionTree.expression();
        visit(tree, expressionTree);
    }

    private void check(ReturnStatementTree tree, ArrayAccessExpressionTree arrayAccessExpressionTree) {
        // Only the array expression is followed; the index is not inspected, so "return
        // arr[foo()];" passes.
        ExpressionTree expressionTree = arrayAccessExpressionTree.expression();
        visit(tree, expressionTree);
    }

    private void check(ReturnStatementTree tree, UnaryExpressionTree unaryExpressionTree) {
        ExpressionTree expressionTree = unaryExpressionTree.expression();
        visit(tree, expressionTree);
    }

    private void check(ReturnStatementTree tree, TypeCastTree typeCastTree) {
        ExpressionTree expressionTree = typeCastTree.expression();
        visit(tree, expressionTree);
    }

    private void checkToBeReported(Tree tree, Tree.Kind kind) {
        // Comparing associated interfaces lets every binary operator kind, such as PLUS or
        // EQUAL_TO, share one branch.
        Class<? extends Tree> assocInterface = kind.getAssociatedInterface();
        if (BinaryExpressionTree.class.equals(assocInterface)) {
            reportIssue(tree, "returned directly a binary operation");
        } else if (ConditionalExpressionTree.class.equals(assocInterface)) {
            reportIssue(tree, "returned directly a conditional expression");
        } else if (InstanceOfTree.class.equals(assocInterface) || PatternInstanceOfTree.class.equals(assocInterface)) {
            reportIssue(tree, "returned directly an instanceof test");
        } else if (LiteralTree.class.equals(assocInterface)) {
            // ok. not reported at all!
        } else {
            // Any kind outside these groups reaches here, so a new expression kind needs its own
            // branch to avoid the exception.
            throw new UnsupportedOperationException(UNKNOWN + kind);
        }
    }

    private void visit(MethodTree methodTree) {
        // Saves the outer method's count before it is overwritten, for leaveNode to restore.
        enclosingNumStatements.push(numStatementsInMethod);
        BlockTree blockTree = methodTree.block();
        // Abstract and interface methods have no block, giving a count of 0.
        if (blockTree != null) {
            List<StatementTree> statements = blockTree.body();
            // Only top-level statements are counted: a body holding a single if statement with
            // three statements inside counts as 1.
            numStatementsInMethod = statements.size();
        } else {
            numStatementsInMethod = 0;
        }
    }

    /**
     * Three outcomes: a call not in the list is always reported; a listed call is reported when
     * the method has more than one statement; otherwise it passes. "return List.of(a);" as the
     * only statement passes, but after a local declaration (2 statements) it is reported.
     */
    private void reportMethodInvocation(ReturnStatementTree tree, MethodInvocationTree methodInvocationTree) {
        if (!isException(methodInvocationTree)) {
            reportIssue(tree, "returning a method invocation instead of a variable");
        } else if (numStatementsInMethod > 1) {
            reportIssue(tree, "returning an allowed method invocation from a complex method");
        } else {
            /*
            the returned method invocation is fine!
             */
        }
    }

    /**
     * Same three outcomes as for invocations, with ALLOWED_INSTANTIATIONS as the exception list.
     */
    private void reportNewClassInstantiation(ReturnStatementTree tree, NewClassTree newClassTree) {
        if (!isException(newClassTree)) {
            reportIssue(tree, "returning a class instantiation instead of a variable");
        } else if (numStatementsInMethod > 1) {
            reportIssue(tree, "returning an allowed class instantiation");
        } else {
            /* okay. 1 statement only */
        }
    }

    private boolean isException(NewClassTree tree) {
        TypeTree identifier = tree.identifier();
        /* the fully qualified name (if you expect fully qualified names to be used. Dont know)
        or the simple class name, which you might be able to deduct.
         */
        String className = TypeTreeService.name(identifier);
        boolean result = ALLOWED_INSTANTIATIONS.contains(className);
        return result;
    }

    private boolean isException(MethodInvocationTree tree) {
        boolean result;
        // A null description counts as no exception, so the invocation is reported.
        MethodInvocationDescription desc = MethodTreeService.toFullyQualified(tree);
        if (desc != null) {
            /*
            check against the list of methods that are ok to  be invoked directly.
             */
            String methodName = desc.getMethodName();
            // This value is matched against the class regex of each entry.
            String variableName = desc.getVariableName();
            try {
                List<MethodMatch> methodMatches = readMatches();
                result = matches(methodName, variableName, methodMatches);
            } catch (JsonProcessingException e) {
                // Wraps the checked parse exception, since this method declares none.
                throw new EmbeddingException(e);
            }
        } else {
            /* something unexpected. */
            result = false;
        }
        return result;
    }

    private List<MethodMatch> readMatches() throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        // The anonymous TypeReference keeps the element type, so Jackson builds MethodMatch
        // objects rather than maps.
        List<MethodMatch> result = objectMapper.readValue(exceptionsAsJson, new TypeReference<>() { });
        return result;
    }

    /**
     * Both regexes must match the whole string, and the first matching entry ends the loop; an
     * empty list yields false. For class "java.util.Collections" and method "unmodifiableList",
     * the sixth default entry matches.
     */
    private boolean matches(String methodName, String variableName, List<MethodMatch> methodMatches) {
        boolean result = false;
        for (MethodMatch methodMatch: methodMatches) {
            Matcher classMatcher = methodMatch.getPatternClass().matcher(variableName);
            Matcher methodMatcher = methodMatch.getPatternMethod().matcher(methodName);
            if (classMatcher.matches() && methodMatcher.matches()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void reportNew(ReturnStatementTree tree) {
        /*
         * report only a new value when its in a complex method.
         */
        if (numStatementsInMethod > 1) {
            reportIssue(tree, "returning a new object within a complex method");
        }
    }

}

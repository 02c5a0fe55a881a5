/*
 * Helps rule checks by inspecting SonarJava syntax trees for method calls and method declarations.
 * Calls are turned into MethodInvocationDescription values (method name, a receiver name and the
 * argument count), and receiver types are found by walking down call chains to the innermost
 * receiver. Declarations are classified by return type, by getter or setter shape, and as
 * toString, hashCode, equals or compareTo overrides. All members are static and share only the
 * constant name sets. Tree kinds that are not handled either throw UnsupportedOperationException
 * with the "unknown: " prefix or yield null, depending on the path, so callers must expect both
 * outcomes.
 */
package com.renvolio.test.automation.sonar.tree;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.rule.entity.ParameterDescription;
import com.renvolio.test.automation.sonar.util.RegularPatterns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import org.sonar.plugins.java.api.semantic.Symbol;
import org.sonar.plugins.java.api.semantic.Type;
import org.sonar.plugins.java.api.tree.AnnotationTree;
import org.sonar.plugins.java.api.tree.Arguments;
import org.sonar.plugins.java.api.tree.ArrayAccessExpressionTree;
import org.sonar.plugins.java.api.tree.BlockTree;
import org.sonar.plugins.java.api.tree.ExpressionStatementTree;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.LiteralTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.ModifiersTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.ParenthesizedTree;
import org.sonar.plugins.java.api.tree.ReturnStatementTree;
import org.sonar.plugins.java.api.tree.StatementTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.Tree.Kind;
import org.sonar.plugins.java.api.tree.TypeCastTree;
import org.sonar.plugins.java.api.tree.TypeTree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * Stateless utility holder; callers use the static methods directly.
 */
public final class MethodTreeService {

    /**
     * Prefix for every UnsupportedOperationException message here; the offending tree Kind is
     * appended, giving messages such as "unknown: LAMBDA_EXPRESSION".
     */
    private static final String  UNKNOWN                  = "unknown: ";
    /**
     * Fully qualified collection-like interface names, matched either against a return type's own
     * name or against its directly declared interfaces. The map names are included so that a class
     * declaring Map as an interface still matches in isReturningCollection.
     */
    private static final Set<String> COLLECTION_CLASS_NAMES = new HashSet<>(List.of(
        Collection.class.getName(),
        Set.class.getName(),
        List.class.getName(),
        Queue.class.getName(),
        Map.class.getName(),
        ConcurrentMap.class.getName(),
        SortedMap.class.getName(),
        Iterable.class.getName()
    ));
    /**
     * Fully qualified names of the map types, compared against the declared return type.
     */
    private static final Set<String> MAP_CLASS_NAMES = Set.of(
        Map.class.getName(),
        ConcurrentMap.class.getName(),
        SortedMap.class.getName()
    );

    /**
     * No instances are needed because every member is static.
     */
    private MethodTreeService() {
    }

    /**
     * Gives only the simple name of the invoked method, whatever the receiver is. For example,
     * foo() gives "foo" and a.b.foo() gives "foo".
     */
    public static String determineMethodName(final MethodInvocationTree methodInvocationTree) {
        final ExpressionTree methodSelect = methodInvocationTree.methodSelect();
        final Kind kind = methodSelect.kind();
        final String result;
        switch (kind) {
            case IDENTIFIER:
                // An unqualified call such as foo(x) has a bare identifier as its select, so its
                // text is the method name.
                result = methodSelect.toString();
                break;
            case MEMBER_SELECT:
                result = MethodTreeService.fromMemberSelectExpression((MemberSelectExpressionTree) methodSelect);
                break;
            // Other select kinds are not expected for a method call and are reported as
            // unsupported rather than guessed.
            default:
                throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + kind);
        }
        return result;
    }

    /**
     * Ignores the receiver and keeps only the name after the last dot, so list.stream gives
     * "stream".
     */
    private static String fromMemberSelectExpression(final MemberSelectExpressionTree mset) {
        final IdentifierTree identifierTree = mset.identifier();
        final String result = identifierTree.name();
        return result;
    }

    /**
     * Describes a call by its receiver, but only when the call has an explicit receiver that is an
     * identifier or a member select; in every other case it returns null. An identifier receiver
     * contributes its own name, so list.add(x) gives variable "list", method "add" and 1
     * parameter. A member-select receiver contributes the fully qualified name of its resolved
     * type instead, so this.items.add(x) gives the type name of items.
     */
    public static MethodInvocationDescription toFullyQualified(final MethodInvocationTree tree) {
        final String methodName = MethodTreeService.determineMethodName(tree);
        final ExpressionTree expressionTree = tree.methodSelect();
        final Kind childKind = expressionTree.kind();
        final int numParameters = tree.arguments().size();
        final MethodInvocationDescription result;
        if (Kind.MEMBER_SELECT.equals(childKind)) {
            final MemberSelectExpressionTree child = (MemberSelectExpressionTree)expressionTree;
            final ExpressionTree expression = child.expression();
            final Kind expressionKind = expression.kind();
            switch (expressionKind) {
                case IDENTIFIER:
                    result = MethodTreeService.fqnFrom((IdentifierTree)expression, methodName, numParameters);
                    break;
                case MEMBER_SELECT:
                    result = MethodTreeService.fqnFrom((MemberSelectExpressionTree)expression, methodName, numParameters);
                    break;
                // Receivers such as new Foo(), a call result or a parenthesized expression are not
                // described, and the caller receives null.
                default:
                    result = null;
                    break;
            }
        }
        else {
            result = null;
        }
        return result;
    }

    /**
     * Uses the semantic type of the receiver expression, so the value depends on SonarJava having
     * resolved that type.
     */
    private static MethodInvocationDescription fqnFrom(final MemberSelectExpressionTree tree, final String methodName, final int numParameters) {
        final Type type = tree.symbolType();
        final String fqn = type.fullyQualifiedName();
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withMethodName(methodName)
            .withVariableName(fqn)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * Stores the receiver's identifier text without consulting its type.
     */
    private static MethodInvocationDescription fqnFrom(final IdentifierTree tree, final String methodName, final int numParameters) {
        final String name = tree.name();
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withVariableName(name)
            .withMethodName(methodName)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * Finds the type of the object a call is made on by looking at the tree that contains the
     * call. As the receiver of another call (parent MEMBER_SELECT), as an initializer (parent
     * VARIABLE) or as a statement of its own, the type is resolved; any other parent returns null.
     * For sb.append(a).append(b), passing the inner append call goes to its parent select, back
     * down to the inner call and then to sb, giving the type name of sb, such as "StringBuilder".
     */
    public static String determineVariableType(final MethodInvocationTree methodInvocationTree) {
        final Tree parentTree = methodInvocationTree.parent();
        final Kind parentKind = parentTree.kind();
        final String result;
        switch (parentKind) {
            case MEMBER_SELECT:
                result = MethodTreeService.determineVariableType((MemberSelectExpressionTree) parentTree);
                break;
            // For String s = foo(); this yields the declared type of s, here "String", not the
            // type of the receiver of foo.
            case VARIABLE:
                result = MethodTreeService.determineVariableType((VariableTree) parentTree);
                break;
            case EXPRESSION_STATEMENT:
                result = MethodTreeService.determineVariableType((ExpressionStatementTree) parentTree);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * A statement like sb.append(a); holds the call itself, so the type comes from that call's
     * receiver; any other statement expression throws.
     */
    private static String determineVariableType(final ExpressionStatementTree expressionStatementTree) {
        final ExpressionTree expressionTree = expressionStatementTree.expression();
        final Kind kind = expressionTree.kind();
        final String result;
        if (Kind.METHOD_INVOCATION.equals(kind)) {
            result = MethodTreeService.internalDetermineVariableType((MethodInvocationTree)expressionTree);
        }
        else {
            throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + kind);
        }
        return result;
    }

    /**
     * Reads the declared type of the variable; Type.name gives the simple name, not the fully
     * qualified one.
     */
    private static String determineVariableType(final VariableTree variableTree) {
        final TypeTree typeTree = variableTree.type();
        final Type type = typeTree.symbolType();
        final String result = type.name();
        return result;
    }

    /**
     * Walks down the receiver side of a member select. A nested call recurses through
     * internalDetermineVariableType until an identifier or a new-instance expression ends the
     * chain. Each step moves one call further down the chain, so the recursion ends for any finite
     * chain.
     */
    private static String determineVariableType(final MemberSelectExpressionTree memberSelectExpressionTree) {
        final ExpressionTree expressionTree = memberSelectExpressionTree.expression();
        final Kind expressionKind = expressionTree.kind();
        final String result;
        switch (expressionKind) {
            case IDENTIFIER:
                result = MethodTreeService.determineVariableType((IdentifierTree)expressionTree);
                break;
            case METHOD_INVOCATION:
                result = MethodTreeService.internalDetermineVariableType((MethodInvocationTree) expressionTree);
                break;
            // For new Foo().bar() the type is the class being instantiated, named by
            // ClassTreeService.
            case NEW_CLASS:
                result = ClassTreeService.determineClassName((NewClassTree)expressionTree);
                break;
            default:
                throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + expressionKind);
        }
        return result;
    }

    /**
     * Uses the resolved semantic type of the identifier, so a variable declared as List yields
     * "List" even if it holds an ArrayList.
     */
    private static String determineVariableType(final IdentifierTree identifierTree) {
        final Type type = identifierTree.symbolType();
        final String result = type.name();
        return result;
    }

    /**
     * Continues the descent into a call's own receiver. A call without an explicit receiver, such
     * as foo(), has no receiver type to report and throws.
     */
    private static String internalDetermineVariableType(final MethodInvocationTree methodInvocationTree) {
        final ExpressionTree expressionTree = methodInvocationTree.methodSelect();
        final Kind expressionKind = expressionTree.kind();
        final String result;
        if (Kind.MEMBER_SELECT.equals(expressionKind)) {
            result = MethodTreeService.determineVariableType((MemberSelectExpressionTree) expressionTree);
        }
        else {
            throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + expressionKind);
        }
        return result;
    }

    /**
     * Builds a description from any call with an identifier or member-select select. An
     * unqualified call foo(a, b) becomes variable "this", method "foo", 2 parameters. A qualified
     * call takes its variable name from the receiver through fromMemberSelect; for
     * System.out.println(x) that gives "System", "println", 1.
     */
    public static MethodInvocationDescription toMethodInvocationDescription(final MethodInvocationTree methodInvocationTree) {
        final ExpressionTree methodSelect = methodInvocationTree.methodSelect();
        final Kind methodKind = methodSelect.kind();
        final String methodName = MethodTreeService.determineMethodName(methodInvocationTree);
        final Arguments arguments = methodInvocationTree.arguments();
        final int numParameters = arguments.size();
        final MethodInvocationDescription result;
        switch (methodKind) {
            case IDENTIFIER:
                result = MethodTreeService.fromIdentifierTree(methodName, numParameters);
                break;
            case MEMBER_SELECT:
                result = MethodTreeService.fromMemberSelect(methodName, (MemberSelectExpressionTree)methodSelect, numParameters);
                break;
            default:
                throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + methodKind);
        }
        return result;
    }

    /**
     * Sizes the list to the argument count; each argument's tree and kind are read in order, and
     * the returned list is what the loop leaves in it.
     */
    public static List<Object> determineArguments(final MethodInvocationTree tree) {
        final Arguments arguments = tree.arguments();
        final int numArguments = arguments.size();
        final List<Object> result = new ArrayList<>(numArguments);
        for (int iArg = 0; iArg < numArguments; iArg++) {
            final ExpressionTree expressionTree = arguments.get(iArg);
            final Kind kind = expressionTree.kind();
        }
        return result;
    }

    /**
     * A call without a receiver runs on the current instance, so the literal receiver name "this"
     * is recorded.
     */
    private static MethodInvocationDescription fromIdentifierTree(final String methodName, final int numParameters) {
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withVariableName("this")
            .withMethodName(methodName)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * Chooses the variable name by receiver kind. For nested member selects the method recurses on
     * the inner select, so the leftmost part of a dotted chain wins: a.b.c.m() gives variable "a".
     * A call result as receiver, as in a().m(), gives null. Literals go through tryRest, and any
     * other kind throws there.
     */
    private static MethodInvocationDescription fromMemberSelect(final String methodName, final MemberSelectExpressionTree mset, final int numParameters) {
        final ExpressionTree msetExp = mset.expression();
        final Kind kind = msetExp.kind();
        final MethodInvocationDescription result;
        switch (kind) {
            case IDENTIFIER:
                result = MethodTreeService.fromIdentifier(methodName, (IdentifierTree)msetExp, numParameters);
                break;
            case MEMBER_SELECT:
                result = MethodTreeService.fromMemberSelect(methodName, (MemberSelectExpressionTree)msetExp, numParameters);
                break;
            case METHOD_INVOCATION:
                result = null;
                break;
            case NEW_CLASS:
                result = MethodTreeService.fromNewClass(methodName, (NewClassTree)msetExp, numParameters);
                break;
            case ARRAY_ACCESS_EXPRESSION:
                result = MethodTreeService.fromArrayAccessExpression(methodName, (ArrayAccessExpressionTree)msetExp, numParameters);
                break;
            case PARENTHESIZED_EXPRESSION:
                result = MethodTreeService.fromParenthesized(methodName, (ParenthesizedTree)msetExp, numParameters);
                break;
            default:
                result = MethodTreeService.tryRest(methodName, kind, msetExp, numParameters);
                break;
        }
        return result;
    }

    /**
     * Only a parenthesized new-instance expression or cast is handled; a parenthesized name such
     * as (a).m() throws.
     */
    private static MethodInvocationDescription fromParenthesized(final String methodName, final ParenthesizedTree tree, final int numParameters) {
        final ExpressionTree expressionTree = tree.expression();
        final Kind expressionKind = expressionTree.kind();
        final MethodInvocationDescription result;
        switch (expressionKind) {
            case NEW_CLASS:
                result = MethodTreeService.fromParenthesized((NewClassTree) expressionTree, methodName, numParameters);
                break;
            case TYPE_CAST:
                result = MethodTreeService.fromParenthesized((TypeCastTree) expressionTree, methodName, numParameters);
                break;
            default:
                throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + expressionKind);
        }
        return result;
    }

    /**
     * Uses the written class name, wrapped as "new (Foo)" for (new Foo()).m(), so it can be told
     * apart from the unparenthesized new Foo().m(), which yields just the type name.
     */
    private static MethodInvocationDescription fromParenthesized(final NewClassTree newClassTree, final String methodName, final int numParameters) {
        final String className = newClassTree.identifier().toString();
        final String variableName = String.format("new (%s)", className);
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withVariableName(variableName)
            .withMethodName(methodName)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * For ((Foo) x).m() the variable is "x". For ((Foo) get()).m() the whole description is that
     * of the inner get() call, so the outer method name and argument count are not used on that
     * path.
     */
    private static MethodInvocationDescription fromParenthesized(final TypeCastTree typeCastTree, final String methodName, final int numParameters) {
        final ExpressionTree castExpression = typeCastTree.expression();
        final Kind castKind = castExpression.kind();
        final MethodInvocationDescription result;
        switch (castKind) {
            case IDENTIFIER:
                result = MethodTreeService.fromIdentifier(methodName, (IdentifierTree) castExpression, numParameters);
                break;
            case METHOD_INVOCATION:
                result = MethodTreeService.toMethodInvocationDescription((MethodInvocationTree) castExpression);
                break;
            default:
                throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + castKind);
        }
        return result;
    }

    /**
     * Returns the simple name of the cast target, so (String) o gives "String".
     */
    public static String determineCastTo(final TypeCastTree typeCastTree) {
        final TypeTree typeTree = typeCastTree.type();
        final Type symbolType = typeTree.symbolType();
        final String result = symbolType.name();
        return result;
    }

    /**
     * Accepts every Kind whose tree interface is LiteralTree, such as string, int or boolean
     * literals, as in "abc".length(); any other receiver kind reaching this fallback throws.
     */
    private static MethodInvocationDescription tryRest(final String methodName, final Kind kind, final ExpressionTree expressionTree, final int numParameters) {
        if (!LiteralTree.class.equals(kind.getAssociatedInterface())) {
            throw new UnsupportedOperationException(MethodTreeService.UNKNOWN + kind);
        }
        final MethodInvocationDescription result = MethodTreeService.fromLiteral(methodName, (LiteralTree)expressionTree, numParameters);
        return result;
    }

    /**
     * The literal's value text becomes the variable name.
     */
    private static MethodInvocationDescription fromLiteral(final String methodName, final LiteralTree tree, final int numParameters) {
        final String value = tree.value();
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withVariableName(value)
            .withMethodName(methodName)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * Names the type of the expression being indexed, not of its element, so for items[0].run() it
     * is the type name of items.
     */
    private static MethodInvocationDescription fromArrayAccessExpression(final String methodName, final ArrayAccessExpressionTree arrayAccessExpressionTree, final int numParameters) {
        final ExpressionTree expressionTree = arrayAccessExpressionTree.expression();
        final Type type = expressionTree.symbolType();
        final String name = type.name();
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withVariableName(name)
            .withMethodName(methodName)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * Uses the resolved type's simple name of the instantiated class, so new Foo().bar() gives
     * "Foo".
     */
    private static MethodInvocationDescription fromNewClass(final String methodName, final NewClassTree newClassTree, final int numParameters) {
        final TypeTree typeTree = newClassTree.identifier();
        final Type type = typeTree.symbolType();
        final String name = type.name();
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withVariableName(name)
            .withMethodName(methodName)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * Records the receiver's plain name, so list.add(x) gives variable "list".
     */
    private static MethodInvocationDescription fromIdentifier(final String methodName, final IdentifierTree identifierTree, final int numParameters) {
        final String variableName = identifierTree.name();
        final MethodInvocationDescription result = MethodInvocationDescription.builder()
            .withMethodName(methodName)
            .withVariableName(variableName)
            .withNumParameters(numParameters)
            .build();
        return result;
    }

    /**
     * Reads the annotations from the method's modifiers.
     */
    public static List<AnnotationTree> getAnnotations(final MethodTree methodTree) {
        final ModifiersTree modifiers = methodTree.modifiers();
        final List<AnnotationTree> result = modifiers.annotations();
        return result;
    }

    /**
     * Constructors have no return type tree and give false through isMethodReturnOf.
     */
    public static boolean isReturningVoid(final MethodTree methodTree) {
        final boolean result = MethodTreeService.isMethodReturnOf(methodTree, Type::isVoid);
        return result;
    }

    public static boolean isReturningArray(final MethodTree methodTree) {
        final boolean result = MethodTreeService.isMethodReturnOf(methodTree, Type::isArray);
        return result;
    }

    /**
     * Applies the check to the resolved return type. A null return type, as for a constructor,
     * gives false without calling the predicate.
     */
    private static boolean isMethodReturnOf(final MethodTree methodTree, final Predicate<Type> checker) {
        final TypeTree returnType = methodTree.returnType();
        final boolean result;
        if (returnType != null) {
            final Type symbolType = returnType.symbolType();
            result = checker.test(symbolType);
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Only parameterized return types are examined. A raw List, an array or a primitive gives
     * false, as does a method without a return type, such as a constructor. The type's own name
     * counts when it is a collection type but not a map type, as for Iterable<String>.
     */
    public static boolean isReturningCollection(final MethodTree methodTree) {
        final TypeTree returnType = methodTree.returnType();
        final boolean result;
        if (returnType != null) {
            // A raw or non-generic return type is not PARAMETERIZED_TYPE and is rejected here
            // before any name check.
            final Kind returnKind = returnType.kind();
            if (Kind.PARAMETERIZED_TYPE.equals(returnKind)) {
                final Type symbolType = returnType.symbolType();
                // The name is taken from the type of the type symbol, and that symbol also
                // supplies the directly declared interfaces. For HashMap<String, Integer> the own
                // name does not match, but its declared interface Map is in the collection set, so
                // the result is true; Map<String, Integer> itself gives false.
                final Symbol.TypeSymbol typeSymbol = symbolType.symbol();
                final List<Type> interfaces = typeSymbol.interfaces();
                final String fqn = typeSymbol.type().fullyQualifiedName();
                final boolean ownName = MethodTreeService.COLLECTION_CLASS_NAMES.contains(fqn)
                    && !MethodTreeService.MAP_CLASS_NAMES.contains(fqn);
                result = ownName || MethodTreeService.isReturningCollection(interfaces);
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Only the interfaces the symbol declares directly are compared; the caller compares the
     * type's own name. ArrayList<String> matches through List, and List<String> through Collection.
     */
    private static boolean isReturningCollection(final List<Type> interfaces) {
        // Stops at the first declared interface found in the collection set; an empty interface
        // list gives false.
        boolean result = false;
        for (final Type checked : interfaces) {
            final String fqn = checked.fullyQualifiedName();
            if (MethodTreeService.COLLECTION_CLASS_NAMES.contains(fqn)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Here the return type's own declared name must be a map type. Map<String, Integer> gives
     * true, while List<String> or HashMap<String, Integer> gives false, because subtypes are not
     * considered.
     */
    public static boolean isReturningMap(final MethodTree methodTree) {
        final TypeTree returnType = methodTree.returnType();
        final boolean result;
        if (returnType != null) {
            final Kind returnKind = returnType.kind();
            if (Kind.PARAMETERIZED_TYPE.equals(returnKind)) {
                final Type symbolType = returnType.symbolType();
                final Symbol.TypeSymbol typeSymbol = symbolType.symbol();
                final Type type = typeSymbol.type();
                final String fqn = type.fullyQualifiedName();
                result = MethodTreeService.MAP_CLASS_NAMES.contains(fqn);
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Delegates naming to TypeTreeService; determineExpectedGetterName compares this value with
     * "boolean" to choose the prefix.
     */
    public static String determineReturnType(final MethodTree tree) {
        final TypeTree typeTree = tree.returnType();
        final String result = TypeTreeService.fullyQualifiedName(typeTree);
        return result;
    }

    /**
     * Produces one description per declared parameter, in declaration order; a method without
     * parameters gives an empty list.
     */
    public static List<ParameterDescription> determineParameters(final MethodTree methodTree) {
        final List<VariableTree> parameters = methodTree.parameters();
        final List<ParameterDescription> result = new ArrayList<>(parameters.size());
        for (final VariableTree variableTree : parameters) {
            final ParameterDescription parameterDescription = MethodTreeService.toParameterDescription(variableTree);
            result.add(parameterDescription);
        }
        return result;
    }

    /**
     * Combines the parameter's type name from TypeTreeService, its simple name and its annotation
     * names.
     */
    private static ParameterDescription toParameterDescription(final VariableTree variableTree) {
        final TypeTree typeTree = variableTree.type();
        final String fqn = TypeTreeService.fullyQualifiedName(typeTree);
        final IdentifierTree identifierTree = variableTree.simpleName();
        final String name = identifierTree.name();
        final List<String> annotations = MethodTreeService.determineAnnotations(variableTree);
        final ParameterDescription result = ParameterDescription.builder()
            .withType(fqn)
            .withName(name)
            .withAnnotations(annotations)
            .build();
        return result;
    }

    /**
     * Iterates every modifier and keeps only annotations, so keywords such as final are skipped;
     * names come from AnnotationTreeService.
     */
    private static List<String> determineAnnotations(final VariableTree variableTree) {
        final List<String> result = new ArrayList<>();
        final ModifiersTree modifiersTree = variableTree.modifiers();
        for (final Tree tree : modifiersTree) {
            if (tree.is(Kind.ANNOTATION)) {
                final AnnotationTree annotationTree = (AnnotationTree)tree;
                final String name = AnnotationTreeService.determineAnnotationName(annotationTree);
                result.add(name);
            }
        }
        return result;
    }

    /**
     * A setter here is a call with exactly one argument whose method name fully matches
     * RegularPatterns.SETTER. The count is checked first, so the pattern is never run for zero or
     * several arguments.
     */
    public static boolean isSetter(final MethodInvocationDescription description) {
        boolean result = description.getNumParameters() == 1;
        if (result) {
            final String methodName = description.getMethodName();
            final Matcher matcher = RegularPatterns.SETTER.matcher(methodName);
            result = matcher.matches();
        }
        return result;
    }

    /**
     * Checks the selected name first and only then the receiver, so System.out and System.err
     * match while System.in does not.
     */
    public static boolean isSystemOutOrErr(final MemberSelectExpressionTree mset) {
        final IdentifierTree identifierTree = mset.identifier();
        final String name = identifierTree.name();
        final boolean result;
        if ("out".equals(name) || "err".equals(name)) {
            result = MethodTreeService.isSystem(mset);
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Matches by text only: the receiver must be the bare identifier System, so
     * java.lang.System.out, whose receiver is a member select, gives false.
     */
    private static boolean isSystem(final MemberSelectExpressionTree memberSelectExpressionTree) {
        final ExpressionTree expressionTree = memberSelectExpressionTree.expression();
        final boolean result;
        if (expressionTree.is(Kind.IDENTIFIER)) {
            final IdentifierTree identifierTree = (IdentifierTree) expressionTree;
            final String name = identifierTree.name();
            result = "System".equals(name);
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Takes the name from the semantic symbol rather than the syntax tree.
     */
    public static String determineName(final MethodTree methodTree) {
        final Symbol.MethodSymbol methodSymbol = methodTree.symbol();
        final String result = methodSymbol.name();
        return result;
    }

    /**
     * True only for a method named toString returning java.lang.String, taking no parameters and
     * overriding exactly one method. Each later step runs only if the earlier ones passed.
     */
    public static boolean isToString(final MethodTree methodTree) {
        final Symbol.MethodSymbol methodSymbol = methodTree.symbol();
        boolean result = MethodTreeService.isNameAndReturnType(methodSymbol, "toString", "java.lang.String");
        if (result) {
            final List<Type> parameterTypes = methodSymbol.parameterTypes();
            result = parameterTypes.isEmpty();
        }
        if (result) {
            final List<Symbol.MethodSymbol> overriddens = methodSymbol.overriddenSymbols();
            result = overriddens.size() == 1;
        }
        return result;
    }

    /**
     * Compares the name first and resolves the return type only on a match. The return type is
     * given as a fully qualified name, or as a primitive name such as "int".
     */
    private static boolean isNameAndReturnType(final Symbol.MethodSymbol methodSymbol, final String name, final String returnType) {
        final String methodName = methodSymbol.name();
        boolean result = name.equals(methodName);
        if (result) {
            final Symbol.TypeSymbol returnSymbol = methodSymbol.returnType();
            final Type returnSymbolType = returnSymbol.type();
            final String fqn = returnSymbolType.fullyQualifiedName();
            result = returnType.equals(fqn);
        }
        return result;
    }

    /**
     * Same three checks as isToString, with name hashCode and primitive return type int.
     */
    public static boolean isHashCode(final MethodTree methodTree) {
        final Symbol.MethodSymbol methodSymbol = methodTree.symbol();
        boolean result = MethodTreeService.isNameAndReturnType(methodSymbol, "hashCode", "int");
        if (result) {
            final List<Type> parameterTypes = methodSymbol.parameterTypes();
            result = parameterTypes.isEmpty();
        }
        if (result) {
            final List<Symbol.MethodSymbol> overriddens = methodSymbol.overriddenSymbols();
            result = overriddens.size() == 1;
        }
        return result;
    }

    /**
     * Requires exactly one parameter whose fully qualified type name is "Object" or
     * "java.lang.Object"; equals(Foo other) is an overload and gives false.
     */
    public static boolean isEquals(final MethodTree methodTree) {
        final Symbol.MethodSymbol methodSymbol = methodTree.symbol();
        boolean result = MethodTreeService.isNameAndReturnType(methodSymbol, "equals", "boolean");
        if (result) {
            final List<Type> parameterTypes = methodSymbol.parameterTypes();
            final int numParameters = parameterTypes.size();
            if (numParameters == 1) {
                final Type parameterType = parameterTypes.get(0);
                final String fqn = parameterType.fullyQualifiedName();
                result = "Object".equals(fqn) || "java.lang.Object".equals(fqn);
            }
            else {
                result = false;
            }
        }
        if (result) {
            final List<Symbol.MethodSymbol> overriddens = methodSymbol.overriddenSymbols();
            result = overriddens.size() == 1;
        }
        return result;
    }

    /**
     * Any single parameter type is accepted, so compareTo(Foo other) passes if it returns int and
     * overrides exactly one method.
     */
    public static boolean isCompareTo(final MethodTree methodTree) {
        final Symbol.MethodSymbol methodSymbol = methodTree.symbol();
        boolean result = MethodTreeService.isNameAndReturnType(methodSymbol, "compareTo", "int");
        if (result) {
            final List<Type> parameterTypes = methodSymbol.parameterTypes();
            final int numParameters = parameterTypes.size();
            result = numParameters == 1;
        }
        if (result) {
            final List<Symbol.MethodSymbol> overriddens = methodSymbol.overriddenSymbols();
            result = overriddens.size() == 1;
        }
        return result;
    }

    /**
     * True for a body of exactly one statement that is a return, as in { return x; }; { log();
     * return x; } gives false.
     */
    public static boolean containsOneReturnStatement(final MethodTree methodTree) {
        final BlockTree blockTree = methodTree.block();
        final List<StatementTree> statements = blockTree.body();
        final int numStatements = statements.size();
        final boolean result;
        if (numStatements == 1) {
            final StatementTree oneAndOnly = statements.get(0);
            final Kind kind = oneAndOnly.kind();
            result = Kind.RETURN_STATEMENT.equals(kind);
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * The block is null when there is no body at all, as for an abstract or interface method; an
     * empty pair of braces is a non-null block and gives false.
     */
    public static boolean isEmpty(final MethodTree methodTree) {
        final BlockTree blockTree = methodTree.block();
        final boolean result = blockTree == null;
        return result;
    }

    /**
     * A getter here has a body that is a single return of a name, as in return name;, or of a
     * field selected on a name, as in return other.name;. Bodies of any other shape give false.
     */
    public static boolean isGetter(final MethodTree methodTree) {
        final BlockTree blockTree = methodTree.block();
        boolean result = blockTree != null;
        if (result) {
            final List<StatementTree> body = blockTree.body();
            result = !body.isEmpty();
            if (result) {
                result = MethodTreeService.isOneReturningFieldStatement(body);
            }
        }
        return result;
    }

    private static boolean isOneReturningFieldStatement(final List<StatementTree> statementTrees) {
        // More than one statement, even a trailing one, disqualifies the method.
        boolean result = statementTrees.size() == 1;
        if (result) {
            final StatementTree first = statementTrees.get(0);
            final Kind kind = first.kind();
            if (!Kind.RETURN_STATEMENT.equals(kind)) {
                result = false;
            }
            else {
                final ReturnStatementTree returnStatementTree = (ReturnStatementTree) first;
                final ExpressionTree returnExpression = returnStatementTree.expression();
                final Kind returnKind = returnExpression.kind();
                switch (returnKind) {
                    case IDENTIFIER:
                        result = true;
                        break;
                    // Only one level of selection is allowed: a.b is accepted, while a.b.c or
                    // get().b has a non-identifier receiver and is rejected.
                    case MEMBER_SELECT:
                        final MemberSelectExpressionTree mset = (MemberSelectExpressionTree) returnExpression;
                        final Kind msetKind = mset.expression().kind();
                        result = Kind.IDENTIFIER.equals(msetKind);
                        break;
                    default:
                        result = false;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Derives the conventional getter name from the returned field. isGetter is checked first so
     * determineReturnedFieldName can assume a single return statement. The prefix is "is" only
     * when determineReturnType gives "boolean", otherwise "get". Names fully matching
     * RegularPatterns.ONLY_UPPERCASE are treated as underscore-separated constants, others as
     * camel case: count gives "getCount", and a boolean active gives "isActive".
     */
    public static String determineExpectedGetterName(final MethodTree methodTree) {
        if (!MethodTreeService.isGetter(methodTree)) {
            throw new IllegalArgumentException("Method is not a getter");
        }
        final String fieldName = MethodTreeService.determineReturnedFieldName(methodTree);
        final Matcher matcher = RegularPatterns.ONLY_UPPERCASE.matcher(fieldName);
        final String returnType = MethodTreeService.determineReturnType(methodTree);
        final String start = "boolean".equals(returnType) ? "is" : "get";
        final String result;
        if (matcher.matches()) {
            result = MethodTreeService.determineExpectedGetterNameFromOnlyUppercase(start, fieldName);
        }
        else {
            result = MethodTreeService.determineExpectedGetterNameFromNormal(start, fieldName);
        }
        return result;
    }

    /**
     * Upper-cases only the first character and keeps the rest as written, so uRL gives "getURL". A
     * fixed locale keeps the result independent of the default locale.
     */
    private static String determineExpectedGetterNameFromNormal(final String start, final String fieldName) {
        final StringBuilder sb = new StringBuilder(start);
        final char firstUpper = fieldName.toUpperCase(Locale.GERMANY).charAt(0);
        sb.append(firstUpper);
        sb.append(fieldName.substring(1));
        final String result = sb.toString();
        return result;
    }

    /**
     * Keeps each segment's first character and lower-cases the rest. MAX_SIZE splits into MAX and
     * SIZE, giving "getMaxSize". String.split drops trailing empty segments, so MAX_ gives
     * "getMax", but a leading or doubled underscore yields an empty segment and charAt(0) throws
     * StringIndexOutOfBoundsException.
     */
    private static String determineExpectedGetterNameFromOnlyUppercase(final String start, final String fieldName) {
        final StringBuilder sb = new StringBuilder(start);
        final String[] split = fieldName.split("_");
        for (final String entry : split) {
            sb.append(entry.charAt(0));
            sb.append(entry.substring(1).toLowerCase(Locale.GERMANY));
        }
        final String result = sb.toString();
        return result;
    }

    /**
     * Assumes the shape that isGetter accepted: a body whose first statement is a return of a name
     * or a member select. For return other.name; the returned field name is "name".
     */
    private static String determineReturnedFieldName(final MethodTree methodTree) {
        final BlockTree blockTree = methodTree.block();
        final List<StatementTree> body = blockTree.body();
        final StatementTree first = body.get(0);
        final ReturnStatementTree returnStatementTree = (ReturnStatementTree)first;
        final ExpressionTree expressionTree = returnStatementTree.expression();
        final Kind expressionKind = expressionTree.kind();
        final IdentifierTree tree;
        switch (expressionKind) {
            case IDENTIFIER:
                tree = (IdentifierTree)expressionTree;
                break;
            case MEMBER_SELECT:
                tree = MethodTreeService.fromMemberSelect((MemberSelectExpressionTree)expressionTree);
                break;
            default:
                throw new UnsupportedOperationException(UNKNOWN + expressionKind);
        }
        final String result = tree.name();
        return result;
    }

    /**
     * Keeps only the selected identifier, dropping the receiver.
     */
    private static IdentifierTree fromMemberSelect(final MemberSelectExpressionTree mset) {
        final IdentifierTree result = mset.identifier();
        return result;
    }
}

/*
 * Reports methods, constructors and lambdas that have more return statements than allowed, as a
 * SonarQube Java rule. Entering a method, constructor or lambda pushes a MethodReturnCollection
 * onto a stack, each return statement is added to the collection on top, and leaving the node pops
 * that collection and compares its count with its limit. Since the innermost open body is on top,
 * a return inside a lambda or nested method counts for that body, not for the enclosing one.
 * visitNode and leaveNode calls must pair up, and leave checks the top entry's signature against
 * the node being left.
 */
package com.renvolio.test.automation.sonar.rule.returns;

import com.renvolio.test.automation.sonar.rule.entity.MethodReturnCollection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.JavaFileScannerContext;
import org.sonar.plugins.java.api.semantic.Symbol;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.LambdaExpressionTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.ReturnStatementTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.TypeTree;

/**
 * TA0001
 */
@Rule(key = "TA0001")
public class MaxReturnsCheck extends IssuableSubscriptionVisitor
{
	/**
	 * Open bodies, innermost on top; an entry is pushed when its node is visited and popped when
	 * that node is left.
	 */
	private final Deque<MethodReturnCollection> methodReturns = new ArrayDeque<>();

	@Override
	public List<Tree.Kind> nodesToVisit()
	{
		return List.of(Tree.Kind.METHOD, Tree.Kind.CONSTRUCTOR, Tree.Kind.RETURN_STATEMENT, Tree.Kind.LAMBDA_EXPRESSION);
	}

	@Override
	public void visitNode(Tree tree)
	{
		if (tree.is(Tree.Kind.METHOD, Tree.Kind.CONSTRUCTOR))
		{
			MethodTree methodTree = (MethodTree) tree;
			visitMethodStart(methodTree);
		}
		else if (tree.is(Tree.Kind.RETURN_STATEMENT))
		{
			ReturnStatementTree returnStatementTree = (ReturnStatementTree) tree;
			visit(returnStatementTree);
		}
		else if (tree.is(Tree.Kind.LAMBDA_EXPRESSION))
		{
			LambdaExpressionTree lambdaExpressionTree = (LambdaExpressionTree) tree;
			visitLambdaStart(lambdaExpressionTree);
		}
		else
		{
			throw new IllegalArgumentException("unexpected: " + tree.kind());
		}
	}

	private void visitLambdaStart(LambdaExpressionTree lambdaExpressionTree)
	{
		// A lambda has no method symbol, so its source text serves as its key;
		// leave(LambdaExpressionTree) derives the same string to match this entry.
		String asString = lambdaExpressionTree.toString();
		MethodReturnCollection methodReturnCollection = MethodReturnCollection.builder().withMethodSignature(asString).withMaxReturns(1)
				.build();
		methodReturns.push(methodReturnCollection);
	}

	private void visitMethodStart(MethodTree methodTree)
	{
		Symbol.MethodSymbol methodSymbol = methodTree.symbol();
		String signature = methodSymbol.signature();
		TypeTree returnTypeTree = methodTree.returnType();
		// A constructor has no return type and counts as void.
		boolean isVoid = returnTypeTree == null || returnTypeTree.symbolType().isVoid();
		// This is a starting limit only, because visit(ReturnStatementTree) overwrites it on every
		// return.
		int maxReturns = isVoid ? 0 : 1;
		MethodReturnCollection methodReturnCollection = MethodReturnCollection.builder().withMethodSignature(signature)
				.withMaxReturns(maxReturns).build();
		methodReturns.push(methodReturnCollection);
	}

	private void visit(ReturnStatementTree returnStatementTree)
	{
		MethodReturnCollection methodReturnCollection = methodReturns.peek();
		if (methodReturnCollection == null)
		{
			throw new IllegalStateException("Stack of method return collections is empty");
		}

		ExpressionTree expressionTree = returnStatementTree.expression();
		// Each return resets the limit by its own form, so the last return visited decides it: a
		// bare return allows 0 and a return with a value allows 1. For example, a void method with
		// one early bare return ends with 1 return against a limit of 0 and is reported.
		if (expressionTree == null)
		{
			methodReturnCollection.setMaxReturns(0);
		}
		else
		{
			methodReturnCollection.setMaxReturns(1);
		}

		methodReturnCollection.addReturnTree(returnStatementTree);
	}

	@Override
	public void leaveNode(Tree tree)
	{
		if (tree.is(Tree.Kind.METHOD, Tree.Kind.CONSTRUCTOR))
		{
			MethodTree methodTree = (MethodTree) tree;
			leave(methodTree);
		}
		else if (tree.is(Tree.Kind.LAMBDA_EXPRESSION))
		{
			LambdaExpressionTree lambdaExpressionTree = (LambdaExpressionTree) tree;
			leave(lambdaExpressionTree);
		}
	}

	private void leave(MethodTree methodTree)
	{
		Symbol.MethodSymbol methodSymbol = methodTree.symbol();
		String localSignature = methodSymbol.signature();
		leave(methodTree, localSignature);
	}

	private void leave(LambdaExpressionTree lambdaExpressionTree)
	{
		String localSignature = lambdaExpressionTree.toString();
		leave(lambdaExpressionTree, localSignature);
	}

	private void leave(Tree tree, String localSignature)
	{
		MethodReturnCollection methodReturnCollection = methodReturns.peek();
		String lastSignature = methodReturnCollection.getMethodSignature();
		// A mismatch means the stack is out of step with the tree walk, so the scan stops rather
		// than charge returns to the wrong body.
		if (!localSignature.equals(lastSignature))
		{
			throw new IllegalArgumentException("finishing method " + localSignature + ", but current method is " + lastSignature);
		}

		// The entry is popped before reporting so that the enclosing body is on top again for its
		// remaining returns.
		methodReturns.pop();

		List<ReturnStatementTree> returnTrees = methodReturnCollection.getReturnTrees();
		int numReturns = returnTrees.size();

		int maxReturns = methodReturnCollection.getMaxReturns();
		if (numReturns > maxReturns)
		{
			String message = String.format("%d return statements found, allowed are %d", numReturns, maxReturns);
			List<JavaFileScannerContext.Location> locations = toLocations(returnTrees);
			// The issue is placed on the method or lambda node, with each return as a secondary
			// location; two value returns give "2 return statements found, allowed are 1".
			super.reportIssue(tree, message, locations, null);
		}
	}

	private List<JavaFileScannerContext.Location> toLocations(List<ReturnStatementTree> returnTrees)
	{
		List<JavaFileScannerContext.Location> result = new ArrayList<>(returnTrees.size());
		for (Tree returnTree : returnTrees)
		{
			JavaFileScannerContext.Location location = new JavaFileScannerContext.Location("illegal return", returnTree);
			result.add(location);
		}
		return result;
	}
}

/*
 * Reports catch clauses that swallow their exception, as a SonarQube Java rule. For each catch,
 * NameExtractor takes the parameter's name. ValidChecker then walks the catch block's top-level
 * statements, looking for a throw that passes that same variable on: thrown directly, thrown
 * through a cast, or given as a direct argument to a constructor or method call in the thrown
 * expression. Parameters named expected or expectedException are skipped entirely, and any other
 * catch without such a throw is reported.
 */
package com.renvolio.test.automation.sonar.rule.returns;

import java.util.List;

import javax.annotation.Nullable;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.semantic.Symbol;
import org.sonar.plugins.java.api.tree.Arguments;
import org.sonar.plugins.java.api.tree.BaseTreeVisitor;
import org.sonar.plugins.java.api.tree.BlockTree;
import org.sonar.plugins.java.api.tree.CatchTree;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.StatementTree;
import org.sonar.plugins.java.api.tree.ThrowStatementTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.TypeCastTree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * TA0004
 */
@Rule(key = "TA0004")
public class RethrowExceptions extends IssuableSubscriptionVisitor
{
	@Override
	public List<Tree.Kind> nodesToVisit()
	{
		return List.of(Tree.Kind.CATCH);
	}

	@Override
	public void visitNode(Tree tree)
	{
		CatchTree catchTree = (CatchTree) tree;
		VariableTree variableTree = catchTree.parameter();
		NameExtractor nameExtractor = new NameExtractor();
		variableTree.accept(nameExtractor);
		String name = nameExtractor.getName();
		if ("expected".equals(name) || "expectedException".equals(name))
		{
			return;
		}
		ValidChecker validChecker = new ValidChecker(name);
		tree.accept(validChecker);
		boolean valid = validChecker.isValid();
		if (!valid)
		{
			reportIssue(tree, "Exception was swallowed");
		}
	}

	private static final class NameExtractor extends BaseTreeVisitor
	{
		private String name;

		/**
		 * This replaces the default descent. Only trees handed directly to scan are examined, and
		 * among them only identifiers bound to a variable symbol, so an identifier naming the
		 * parameter's type, which has a type symbol, is not taken.
		 */
		@Override
		protected void scan(@Nullable Tree tree)
		{
			if ((tree != null) && tree.is(Tree.Kind.IDENTIFIER))
			{
				IdentifierTree identifierTree = (IdentifierTree) tree;
				Symbol symbol = identifierTree.symbol();
				if (symbol.isVariableSymbol())
				{
					this.name = identifierTree.name();
				}
			}
		}

		public String getName()
		{
			return this.name;
		}
	}

	private static final class ValidChecker extends BaseTreeVisitor
	{
		private boolean valid;
		private final String expectedName;

		public ValidChecker(String expectedName)
		{
			this.expectedName = expectedName;
		}

		@Override
		protected void scan(@Nullable Tree tree)
		{
			// Only blocks are examined, so the catch parameter passed here is ignored. Statements
			// are checked at top level only, so a throw nested in an if or an inner try does not
			// count.
			if ((tree != null) && tree.is(Tree.Kind.BLOCK))
			{
				BlockTree blockTree = (BlockTree) tree;
				List<StatementTree> statements = blockTree.body();
				for (StatementTree statement : statements)
				{
					visit(statement);
					// Stopping at the first valid throw keeps a later, unrelated throw from
					// resetting the flag through check.
					if (this.valid)
					{
						break;
					}
				}
			}
		}

		private void visit(StatementTree statementTree)
		{
			if (statementTree.is(Tree.Kind.THROW_STATEMENT))
			{
				ThrowStatementTree throwStatementTree = (ThrowStatementTree) statementTree;
				ExpressionTree expressionTree = throwStatementTree.expression();
				Tree.Kind expressionKind = expressionTree.kind();
				switch (expressionKind)
				{
					case IDENTIFIER:
						check((IdentifierTree) expressionTree);
						break;
					case NEW_CLASS:
						checkWrapping(((NewClassTree) expressionTree).arguments());
						break;
					case METHOD_INVOCATION:
						checkWrapping(((MethodInvocationTree) expressionTree).arguments());
						break;
					case TYPE_CAST:
						checkCast((TypeCastTree) expressionTree);
						break;
					default:
						// Any other thrown expression does not rethrow the parameter.
						break;
				}
			}
		}

		private void check(IdentifierTree identifierTree)
		{
			String localName = identifierTree.name();
			// The comparison is by name only: with parameter e, throw e sets valid, and throw
			// other leaves it false.
			this.valid = this.expectedName.equals(localName);
		}

		/**
		 * "throw (X) e" rethrows the parameter itself.
		 */
		private void checkCast(TypeCastTree typeCastTree)
		{
			ExpressionTree expressionTree = typeCastTree.expression();
			if (expressionTree.is(Tree.Kind.IDENTIFIER))
			{
				check((IdentifierTree) expressionTree);
			}
		}

		private void checkWrapping(Arguments arguments)
		{
			// A wrapping throw, by a new object or a method call, is valid if any direct argument is
			// the parameter, as in new X("msg", e) or wrap(e). An argument like e.getMessage() does
			// not count.
			for (ExpressionTree expressionTree : arguments)
			{
				if (!expressionTree.is(Tree.Kind.IDENTIFIER))
				{
					continue;
				}

				check((IdentifierTree) expressionTree);
				if (this.valid)
				{
					break;
				}
			}
		}

		public boolean isValid()
		{
			return this.valid;
		}
	}
}

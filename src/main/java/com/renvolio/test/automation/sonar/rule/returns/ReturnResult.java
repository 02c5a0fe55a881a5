/*
 * Reports return statements that return a named variable other than a field, one named result, or
 * this, as a SonarQube Java rule. For every class node, FieldsCollector gathers the names of
 * variables declared directly in a class body. MethodVisitor then walks the class's members and
 * handles each method that is not empty and for which MethodTreeService does not report a single
 * return statement. For such a method, ReturnVisitor lists the returns of a named variable, and
 * each listed name that is not among the collected fields is reported on its return statement.
 */
package com.renvolio.test.automation.sonar.rule.returns;

import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.ReturnTreeService;
import com.renvolio.test.automation.sonar.tree.TreeService;
import com.renvolio.test.automation.sonar.tree.VariableTreeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.BaseTreeVisitor;
import org.sonar.plugins.java.api.tree.ClassTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.ReturnStatementTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * TA0022
 */
@Rule(key = "TA0022")
public class ReturnResult extends IssuableSubscriptionVisitor
{
	@Override
	public List<Tree.Kind> nodesToVisit()
	{
		return List.of(Tree.Kind.CLASS);
	}

	@Override
	public void visitNode(Tree tree)
	{
		FieldsCollector fieldsCollector = new FieldsCollector();
		tree.accept(fieldsCollector);

		Set<String> fieldNames = fieldsCollector.getFieldNames();

		MethodVisitor methodVisitor = new MethodVisitor(fieldNames);
		for (Tree member : ((ClassTree) tree).members())
		{
			member.accept(methodVisitor);
		}
	}

	private static class FieldsCollector extends BaseTreeVisitor
	{
		private final Set<String> fieldNames = new HashSet<>();

		@Override
		public void visitVariable(VariableTree tree)
		{
			// FieldsCollector extends the plain BaseTreeVisitor, so it also walks into nested
			// classes and collects their fields as well.
			if (TreeService.parentIs(tree, Tree.Kind.CLASS))
			{
				String name = VariableTreeService.determineName(tree);
				this.fieldNames.add(name);
			}

			super.visitVariable(tree);
		}

		public Set<String> getFieldNames()
		{
			return Collections.unmodifiableSet(this.fieldNames);
		}
	}

	/**
	 * Does not go into nested, local and anonymous classes of kind CLASS: each is checked, with
	 * the returns of its methods, when its own node is visited.
	 */
	private abstract static class OwnMembersVisitor extends BaseTreeVisitor
	{
		@Override
		public void visitClass(ClassTree tree)
		{
			if (!tree.is(Tree.Kind.CLASS))
			{
				super.visitClass(tree);
			}
		}
	}

	/**
	 * The class is non-static so that it can call reportIssue of the enclosing rule.
	 */
	private class MethodVisitor extends OwnMembersVisitor
	{
		private final Set<String> fieldNames;

		MethodVisitor(Set<String> fieldNames)
		{
			this.fieldNames = Collections.unmodifiableSet(fieldNames);
		}

		@Override
		public void visitMethod(MethodTree methodTree)
		{
			// The body is walked first, so methods of enums, interfaces or records declared in it
			// are checked too, because OwnMembersVisitor stops only at kind CLASS.
			super.visitMethod(methodTree);

			if (!MethodTreeService.isEmpty(methodTree))
			{
				boolean onlyWithReturn = MethodTreeService.containsOneReturnStatement(methodTree);
				if (!onlyWithReturn)
				{
					checkReturns(methodTree);
				}
			}
		}

		private void checkReturns(MethodTree methodTree)
		{
			ReturnVisitor returnVisitor = new ReturnVisitor();
			methodTree.accept(returnVisitor);
			List<Entry> entries = returnVisitor.getReturnEntries();
			if (!entries.isEmpty())
			{
				for (Entry entry : entries)
				{
					String variableName = entry.variableName();
					if (!this.fieldNames.contains(variableName))
					{
						String text = String.format("illegal variable name \"%s\"", variableName);
						reportIssue(entry.returnStatementTree(), text);
					}
				}
			}
		}
	}

	private record Entry(ReturnStatementTree returnStatementTree, String variableName) {
	}

	private static class ReturnVisitor extends OwnMembersVisitor
	{
		private final List<Entry> returnEntries = new ArrayList<>();

		public List<Entry> getReturnEntries()
		{
			return Collections.unmodifiableList(this.returnEntries);
		}

		@Override
		public void visitReturnStatement(ReturnStatementTree tree)
		{
			String name = ReturnTreeService.determineReturnedVariableName(tree);
			// A null name, the name result and this are never recorded. For example, return count
			// in a class with no field named count is reported as illegal variable name "count".
			if ((name != null) && !"result".equals(name))
			{
				boolean thisKeyword = "this".equals(name);
				if (!thisKeyword)
				{
					this.returnEntries.add(new Entry(tree, name));
				}
			}
			// This continues into the returned expression, so returns inside a lambda body within
			// it are collected too.
			super.visitReturnStatement(tree);
		}
	}
}

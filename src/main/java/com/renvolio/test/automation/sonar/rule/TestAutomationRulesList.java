/*
 * Holds the fixed sets of check classes the plugin runs. getJavaChecks and getJavaTestChecks
 * return the lists the registrar hands over for main and test sources; they match except that
 * NoMocks appears only in the main list. getChecks merges both into one list without duplicates,
 * and the rules definition uses that list so each check gets one rule entry.
 */
package com.renvolio.test.automation.sonar.rule;

import com.renvolio.test.automation.sonar.rule.classes.NoRuntimeExtensions;
import com.renvolio.test.automation.sonar.rule.fields.NoBlankStrings;
import com.renvolio.test.automation.sonar.rule.fields.NoMocks;
import com.renvolio.test.automation.sonar.rule.fields.NoMsPage;
import com.renvolio.test.automation.sonar.rule.fields.NoPwContextHolder;
import com.renvolio.test.automation.sonar.rule.flow.FinishSoftAssertions;
import com.renvolio.test.automation.sonar.rule.flow.MoreThan1SoftAssertionChecks;
import com.renvolio.test.automation.sonar.rule.flow.NoAssertThatInLoop;
import com.renvolio.test.automation.sonar.rule.flow.NoBooleanComparisons;
import com.renvolio.test.automation.sonar.rule.flow.NoBranchingWithAssertions;
import com.renvolio.test.automation.sonar.rule.flow.NoMultipleGetterInvocations;
import com.renvolio.test.automation.sonar.rule.flow.NoSetterInvocationsOfParameters;
import com.renvolio.test.automation.sonar.rule.flow.NoSystemOut;
import com.renvolio.test.automation.sonar.rule.general.CamelCase;
import com.renvolio.test.automation.sonar.rule.methods.GetterNames;
import com.renvolio.test.automation.sonar.rule.methods.NoAutowiredAsMethodParameters;
import com.renvolio.test.automation.sonar.rule.methods.RestrictToStringBuilderAppends;
import com.renvolio.test.automation.sonar.rule.methods.UseLang3Builders;
import com.renvolio.test.automation.sonar.rule.returns.MaxReturnsCheck;
import com.renvolio.test.automation.sonar.rule.returns.RethrowExceptions;
import com.renvolio.test.automation.sonar.rule.returns.ReturnResult;
import com.renvolio.test.automation.sonar.rule.returns.ReturnVariable;
import com.renvolio.test.automation.sonar.rule.returns.TraceAtUselessLocation;
import com.renvolio.test.automation.sonar.rule.returns.TraceSizeAtUselessLocation;
import com.renvolio.test.automation.sonar.rule.types.NoLocalDateTime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sonar.plugins.java.api.JavaCheck;

/**
 * List of Java checks.
 */
public final class TestAutomationRulesList {

    /**
     * The class only offers static lists and is never instantiated.
     */
    private TestAutomationRulesList() {
        super();
    }

    /**
     * Returns an immutable list of 25 check classes run on main sources; callers cannot add or
     * remove entries, and List.of keeps the order written here.
     */
    public static List<Class<? extends JavaCheck>> getJavaChecks() {
        return List.of(
            CamelCase.class,
            FinishSoftAssertions.class,
            GetterNames.class,
            MaxReturnsCheck.class,
            MoreThan1SoftAssertionChecks.class,
            NoAssertThatInLoop.class,
            NoAutowiredAsMethodParameters.class,
            NoBlankStrings.class,
            NoBooleanComparisons.class,
            NoBranchingWithAssertions.class,
            NoLocalDateTime.class,
            NoMocks.class,
            NoMsPage.class,
            NoMultipleGetterInvocations.class,
            NoPwContextHolder.class,
            NoRuntimeExtensions.class,
            NoSetterInvocationsOfParameters.class,
            NoSystemOut.class,
            RestrictToStringBuilderAppends.class,
            RethrowExceptions.class,
            ReturnResult.class,
            ReturnVariable.class,
            TraceAtUselessLocation.class,
            TraceSizeAtUselessLocation.class,
            UseLang3Builders.class
        );
    }

    /**
     * Returns the 24 checks run on test sources as an immutable list: the same classes as
     * getJavaChecks minus NoMocks, in the same order.
     */
    public static List<Class<? extends JavaCheck>> getJavaTestChecks() {
        return List.of(
            CamelCase.class,
            FinishSoftAssertions.class,
            GetterNames.class,
            MaxReturnsCheck.class,
            MoreThan1SoftAssertionChecks.class,
            NoAssertThatInLoop.class,
            NoAutowiredAsMethodParameters.class,
            NoBlankStrings.class,
            NoBooleanComparisons.class,
            NoBranchingWithAssertions.class,
            NoLocalDateTime.class,
            NoMsPage.class,
            NoMultipleGetterInvocations.class,
            NoPwContextHolder.class,
            NoRuntimeExtensions.class,
            NoSetterInvocationsOfParameters.class,
            NoSystemOut.class,
            RestrictToStringBuilderAppends.class,
            RethrowExceptions.class,
            ReturnResult.class,
            ReturnVariable.class,
            TraceAtUselessLocation.class,
            TraceSizeAtUselessLocation.class,
            UseLang3Builders.class
        );
    }

    /**
     * Builds the union of both lists so a check present in both appears once; with the current
     * lists this yields 25 classes, since all 24 test checks are also in the main list.
     */
    public static List<Class<? extends JavaCheck>> getChecks() {
        // A HashSet drops duplicates by class identity, but its iteration order is unspecified, so
        // the returned order may differ from the declared order.
        Set<Class<? extends JavaCheck>> set = new HashSet<>();

        set.addAll(getJavaChecks());
        set.addAll(getJavaTestChecks());

        // Copying into an ArrayList gives callers a modifiable list that is separate from the set.
        List<Class<? extends JavaCheck>> result = new ArrayList<>(set);

        return result;
    }
}

/*
 * Binds the check classes to the repository keyed by REPOSITORY_KEY and passes main-source checks
 * and test-source checks as two separate lists.
 */
package com.renvolio.test.automation.sonar.rule;

import org.sonar.plugins.java.api.CheckRegistrar;

/**
 * Registers {@link org.sonar.plugins.java.api.JavaCheck}.
 */
public class TestAutomationRulesRegistrar implements CheckRegistrar {

    @Override
    public void register(RegistrarContext registrarContext) {
        registrarContext.registerClassesForRepository(
            TestAutomationRulesDefinition.REPOSITORY_KEY,
            TestAutomationRulesList.getJavaChecks(),
            TestAutomationRulesList.getJavaTestChecks());
    }
}

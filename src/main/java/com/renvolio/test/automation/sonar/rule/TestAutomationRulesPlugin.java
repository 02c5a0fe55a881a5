/*
 * Registers the rules definition and the check registrar as plugin extensions, so the platform can
 * create and call both.
 */
package com.renvolio.test.automation.sonar.rule;

import org.sonar.api.Plugin;

/**
 * Plugin to provide rules.
 */
public class TestAutomationRulesPlugin implements Plugin {

    @Override
    public void define(Context context) {
        context.addExtension(TestAutomationRulesDefinition.class);
        context.addExtension(TestAutomationRulesRegistrar.class);
    }
}

/*
 * Publishes rule metadata for the Java checks in a repository keyed by REPOSITORY_KEY. define
 * creates the repository for the java language and has RuleMetadataLoader add one rule per check
 * class from TestAutomationRulesList.getChecks(), using resources under RESOURCE_BASE_PATH. It
 * then flags template rules and closes the repository.
 */
package com.renvolio.test.automation.sonar.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.sonar.api.SonarRuntime;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonarsource.analyzer.commons.RuleMetadataLoader;

/**
 * TestAutomation's rules definition.
 */
public class TestAutomationRulesDefinition implements RulesDefinition {

    private static final String RESOURCE_BASE_PATH = "com/renvolio/test/automation/sonar/rule";

    public static final String REPOSITORY_KEY = "Test-Automation";

    public static final String REPOSITORY_NAME = "Test-Automation's rules repository";

    /**
     * Empty, so setTemplates currently flags no rule as a template.
     */
    private static final Set<String> RULE_TEMPLATES_KEY = Collections.emptySet();

    private final SonarRuntime sonarRuntime;

    public TestAutomationRulesDefinition(SonarRuntime sonarRuntime) {
        super();

        this.sonarRuntime = sonarRuntime;
    }

    @Override
    public void define(Context context) {
        NewRepository repository = context.createRepository(REPOSITORY_KEY, "java")
            .setName(REPOSITORY_NAME);

        RuleMetadataLoader ruleMetadataLoader = new RuleMetadataLoader(RESOURCE_BASE_PATH, sonarRuntime);

        ruleMetadataLoader.addRulesByAnnotatedClass(repository, new ArrayList<>(TestAutomationRulesList.getChecks()));

        setTemplates(repository);

        // done() finalizes the repository, so it stays the last step after every rule is added and
        // flagged.
        repository.done();
    }

    private static void setTemplates(NewRepository repository) {
        RULE_TEMPLATES_KEY.stream()
            .map(repository::rule)
            .filter(Objects::nonNull)
            .forEach(rule -> rule.setTemplate(true));
    }
}

/*
 * Drives the plugin's three entry points with the SonarQube API's own context objects and checks
 * what each one exposes. The plugin registers the rules definition and the registrar, in that
 * order. The definition builds a Test-Automation repository for Java with one described rule per
 * check. The registrar hands all checks to main code and all but NoMocks to test code.
 */
package com.renvolio.test.automation.sonar.rule;

import static org.assertj.core.api.Assertions.assertThat;

import com.renvolio.test.automation.sonar.rule.fields.NoMocks;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.sonar.api.SonarEdition;
import org.sonar.api.SonarQubeSide;
import org.sonar.api.SonarRuntime;
import org.sonar.api.internal.SonarRuntimeImpl;
import org.sonar.api.Plugin;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.utils.Version;
import org.sonar.plugins.java.api.CheckRegistrar;

/**
 * Joins the plugin, its rules definition and its registrar as SonarQube does.
 */
class TestAutomationRulesPluginTest {

    /**
     * A fixed server runtime is enough here; the definition receives it in its constructor.
     */
    private static final SonarRuntime RUNTIME =
        SonarRuntimeImpl.forSonarQube(Version.create(9, 9), SonarQubeSide.SERVER, SonarEdition.COMMUNITY);

    @Test
    void pluginHandsOverDefinitionAndRegistrar() {
        final Plugin.Context context = new Plugin.Context(RUNTIME);
        new TestAutomationRulesPlugin().define(context);
        // containsExactly also fixes the order, so reordering the extensions fails this test.
        assertThat(context.getExtensions())
            .containsExactly(TestAutomationRulesDefinition.class, TestAutomationRulesRegistrar.class);
    }

    @Test
    void definitionDeclaresEveryRuleWithItsMetadata() {
        final RulesDefinition.Context context = new RulesDefinition.Context();
        new TestAutomationRulesDefinition(RUNTIME).define(context);
        final RulesDefinition.Repository repository = context.repository("Test-Automation");
        assertThat(repository.name()).isEqualTo("Test-Automation's rules repository");
        assertThat(repository.language()).isEqualTo("java");
        // Both sizes are asserted, so a new check means updating the list and this count of 25
        // together.
        assertThat(repository.rules()).hasSize(TestAutomationRulesList.getChecks().size()).hasSize(25);
        for (final RulesDefinition.Rule rule : repository.rules()) {
            assertThat(rule.name()).as(rule.key()).isNotBlank();
            assertThat(rule.htmlDescription()).as(rule.key()).isNotBlank();
        }
        // These three rules must offer an exceptions parameter whose default starts as a JSON
        // array, while TA0016 must have none.
        for (final String key : List.of("TA0013", "TA0017", "TA0018")) {
            final RulesDefinition.Param param = repository.rule(key).param("exceptions");
            assertThat(param.defaultValue()).as(key).startsWith("[");
        }
        assertThat(repository.rule("TA0016").param("exceptions")).isNull();
    }

    @Test
    void registrarRunsAllButNoMocksOnTestSources() {
        final CheckRegistrar.RegistrarContext context = new CheckRegistrar.RegistrarContext();
        new TestAutomationRulesRegistrar().register(context);
        assertThat(context.repositoryKey()).isEqualTo("Test-Automation");
        assertThat(context.checkClasses()).hasSize(25).contains(NoMocks.class);
        // Twenty-four of the 25 checks run on test sources, and the one left out is NoMocks.
        assertThat(context.testCheckClasses()).hasSize(24).doesNotContain(NoMocks.class);
    }
}

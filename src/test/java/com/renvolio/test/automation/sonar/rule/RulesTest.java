/*
 * Each check listed by TestAutomationRulesList is instantiated and passed through the sonar-java
 * CheckVerifier, which compares its reported issues with the expected-issue markers in that
 * check's file. Separate tests cover a file where NoMsPage must stay silent and a custom
 * exceptions value for ReturnVariable. A further test requires malformed exceptions JSON to
 * surface as an EmbeddingException whose root cause is a Jackson processing exception.
 */
package com.renvolio.test.automation.sonar.rule;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renvolio.test.automation.sonar.exception.EmbeddingException;
import com.renvolio.test.automation.sonar.rule.fields.NoMsPage;
import com.renvolio.test.automation.sonar.rule.returns.ReturnVariable;

import java.util.stream.Stream;

import org.apache.commons.lang3.exception.ExceptionUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.sonar.java.checks.verifier.CheckVerifier;
import org.sonar.plugins.java.api.JavaCheck;
import org.sonar.plugins.java.api.JavaFileScanner;

/**
 * Runs every registered check on src/test/files/&lt;check's simple name&gt;.java.
 */
class RulesTest {

    /**
     * A relative path, so the tests must run from the project root.
     */
    private static final String FILES = "src/test/files/";

    static Stream<Class<? extends JavaCheck>> checks() {
        return TestAutomationRulesList.getChecks().stream();
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("checks")
    void reportsItsNoncompliantLines(final Class<? extends JavaCheck> checkClass) throws ReflectiveOperationException {
        // Each check class needs a public no-argument constructor; otherwise getConstructor throws
        // and the test fails.
        final JavaFileScanner check = (JavaFileScanner) checkClass.getConstructor().newInstance();
        // The file name is the check's simple name, so every check added to the list needs a file
        // of that name in src/test/files.
        CheckVerifier.newVerifier()
            .onFile(FILES + checkClass.getSimpleName() + ".java")
            .withCheck(check)
            .verifyIssues();
    }

    @Test
    void pageIsAllowedInAnExceptedClass() {
        CheckVerifier.newVerifier().onFile(FILES + "NoMsPageFramework.java").withCheck(new NoMsPage()).verifyNoIssues();
    }

    @Test
    void returnVariableTakesCustomExceptions() {
        final ReturnVariable check = new ReturnVariable();
        // The field is set from another package, so it must be public. With this value,
        // Factory.create is allowed, and ReturnVariableCustom.java expects List.of to be reported,
        // so the default allowance no longer applies.
        check.exceptionsAsJson = "[{\"regexpClass\":\"Factory\",\"regexpMethod\":\"create\"}]";
        CheckVerifier.newVerifier().onFile(FILES + "ReturnVariableCustom.java").withCheck(check).verifyIssues();
    }

    @Test
    void malformedExceptionsEndInEmbeddingException() {
        final ReturnVariable returnVariable = new ReturnVariable();
        // An unterminated array and plain text are both rejected by the JSON parser.
        returnVariable.exceptionsAsJson = "[{";
        final NoMsPage noMsPage = new NoMsPage();
        noMsPage.exceptionsAsJson = "not json";
        for (final JavaFileScanner check : new JavaFileScanner[] {returnVariable, noMsPage}) {
            final String file = check.getClass().getSimpleName() + ".java";
            // catchThrowable captures whatever verifyIssues throws, because the parse error may
            // arrive wrapped by the verifier.
            final Throwable thrown = catchThrowable(
                () -> CheckVerifier.newVerifier().onFile(FILES + file).withCheck(check).verifyIssues());
            // The whole cause chain is searched because the EmbeddingException need not be the
            // outermost throwable, while the root must still be Jackson's exception.
            assertThat(ExceptionUtils.getThrowableList(thrown)).as(file).hasAtLeastOneElementOfType(EmbeddingException.class);
            assertThat(thrown).as(file).hasRootCauseInstanceOf(JsonProcessingException.class);
        }
    }
}

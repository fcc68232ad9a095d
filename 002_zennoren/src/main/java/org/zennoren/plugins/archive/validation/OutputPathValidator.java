/*
 * Checks an archive output path template and adds any errors to the given ValidationResult under
 * fieldName, then returns that same result. First it checks the template for invalid variables.
 * Only a template that passes is expanded and then tested for being absolute or relative, as
 * needsAbsolutePath demands.
 */
package org.zennoren.plugins.archive.validation;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import javax.inject.Inject;

import org.zennoren.plugins.archive.backends.OutputTemplate;
import org.graylog2.plugin.rest.ValidationResult;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class OutputPathValidator {
    private final OutputTemplate.Factory templateFactory;

    @Inject
    public OutputPathValidator(OutputTemplate.Factory templateFactory) {
        this.templateFactory = templateFactory;
    }

    public ValidationResult validate(ValidationResult result, String fieldName, String outputPath, boolean needsAbsolutePath) {
        // The fixed "test" name and the current UTC time only serve to build a template that can
        // check and expand variables.
        final OutputTemplate template = templateFactory.create("test", DateTime.now(DateTimeZone.UTC));
        if (!template.isValid(outputPath)) {
            final Set<String> invalid = template.getInvalidVariables(outputPath);
            // Every invalid variable is reported in one message, joined by commas.
            result.addError(fieldName, "Invalid path variables: " + String.join(", ", invalid));
        } else {
            // For example, with needsAbsolutePath true, a path that expands to "archives/x" adds
            // "Path is not absolute". The message quotes the unexpanded outputPath.
            final Path path = Paths.get(template.format(outputPath));
            if (needsAbsolutePath && !path.isAbsolute()) {
                result.addError(fieldName, "Path is not absolute: " + outputPath);
            } else if (!needsAbsolutePath && path.isAbsolute()) {
                result.addError(fieldName, "Path cannot be absolute: " + outputPath);
            }
        }
        return result;
    }
}

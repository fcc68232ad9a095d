/*
 * Describes a located parameter substitution by name, position and replacement value; instances
 * come from create, which builds an AutoValue_ParameterSubstitutionLocation.
 */
package org.zennoren.plugins.enterprise.search.elasticsearch;

import org.zennoren.plugins.views.search.validation.SubstringMultilinePosition;

public abstract class ParameterSubstitutionLocation {
    abstract String name();
    abstract SubstringMultilinePosition position();
    abstract String value();

    public static ParameterSubstitutionLocation create(String name, SubstringMultilinePosition position, String value) {
        return new AutoValue_ParameterSubstitutionLocation(name, position, value);
    }
}

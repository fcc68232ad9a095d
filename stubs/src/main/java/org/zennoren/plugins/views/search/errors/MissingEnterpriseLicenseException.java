// Stand-in for the host views' exception for enterprise-only search features without a licence.
package org.zennoren.plugins.views.search.errors;

import java.util.Set;

import org.zennoren.plugins.views.search.elasticsearch.QueryParam;

public class MissingEnterpriseLicenseException extends RuntimeException {
    private final Set<QueryParam> parameters;

    public MissingEnterpriseLicenseException(String message, Set<QueryParam> parameters) {
        super(message);
        this.parameters = parameters;
    }

    public Set<QueryParam> parameters() {
        return parameters;
    }
}

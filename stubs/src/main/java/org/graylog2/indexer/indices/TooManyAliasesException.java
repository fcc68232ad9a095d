// Stand-in for the host server's "index alias points to several indices" error.
package org.graylog2.indexer.indices;

import java.util.Set;

public class TooManyAliasesException extends RuntimeException {
    public TooManyAliasesException(Set<String> indices) {
        super("More than one index in deflector alias: " + indices);
    }
}

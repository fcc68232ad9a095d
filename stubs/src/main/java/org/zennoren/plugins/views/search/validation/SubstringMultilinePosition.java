// Stand-in for the host views' position of a substring: line (from 1) and columns [begin, end).
package org.zennoren.plugins.views.search.validation;

public record SubstringMultilinePosition(int line, int beginColumn, int endColumn) {
}

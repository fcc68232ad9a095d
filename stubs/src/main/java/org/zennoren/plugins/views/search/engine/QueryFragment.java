// Stand-in for the host views' piece of a query string: original and interpreted text, and its place.
package org.zennoren.plugins.views.search.engine;

public record QueryFragment(String originalContent, String interpretedContent, int line, int originalBeginColumn, int originalEndColumn) {
}

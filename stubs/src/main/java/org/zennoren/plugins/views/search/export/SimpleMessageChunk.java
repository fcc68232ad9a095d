// Stand-in for the host views' chunk of exported messages, with the field order and chunk position.
package org.zennoren.plugins.views.search.export;

import java.util.LinkedHashSet;

public record SimpleMessageChunk(LinkedHashSet<String> fieldsInOrder, LinkedHashSet<SimpleMessage> messages,
                                 boolean isFirstChunk, boolean isLastChunk) {
}

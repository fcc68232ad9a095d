// Stand-in for the host views' exported message: its fields.
package org.zennoren.plugins.views.search.export;

import java.util.LinkedHashMap;

public record SimpleMessage(LinkedHashMap<String, Object> fields) {
}

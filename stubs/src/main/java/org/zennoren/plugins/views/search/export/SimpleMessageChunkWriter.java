// Stand-in for the host views' base of export body writers.
package org.zennoren.plugins.views.search.export;

import java.lang.reflect.Type;

import javax.ws.rs.ext.MessageBodyWriter;

public abstract class SimpleMessageChunkWriter implements MessageBodyWriter<SimpleMessageChunk> {
    protected boolean typesMatch(Class<?> type, Type genericType) {
        return SimpleMessageChunk.class.equals(type) && SimpleMessageChunk.class.equals(genericType);
    }
}

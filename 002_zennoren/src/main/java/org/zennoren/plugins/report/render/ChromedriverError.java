/*
 * JSON-serializable error value holding a single message. It is exposed through GenericError,
 * tagged with the type name ChromedriverError, and built through create.
 */
package org.zennoren.plugins.report.render;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.auto.value.AutoValue;

import org.graylog2.plugin.rest.GenericError;

@AutoValue
@JsonAutoDetect
@JsonTypeName("ChromedriverError")
abstract class ChromedriverError implements GenericError {
    static ChromedriverError create(String message) {
        return new AutoValue_ChromedriverError(message);
    }
}

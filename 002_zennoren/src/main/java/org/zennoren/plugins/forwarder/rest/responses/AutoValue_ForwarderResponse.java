/*
 * The final response type for a forwarder plus its context map; construction passes both to the
 * parent unchanged.
 */
package org.zennoren.plugins.forwarder.rest.responses;

import java.util.Map;

import org.zennoren.plugins.forwarder.db.model.ForwarderDto;

final class AutoValue_ForwarderResponse extends $AutoValue_ForwarderResponse {
  AutoValue_ForwarderResponse(ForwarderDto forwarder, Map<String, Object> context) {
    super(forwarder, context);
  }
}

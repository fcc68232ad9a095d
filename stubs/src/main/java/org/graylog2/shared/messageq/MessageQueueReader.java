// Stand-in for the host server's message journal reader: a service that hands journal entries to processing.
package org.graylog2.shared.messageq;

import com.google.common.util.concurrent.Service;

public interface MessageQueueReader extends Service {
}

// Stand-in for the host server's audit event sender: only the members this project calls; the
// stand-in writes each event to the "audit_log" collection.
package org.graylog2.audit;

import com.google.inject.ImplementedBy;

import java.util.Map;

@ImplementedBy(MongoAuditEventSender.class)
public interface AuditEventSender {
    void success(AuditActor actor, String type, Map<String, Object> context);

    void failure(AuditActor actor, String type, Map<String, Object> context);
}

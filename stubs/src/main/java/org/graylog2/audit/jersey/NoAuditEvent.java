// Stand-in for the host server's "not audited" annotation of REST methods.
package org.graylog2.audit.jersey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAuditEvent {
    String value();
}

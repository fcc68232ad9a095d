// Stand-in for the host server's audit annotation of REST methods.
package org.graylog2.audit.jersey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuditEvent {
    String type();

    Class<?> captureRequestEntity() default Object.class;

    Class<?> captureResponseEntity() default Object.class;
}

// Stand-in for the host server's binding annotation that keeps system (internal) entities apart.
package org.graylog2.system;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface SystemEntity {
}

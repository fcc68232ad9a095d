// Stand-in for the host server's binding annotation of the default message output.
package org.graylog2.outputs;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultMessageOutput {
}

package org.zennoren.plugins.license.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a REST resource method or class as needing a valid license for {@link #subject()}.
 * Requests answer 402 with {@link #message()} when none covers it (see CheckLicenseFilter).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface RequiresLicense {
    String subject();

    String message();
}

/*
 * Reports the JVM's CPU architecture, renaming aarch64 to arm64 and passing any other os.arch
 * value through unchanged.
 */
package org.zennoren.plugins.report;

import javax.inject.Provider;

public class SystemArchProvider implements Provider<String> {

    @Override
    public String get() {
        final var arch = System.getProperty("os.arch");
        if ("aarch64".equals(arch)) {
            return "arm64";
        } else {
            return arch;
        }
    }
}

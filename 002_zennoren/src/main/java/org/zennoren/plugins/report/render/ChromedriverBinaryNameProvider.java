/*
 * Returns the absolute path of the chromedriver executable in the bin directory: chromedriver_osx
 * on macOS, otherwise chromedriver_<arch>. For example, arch "arm64" gives
 * <bin_dir>/chromedriver_arm64.
 */
package org.zennoren.plugins.report.render;

import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.apache.commons.exec.OS;

public class ChromedriverBinaryNameProvider implements Provider<String> {
    private static final String CHROMEDRIVER_BINARY = "chromedriver";

    private final Path binPath;
    private final String arch;

    @Inject
    public ChromedriverBinaryNameProvider(@Named("system_arch") String arch,
                                          @Named("bin_dir") final Path binPath) {
        // Made absolute once here, so every path returned by get is absolute.
        this.binPath = binPath.toAbsolutePath();
        this.arch = arch;
    }

    @Override
    public String get() {
        if (OS.isFamilyMac()) {
            return binPath.resolve("chromedriver_osx").toAbsolutePath().toString();
        }
        return binPath.resolve(CHROMEDRIVER_BINARY + "_" + arch).toAbsolutePath().toString();
    }
}

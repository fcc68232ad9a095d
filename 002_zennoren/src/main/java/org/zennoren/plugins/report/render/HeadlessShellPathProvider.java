/*
 * Returns the absolute path of the browser binary that chromedriver is told to use. On macOS this
 * is the Chromium executable inside chrome-mac/Chromium.app; elsewhere it is headless_shell_<arch>
 * in the bin directory.
 */
package org.zennoren.plugins.report.render;

import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.apache.commons.exec.OS;

public class HeadlessShellPathProvider implements Provider<String> {
    private static final String HEADLESS_SHELL_NAME = "headless_shell";

    private final Path binPath;
    private final String arch;

    @Inject
    public HeadlessShellPathProvider(@Named("system_arch") String arch,
                                     @Named("bin_dir") final Path binPath) {
        this.binPath = binPath.toAbsolutePath();
        this.arch = arch;
    }

    @Override
    public String get() {
        // On Mac we have to pass the path to Chromium to chromedriver
        if (OS.isFamilyMac()) {
            return binPath.resolve("chrome-mac/Chromium.app/Contents/MacOS/Chromium").toAbsolutePath().toString();
        }
        // For example, arch "arm64" yields <bin_dir>/headless_shell_arm64.
        return binPath.resolve(HEADLESS_SHELL_NAME + "_" + arch).toAbsolutePath().toString();
    }
}

package org.zennoren.plugins.cloud.license;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.graylog2.shared.utilities.StringUtils;

public class LicenseFileReader {

    /**
     * Reads the whole file as UTF-8 and trims surrounding whitespace such as a trailing newline.
     * Read failures become IllegalArgumentException.
     */
    public static String read(File licenseFile) {

        final String jwt;

        try {
            jwt = Files.asCharSource(licenseFile, StandardCharsets.UTF_8).read();
        } catch (IOException e) {
            throw new IllegalArgumentException(StringUtils.f("Cannot read license file: %s.", e.getMessage()), e);
        }

        return org.apache.commons.lang3.StringUtils.trim(jwt);
    }
}

/*
 * Pairs a ChromeDriverService with a ByteArrayOutputStream and returns both as the very objects it
 * was given; nothing here starts, stops or writes to either.
 */
package org.zennoren.plugins.report.render;

import java.io.ByteArrayOutputStream;

import org.openqa.selenium.chrome.ChromeDriverService;

/**
 * The chromedriver service with the in-memory buffer its output goes to.
 */
public class LoggingChromeDriverService {
    private final ChromeDriverService chromeDriverService;
    private final ByteArrayOutputStream logFile;

    public LoggingChromeDriverService(ChromeDriverService chromeDriverService, ByteArrayOutputStream logFile) {
        this.chromeDriverService = chromeDriverService;
        this.logFile = logFile;
    }

    public ChromeDriverService getChromeDriverService() {
        return chromeDriverService;
    }

    /**
     * The buffer itself, not a copy; read it with toString or toByteArray when its content is
     * needed.
     */
    public ByteArrayOutputStream getLogFile() {
        return logFile;
    }
}

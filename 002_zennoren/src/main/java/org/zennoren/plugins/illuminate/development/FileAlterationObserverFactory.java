/*
 * Builds a commons-io FileAlterationObserver rooted at the injected config directory that reports
 * only files ending in .csv, .tml or .toml while still accepting every directory, so
 * subdirectories are walked as well. Each create() call logs the watched path and returns a fresh
 * observer. The factory neither registers listeners nor starts any polling; that is left to
 * whoever receives the observer.
 */
package org.zennoren.plugins.illuminate.development;

import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAlterationObserverFactory {
    private static final Logger LOG = LoggerFactory.getLogger(FileAlterationObserverFactory.class);

    private final Path configPath;

    @Inject
    public FileAlterationObserverFactory(@Named("illuminate_config_directory") Path configPath) {
        this.configPath = configPath;
    }

    public FileAlterationObserver create() {
        LOG.info("Watching directory for changes: [{}]", configPath);

        // The suffix match ignores case, so "Rules.TOML" passes just like "rules.toml", while
        // "notes.txt" is rejected.
        final IOFileFilter fileFilter = FileFilterUtils.or(
                FileFilterUtils.suffixFileFilter(".csv", IOCase.INSENSITIVE),
                FileFilterUtils.suffixFileFilter(".tml", IOCase.INSENSITIVE),
                FileFilterUtils.suffixFileFilter(".toml", IOCase.INSENSITIVE)
        );
        // Directories pass the first branch unconditionally; the and-branch restricts the suffix
        // test to regular files.
        final IOFileFilter fileDirectoryFilter = FileFilterUtils.or(
                // Don't throw away directories so the observer can recursively watch for files
                FileFilterUtils.directoryFileFilter(),
                FileFilterUtils.and(
                        FileFilterUtils.fileFileFilter(),
                        fileFilter
                ));
        // The Path is converted because this observer constructor takes a java.io.File.
        return new FileAlterationObserver(configPath.toFile(), fileDirectoryFilter);
    }
}

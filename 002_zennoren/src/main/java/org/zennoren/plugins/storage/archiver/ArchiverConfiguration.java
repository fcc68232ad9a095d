/*
 * Holds the archiver's own settings, here one preflight flag that defaults to false.
 */
package org.zennoren.plugins.storage.archiver;

import com.github.joschi.jadconfig.Parameter;

public class ArchiverConfiguration {
    @Parameter("skip_preflight_checks")
    private boolean skipPreflightChecks = false;
}

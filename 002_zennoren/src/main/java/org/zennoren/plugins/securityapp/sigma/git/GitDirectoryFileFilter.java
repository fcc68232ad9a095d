/*
 * A stateless commons-io filter for walking directories, shared through one instance.
 */
package org.zennoren.plugins.securityapp.sigma.git;

import org.apache.commons.io.filefilter.AbstractFileFilter;

import java.io.File;

/**
 * Accepts directories except Git's own metadata directory (".git").
 */
public class GitDirectoryFileFilter extends AbstractFileFilter {
    public static final GitDirectoryFileFilter INSTANCE = new GitDirectoryFileFilter();

    @Override
    public boolean accept(File file) {
        // Plain files fail the first test, and only the exact name ".git" is excluded, so
        // ".github" passes.
        return file.isDirectory() && !file.getName().equals(".git");
    }
}

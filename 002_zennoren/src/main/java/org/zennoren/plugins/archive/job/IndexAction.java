package org.zennoren.plugins.archive.job;

/**
 * What happens to an index once it is archived.
 */
public enum IndexAction {
    CLOSE,
    DELETE,
    NONE
}

package org.eclipse.core.resources;

/**
 * Build kind constants.
 */
public class IncrementalProjectBuilder {

    /**
     * Requests a full build.
     */
    public static final int FULL_BUILD = 6;

    /**
     * Requests an automatic build.
     */
    public static final int AUTO_BUILD = 9;

    /**
     * Requests an incremental build.
     */
    public static final int INCREMENTAL_BUILD = 10;

    /**
     * Requests that previously built state be discarded.
     */
    public static final int CLEAN_BUILD = 15;
}

package ro.evvono.dvt.elaboration.core;

/**
 * Phase of the elaboration engine
 *
 */
public enum ELBuildPhase {
    /**
     * No phase is active.
     */
    NONE,
    ELABORATION_MAIN,
    ELABORATION_SANITIZE,
    POST_ELABORATION,
}

package ro.evvono.dvt.diagrams.wave;

/**
 * The modes used for opening a file in a viewer
 *
 */
public enum DVTOpenMode {
    /**
     * CONNECTION and DECLARATION are the only two modes.
     */
    CONNECTION,
    DECLARATION
}

package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

// SUPPRESS CHECKSTYLE DesignForExtension

/**
 * Interface for classes that can hold constants.
 */
public interface IRfConstantsHolder {
    /**
     * Elaborates all constants held in the corresponding object.
     *
     * @param elaborator Elaborator used for evaluation.
     */
    default void elaborateConstants(ELManager elaborator) {
    }
}

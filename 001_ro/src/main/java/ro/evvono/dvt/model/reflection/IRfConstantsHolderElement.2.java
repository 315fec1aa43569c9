package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

/**
 * IRfConstantsHolderElement is a root marker interface that should be implemented by any structure that can hold constants: design, function, block, scope
 */
public interface IRfConstantsHolderElement extends IRfNamedElement {

    /**
     * No-op by default, so holders that do not override this compute no constants.
     */
    default void elaborateConstants(ELManager elab) {
        // nothing in mem model
    }
}

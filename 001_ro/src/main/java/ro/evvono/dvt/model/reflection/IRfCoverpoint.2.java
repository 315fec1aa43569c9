package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Defines the available methods for an coverpoint.
 */
public interface IRfCoverpoint extends IRfNamedElement {

    /**
     * @return the expression of the max auto bins option
     */
    IHidObject getMaxAutoBinsOptionExpression();

    /**
     * @return if current coverpoint is a cross
     */
    default boolean isCross() {
        // False by default, so coverpoints are plain unless overridden.
        return false;
    }

    /**
     * @return the expression that defines the coverpoint
     */
    default IHidObject getExpression() {
        // Null by default, meaning no defining expression is available.
        return null;
    }

}

package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Defines the available methods for an covergroup.
 */
public interface IRfCovergroup extends IRfNamedElement {

    /**
     * @return the expression of the max auto bins option
     */
    IHidObject getMaxAutoBinsOptionExpression();

    /**
     * @return return the original covergroup
     */
    IRfCovergroup getOriginal();

}

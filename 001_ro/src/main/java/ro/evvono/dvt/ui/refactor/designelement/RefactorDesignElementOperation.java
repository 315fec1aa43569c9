/*
 * Kinds of design-element refactoring passed into each RefactorInputWrapper.
 */
package ro.evvono.dvt.ui.refactor.designelement;

public enum RefactorDesignElementOperation {
    ADD_PORT,
    ADD_WIRE,
    USE_EXISTING_PORT,
    ADD_GENERIC,
    FORWARD_PORT_CONNECTIONS
}

/*
 * Marker type for simulation events that belong to assertion handling.
 */
package ro.evvono.dvt.interpreter.sim;

public interface IXAssertSimEvent extends IXSimEvent {

}

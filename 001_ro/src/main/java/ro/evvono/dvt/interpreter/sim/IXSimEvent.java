/*
 * Schedulable simulation event; an event is not deferred unless it overrides isDeferred.
 */
package ro.evvono.dvt.interpreter.sim;

public interface IXSimEvent {

    void execute();

    default boolean isDeferred() {
        return false;
    }
}

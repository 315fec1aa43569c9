/*
 * Notified when a factory initializes; onFactoryReady defaults to doing nothing.
 */
package ro.evvono.dvt.model;

public interface IXvmFactoryInitListener {

    public void onFactoryInit();

    public default void onFactoryReady() {
    }
}

/*
 * Marker interface for stub wrappers; it declares no methods.
 */
package ro.evvono.dvt.interpreter;

public interface IDVTXStubWrapper {
}

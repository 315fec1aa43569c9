/*
 * Declares an empty interface with no methods, so it adds no behavior.
 */
package ro.evvono.dvt.interpreter.dpi;

public interface IXCPipeProtocol {

}

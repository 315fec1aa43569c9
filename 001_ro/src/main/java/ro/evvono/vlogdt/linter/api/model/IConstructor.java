/*
 * Constructor kind of method, adding no members beyond IMethod.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IConstructor extends IMethod {
}

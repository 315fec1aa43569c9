/*
 * Task kind of method, declaring no members beyond IMethod.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface ITask extends IMethod {

}

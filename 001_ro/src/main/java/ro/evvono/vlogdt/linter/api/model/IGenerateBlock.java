/*
 * Generate block that is both a source element and usable as an IType.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IGenerateBlock extends ISourceElement, IType {

}

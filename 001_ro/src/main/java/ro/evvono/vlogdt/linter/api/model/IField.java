/*
 * Source element for a field, giving its declared type as an IType.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IField extends ISourceElement {
	
	public IType getType();

}

/*
 * Method argument source element giving its type and its default value as text.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IMethodArgument extends ISourceElement {

	public IType getType();

	public String getDefaultValue();
}

/*
 * Root of the model, where each element has a name and an enclosing container.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IElement {

	public String getName();

	public IContainer getContainer();
}

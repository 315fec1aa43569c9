/*
 * Container role exposing the functions it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IFunctionContainer extends IContainer {

	public Set<IFunction> getFunctions();
}

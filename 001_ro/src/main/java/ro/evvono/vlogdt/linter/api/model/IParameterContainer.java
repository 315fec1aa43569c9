/*
 * Container role exposing the parameters it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IParameterContainer extends IContainer {

	public Set<IParameter> getParameters();
}

/*
 * Container role exposing the classes it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IClassContainer extends IContainer {

	public Set<IClass> getClasses();
}

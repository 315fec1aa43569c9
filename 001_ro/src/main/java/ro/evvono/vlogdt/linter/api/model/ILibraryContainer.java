/*
 * Container role exposing the libraries it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface ILibraryContainer extends IContainer {

	public Set<ILibrary> getLibraries();
}

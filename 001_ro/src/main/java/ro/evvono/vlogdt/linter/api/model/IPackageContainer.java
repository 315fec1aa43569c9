/*
 * Container role exposing the packages it holds as a set.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IPackageContainer extends IContainer {

	public Set<IPackage> getPackages();
}

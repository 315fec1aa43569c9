/*
 * Cover group source element holding its cover points and cover crosses as sets.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface ICoverGroup extends ISourceElement {

	public Set<ICoverPoint> getCoverPoints();

	public Set<ICoverCross> getCoverCrosses();
}

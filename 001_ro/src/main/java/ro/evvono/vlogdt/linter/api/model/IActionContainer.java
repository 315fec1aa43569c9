/*
 * Container role exposing its method calls and assignments as two separate sets.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IActionContainer extends IContainer {

	public Set<IMethodCall> getMethodCall();
	
	public Set<IAssignment> getAssignments();
}

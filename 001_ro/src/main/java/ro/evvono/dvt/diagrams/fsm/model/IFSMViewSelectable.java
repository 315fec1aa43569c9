package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Interface used for implementing the 'go to source' for state and transition data 
 * structures.
 */
public interface IFSMViewSelectable {
	/** Gets the go-to-source locations of this object. */
	public Collection<GoToInfo> getGoToInfos();
	/** Opens the 'go to' editor defined for this object. */
	public void openSource(IProject project, boolean executeCmd);
}

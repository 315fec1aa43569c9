package ro.evvono.dvt.fsm.model;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * A part of a state machine drawn in the diagram: it knows the source locations it was extracted from.
 */
public interface IFSMBase {

	void addSourceInfo(GoToInfo goToInfo);

	void openSource(IProject project, boolean activate);

	Collection getSourceLocations();
}

/*
 * Declares what a diagram engine must provide: building a diagram's model root, producing labels,
 * and reporting its language kind; the change hook does nothing unless overridden.
 */
package ro.evvono.dvt.diagrams.ch;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public interface ICHModel extends IDiagramEngine {

	/**
	 * Building takes a progress monitor and may end with DCanceledException instead of a root.
	 */
	public CHRoot createRoot(final ICHDiagram diagram, final DProgressMonitor monitor) throws DCanceledException;

	public String toLabel(final Object object);

	public LanguageKind getLanguageKind();

	public String getElementLabel(final IDVTElementWrapper wrapper, final String name);

	/**
	 * One of the DVT Elements was changed.
	 * 
	 * @param wrapper
	 *            - the object that was changed
	 */
	public default void onElementChanged(IDVTElementWrapper wrapper) {
	}
}

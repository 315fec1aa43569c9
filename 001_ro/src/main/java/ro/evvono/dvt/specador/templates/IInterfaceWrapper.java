/*
 * Extends the design-element wrapper with list accessors for an interface's parameters, ports,
 * variables, subroutines, clocking blocks, events, modports and assertions, plus its scope name
 * and block-diagram generation taking an index file and progress monitor.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInterfaceWrapper extends IDesignElementWrapper {
	List<IFreeMarkerWrapper> getParameters();

	List<IFreeMarkerWrapper> getLocalparams();

	List<IFreeMarkerWrapper> getPorts();

	List<IFreeMarkerWrapper> getVariables();

	List<IFreeMarkerWrapper> getFunctions();

	List<IFreeMarkerWrapper> getTasks();

	List<IFreeMarkerWrapper> getClockingBlocks();

	List<IFreeMarkerWrapper> getEvents();

	List<IFreeMarkerWrapper> getModports();

	List<IFreeMarkerWrapper> getAssertions();

	String getScopeName();

	boolean generateBlockDiagram(File index, IProgressMonitor progressMonitor);

}

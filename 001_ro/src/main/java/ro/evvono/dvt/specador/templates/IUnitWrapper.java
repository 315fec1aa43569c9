/*
 * Gives a wrapped unit's type name, its members grouped by kind as wrapper lists, its ancestor
 * names, and writes inheritance and collaboration diagrams to files.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IUnitWrapper extends IFreeMarkerWrapper {

	public String getUnitType();

	public List<IFreeMarkerWrapper> getFields();

	public List<IFreeMarkerWrapper> getPorts();

	public List<IFreeMarkerWrapper> getChecks();

	public List<IFreeMarkerWrapper> getSubtypes();

	public List<IFreeMarkerWrapper> getMethods();

	public List<IFreeMarkerWrapper> getExtendedMethods();

	public List<IFreeMarkerWrapper> getTCMs();

	public List<IFreeMarkerWrapper> getExtendedTCMs();

	public List<IFreeMarkerWrapper> getEvents();
	
	public List<String> getStructHierarchy(boolean filtering);

	public List<IFreeMarkerWrapper> getExtendedEvents();
	

	/**
	 * Both diagram methods take the target file and a progress monitor, and report their outcome
	 * as a boolean.
	 */
	public boolean generateUMLInheritanceDiagram(File diagramFile, IProgressMonitor monitor);
	public boolean generateUMLCollaborationDiagram(File diagramFile, IProgressMonitor monitor);
}

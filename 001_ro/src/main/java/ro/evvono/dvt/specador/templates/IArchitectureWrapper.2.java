package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;

/**
 * Diagram generators return whether the file was produced; filterSet selects the netlist elements
 * shown.
 */
public interface IArchitectureWrapper extends IDesignElementWrapper {

	String getEntityName();

	String getEntityID();

	List<IFreeMarkerWrapper> getTypes();

	List<IFreeMarkerWrapper> getFunctions();

	List<IFreeMarkerWrapper> getProcedures();

	List<IAlwaysBlockWrapper> getProcesses();

	List<IComponentWrapper> getComponents();

	List<IFreeMarkerWrapper> getRecords();

	void generateFSMDiagrams(File diagramsFolder, IProgressMonitor monitor);

	boolean generateSchematicDiagram(File file, IProgressMonitor monitor, NLFilterSet filterSet);

	boolean generateSubInstancesDiagram(File file, IProgressMonitor monitor, NLFilterSet filterSet);
	
	@Override
	String getLibraryName();

	boolean generateFlowDiagram(File file, IProgressMonitor monitor, NLFilterSet filterSet);

}

/*
 * Extends the design-element view with what templates read from an architecture: entity name and
 * ID, library name, and lists of types, records, signals, functions, procedures, processes and
 * components. Diagram methods write sub-instance, flow, schematic and FSM diagrams to a given file
 * under a progress monitor, and all but the FSM one take an NLFilterSet.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;

public interface IArchitectureWrapper extends IDesignElementWrapper{
	public boolean generateSubInstancesDiagram(File outputFile, IProgressMonitor monitor, NLFilterSet subInstancesFilter);
 public List<IFreeMarkerWrapper> getFunctions();
	public boolean generateFlowDiagram(File flowDiagramFile,IProgressMonitor monitor,NLFilterSet filter);
	@Override
	public String getLibraryName();
	public void generateFSMDiagrams(File fsmDiagramFile,IProgressMonitor monitor);
	public String getEntityName();
	public String getEntityID();
	public List<IFreeMarkerWrapper> getTypes();
	public List<IFreeMarkerWrapper> getRecords();
	public List<IFreeMarkerWrapper> getSignals();
	public List<IFreeMarkerWrapper> getProcedures();
	/**
	 * Processes are typed as IAlwaysBlockWrapper, so templates can ask each one for its FSM
	 * diagrams.
	 */
	public List<IAlwaysBlockWrapper> getProcesses();
	public List<IComponentWrapper> getComponents();
	public boolean generateSchematicDiagram(File outputFile, IProgressMonitor progressMonitor, NLFilterSet filterSet);
}

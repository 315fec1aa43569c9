package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;

/**
 * Unlike the library and package wrappers, nothing here has a default, so every module wrapper
 * must supply all of these lists and diagram generators.
 */
public interface IModuleWrapper extends IDesignElementWrapper {

	public List<IAlwaysBlockWrapper> getAlwaysBlocks();

	public List<IFreeMarkerWrapper> getParameters();

	public List<IFreeMarkerWrapper> getLocalparams();

	public List<IFreeMarkerWrapper> getPorts();

	public List<IFreeMarkerWrapper> getVariables();
	
	public List<IFreeMarkerWrapper> getTypeAliases();
	public List<IStructWrapper> getStructTypeAliases();

	public List<IFreeMarkerWrapper> getFunctions();
	public List<IFreeMarkerWrapper> getTasks();
	
	public List<IFreeMarkerWrapper> getClockingBlocks();
	public List<IFreeMarkerWrapper> getEvents();
	public List<IFreeMarkerWrapper> getAssertions();

	public String getScopeName();

	/**
	 * The generate methods return whether the diagram was written to the given file; the monitor
	 * is passed so long renders can report progress or be cancelled.
	 */
	public boolean generateFlowDiagram(File externalFile, IProgressMonitor monitor, NLFilterSet nlFilterSet);

	public void generateFSMDiagrams(File file, IProgressMonitor monitor);

	public boolean generateSchematicDiagram(File externalFile, IProgressMonitor monitor, NLFilterSet nlFilterSet);

	public boolean generateSubInstancesDiagram(File externalFile, IProgressMonitor monitor, NLFilterSet nlFilterSet);
	
	
	/**
	 * Block diagrams take no netlist filter set, unlike the flow, schematic and sub-instance
	 * diagrams.
	 */
	public boolean generateBlockDiagram(File externalFile, IProgressMonitor monitor);

	/**
	 * @return a list containing all classes for that module
	 */
	public List<IClassWrapper> getClasses();
	
	
	/**
	 * @return the number of classes for that module
	 */
	public int getNumberOfClasses();
	
	

}

package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;

/**
 * An interface which declares methods to be used in freemarker templates in order to get design elements for Module, or
 * Architecture
 */
public interface IModuleWrapper extends IDesignElementWrapper {
	/**
	 * Returns a List of {@link IAlwaysBlockWrapper} representing all always blocks defined for this module.
	 * 
	 * @return a List of {@link IAlwaysBlockWrapper}, or an empty list otherwise.
	 */
	List<IAlwaysBlockWrapper> getAlwaysBlocks();

	/**
	 * Returns a List of freemarker wrapper objects representing parameters defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getParameters();

	/**
	 * Returns a List of freemarker wrapper objects representing Local Parameters defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getLocalparams();

	/**
	 * Returns a List of freemarker wrapper objects representing port list for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getPorts();

	/**
	 * Returns a List of freemarker wrapper objects representing all variables defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getVariables();

	/**
	 * Returns a List of freemarker wrapper objects representing all type aliases defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getTypeAliases();

	/**
	 * Returns a List of {@link IStructWrapper} representing all structs defined for this module.
	 * 
	 * @return a List of {@link IStructWrapper}, or an empty list otherwise.
	 */
	List<IStructWrapper> getStructTypeAliases();

	/**
	 * Returns a List of freemarker wrapper objects representing functions defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getFunctions();

	/**
	 * Returns a List of freemarker wrapper objects representing tasks defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getTasks();

	/**
	 * Returns a List of freemarker wrapper objects representing clocking block defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getClockingBlocks();

	/**
	 * Returns a List of freemarker wrapper objects representing events defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getEvents();

	/**
	 * Returns a List of freemarker wrapper objects representing assertions defined for this module.
	 * 
	 * @return a List of freemarker wrapper objects, or an empty list otherwise.
	 */
	List<IFreeMarkerWrapper> getAssertions();

	/**
	 * Returns a String representing scope name including UDP table, if any
	 * 
	 * @return a String representing scope name including UDP table, if any
	 */
	String getScopeName();

	/**
	 * Generates the Flow diagram for this module.
	 * 
	 * @param filePath
	 *            the path to the file in which the diagram should be saved
	 * @param netlistReducerFilter
	 *            the custom filter of the diagram
	 * 
	 * @param monitor
	 *            the {@link IProgressMonitor} which indicates the progress of the generation.
	 * 
	 * @return true if the FLOW diagram was generated, false otherwise.
	 */
	boolean generateFlowDiagram(File filePath, IProgressMonitor monitor, NLFilterSet netlistReducerFilter);

	/**
	 * Generates the FSM diagrams for this module.
	 * 
	 * @param filePath
	 *            the path to the file in which the diagram should be saved
	 * @param monitor
	 *            the {@link IProgressMonitor} which indicates the progress of the generation.
	 */
	void generateFSMDiagrams(File filePath, IProgressMonitor monitor);

	/**
	 * Generates the Schematic diagram for this module.
	 * 
	 * @param filePath
	 *            the path to the file in which the diagram should be saved
	 * @param netlistReducerFilter
	 *            the custom filter of the diagram
	 * @param monitor
	 *            the {@link IProgressMonitor} which indicates the progress of the generation.
	 * 
	 * @return true if the SCHEMATIC diagram was generated, false otherwise.
	 */
	boolean generateSchematicDiagram(File filePath, IProgressMonitor monitor, NLFilterSet netlistReducerFilter);

	/**
	 * Generates the hierarchy diagram for this module.
	 * 
	 * @param filePath
	 *            the path to the file in which the diagram should be saved
	 * @param netlistReducerFilter
	 *            the custom filter of the diagram
	 * @param monitor
	 *            the {@link IProgressMonitor} which indicates the progress of the generation.
	 * 
	 * @return true if the HIERARCHY diagram was generated, false otherwise.
	 */
	boolean generateSubInstancesDiagram(File filePath, IProgressMonitor monitor, NLFilterSet netlistReducerFilter);

	/**
	 * Generates the Block diagram for this module.
	 * 
	 * @param filePath
	 *            the path to the file in which the diagram should be saved
	 * @param monitor
	 *            the {@link IProgressMonitor} which indicates the progress of the generation.
	 * 
	 * @return true if the BLOCK diagram was generated, false otherwise.
	 */
	boolean generateBlockDiagram(File filePath, IProgressMonitor monitor);

	/**
	 * Returns a List of {@link IClassWrapper} representing all classes that this module contains.
	 * 
	 * @return a List of {@link IClassWrapper}, or an empty list otherwise.
	 */
	List<IClassWrapper> getClasses();

	/**
	 * Returns an int indicating the number of all classes that this module contains.
	 * 
	 * @return the number of classes that this module contains.
	 */
	int getNumberOfClasses();
}

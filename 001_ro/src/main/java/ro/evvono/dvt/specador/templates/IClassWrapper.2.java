package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IClassWrapper extends IFreeMarkerWrapper {

	List<String> getClassHierarchy(boolean showFullHiererchy);

	List<IFreeMarkerWrapper> getVariables();

	List<IFreeMarkerWrapper> getParameters();

	List<IFreeMarkerWrapper> getLocalparams();

	List<IFreeMarkerWrapper> getConstructors();

	List<IFreeMarkerWrapper> getConstraints();

	List<IFreeMarkerWrapper> getPureTypeAliases();

	List<IFreeMarkerWrapper> getEnumTypeAliases();

	List<IStructWrapper> getStructTypeAliases();

	List<IFreeMarkerWrapper> getCoverGroups();

	List<IFreeMarkerWrapper> getInheritedVariables();

	/**
	 * key selects which category of inherited members is returned.
	 */
	List<IFreeMarkerWrapper> getInheritedMisc(String key);

	List<IFreeMarkerWrapper> getEvents();

	List<IFreeMarkerWrapper> getFunctions();

	List<IFreeMarkerWrapper> getTasks();

	List<IFreeMarkerWrapper> getAssertions();

	/**
	 * inheritanceLevel limits how many ancestor levels the diagram includes.
	 */
	boolean generateComponentDiagram(File file, IProgressMonitor progressMonitor, int inheritanceLevel);

	boolean generateUMLInheritanceDiagram(File file, IProgressMonitor progressMonitor);

	boolean generateUMLCollaborationDiagram(File file, IProgressMonitor progressMonitor);

	boolean isUvmTestClass();

	List<IClassWrapper> getInnerClasses();

	Object getEnclosingPackage();

	boolean isInnerClass();

	int getNumberOfClasses();

	boolean generateBitfieldDiagram(File diagramsFolder, IProgressMonitor monitor);

	List<IBitFieldWrapper> getBitFields();

}

/*
 * Lists what templates can read from a class: its hierarchy, its members by kind (variables, type
 * aliases, parameters, constructors, constraints, cover groups, events, functions, tasks, bit
 * fields), inherited variables, inherited members of a given kind, and inner classes. The generate
 * methods write UML collaboration, UML inheritance, component and bitfield diagrams to a file
 * under a progress monitor, each returning a boolean.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IClassWrapper extends IFreeMarkerWrapper {
	public List<String> getClassHierarchy(boolean includeBase);
	public List<IFreeMarkerWrapper> getVariables();
	public List<IFreeMarkerWrapper> getPureTypeAliases();
	public List<IFreeMarkerWrapper> getEnumTypeAliases();
	/**
	 * Struct aliases are typed as IStructWrapper, unlike the other alias lists, which use
	 * IFreeMarkerWrapper.
	 */
	public List<IStructWrapper> getStructTypeAliases();
	public List<IFreeMarkerWrapper> getParameters();
	public List<IFreeMarkerWrapper> getLocalparams();
	public List<IFreeMarkerWrapper> getConstructors();
	public List<IFreeMarkerWrapper> getAssertions();

	public List<IFreeMarkerWrapper> getConstraints();
	public List<IFreeMarkerWrapper> getCoverGroups();
	public List<IFreeMarkerWrapper> getInheritedVariables();
	public List<IFreeMarkerWrapper> getInheritedMisc(String type);
	public List<IFreeMarkerWrapper> getEvents();
	public List<IFreeMarkerWrapper> getFunctions();
	public List<IFreeMarkerWrapper> getTasks();
	public boolean generateUMLCollaborationDiagram(File outputFile,IProgressMonitor monitor);
	public boolean generateUMLInheritanceDiagram(File outputFile,IProgressMonitor monitor);
	public boolean generateComponentDiagram(File outputFile, IProgressMonitor monitor,int level);
	public boolean isUvmTestClass();
	public List<IClassWrapper> getInnerClasses();
	public Object getEnclosingPackage();
	public boolean isInnerClass();
	public int getNumberOfClasses();
	public boolean generateBitfieldDiagram(File outputFile,IProgressMonitor progressMonitor);
	public List<IBitFieldWrapper> getBitFields();
	
}

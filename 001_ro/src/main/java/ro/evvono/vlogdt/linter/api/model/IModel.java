/*
 * Root of the linter model: it gives the architecture model, the set of source files and the
 * elaborated instances for a given instance name.
 */
package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

public interface IModel extends IAssertionContainer, IClassContainer, ICoverGroupContainer, IFunctionContainer, IInterfaceContainer, ILibraryContainer, IModuleContainer, IPackageContainer, ITaskContainer, IWaitContainer{
    public IArchitectureModel getArchitectureModel();
	public Set<ISourceFile> getSourceFiles();
	
	/**
	 * Each inherited container getter is redeclared to return a Set of the concrete element type,
	 * so callers get typed sets without casting.
	 */
	@Override public Set<ILibrary> getLibraries();
	@Override public Set<IModule> getModules();
	@Override public Set<IInterface> getInterfaces();
	@Override public Set<IPackage> getPackages();
	@Override public Set<IClass> getClasses();
	@Override public Set<IAssertion> getAssertions();
    @Override public Set<IWait> getWaits();
    @Override public Set<ICoverGroup> getCoverGroups();
    @Override public Set<IFunction> getFunctions();
    @Override public Set<ITask> getTasks();
	
    public Set<IElaboratedInstance> getElaboratedInstances(String instanceName);
}

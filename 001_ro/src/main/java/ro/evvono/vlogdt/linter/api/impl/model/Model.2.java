/*
 * Root of the linter API model over an RfProject. Each collection getter fetches raw elements from
 * the reflection project, the DVT project or the wrapped element and wraps them into an API set
 * through the matching factory. Functions and tasks come from the same function-and-task list and
 * are split by different validators. getElaboratedInstances walks the elaborated design hierarchy
 * from every computed top or from one path named by the filter, adding each start point followed
 * by the instances found under it.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IArchitectureModel;
import ro.evvono.vlogdt.linter.api.model.IAssertion;
import ro.evvono.vlogdt.linter.api.model.IClass;
import ro.evvono.vlogdt.linter.api.model.ICoverGroup;
import ro.evvono.vlogdt.linter.api.model.IElaboratedInstance;
import ro.evvono.vlogdt.linter.api.model.IFunction;
import ro.evvono.vlogdt.linter.api.model.IInterface;
import ro.evvono.vlogdt.linter.api.model.ILibrary;
import ro.evvono.vlogdt.linter.api.model.IModel;
import ro.evvono.vlogdt.linter.api.model.IModule;
import ro.evvono.vlogdt.linter.api.model.IPackage;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;
import ro.evvono.vlogdt.linter.api.model.ITask;
import ro.evvono.vlogdt.linter.api.model.IWait;
import ro.evvono.vlogdt.linter.utils.LintDHUtils;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * 	@see IModel for docs
 */

public class Model extends NamedElementWrapper<RfProject> implements IModel {

	public Model(APIFactory factory, RfProject project) {
		super(factory, project);
	}

	@Override
	public IArchitectureModel getArchitectureModel() {
		return getFactory().getArchitectureModel();
	}

	@Override
	public Set<ISourceFile> getSourceFiles() {
		// Source files are wrapped from the DVT project's parser paths, not from the RfProject
		// element.
		return getFactory().getSourceFileFactory().wrapAll(getDvtProject().getParserPaths());

	}

	@Override
	public Set<ILibrary> getLibraries() {
		// Libraries come from the wrapped RfProject itself, while most other getters go through
		// getReflectionProject.
		return getFactory().getLibraryFactory().wrapAll(getElement().getAllLibraries());

	}

	@Override
	public Set<IPackage> getPackages() {
		return getFactory().getPackageFactory().wrapAll(getReflectionProject().getAllPackages(false));

	}

	@Override
	public Set<IModule> getModules() {
		return getFactory().getModuleFactory().wrapAll(getReflectionProject().getAllModules());

	}

	@Override
	public Set<IInterface> getInterfaces() {
		return getFactory().getInterfaceFactory().wrapAll(getReflectionProject().getAllInterfaces());

	}

	@Override
	public Set<IClass> getClasses() {
		return getFactory().getClassFactory().wrapAll(getReflectionProject().getAllClasses());

	}

	@Override
	public Set<IAssertion> getAssertions() {
		return getFactory().getAssertionFactory().wrapAll(getReflectionProject().getAllAssertExpects());
	}
	
	@Override
	public Set<IWait> getWaits() {
		return getFactory().getWaitFactory().wrapAll(getReflectionProject().getAllWaits());
	}

	@Override
	public Set<ICoverGroup> getCoverGroups() {
		return getFactory().getCoverGroupFactory().wrapAll(getReflectionProject().getAllCovergroups());
	}

	@Override
	public Set<IFunction> getFunctions() {
		// Both this and getTasks pass true to getAllFunctionsAndTasks and filter the result with
		// baseValidator; this one adds functionValidator, and getTasks uses taskValidator instead.
		return getFactory().getMethodFactory().wrapFiltered(
				getReflectionProject().getAllFunctionsAndTasks(true),
				baseValidator, functionValidator);
	}

	@Override
	public Set<ITask> getTasks() {
		return getFactory().getMethodFactory().wrapFiltered(
				getReflectionProject().getAllFunctionsAndTasks(true),
				baseValidator, taskValidator);
	}

	/**
	 * filter must be non-null. An empty filter starts from every top that computeTops reports. A
	 * filter without a dot is looked up by name with findPath, and a dotted one such as top.u1 is
	 * parsed as a full path. A path that cannot be found contributes nothing, so an unknown filter
	 * gives an empty set.
	 */
	@Override
	public Set<IElaboratedInstance> getElaboratedInstances(String filter) {
		
		List <ELInstanceElementWrapper> instances = new ArrayList <ELInstanceElementWrapper>();
		ElementPath searchedPath = null;
		LintDHUtils.GetTopsResult tres = null;
		
		if (filter.isEmpty()) {
			// If computeTops returns null, tres stays null and the empty filter drops into the
			// else branch, where findPath is called with an empty name.
			tres = LintDHUtils.computeTops(getReflectionProject().getProject(), true);
		}
		
		if (tres != null) {
			List <IRfNamedElement> tops = tres.getTops();
		
			// A null top list still gives a wrapped empty set, never null.
			if (tops == null) {
				return getFactory().getElaboratedInstanceFactory().wrapArray(instances.toArray(new ELInstanceElementWrapper [instances.size()]));
			}
			
			for (IRfNamedElement top : tops) {
				String topName = top.getName();
				searchedPath = LintDHUtils.findPath(getReflectionProject(), topName);
				if (searchedPath == null) {
					continue;
				}
				else {
					// Each start point is added first, with no instance, its full path and the
					// flag true, so it comes before its children in the list.
					instances.add(new ELInstanceElementWrapper(null, searchedPath, true));
					addInstances(searchedPath, instances);
				}
			}
		} else {
			if (!filter.contains("."))
				searchedPath = LintDHUtils.findPath(getReflectionProject(), filter);
			else
				searchedPath = LintDHUtils.parsePath(filter); // extract path from String
			if (searchedPath == null) {
				return getFactory().getElaboratedInstanceFactory().wrapArray(instances.toArray(new ELInstanceElementWrapper [instances.size()]));
			}
			else {
				instances.add(new ELInstanceElementWrapper(null, searchedPath, true));
				addInstances(searchedPath, instances);
			}
		}
		
		return getFactory().getElaboratedInstanceFactory().wrapArray(instances.toArray(new ELInstanceElementWrapper [instances.size()]));
	}
	
	/**
	 * Each instance found under path is wrapped with the parent path, which is path minus its last
	 * segment, and the flag false; for a path top.u1 the children get the path top.
	 */
	private void addInstances(ElementPath path, List <ELInstanceElementWrapper> container) {
		container.addAll((LintDHUtils.getInstances(getReflectionProject(), path).values().stream()
				.map(instance -> new ELInstanceElementWrapper(instance, path.removeLastSegment(), false))
				.collect(Collectors.toList())));
	}
	
}

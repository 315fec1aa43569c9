/*
 * Root of the lint API model over a reflection project. Each getter asks the project for one kind
 * of element and turns the result into API objects through the matching factory of the APIFactory.
 * Functions and tasks come from the same project list and are told apart only by the filters
 * passed to the method factory's createAllValid. getElaboratedInstances builds a flat list of
 * instance wrappers: one root wrapper per top module, followed by the instances found at that
 * module's path. The whole list is then handed to the elaborated instance factory.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.impl.factory.IElementValidator;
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

public class Model extends NamedElementWrapper<RfProject> implements IModel {

	public Model(APIFactory factory, RfProject reference) {
		super(factory, reference);
	}

	@Override
	public IArchitectureModel getArchitectureModel() {
		// The architecture model is taken from the factory rather than built here.
		return getFactory().getArchitectureModel();
	}

	@Override
	public Set<ISourceFile> getSourceFiles() {
		return getFactory().getSourceFileFactory().createAll(getReflectionProject().getCompiledFilesSet());
	}
	
	@Override
	public Set<ILibrary> getLibraries() {
		// Libraries are read from the wrapped RfProject itself, while the other getters go through
		// getReflectionProject().
		return getFactory().getLibraryFactory().createAll(getElement().getAllLibraries());
	}

	@Override
	public Set<IPackage> getPackages() {
		return getFactory().getPackageFactory().createAll(getReflectionProject().getAllPackages(false));
	}

	@Override
	public Set<IModule> getModules() {
		return getFactory().getModuleFactory().createAll(getReflectionProject().getAllModules());
	}

	@Override
	public Set<IInterface> getInterfaces() {
		return getFactory().getInterfaceFactory().createAll(getReflectionProject().getAllInterfaces());
	}

	@Override
	public Set<IClass> getClasses() {
		return getFactory().getClassFactory().createAll(getReflectionProject().getAllClasses());
	}

	@Override
	public Set<IAssertion> getAssertions() {
		return getFactory().getAssertionFactory().createAll(getReflectionProject().getAllAssertExpects());
	}

	@Override
	public Set<IWait> getWaits() {
		return getFactory().getWaitFactory().createAll(getReflectionProject().getAllWaits());
	}

	@Override
	public Set<ICoverGroup> getCoverGroups() {
		return getFactory().getCoverGroupFactory().createAll(getReflectionProject().getAllCovergroups());
	}

	@Override
	public Set<IFunction> getFunctions() {
		// overridePredefinedFilter together with functionFilter, or taskFilter in getTasks, picks
		// the methods that are kept. The double cast through Set<?> only changes the static
		// element type.
		return (Set<IFunction>) (Set<?>) getFactory().getMethodFactory().createAllValid(getReflectionProject().getAllFunctionsAndTasks(true), overridePredefinedFilter, functionFilter);
	}

	@Override
	public Set<ITask> getTasks() {
		return (Set<ITask>) (Set<?>) getFactory().getMethodFactory().createAllValid(getReflectionProject().getAllFunctionsAndTasks(true), overridePredefinedFilter, taskFilter);
	}

	@Override
	public Set<IElaboratedInstance> getElaboratedInstances(String topModuleName) {
		// Wrappers are collected in order, and all exits turn this list into the returned set, so
		// an unresolved request gives an empty set.
		final List<ELInstanceElementWrapper> wrappers = new ArrayList<>();
		
		// the caller is using the filter for tops option
		LintDHUtils.GetTopsResult getTopsResult = null;
		// topModuleName must not be null, since isEmpty is called on it. An empty name selects
		// every top found by LintDHUtils.getTops, while any other name goes to the else branch.
		if(topModuleName.isEmpty()) {
			getTopsResult = LintDHUtils.getTops(getReflectionProject().getProject(), true);
		}
		
		if(getTopsResult != null) {
			List<IRfNamedElement> actualTops = getTopsResult.getElements();
			// When no tops are reported, the set is built from the still-empty list.
			if(actualTops == null) {
				return getFactory().getElaboratedInstanceFactory().createAll(wrappers.toArray(new ELInstanceElementWrapper[wrappers.size()]));
			}
			
			// collect every top and the instances below it
			for(IRfNamedElement actualTop : actualTops) {
				String mName = actualTop.getName();
				final ElementPath modulePath = LintDHUtils.getModulePath(getReflectionProject(), mName);
				// A top whose module path cannot be resolved is skipped without any error.
				if (modulePath == null) continue;
				// A root wrapper has a null instance, the module's own path and flag true. Its
				// instances are added right after it, so each top is followed by the instances
				// below it.
				ELInstanceElementWrapper rootWrapper = new ELInstanceElementWrapper(null, modulePath, true);
				wrappers.add(rootWrapper);
				addInstances(modulePath, wrappers);
			}
		}else {
			// the caller is specifying the module path
			
			// a name without '.' is a top module name, otherwise it is a full path
			ElementPath modulePath;
			// Example: "top" is looked up as a module name, while "top.u_dut" is parsed as a full
			// path.
			if (!topModuleName.contains(".")) {
				modulePath = LintDHUtils.getModulePath(getReflectionProject(), topModuleName);
			} else {
				modulePath = LintDHUtils.parsePath(topModuleName);
			}
			if (modulePath == null) return getFactory().getElaboratedInstanceFactory().createAll(wrappers.toArray(new ELInstanceElementWrapper[wrappers.size()]));			
			final ELInstanceElementWrapper wrapper = new ELInstanceElementWrapper(null, modulePath, true);
			wrappers.add(wrapper);	
			addInstances(modulePath, wrappers);		
		}
		return getFactory().getElaboratedInstanceFactory().createAll(wrappers.toArray(new ELInstanceElementWrapper[wrappers.size()]));
	}
	
	
	private void addInstances(ElementPath modulePath, List<ELInstanceElementWrapper> dest) {
		// Each instance found at modulePath is wrapped with the parent path (modulePath minus its
		// last segment) and flag false. They are appended in the map's iteration order.
		dest.addAll(LintDHUtils.getInstancesAt(getReflectionProject(), modulePath).values().stream()
				.map(x -> new ELInstanceElementWrapper(x, modulePath.removeLastSegment(), false))
				.collect(Collectors.toList()));
	}
	
}

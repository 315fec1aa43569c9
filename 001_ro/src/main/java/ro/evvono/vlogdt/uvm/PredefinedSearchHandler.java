/*
 * Runs one of three predefined searches over a SystemVerilog project: factory overrides, config-DB
 * getters, or config-DB setters, chosen by a command parameter. execute picks the project, finds
 * its uvm_pkg or else its ovm_pkg, and builds a text-search scope before calling the matching
 * builder. Each builder syncs the project files, gathers method elements from the library classes
 * for OVM and then UVM, turns each into a file search query, and groups them in one
 * AggregateSearchQuery. The builders read fScope, fUvmPkg and fOvmPkg, so they work only after
 * execute has set those fields in the same call.
 */
package ro.evvono.vlogdt.uvm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfGUISearchUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.search.AggregateSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public class PredefinedSearchHandler extends AbstractHandler {

	/**
	 * Name of the command parameter that execute reads; its value is compared against the three
	 * VAL_ constants to pick the search.
	 */
	private static final String NAME_PREDEFINED_SEARCH = "predefinedSearchName";

	private static final String VAL_FACTORY_OVERRIDES = "factoryOverrides";
	private static final String LABEL_FACTORY_OVERRIDES = "UVM Factory Overrides";

	private static final String VAL_CONFIG_DB_GET = "configDbGet";
	private static final String LABEL_CONFIG_DB_GET = "UVM Config DB Getters";

	private static final String VAL_CONFIG_DB_SET = "configDbSet";
	private static final String LABEL_CONFIG_DB_SET = "UVM Config DB Setters";

	private FileTextSearchScope fScope;
	private RfPackage fUvmPkg;
	private RfPackage fOvmPkg;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		// In test mode the project dialog is always used, even when a project is already selected.
		if (project == null || TestHelper.isTestMode()) {
			project = ProjectSelectionDialog.selectProject();
		}
		if (project == null) {
			return null;
		}
		
		// OVM is only looked up when the project has no UVM package
		fUvmPkg = XvmProjectChecker.checkXvmProject(project, RfXvmFactory.RfXvmType.UVM);
		fOvmPkg = fUvmPkg == null ? XvmProjectChecker.checkXvmProject(project, RfXvmFactory.RfXvmType.OVM) : null;

		if (fUvmPkg == null
				&& fOvmPkg == null) {
			MessageDialog
					.openInformation(
							Utils.getActiveShell(),
							"Not an XVM Project",
							(new StringBuilder("Project '")).append(project.getName())
									.append("' is not an XVM based SystemVerilog project.").toString());
			return null;
		}
		
		// The scope covers the whole project but only files whose extensions are registered for
		// the Verilog source content type.
		fScope = FileTextSearchScope.newSearchScope(
				new IResource[] {
					project
				},
				DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", true), false);

		AggregateSearchQuery query = null;
		// An unknown or absent parameter value leaves query null, and then no background search
		// is started below.
		if (VAL_FACTORY_OVERRIDES.equals(event.getParameter(NAME_PREDEFINED_SEARCH)) ) {
			query = makeFactoryOverridesQuery(project);
		} else if (VAL_CONFIG_DB_GET.equals(event.getParameter(NAME_PREDEFINED_SEARCH)) ) {
			query = makeConfigDbGetQuery(project);
		} else if (VAL_CONFIG_DB_SET.equals(event.getParameter(NAME_PREDEFINED_SEARCH)) ) {
			query = makeConfigDbSetQuery(project);
		}
		
		// In test mode the query, which may be null, goes to the test helper, and its result is
		// returned in place of null.
		if (TestHelper.isTestMode()) {
			return TestHelper.testRunQuery(query);
		} else if (query != null) {
			NewSearchUI.runQueryInBackground(query);
		}
		return null;
	}

	private AggregateSearchQuery makeConfigDbSetQuery(IProject project) {
		// If syncing fails, null is returned, so no search runs (test mode still gets the null).
		boolean done = VlogRfGUIReferencesUtils.synchFiles(project);
		if (!done) {
			return null;
		}
		
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		// OVM candidates come first, then UVM; because only one package field is set, one of these
		// two calls adds nothing.
		candidates.addAll(makeConfigDbSetQuery(RfXvmFactory.RfXvmType.OVM));
		candidates.addAll(makeConfigDbSetQuery(RfXvmFactory.RfXvmType.UVM));

		AggregateSearchQuery result = new AggregateSearchQuery(fScope, LABEL_CONFIG_DB_SET, project);
		// A candidate that yields no query is skipped, so the aggregate can end up empty but is
		// still returned and run.
		for (IRfNamedElement candidate : candidates) {
			BaseFileSearchQuery query = RfGUISearchUtils.getQuery(project, candidate, "ro.evvono.vlogdt.VlogNature");
			if (query == null) { 
				continue; // ignore and go to the next elem
			}
			result.addQuery(query);
		}
		return result;
	}

	/**
	 * Collects the setter methods for one library flavour; returns an empty list when that
	 * flavour's package was not found.
	 */
	private List<IRfNamedElement> makeConfigDbSetQuery(RfXvmFactory.RfXvmType type) {
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		
		RfPackage xvmPkg = null;
		if (type == RfXvmFactory.RfXvmType.OVM) {
			xvmPkg = fOvmPkg;
		} else {
			xvmPkg = fUvmPkg;
		}
		if (xvmPkg == null) {
			return candidates;
		}

		// The class prefix comes from the type's lower-case name, e.g. a type printed as UVM gives
		// uvm_component.
		String typeName = type.toString().toLowerCase();
		RfClass xvmComponent = xvmPkg.getClassWithPrefix(typeName + "_component", 1, 1); 
		if (xvmComponent != null) {
			// Each lookup result is added without a null check, as are the other
			// getFunctionWithPrefix results in these builders.
			candidates.add(xvmComponent.getFunctionWithPrefix("set_config_int", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponent.getFunctionWithPrefix("set_config_string", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponent.getFunctionWithPrefix("set_config_object", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
		}

		// Only UVM adds the config_db class; for OVM only the three component methods are
		// collected.
		if (type == RfXvmFactory.RfXvmType.UVM) {
			RfClass uvmConfigDb = xvmPkg.getClassWithPrefix("uvm_config_db", 1, 1);
			if (uvmConfigDb != null) {
				candidates.add(uvmConfigDb.getFunctionWithPrefix("set", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			}
		}

		return candidates;
	}

	/**
	 * Works like makeConfigDbSetQuery, but with the getter candidates and the getter label.
	 */
	private AggregateSearchQuery makeConfigDbGetQuery(IProject project) {
		boolean done = VlogRfGUIReferencesUtils.synchFiles(project);
		if (!done) {
			return null;
		}
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		candidates.addAll(makeConfigDbGetQuery(RfXvmFactory.RfXvmType.OVM));
		candidates.addAll(makeConfigDbGetQuery(RfXvmFactory.RfXvmType.UVM));

		AggregateSearchQuery result = new AggregateSearchQuery(fScope, LABEL_CONFIG_DB_GET, project);
		for (IRfNamedElement candidate : candidates) {
			BaseFileSearchQuery query = RfGUISearchUtils.getQuery(project, candidate, "ro.evvono.vlogdt.VlogNature");
			if (query == null) { 
				continue; // ignore and go to the next element
			}
			result.addQuery(query);
		}
		return result;
	}

	/**
	 * Mirror of the setter overload: get_config_* on the component class, plus config_db get for
	 * UVM only.
	 */
	private List<IRfNamedElement> makeConfigDbGetQuery(RfXvmFactory.RfXvmType type) {
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		
		RfPackage xvmPkg = null;
		if (type == RfXvmFactory.RfXvmType.OVM) {
			xvmPkg = fOvmPkg;
		} else {
			xvmPkg = fUvmPkg;
		}
		if (xvmPkg == null) {
			return candidates;
		}

		String typeName = type.toString().toLowerCase();
		RfClass xvmComponent = xvmPkg.getClassWithPrefix(typeName + "_component", 1, 1); 
		if (xvmComponent != null) {
			candidates.add(xvmComponent.getFunctionWithPrefix("get_config_int", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponent.getFunctionWithPrefix("get_config_string", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponent.getFunctionWithPrefix("get_config_object", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
		}

		if (type == RfXvmFactory.RfXvmType.UVM) {
			RfClass uvmConfigDb = xvmPkg.getClassWithPrefix("uvm_config_db", 1, 1);
			if (uvmConfigDb != null) {
				candidates.add(uvmConfigDb.getFunctionWithPrefix("get", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			}
		}

		return candidates;
	}

	/**
	 * Same sync, collect and aggregate steps as the config-DB builders, using the override
	 * candidates.
	 */
	private AggregateSearchQuery makeFactoryOverridesQuery(IProject project) {
		boolean done = VlogRfGUIReferencesUtils.synchFiles(project);
		if (!done) {
			return null;
		}
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		candidates.addAll(makeFactoryOverridesQuery(RfXvmFactory.RfXvmType.OVM));
		candidates.addAll(makeFactoryOverridesQuery(RfXvmFactory.RfXvmType.UVM));

		AggregateSearchQuery result = new AggregateSearchQuery(fScope, LABEL_FACTORY_OVERRIDES, project);
		for (IRfNamedElement candidate : candidates) {
			BaseFileSearchQuery query = RfGUISearchUtils.getQuery(project, candidate, "ro.evvono.vlogdt.VlogNature");
			if (query == null) { 
				continue; // ignore and go to the next element
			}
			result.addQuery(query);
		}
		return result;
	}

	/**
	 * Looks in four classes: component, factory, component_registry and object_registry. When all
	 * four exist, 4 + 4 + 2 + 2 = 12 candidates are added.
	 */
	private List<IRfNamedElement> makeFactoryOverridesQuery(RfXvmFactory.RfXvmType type) {
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		
		RfPackage xvmPkg = null;
		if (type == RfXvmFactory.RfXvmType.OVM) {
			xvmPkg = fOvmPkg;
		} else {
			xvmPkg = fUvmPkg;
		}
		if (xvmPkg == null) {
			return candidates;
		}

		String typeName = type.toString().toLowerCase();
		RfClass xvmComponent = xvmPkg.getClassWithPrefix(typeName + "_component", 1, 1); 
		if (xvmComponent != null) {
			candidates.add(xvmComponent.getFunctionWithPrefix("set_type_override_by_type", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponent.getFunctionWithPrefix("set_inst_override_by_type", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponent.getFunctionWithPrefix("set_type_override", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponent.getFunctionWithPrefix("set_inst_override", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
		}

		// For example, uvm_factory or ovm_factory, depending on the type passed in.
		RfClass xvmFactory = xvmPkg.getClassWithPrefix(typeName + "_factory", 1, 1); 
		if (xvmFactory != null) {
			candidates.add(xvmFactory.getFunctionWithPrefix("set_inst_override_by_type", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmFactory.getFunctionWithPrefix("set_inst_override_by_name", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmFactory.getFunctionWithPrefix("set_type_override_by_type", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmFactory.getFunctionWithPrefix("set_type_override_by_name", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
		}

		// The registry classes offer only the shorter set_type_override and set_inst_override
		// names.
		RfClass xvmComponentRegistry = xvmPkg.getClassWithPrefix(typeName + "_component_registry", 1, 1); 
		if (xvmComponentRegistry != null) {
			candidates.add(xvmComponentRegistry.getFunctionWithPrefix("set_type_override", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmComponentRegistry.getFunctionWithPrefix("set_inst_override", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
		}

		RfClass xvmObjectRegistry = xvmPkg.getClassWithPrefix(typeName + "_object_registry", 1, 1); 
		if (xvmObjectRegistry != null) {
			candidates.add(xvmObjectRegistry.getFunctionWithPrefix("set_type_override", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
			candidates.add(xvmObjectRegistry.getFunctionWithPrefix("set_inst_override", 1, 1, IRfNamedElement.AccessModifier.SHOW_PUBLIC));
		}

		return candidates;
	}
}

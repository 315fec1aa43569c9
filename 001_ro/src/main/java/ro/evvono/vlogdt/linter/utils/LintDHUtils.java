package ro.evvono.vlogdt.linter.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class LintDHUtils {

	static enum GetTopsResultType {
		RECOVERD_FROM_BUILD_CONFIG_XML, COMPUTED_FROM_BUILD_CONFIG
	}

	public static class GetTopsResult {
		public GetTopsResult(GetTopsResultType resultType, List<IRfNamedElement> elements) {
			this.resultType = resultType;
			this.elements = elements;
		}

		public List<IRfNamedElement> getElements() {
			return elements;
		}

		private List<IRfNamedElement> elements;

		public GetTopsResultType getResultType() {
			return resultType;
		}

		private GetTopsResultType resultType;
		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public boolean isEmpty() {
			return (elements == null || elements.isEmpty());
		}
	}

	public static Map<ElementPath, ELInstance> getInstances(RfProject project, IRfNamedElement elementToCheck) {
		ElementPath elementPath = TreePathUtils
				.toElementPath(TreePathUtils.findTreePathForElement(project.getProject(), elementToCheck));

		// Returns null when the element has no tree path.
		if (elementPath == null) {
			return null;
		} else {
			return project.getELManager().getMemory().getInstancesUnder(elementPath,
					false);
		}

	}

	public static Map<ElementPath, ELInstance> getInstancesAt(RfProject project, ElementPath elementPath) {
		if (elementPath == null) {
			return null;
		} else {
			return project.getELManager().getMemory().getInstancesUnder(elementPath,
					false);
		}

	}

	/**
	 * 
	 * Fill the map with the kind of bind target --> bind modules/instances
	 * e.g. : module1 -> module2 (bind foo1 fooModule1)
	 */
	public static void mapBindInstanceScopes(IRfNamedElement instanceOrModule,
			Map<IRfNamedElement, Set<IRfNamedElement>> bindInstMap) {
		// Elements other than modules and instances are ignored.
		if (!(instanceOrModule instanceof RfModule) && !(instanceOrModule instanceof RfInstance))
			return;

		List<IRfInstanceElement> bindInstances = new ArrayList<>();

		List<? extends IRfInstanceElement> binds = null;
		if (instanceOrModule instanceof RfInstance)
			binds = ((RfInstance) instanceOrModule).getBindInstances(Integer.MAX_VALUE);
		else
			binds = ((RfModule) instanceOrModule).getBindInstances(Integer.MAX_VALUE);

		if (binds == null)
			return;

		bindInstances.addAll(binds);

		// The map is keyed by bind target; the same element may be added under several targets,
		// and a set keeps each one at most once per target.
		for (IRfInstanceElement instance : bindInstances) {
			IRfNamedElement bindTarget = instance.getBindInstanceScope();
			Set<IRfNamedElement> instances = bindInstMap.get(bindTarget);
			if (instances == null)
				instances = new HashSet<IRfNamedElement>();

			instances.add(instanceOrModule);
			bindInstMap.put(bindTarget, instances);
		}
	}

	/**
	 * 
	 * Retrieves the design elements (tops) of a given project.
	 * 
	 * @param project
	 *            IProject to retrieve the tops from.
	 * @param forceCompute
	 *            if true, the tops are computed from the elaboration manager's local designs; if false, the selected
	 *            tops of the project are used
	 * 
	 * @return <b>null</b> if project is null;<br>
	 *         <b>null</b> if <code>RfMixedLangProject</code> cannot be found for the specified <code>IProject</code>;
	 *         <br>
	 *         <b>null</b> if no <i>top</i> design elements were found;<br>
	 *         otherwise a <code>GetTopsResult</code> containing the found tops.
	 */
	public static GetTopsResult getTops(IProject project, boolean forceCompute) {

		if (project == null)
			return null;

		RfMixedLangManager mixedLangMgr = RfMixedLangManager.getInstance();
		RfMixedLangProject mixedProject = mixedLangMgr.getRfMixedLangProject(project, false);
		if (mixedProject == null)
			return null;

		List<IRfDesignElement> tops = null;

		if (forceCompute) {
			// Forced computation takes the local designs sorted by name; otherwise the selected
			// tops are used.
			tops = getSortedDesignElements(mixedProject);
		} else {
			tops = mixedProject.getAllSelectedTops(false);
		}

		if (tops == null || tops.isEmpty())
			return null;

		// Always tagged as computed from the build config, whichever source gave the tops, and
		// copied into a fresh list.
		return new GetTopsResult(GetTopsResultType.COMPUTED_FROM_BUILD_CONFIG, new ArrayList<>(tops));

	}

	public static List<IRfDesignElement> getSortedDesignElements(RfMixedLangProject mixedProject) {
		ELManager elManager = mixedProject.getELManager();
		if (elManager == null) {
			return Collections.emptyList();
		}
		List<IRfDesignElement> tops = elManager.getLocalDesigns(false);

		if (tops == null || tops.isEmpty()) {
			return Collections.emptyList();
		} else {
			// Sorting happens in place on the list returned by the elaboration manager.
			Collections.sort(tops, (e1, e2) -> e1.getName().compareTo(e2.getName()));
		}
		
		return tops;
	}

	public static ElementPath getModulePath(RfProject vlogProject, String moduleName) {
		RfModule[] modules = vlogProject.getAllModules();
		if (modules == null) {
			return null;
		}

		for (RfModule rfModule : modules) {
			// The first module with a matching name wins; moduleName must not be null.
			if (moduleName.equals(rfModule.getName())) {
				return TreePathUtils
						.toElementPath(TreePathUtils.findTreePathForElement(vlogProject.getProject(), rfModule));
			}
		}
		return null;
	}

	/**
	 * Parses a dot-separated {@link ElementPath}, dropping the <code>@(...)</code> index suffix from every component
	 * except the last one.
	 */
	public static ElementPath parsePath(String elPath) {
		if (elPath == null) {
			return null;
		}

		// strip the indexes from all components but the last
		String[] split = elPath.split("\\.");
		// The last component keeps its index, so "a@(0).b@(1)" becomes "a", "b@(1)".
		for (int i = 0; i < split.length - 1; i++) {
			String peek = split[i];
			int indexOf = peek.indexOf("@(");
			if (indexOf >= 0) {
				split[i] = peek.substring(0, indexOf);
			}
		}
		return ElementPath.create(split);
	}
}

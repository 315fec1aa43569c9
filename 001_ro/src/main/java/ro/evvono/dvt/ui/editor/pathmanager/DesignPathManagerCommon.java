package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

/**
 * The DesignPathManagerCommon abstract base class provides common methods
 * and structures to all DesignPathManager implementations.
 */
public abstract class DesignPathManagerCommon {
	/** Map of projects and their state (ENABLED, DISABLED, UNKNOWN) */
	private Map<String, Boolean> projectStates;

	/**
	 * One region tree per host; plain HashMap, so access is not synchronized, unlike
	 * projectStates.
	 */
	private Map<IDVTBreadcrumbTextHost, RegionTreeCommon> regionTrees = new HashMap<IDVTBreadcrumbTextHost, RegionTreeCommon>();

	public final static ElementPath emptyPath = ElementPath.EMPTY_PATH;

	public abstract void updatePath(IDVTBreadcrumbTextHost host, ElementPath path);

	protected DesignPathManagerCommon() {
		// Concurrent map because project states may be read and written from different threads; a
		// name with no entry reads as not enabled.
		projectStates = new ConcurrentHashMap<String, Boolean>();
	}

	/**
	 * Checks whether the given project is enabled; a null project counts as enabled.
	 * @param project
	 */
	public boolean isProjectEnabled(IProject project) {
		if (project == null) {
			return true;
		}
		// Keyed by project name, so two projects with the same name share one state.
		Boolean enabled = projectStates.get(project.getName());
		// No stored state counts as false, so an unknown project behaves like a disabled one.
		return enabled == null ? false : enabled;
	}

	/**
	 * Sets the project state to ENABLE
	 * @param project
	 */
	public void enableProject(IProject project) {
		if (project == null) {
			return;
		}
		this.
			projectStates.put(project.getName(), true);
	}

	/**
	 * Sets the enabled status of a project to DISABLE (false)
	 * @param project
	 */
	public void disableProject(IProject project) {
		if (project == null) {
			return;
		}
		this.projectStates.
			put(project.getName(), false);
	}

	/**
	 * Clears the project of any status it has.
	 * @param project
	 */
	public void clearProjectState(IProject project) {
		if (project == null) {
			return;
		}
		this.projectStates.
			remove(project.getName());
	}

	protected Set<Map.Entry<IDVTBreadcrumbTextHost, RegionTreeCommon>> getRegionEntries(){
		return this.regionTrees.entrySet();
	}
	
	protected RegionTreeCommon getRegionTree(IDVTBreadcrumbTextHost host) {
		return this.regionTrees.get(host);
	}
	
	protected void setRegionTree(IDVTBreadcrumbTextHost host, RegionTreeCommon tree) {
		this.regionTrees.put(host, tree);
	}
	
	public boolean hasRegionTree(IDVTBreadcrumbTextHost host) {
		RegionTreeCommon region = this.regionTrees.get(host);
		if (region != null)
			return true;
		return false;
	}

	/**
	 * The flag is inverted before being passed to setCancelled, so true marks the tree active.
	 */
	public void setRegionTreeActive(IDVTBreadcrumbTextHost host, boolean status) {
		RegionTreeCommon tree = this.regionTrees.get(host);
		if (tree == null){
			return;
		}
		tree.setCancelled(!status);
	}

	/**
	 * Ready only for a DVTEditor that has both a file and a path provider; any other host type is
	 * never ready.
	 */
	public boolean isEditorReady(IDVTBreadcrumbHost host) {
		if (! (host instanceof DVTEditor)) {
			return false;
		}
		DVTEditor editor = (DVTEditor) host;
		if (editor.getFile2() == null) {
			return false;
		}
		if (editor.getPathProvider() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a new host to the tree of regions
	 * @param host
	 */
	public void registerHost(IDVTBreadcrumbTextHost host) {
		// The objection is raised on every exit, including the early ones, so anyone waiting on
		// DESIGN_PATH_MANAGER_READY is released whether or not a tree was created.
		if (! isEditorReady(host)) {
			ObjectionManager.getInstance().raise(Objection.DESIGN_PATH_MANAGER_READY);
			return;
		}

		RegionTreeCommon regionTree = this.regionTrees.get(host);
		if (regionTree != null) {
			ObjectionManager.getInstance().raise(Objection.DESIGN_PATH_MANAGER_READY);
			return;
		}

		// New trees start cancelled; path lookups return null until the tree is marked otherwise
		// or the caller forces the lookup.
		regionTree = new RegionTree(host);
		regionTree.setCancelled(true);
		this.regionTrees.put(host, regionTree);

		ObjectionManager.getInstance().raise(Objection.DESIGN_PATH_MANAGER_READY);
	}

	/**
	 * Removes the tree of regions of the given host
	 * @param host
	 */
	public void removeRegionTree(IDVTBreadcrumbTextHost host) {
		// A host that is no longer ready keeps its tree in the map, because this check returns
		// before the removal.
		if (! isEditorReady(host)) {
			return;
		}
		RegionTreeCommon childRegionTree = this.regionTrees.get(host);
		if (childRegionTree == null) {
			return;
		}
		// The tree is cleared before it is dropped from the map.
		childRegionTree.clearAll();
		this.regionTrees.remove(host);
	}

	public ElementPath getElementPath(IDVTBreadcrumbTextHost host) {
		return findElementPath(host, 0, true, false);
	}

	public ElementPath findElementPath(IDVTBreadcrumbTextHost host, int offset, boolean forward, boolean force) {
		// An enabled project yields the shared empty path; a missing or cancelled tree yields
		// null, so callers must handle both results.
		if (isProjectEnabled(host.getProject())) {
			return emptyPath;
		}
		RegionTreeCommon regionTree = this.regionTrees.get(host);
		if (regionTree == null) {
			return null;
		}
		// force bypasses only the cancelled check, not the missing-tree check.
		if (regionTree.isCancelled() && ! force) {
			return null;
		}
		return regionTree.getPathAt(offset, forward, false, false);
	}

	/**
	 * Retrieves the region that contains the given text position (textOffset) from the specified host.
	 * @param documentStatus true if the document state is synchronized with editor's state otherwise false.
	 */
	public IRegion findRegion(IDVTBreadcrumbHost host, int textOffset, boolean documentStatus) {
		if (host == null) {
			return null;
		}
		if (isProjectEnabled(host.getProject())) {
			return null;
		}
		RegionTreeCommon regionTree = this.regionTrees.get(host);
		if (regionTree == null) {
			return null;
		}
		// documentStatus plays the same role here as force in findElementPath.
		if (regionTree.isCancelled() && ! documentStatus) {
			return null;
		}
		return regionTree.getRegion(textOffset);
	}
	
	public boolean isRegionActive(IDVTBreadcrumbHost host) {
		if (!isProjectEnabled(host.getProject())) {
			return false;
		}
		RegionTreeCommon regionTree = this.regionTrees.get(host);
		if (regionTree == null) {
			return false;
		}
		return regionTree.anyChildHasPath ();
	}

	// needed to truncate the path that comes from instances to only path that is existent in the editor
	public ElementPath trimPathToScope(IProject project, IRfNamedElement scope, ElementPath path) {
		// Any missing input returns the path unchanged, including a null path.
		if (scope == null || path == null || path.isEmpty() || project == null) {
			return path;
		}
		if (scope instanceof IRfBlockElement) {
			return path;
		}

		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null) {
			return path;
		}

		ELInstance instance = memory.getInstance(path);
		if (instance == null) {
			return path;
		}
		// Trimming stops when the instance at the path resolves to the scope that encloses the
		// given scope.
		IRfScopeElement scopeToRemove = scope.getEnclosingScope();

		// VHDL entities are resolved through the VHDL form of the instance's named element.
		boolean vhdlElaboration = IRfNamedElement.ElementKind.VHDL_ENTITY == DesignUtils.getDesignKind(scopeToRemove);
		IRfNamedElement testedScope = instance.getNamedElement(vhdlElaboration);
		// Only block segments are stripped from the end; the first non-block segment returns the
		// path as it is. Example: with top.blk1.blk2 where both blk segments are blocks and top
		// resolves to the target scope, the result is top.
		while (testedScope != scopeToRemove) {
			if (memory.isBlockAt(path)) {
				path = path.removeLastSegment();
				if (path.isEmpty()) {
					return path;
				}
				// Assumes every shorter prefix of an elaborated path has an instance; the result
				// is dereferenced without a null check.
				instance = memory.getInstance(path);
				testedScope = instance.getNamedElement(vhdlElaboration);
			} else {
				return path;
			}
		}
		return path;
	}

	// method that determines if we can access certain elements from a scope (inside an instance or the design, upper, same)
	public boolean canReferenceFrom(IRfNamedElement elementToBeReferenced, IRfScopeElement refferingScope) {
		if (elementToBeReferenced instanceof IRfInstanceElement) { // instance ok from everywhere
			return true;
		}
		// Set to 1 for hierarchical references; the check then uses the reference's first segment.
		int hierarchicalPosition = 0;
		if (elementToBeReferenced instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalElement = (HierarchicalElement) elementToBeReferenced;
			hierarchicalPosition = 1;
			elementToBeReferenced = hierarchicalElement.getFirstSegment();
		}

		if (refferingScope instanceof IRfDefElement) {
			// A definition is replaced by its named element before the instance check.
			refferingScope = ((IRfDefElement)refferingScope).getNamedElement();
		}

		if (!(refferingScope instanceof IRfInstanceElement) || elementToBeReferenced == null) {
			return false; // scope is not an instance or there is no element, so we should return false
		}
		// walk up all enclosing scopes of the referring scope and check the design elements among them
		for (IRfScopeElement enclosing = refferingScope.getEnclosingScope(); enclosing != null; enclosing = enclosing.getEnclosingScope()) {
			if (enclosing instanceof IRfDesignElement) {
				// Fields, ports, parameters and, for hierarchical references, instances are not
				// relative when declared directly in one of the enclosing designs.
				if ((hierarchicalPosition != 0 && elementToBeReferenced instanceof IRfInstanceElement) ||
						elementToBeReferenced instanceof IRfFieldElement ||
						RfSearchUtils.isPortOrParameterElement(elementToBeReferenced)) {
					if (enclosing.equals(elementToBeReferenced.getEnclosingScope())) {
						return false;
					}
				}
				// A design element that is one of the enclosing designs is also not relative.
				if (elementToBeReferenced instanceof IRfDesignElement) {
					if (enclosing.equals(elementToBeReferenced)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public ElementPath findElementPathAt(DVTEditor editor, int offset, IRfNamedElement elementToBeReferenced,
			IRfScopeElement refferingScope, boolean forward, boolean documentStatus, boolean projectStatus) {

		if (editor == null || elementToBeReferenced == null) {
			return null;
		}

		if (isProjectEnabled(editor.getProject())) {
			return emptyPath;
		}

		RegionTreeCommon regionTree = getRegionTree(editor);

		// Only the concrete RegionTree is accepted, because currentPath is needed as a fallback.
		if (!(regionTree instanceof RegionTree)) {
			return null;
		}

		if (regionTree.isCancelled() && ! documentStatus) {
			return null;
		}

		boolean isRelative = canReferenceFrom(elementToBeReferenced, refferingScope);
		ElementPath path = regionTree.getPathAt(offset, forward, isRelative, projectStatus);

		ElementPath truncatedPath =  trimPathToScope(editor.getProject(), elementToBeReferenced, path);

		// When getPathAt yields null, trimming keeps null and the tree's current path is returned
		// instead.
		return truncatedPath != null ? truncatedPath : ((RegionTree) regionTree).currentPath();
	}
	
	/**
	 * Returns the {@link ElementPath} of the specified element.
	 * @param host {@link DVTEditor}
	 * @param elementToBeReferenced
	 * @param projectStatus
	 */
	public ElementPath findDeclarationPath(DVTEditor host, IRfNamedElement elementToBeReferenced, boolean projectStatus) {
		if (host == null){
			return null;
		}
		if (isProjectEnabled(host.getProject())) {
			return emptyPath;
		}
		RegionTreeCommon regionTree = getRegionTree(host);
		if (! (regionTree instanceof RegionTree)) {
			return null;
		}
		// Here projectStatus, not documentStatus, overrides the cancelled state.
		if (regionTree.isCancelled() && ! projectStatus) {
			return null;
		}
		return ((RegionTree) regionTree).getPathOfElement(elementToBeReferenced);
	}
	
	/**
	 * Returns the list of {@link IRfNamedElement} that leads to the last instance in specified path.
	 * @param project {@link IProject}
	 * @param path {@link ElementPath} to be searched.
	 */
	public List<IRfNamedElement> getInstanceChain(IProject project, ElementPath path) {
		if (path == null || path.isEmpty()) {
			return Collections.emptyList();
		}
		ELManager elMgr = RfMixedLangManager.getInstance().getELManager(project);
		if (elMgr == null) {
			return Collections.emptyList();
		}
		// Lookups in the elaboration memory expect the elaboration form of the path.
		path = path.toElaborationForm();
		IELMemory elMemory = elMgr.getMemory();
		List<IRfNamedElement> instanceChain = new LinkedList<IRfNamedElement>();
		while (path != null && ! path.isEmpty()) {
			ELInstance currentInstance = elMemory.getInstance(path);
			// The path is shortened before the null checks, so prefixes without an instance or
			// element are skipped rather than ending the loop.
			path = path.removeLastSegment();
			if (currentInstance == null) {
				continue;
			}
			IRfInstanceElement currentElement = currentInstance.getElement();
			if (currentElement == null) {
				continue;
			}
			IRfNamedElement chainElement = currentElement;
			if (currentElement instanceof DummyInstance) { // a dummy instance is replaced by its design
				chainElement = ((DummyInstance)currentElement).design;
			}
			// Inserting at the front orders the chain from the outermost instance to the
			// innermost; LinkedList keeps this cheap.
			instanceChain.add(0, chainElement);
		}
		return instanceChain;
	}
	
	public boolean containsOffset(IRegion region, int offset) {
		if (region == null) {
			return false;
		}
		// Inclusive of one position past the region end. Example: offset 10 and length 5 accept
		// offsets 10 through 16.
		if (offset >= region.getOffset() && offset <= region.getOffset()+region.getLength()+1) {
			return true;
		}
		return false;
	}
}

package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

/**
 * Represents the basic implementation of the tree of cached regions. This is
 * the implementation shared by the VHDL and Verilog designs.
 * 
 */
public abstract class RegionTreeCommon {
	
	/**
	 * Host of the breadcrumb this tree is built for.
	 */
	private IDVTBreadcrumbTextHost breadcrumbHost;
	
	/**
	 * Root node of the tree.
	 */
	private RegionTreeNode rootNode;
	
	/**
	 * Map of paths, indexed by reference to the respective definition element.
	 */
	private Map<IRfDefElement, ElementPath> paths;
	
	/**
	 * Nodes created on demand, indexed by their definition element.
	 */
	private Map<IRfDefElement, RegionTreeNode> nodes;

	/**
	 * Map of paths for synthetic nodes.
	 */
	private Map<RegionTreeNode, ElementPath> nodePaths;
	
	/**
	 * Set to true when the region/path tree building was cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Constructor for the tree. Initializes members whose null values have
	 * some special meaning.
	 * 
	 * @param breadcrumbHost
	 */
	protected RegionTreeCommon(final IDVTBreadcrumbTextHost breadcrumbHost) {
		this.breadcrumbHost = breadcrumbHost;
		// Starts non-null so hasPaths, isPathFor and getAllPaths work before any build; clearAll
		// sets these maps to null, which the null checks elsewhere rely on.
		paths = new LinkedHashMap<>(1);
		nodePaths = new LinkedHashMap<>(1);
	}
	
	/**
	 * Get the host of the breadcrumb this tree is built for.
	 * 
	 * @return
	 */
	protected IDVTBreadcrumbTextHost getBreadcrumbHost() {
		return breadcrumbHost;
	}
	
	/**
	 * Getter for design path provider, retrieved from the host.
	 * 
	 * @return
	 */
	protected IDesignPathProvider getDesignPathProvider() {
		return breadcrumbHost != null ? breadcrumbHost.getPathProvider() : null;
	}
	
	/**
	 * Getter for the project which contains the breadcrumb.
	 * 
	 * @return
	 */
	protected IProject getProject(){
		return breadcrumbHost != null ? breadcrumbHost.getProject() : null;
	}
	
	/**
	 * Initializes a black-box node, which only maps an interval of the document.
	 * 
	 * @param parent
	 * @param offset
	 * @param length
	 * @return
	 */
	protected RegionTreeNode createRegionNode(final RegionTreeNode parent,
			final int offset, final int length) {
		return RegionTreeNode.createSpan(parent, offset, length);
	}

	/**
	 * Method which initializes the root node of the tree of regions.
	 * 
	 * @param currentDocument
	 * @param currentElement
	 * @param definitionsFile
	 */
	protected void initRoot(final IDocument currentDocument,
			final IRfDefElement currentElement, final IRfFileDef definitionsFile) {
		rootNode = RegionTreeNode.createRoot(currentDocument, currentElement,
				definitionsFile);
	}

	/**
	 * Getter for the root node.
	 * 
	 * @return
	 */
	protected RegionTreeNode getRoot() {
		return rootNode;
	}

	/**
	 * Checks if the given node is the root.
	 * 
	 * @param node
	 * @return
	 */
	protected boolean isRoot(final RegionTreeNode node){
		if (node == rootNode) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the given node is the root which keeps a declaration, and not
	 * only a file definition.
	 * 
	 * @param node
	 * @return
	 */
	protected boolean isRootWithDeclaration(final RegionTreeNode node){
		if (!isRoot(node)) {
			return false;
		}
		
		IRfDefElement element = node.getElement();
		if (element != null && !(element instanceof IRfFileDef)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Checks whether the given node has a file definition.
	 * 
	 * @param node
	 * @return
	 */
	private boolean hasFileDef(final RegionTreeNode node){
		if (node.getDefFile() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Resets the paths cache.
	 */
	protected void resetPaths() {
		paths = new LinkedHashMap<IRfDefElement, ElementPath>();
	}

	/**
	 * Returns true if there is at least one path cached.
	 * 
	 * @return
	 */
	protected boolean hasPaths() {
		if (paths != null && !paths.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Getter for the whole map of paths.
	 * 
	 * @return
	 */
	protected Map<IRfDefElement, ElementPath> getPaths() {
		return paths;
	}
	
	/**
	 * Re-elaborates the declarations of the instance found at the given path
	 * when their cached path differs from it.
	 * 
	 * @param elaboration
	 */
	public void resolveDeclarations(final ElementPath elaboration) {
		if (elaboration == null){
			return;
		}
		
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(getProject());
		if (elMemory == null) {
			return;
		}
		
		ElementPath resolvablePath = elaboration.toElaborationForm();
		ELInstance instance = elMemory.getInstance(resolvablePath);
		if (instance == null || instance.isEncrypted()) {
			return;
		}
		
		// Parsed as (paths present and not cancelled) or canElaborate(); canElaborate runs only
		// when the cache is missing or cancelled, and may rebuild it as a side effect.
		if (getPaths() != null && !isCancelled() || canElaborate()) {
			// Both the original (true) and copy (false) named elements are checked, since either
			// may carry the declaration that owns a cached path.
			IRfDefElement originalEl = instance.getNamedElement(true).getDeclaration();
			IRfDefElement copyEl = instance.getNamedElement(false).getDeclaration();
			if (originalEl == null && copyEl == null) {
				return;
			}

			// A declaration is re-elaborated only when it already has a cached path and that path
			// differs from the requested one, so unknown declarations are left out of the cache.
			if (hasPath(originalEl) && !isPathFor(resolvablePath, originalEl)) {
				// Each call gets a fresh on-hold set so nodes held back by the first elaboration
				// do not affect the second.
				elaborateDeclaration(originalEl, resolvablePath, new HashSet<RegionTreeNode>(),
						true, null);
			}
			if (hasPath(copyEl) && !isPathFor(resolvablePath, copyEl)) {
				elaborateDeclaration(copyEl, resolvablePath, new HashSet<RegionTreeNode>(),
						true, null);
			}
			
		}
		else{
			return;
		}
	}
	
	/**
	 * Adds the path for the given declaration element in the map.
	 * 
	 * @param decl
	 * @param path
	 */
	protected void putPath(final IRfDefElement decl, final ElementPath path) {
		paths.put(decl, path);
	}
	
	/**
	 * Checks if the cached path for the given declaration is the same with
	 * the one provided for comparison.
	 * 
	 * @param fixPath
	 * @param decl
	 * @return
	 */
	protected boolean isPathFor(final ElementPath fixPath, final IRfDefElement decl){
		if (fixPath != null && paths != null) {
			ElementPath otherPath = paths.get(decl);
			return fixPath.equals(otherPath);
		}
		
		return false;
	}
	
	/**
	 * Checks if the map of paths contains a path for the given element.
	 * 
	 * @param declaration
	 * @return
	 */
	protected boolean hasPath(final IRfDefElement declaration){
			// Returns true even when the key maps to null, which clearNodePaths stores; use
			// hasPathFor to test for a non-null path.
			return paths != null ? paths.containsKey(declaration) : false;
	}
	
	/**
	 * Retrieves the cached path from the map.
	 * 
	 * @param decl
	 * @return
	 */
	protected ElementPath getPath(final IRfDefElement decl) {
		// Throws NullPointerException after clearAll, since paths is then null.
		return paths.get(decl);
	}
	
	/**
	 * Resets the nodes cache.
	 */
	protected void resetNodes() {
		nodes = new HashMap<IRfDefElement, RegionTreeNode>();
	}
	
	/**
	 * Getter for the cached node of the given declaration.
	 * 
	 * @param decl
	 * @return
	 */
	protected RegionTreeNode getNode(final IRfDefElement decl) {
		// The nodes map is null until resetNodes runs and again after clearAll or resetCancelled,
		// so callers must reset it first.
		return nodes.get(decl);
	}
	
	/**
	 * Adds the node for the given declaration.
	 * 
	 * @param decl
	 * @param node
	 */
	protected void putNode(final IRfDefElement decl, final RegionTreeNode node){
		nodes.put(decl, node);
	}
	
	/**
	 * Checks whether this tree has a cached node for the given declaration.
	 * 
	 * @param decl
	 * @return
	 */
	protected boolean hasNode(final IRfDefElement decl){
		return nodes.containsKey(decl);
	}

	/**
	 * Getter for the map of paths for synthetic nodes
	 * 
	 * @return
	 */
	protected Map<RegionTreeNode, ElementPath> getNodePaths() {
		return nodePaths;
	}

	/**
	 * Setter for the map of paths for synthetic nodes
	 * 
	 * @param nodeVals
	 */
	protected void setNodePaths(final Map<RegionTreeNode, ElementPath> nodeVals) {
		nodePaths = nodeVals;
	}
	
	/**
	 * Adds a synthetic-node path in the map.
	 * 
	 * @param node
	 * @param path
	 */
	protected void putNodePath(final RegionTreeNode node,
			final ElementPath path) {
		nodePaths.put(node, path);
	}

	/**
	 * Removes the path for the given synthetic node.
	 * 
	 * @param node
	 */
	protected void removeNodePath(final RegionTreeNode node) {
		nodePaths.remove(node);
	}
	
	/**
	 * Method for getting the region at the specified offset, or null when
	 * only the root contains it.
	 * 
	 * @param offset
	 * @return
	 */
	public synchronized IRegion getRegion(final int offset) {
		RegionTreeNode node = findNodeAt(rootNode, offset);
		// The root spans the whole document, so landing on it means no narrower region exists and
		// null is returned.
		if (node == null || node == rootNode) {
			return null;
		}

		return node.getRegion();
	}
	
	/**
	 * Method which searches for a path for an element occurrence.
	 * 
	 * @param currentParent the parent path.
	 * @param currentElement the element occurrence.
	 * @param pathProvider the path provider for the project.
	 * @param pm the progress monitor
	 * @return the resolved path, or null.
	 */
	protected ElementPath findPathForElement(ElementPath currentParent,
			IRfDefElement currentElement, IDesignPathProvider pathProvider,
			IProgressMonitor pm) {
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(
				getProject());
		if (elMemory == null) {
			return null;
		}

		/* For each one of the related elements */
		for (IRfNamedElement relatedEl : pathProvider
				.getRelatedElements(currentElement)) {
			if (relatedEl == null) {
				continue;
			}

			/* If a long operation was canceled ... */
			if (pm != null && pm.isCanceled()) {
				// Cancellation also drops the whole tree and caches, so the next query must
				// rebuild them.
				resetCancelled();
				return null;
			}

			if (relatedEl instanceof IRfBlockElement) {
				IRfBlockElement block = (IRfBlockElement) relatedEl;
				ELInstance match = null;

				ElementPath blockPath = ElementPath.join(currentParent,
						block.getName());

				// A loop generate's stored key carries its iteration index, so the entry lookup
				// replaces the joined name with the real key.
				if (block.isLoopGenerate()) {
					/**
					 * Loop generates are looked up by entry, which also gives
					 * the actual path
					 */
					Map.Entry<ElementPath, ELInstance> entry = elMemory
							.getEntry(blockPath);
					if (entry != null) {
						blockPath = entry.getKey();
						match = entry.getValue();
					}
				} else {
					match = elMemory.getInstance(blockPath);
				}
				// A missing instance for a block ends the search for all remaining related
				// elements, not just this one.
				if (match == null) {
					return null;
				}

				// The element may match the elaborated copy, the original, or the pre-elaboration
				// VHDL design of the instance; any match yields this block path.
				if (relatedEl.equals(match.getNamedElement(false))) {
					return blockPath;
				}
				if (relatedEl.equals(match.getNamedElement(true))) {
					return blockPath;
				}
				
				IRfInstanceElement instance = match.getElement();
				if (instance == null) {
					return null;
				}
				if (relatedEl.equals(instance
						.getVHDLPreElaborationDesign())) {
					return blockPath;
				}

			} else {
				/**
				 * Other elements do not store instances, but they may have
				 * a path
				 */
				ElementPath path = IDesignPathProviderCommon
						.findChildPath(elMemory,
								currentParent, relatedEl, true);
				if (path != null) {
					return path;
				}
			}
		}

		return null;
	}

	/**
	 * Method for searching for an element's corresponding node in the tree.
	 * 
	 * @param searchedIn
	 * @param offset
	 * @return
	 */
	protected RegionTreeNode findNodeAt(final RegionTreeNode searchedIn,
			final int offset) {
		if (searchedIn == null) {
			return null;
		}

		// Recursion stops at a leaf even when the leaf does not contain the offset; only the
		// caller's containsOffset check guards entry.
		if (!searchedIn.hasChildren()) {
			/* Leaf node */
			return searchedIn;
		}

		// Children are kept sorted by offset, so the first containing child is the innermost
		// candidate at this level.
		for (RegionTreeNode child : searchedIn.getChildren()) {
			if (child.containsOffset(offset)) {
				return findNodeAt(child, offset);
			}
		}

		/* If the node has children, but none of them contains the offset */
		return searchedIn;
	}
	
	/**
	 * Method which initializes the cancelled flag.
	 * 
	 * @param cancelled
	 */
	protected void setCancelled(final boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	/**
	 * Method which returns the value of the cancelled flag.
	 * @return
	 */
	protected boolean isCancelled(){
		return cancelled;
	}
	
	/**
	 * Retrieves the path corresponding to the region which contains the offset.
	 * 
	 * @param offset
	 * @param node
	 * @param elaborate
	 * @return
	 */
	protected ElementPath pathAt(final int offset,
			final RegionTreeNode node, final boolean elaborate){
		boolean hasChildren = rootNode.hasChildren();
		
		// On the root, an offset before its first child, or any offset when there is only one
		// child, is attributed to that first child.
		if (isRoot(node) && hasChildren) {
			List<RegionTreeNode> rootChildren = rootNode.getChildren();
			// Only reached when the root has children, so index 0 exists.
			RegionTreeNode firstChild = rootChildren.get(0);
			if (firstChild == null){
				return null;
			}
			
			if (offset <= firstChild.getOffset()) {
				/* Before the first child */
				return pathOfNode(firstChild, elaborate);
			}
			if (rootChildren.size() == 1) {
				/* After the only child */
				return pathOfNode(firstChild, elaborate);
			} 
			else{
				// With several children and no containing child, the root's own declaration path
				// is used.
				return pathOfNode(node, elaborate);
			}
		}
		else{
			return pathOfNode(node, elaborate);
		}
	}
	
	/**
	 * Method for getting the path associated with a node.
	 * 
	 * @param node
	 * @param elab
	 * @return
	 */
	private ElementPath pathOfNode(final RegionTreeNode node, final boolean elab) {
		IRfDefElement elemForPath = declarationOf(node, elab);
		if (elemForPath == null) {
			return null;
		}

		// A key mapped to null by clearNodePaths also yields null here.
		ElementPath path = paths.get(elemForPath);
		if (path == null) {
			return null;
		}

		return path;

	}
	
	/**
	 * Returns the declaration object (element) of the given node. If
	 * elaboration is not allowed and the element is relevant for paths,
	 * returns the element of the parent node.
	 * 
	 * @param node
	 * @param elab
	 * @return
	 */
	protected IRfDefElement declarationOf(final RegionTreeNode node,
			final boolean elab) {
		
		if (node == null) {
			return null;
		}
		
		IDesignPathProvider pathProvider = getDesignPathProvider();
		if (pathProvider == null)
			return null;
		
		IRfDefElement elem = node.getElement();
		// With elaboration the node's own element is returned; without it, a path-relevant element
		// defers to its parent's element.
		if (elab) {
			return elem; // Get element for path
		} 

		if (!pathProvider.isDefRelevant(elem)) {
			return elem;
		} 

		RegionTreeNode parentNode = node.getParent();
		if (parentNode == null) {
			return null;
		}

		return parentNode.getElement();
	}
	
	/**
	 * Clears the node paths in the current subtree only.
	 * 
	 * @param node
	 * @param declaration
	 */
	protected void clearNodePaths(final RegionTreeNode node,
			final boolean declaration) {
		
		if (node == null) {
			return;
		}
		
		// Maps the element to null rather than removing it, so hasPath stays true for it.
		putPath(node.getElement(), null);

		// Synthetic paths are dropped only for unresolved nodes and only when declaration paths
		// are being cleared.
		if (node.isUnresolved(getDesignPathProvider()) && declaration) {
			removeNodePath(node);
		}
		
		if (node.getChildren() == null) {
			return;
		}

		for (RegionTreeNode child : node.getChildren()) {
			clearNodePaths(child, declaration);
		}
		
	}

	/**
	 * Traverses the tree from the root going down to the node corresponding to
	 * the given text offset, than retrieves the path.
	 * 
	 * @param off Specified text offset.
	 * @param declaration True if declaration path is needed, and false otherwise.
	 * @param elaboration True if elaboration is allowed, false otherwise.
	 * @param hdl1993 True if hierarchical accesses at the offset should be resolved.
	 * @return Resulting path.
	 */
	public synchronized ElementPath getPathAt(final int off,
			final boolean declaration, final boolean elaboration,
			final boolean hdl1993) {

		// Nothing can be answered while paths are empty or building was cancelled, unless
		// canElaborate succeeds in rebuilding them.
		if (isResolvable() && !canElaborate()) {
			return null;
		}
		
		RegionTreeNode parent = findNodeAt(getRoot(), off);
		if (parent == null) {
			return null;
		}

		IDesignPathProvider pathProvider = getDesignPathProvider();
		if (pathProvider == null) {
			return null;
		}
		
		// Hierarchical access paths take precedence; a synthetic node already holds its resolved
		// path in nodePaths.
		if (hdl1993) {
			if (parent.isSynthetic()) {
				return nodePaths.get(parent);
			} else {
				ElementPath facto = findHierarchicalPath(parent, off);
				if (facto != null) {
					return facto;
				}
			}
		}
		// Synthetic nodes have no element, so the rest of the lookup uses the real parent.
		if (parent.isSynthetic()) {
			parent = parent.getParent();
		}
		
		// Parsed as (plain root) or (relevant element and elaboration allowed).
		if (isRoot(parent) && !isRootWithDeclaration(parent)
				|| pathProvider.isDefRelevant(parent.getElement())
				&& elaboration) {
			return pathAt(off, parent, elaboration);
		} else if (parent.getElement() == null) {
			return null;
		}

		/* Child retrieval */
		if (elaboration) {
			// The child is created lazily and cached, then its path is resolved from the parent's
			// cached path.
			RegionTreeNode node = createChildAt(parent, off, pathProvider);
			if (node != null) {
				putNode(node.getElement(), node);
				resolveNodePath(node);
				parent = node;
			}
		}

		if (!declaration) {
			return pathAt(off, parent, elaboration);
		}

		IRfDefElement treeElement = parent.getElement();
		// Climbs to the nearest ancestor with a non-null cached path; stops at the root even if it
		// has none.
		while (!hasPathFor(treeElement) && parent.getParent() != null) {
			parent = parent.getParent();
			treeElement = parent.getElement();
		}

		return pathAt(off, parent, elaboration);
	}
	
	/**
	 * Method to find a hierarchical path using a hierarchical identifier.
	 * 
	 * @param node
	 * @param off
	 * @return
	 */
	protected ElementPath findHierarchicalPath(final RegionTreeNode node,
			final int off) {
		ElementPath diePath = null;

		try {
			if (!(getBreadcrumbHost() instanceof DVTEditor))
				return null;
			DVTEditor theEditor = (DVTEditor) getBreadcrumbHost();
			if (theEditor.getLanguageKind() != LanguageKind.VLOG)
				return null;

			IRfNamedElementAndScope hidEl = RfMixedLangManager.getInstance()
					.getRfElement(theEditor.getFile2(), theEditor.getDocument(),
							off, true);
			if (!DVTRfUtils.isHierarchicalAccess(hidEl, off)) {
				return null;
			}

			boolean synth = node.isSynthetic();
			// A synthetic node has no element of its own, so the start path comes from its parent.
			ElementPath startPath = synth ? pathOfNode(node.getParent(), false)
					: pathOfNode(node, false);

			ELManager elManager = RfMixedLangManager.getInstance()
					.getELManager(getProject());

			Hid hidQ = hidEl.getHid();
			if (hidQ == null) {
				return null;
			}

			IHidObject hid = hidQ;
			Hid origHid = hidEl.getOriginalHid();
			// For design or instance elements, the first access of the original identifier is used
			// as the starting point instead of the qualified one.
			if (origHid != null
					&& origHid.hasAccesses()
					&& (hidEl.getIRfNamedElement() instanceof IRfDesignElement || hidEl
							.getIRfNamedElement() instanceof IRfInstanceElement)) {
				hid = origHid.getFirstAccess().hidObjectCopy();
			}

			ElementPath dotPath = hid.getHierarchicalPath(
					hidEl.getIRfNamedElement(), startPath, elManager);
			if (dotPath == null) {
				return null;
			}

			ELInstance match = ELUtils.resolveInstance(startPath, dotPath,
					elManager, false);
			if (match == null) {
				return null;
			}

			// Synthetic nodes are added only for visible identifiers on real nodes, so a synthetic
			// node never gains children.
			if (!synth && !hidQ.hasQualifier(HidQualifierCache.HIDDEN)) {
				linkHierarchicalNode(node, hidQ, match);
			}
			diePath = match.getPath();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
		return diePath;
	}

	/**
	 * Adds a synthetic child node covering the hierarchical identifier and
	 * caches the path of the resolved instance for it.
	 * 
	 * @param theParent
	 * @param monument
	 * @param elem
	 */
	private void linkHierarchicalNode(final RegionTreeNode theParent,
			final Hid monument, final ELInstance elem) {
		ElementPath die = elem.getPath();
		int beAfter = monument.getOffset();
		int elLen = monument.getName().length();
		RegionTreeNode theChild = createRegionNode(theParent, beAfter, elLen);
		// The children list ignores a node whose offset already exists, so the same identifier is
		// not linked twice; the path is still stored for the new node.
		theParent.getChildren().add(theChild);
		nodePaths.put(theChild, die);
	}
	
	/**
	 * Method to check whether the resolvable condition is met.
	 * 
	 * @return
	 */
	protected boolean isResolvable() {
		// True means the cache is empty or cancelled and must be rebuilt before paths can be
		// served.
		if (!hasPaths() || isCancelled()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Method for managing a resolvable case which implies creating children
	 * nodes for the given tree node.
	 * 
	 * @param parent
	 * @param offset
	 * @param pathProvider
	 */
	protected RegionTreeNode createChildAt(final RegionTreeNode parent,
			final int offset, final IDesignPathProvider pathProvider) {

		return parent.findChildAt(offset, pathProvider,
				 hasFileDef(parent) ?  pathOfNode(parent, false) : null);
	}

	/**
	 * Tries to resolve a path for the given node.
	 * 
	 * @param child
	 */
	protected void resolveNodePath(final RegionTreeNode child) {
		IDesignPathProvider pathProvider = getDesignPathProvider();
		if (pathProvider == null) {
			return;
		}

		if (child == null) {
			return;
		}

		final IRfDefElement childDef = child.getElement();
		if (!pathProvider.isDefRelevant(childDef)) {
			return;
		}

		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(
				getProject());
		if (elMemory == null)
			return;

		ElementPath path = null;
		final RegionTreeNode parentNode = child.getParent();
		// The root without a declaration has no path of its own to extend, so its children are not
		// resolved here.
		if (parentNode != null && (!isRoot(parentNode) || isRootWithDeclaration(parentNode))) {
			ElementPath parentPath = getPath(parentNode.getElement());
			if (parentPath == null) {
				return;
			}

			for (IRfNamedElement relatedEl : pathProvider.getRelatedElements(child.getElement())) {
				path = IDesignPathProviderCommon.findChildPath(
							elMemory, parentPath, relatedEl, true);
				if (path != null) {
					break;
				}
			}
		} 
		else {
			return;
		}

		// Stores null as well when no related element resolves, marking the element as seen.
		putPath(child.getElement(), path);
	}
	
	/**
	 * Checks whether a corresponding path is stored in the paths map.
	 * 
	 * @param element
	 * @return
	 */
	protected boolean hasPathFor(final IRfDefElement element) {
		
		/* Uses the map to find out if it is has a stored path */
		if (getPath(element) != null){
				/* Has corresponding path in cache map */				
				return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if the root node has any children.
	 * 
	 * @return
	 */
	public boolean rootHasChildren(){
		if (rootNode != null){
			if (rootNode.hasChildren()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks if any of the children of the root node has a path.
	 * 
	 * @return
	 */
	public boolean anyChildHasPath(){
		if (rootNode != null) {
			if (rootNode.hasChildren()){
				for (RegionTreeNode child : rootNode.getChildren()) {
					if (paths.get(child.getElement()) != null) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Clears all the current tree contents.
	 */
	public synchronized void clearAll() {
		breadcrumbHost = null;
		rootNode = null;
		paths = null;
		nodes = null;
		nodePaths = null;
	}

	/**
	 * Resets after the operation has been cancelled in the middle.
	 */
	protected void resetCancelled() {
		// Keeps cancelled true and empties the caches, leaving maps non-null so later reads do not
		// fail; the node map stays null until resetNodes.
		cancelled = true;
		rootNode = null;
		paths = new LinkedHashMap<IRfDefElement, ElementPath>(1);
		nodePaths = new LinkedHashMap<RegionTreeNode, ElementPath>(1);
		nodes = null;
	}
	
	public synchronized Collection<ElementPath> getAllPaths() {
		// Tries to rebuild, but still returns the current values even if rebuilding fails; throws
		// if paths is null after clearAll.
		if (paths == null || paths.isEmpty() || cancelled) {
			canElaborate();
		}

		return paths.values();
	}

	public synchronized boolean wasCancelled() {
		return cancelled;
	}
	
	/**
	 * Retrieves a path for the given element, in the current document.
	 * 
	 * @param elem
	 * @return
	 */
	public synchronized ElementPath getPathOfElement(final IRfNamedElement elem) {
		if (getPaths() == null || isCancelled()) {
			if (!canElaborate())
				return null;
		}
		
		if (elem == null || getPaths() == null) {
			return null;
		}
		
		if (!(getBreadcrumbHost() instanceof DVTEditor))
			return null;
		DVTEditor theEditor = (DVTEditor) getBreadcrumbHost();
		IRfDefElement elDecl = elem.getDeclaration();
		if (elDecl == null || theEditor.getFile2() == null
				|| !theEditor.getFile2().equals(elDecl.getFileAdapter())) {
			return null;
		}
		
		IDesignPathProvider pathProvider = getDesignPathProvider();
		if (pathProvider == null) {
			return null;
		}
		
		if (pathProvider.isDefRelevant(elDecl)) {
			if (!hasNode(elDecl)) {
				RegionTreeNode parent = findNodeAt(getRoot(),
						elDecl.getStartOffset());
				// A declaration directly under the root has no enclosing node to expand from.
				if (parent == null || isRoot(parent)) {
					return null;
				}
				
				if (parent.getElement() == null) {
					return null;
				}
				RegionTreeNode child = parent.findChildAt(
						elDecl.getStartOffset(), pathProvider, null);
				if (child != null) {
					putNode(child.getElement(), child);
					resolveNodePath(child);
				}
			}
		}

		ElementPath die = getPath(elDecl);
		if (die == null) {
			return null;
		}
		
		return die;
	}

	/**
	 * Gets the corresponding path for the current document and offset
	 * 
	 * @return
	 */
	public abstract ElementPath currentPath();

	/**
	 * Tries to elaborate the design and build the paths map.
	 * 
	 * @return
	 */
	protected abstract boolean canElaborate();

	/**
	 * Method which iterates a collection of paths and pushes them in the cache.
	 * 
	 * @param pathCollection
	 * @param parent
	 * @param waitingElements
	 * @param pm
	 * @return
	 */
	protected abstract boolean collectPathsInto(Collection<?> pathCollection,
			RegionTreeNode parent, Set<IRfNamedElement> waitingElements,
			IProgressMonitor pm);

	/**
	 * Method which collects nodes.
	 * 
	 * @param waitingElements
	 * @param pm
	 * @return
	 */
	protected abstract Set<RegionTreeNode> collectNodes(
			Set<IRfNamedElement> waitingElements, IProgressMonitor pm);

	/**
	 * Method which tries to elaborate a declaration.
	 * 
	 * @param decl
	 * @param parent
	 * @param onHoldNodes
	 * @param isDrawableElement
	 * @param pm
	 */
	protected abstract void elaborateDeclaration(IRfDefElement decl,
			ElementPath parent, Set<RegionTreeNode> onHoldNodes,
			boolean isDrawableElement, IProgressMonitor pm);

}

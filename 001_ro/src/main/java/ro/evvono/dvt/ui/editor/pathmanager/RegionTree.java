package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.lazyTree.CompileOrderLazyTree;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * The class contains the logic to create the tree for a single design file
 * opened in a {@link DVTEditor}.
 */
public class RegionTree extends RegionTreeCommon {

	/**
	 * Used for positional information 
	 */
	private ElementPath selectedPath;

	private IDVTFileInstance fileInstance;
	
	public RegionTree(IDVTBreadcrumbTextHost breadcrumbHost) {
		super(breadcrumbHost);
	}
	
	/** 
	 * This tree provides no current path.
	 */
	@Override
	public ElementPath currentPath() {
		return null;
	}
	
	@Override
	protected boolean canElaborate() {
		//checks to determine if the project can be elaborated
		
		IDVTBreadcrumbTextHost host = getBreadcrumbHost();
		if (!(host instanceof DVTEditor)) {
			return false;
		}
		
		DVTEditor dvtEditor = (DVTEditor)host; 
		String filePath = dvtEditor.getFilePath();
		if (filePath==null){
			return false;
		}
		
		IProject iProject = LSManager.INSTANCE.getIProject();
		IFile iFile = iProject.getFile(filePath);
		if (iFile == null){
			return false;
		}
		
		IRfSingleLangProject rfProject = LSManager.INSTANCE.getIRfProject(dvtEditor.getLanguageKind());
		if (rfProject==null) {
			return false;
		}
		
		IDocument iDocument = dvtEditor.getDocument();
		if (iDocument == null){
			return false;
		}
		
		IRfFileDef fileDef = rfProject.getFile(iFile);
		if (fileDef == null) {
			return false;
		}
		Collection<?> elementChildren = fileDef.getChildren();
		Collection<Object> children;
		if (elementChildren != null) {
			children = new ArrayList<Object>(elementChildren);
		} else {
			children = new ArrayList<Object>(0);
		}
		
		// determine the selected path
		BreadcrumbInput cachedHyperlinkOrigin = BreadcrumbManager.INSTANCE
				.getCachedHyperlinkOrigin();
		if (cachedHyperlinkOrigin != null) {
			// the breadcrumb must be built for the cached hyperlink origin
			selectedPath = cachedHyperlinkOrigin.getElementPath();

			// Reset cache after usage.
			BreadcrumbManager.INSTANCE.resetCachedHyperlinkOrigin();
		} else {
			resolveFileInstance(iProject, iFile, fileDef);

			// reset the focused path
			CompileOrderLazyTree.focusedPath.set(null);
			
			IDesignPathProvider provider = getDesignPathProvider();
			if (fileInstance != null) {
				IRfNamedElement fileElement = provider.getFileElement(fileInstance);
				selectedPath = provider.findInstancePath(fileElement, iProject);
			}
		}
		IRfDefElement root = resolveDeclaration(fileDef);
		initRoot(iDocument, root, fileDef);
		//add the root node
		children.add(getRoot());
		
		// Paths and nodes are cleared before rebuilding so entries from an earlier elaboration of
		// this editor do not leak into the new tree.
		resetPaths();
		resetNodes();
		Set<IRfNamedElement> pathDeclarations = new LinkedHashSet<IRfNamedElement>();
		// Nodes must be built before collecting nodes, since collectNodes and expandReferences
		// look up declarations through getNode and would find nothing on an empty tree.
		if (!collectPathsInto(children, getRoot(), pathDeclarations, null)) {
			return false;
		}

		setCancelled(false);

		Set<RegionTreeNode> resolvedDeclarations = collectNodes(pathDeclarations, null);

		// References are expanded when declarations remain unresolved, or when no path at all was
		// found from the elaboration memory.
		if (!pathDeclarations.isEmpty() || !hasPaths()) {
			expandReferences(pathDeclarations, resolvedDeclarations);
		}
		
		return true;
	}

	
	/**
	 * Get the {@link IRfDefElement} for the current {@link #selectedPath}, or
	 * the file definition itself when no path is selected.
	 */
	private IRfDefElement resolveDeclaration(IRfFileDef fileDef) {
		// With no selected path the file definition is the root, or null when it is not a
		// definition element.
		if (selectedPath == null) {
			return (fileDef instanceof IRfDefElement) ? (IRfDefElement) fileDef
					: null;
		}

		IProject project = getProject();
		if (project == null) {
			return null;
		}

		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project);
		if (elMemory == null) {
			return null;
		}

		ELInstance instance = elMemory.getInstance(selectedPath);
		if (instance == null) {
			return null;
		}

		IRfNamedElement namedElement = instance.getNamedElement(false);
		if (namedElement == null) {
			return null;
		}

		return namedElement.getDeclaration();
	}
	
	/**
	 * Expands references with the given set of named elements. The given
	 * resolvedDeclarations set of nodes contains the declarations that were
	 * already resolved. All the other declarations are elaborated directly
	 * using their paths.
	 * 
	 * @param pathDeclarations
	 * @param resolvedDeclarations
	 */
	private void expandReferences(Set<IRfNamedElement> pathDeclarations,
			Set<RegionTreeNode> resolvedDeclarations) {
		IDesignPathProvider provider = getDesignPathProvider();
		if (provider == null) {
			return;
		}

		Map<IRfDefElement, ElementPath> p = getPaths();
		IProject project = getProject();
		provider.collectDeclarationPaths(p, pathDeclarations, null, project);

		for (IRfNamedElement namedElement : pathDeclarations) {
			if (namedElement == null) {
				continue;
			}
			IRfDefElement declaration = namedElement.getDeclaration();
			if (declaration == null) {
				continue;
			}

			RegionTreeNode declarationNode = getNode(declaration);
			if (resolvedDeclarations.contains(declarationNode)) {
				continue;
			}
			
			ElementPath declarationPath = p.get(declaration);
			elaborateDeclaration(declaration, declarationPath,
					new HashSet<RegionTreeNode>(), true, null);
		}
	}

	/**
	 * Loads the file instance for the given iFile
	 * 
	 * @param iProject
	 * @param iFile
	 * @param fileDef
	 */
	private void resolveFileInstance(IProject iProject, IFile iFile,
			IRfFileDef fileDef) {
		try {
			if (iProject == null || iFile == null || fileDef == null) {
				return;
			}
			IDesignPathProvider provider = getDesignPathProvider();
			if (provider == null) {
				return;
			}

			// The file instance is loaded here only when no hyperlink origin is cached; any
			// failure is logged and leaves the instance unchanged.
			fileInstance = provider.loadFileInstance(iFile, true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Adds a node for every supported element of the given data range under
	 * the given parent; the named elements of the root's direct children are
	 * appended to the given set of named elements
	 * 
	 * @param dataRange
	 * @param parent
	 * @param namedElements
	 * @param monitor
	 * @return false if no design path provider is available
	 */
	@Override
	protected boolean collectPathsInto(Collection<?> dataRange, RegionTreeNode parent,
			Set<IRfNamedElement> namedElements, IProgressMonitor monitor) {
		if (dataRange == null || dataRange.isEmpty()) {
			return true;
		}
		IDesignPathProvider provider = getDesignPathProvider();
		if (provider == null) {
			return false;
		}

		Iterator<?> iterator = dataRange.iterator();
		while (iterator.hasNext()) {
			Object data = iterator.next();
			
			//ignore non RfDef elements
			if (data instanceof IRfDefElement) {
				if (!provider.isSupported(data)) {
					continue;
				}
				IRfDefElement element = (IRfDefElement) data;
				// Elements inside encrypted regions get no node, and their children are skipped
				// with them.
				if (element.isInsideEncrypted()) {
					continue;
				}
				
				RegionTreeNode child = RegionTreeNode.createChild(parent, element);
				parent.addChild(child);
				
				putNode(element, child);
				
				// Only direct children of the root feed the declaration set; deeper elements get
				// nodes but are not resolved by declaration.
				if (isRoot(parent) && namedElements != null) {
					namedElements.add(element.getNamedElement());
				}
				
				Collection<?> elementChildren = element.getChildren();
				if (elementChildren != null && !collectPathsInto(elementChildren, child, namedElements, monitor)) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	protected Set<RegionTreeNode> collectNodes(Set<IRfNamedElement> pathDeclarations,  
			IProgressMonitor monitor) {
		Set<RegionTreeNode> resolvedDeclarations = new HashSet<RegionTreeNode>();
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(getProject());
		if(elMemory==null) {
			return resolvedDeclarations;
		}
		
		//resolve the declarations of the node paths by searching the elaboration memory for their instances
		LinkedHashMap<RegionTreeNode, ElementPath> knownPaths = new LinkedHashMap<RegionTreeNode, ElementPath>();
		for (Map.Entry<RegionTreeNode, ElementPath> e : getNodePaths().entrySet()) {
			ElementPath path = e.getValue();
			ELInstance instance = elMemory.getInstance(path);
			if (instance == null) {
				continue;
			}
			IRfNamedElement namedElement = instance.getNamedElement(e.getKey().isDeclarable());
			if (namedElement == null) {
				continue;
			}
			IRfDefElement declaration = namedElement.getDeclaration();
			if (declaration == null) {
				continue;
			}
			
			// A path that already points at the declaration itself marks that declaration
			// resolved; otherwise the declaration is elaborated from this instance path.
			boolean isInstanceDeclaration = isPathFor(path, declaration);
			if (hasNode(declaration)) {
				if (!isInstanceDeclaration) {
					elaborateDeclaration(declaration, path, resolvedDeclarations, false, monitor);
					knownPaths.put(getNode(declaration), path);
				}
			}
			
			if (isInstanceDeclaration) {
				resolvedDeclarations.add(getNode(declaration));
			}
		}
		// The node paths are replaced by only those re-elaborated here, dropping entries that had
		// no instance or declaration.
		setNodePaths(knownPaths);
		Iterator<IRfNamedElement> elemIterator = pathDeclarations.iterator();
		while (elemIterator.hasNext()) {
			IRfNamedElement namedElement = elemIterator.next();
			// A null entry is dropped, since expandReferences and collectDeclarationPaths would
			// dereference it.
			if(namedElement==null) {
				elemIterator.remove();
				continue;
			}
			IRfDefElement d = namedElement.getDeclaration();
			if(d==null) {
				continue;
			}
			// Declarations already resolved from the elaboration memory are removed so
			// expandReferences does not elaborate them again.
			if (resolvedDeclarations.contains(getNode(d))) {
				elemIterator.remove();
			}
		}
		
		if(getDesignPathProvider() == null) {
			return resolvedDeclarations;
		}
		
		IDVTBreadcrumbTextHost breadcrumbHost = getBreadcrumbHost();
		if (!(breadcrumbHost instanceof DVTEditor)) {
			return resolvedDeclarations;
		}
		
		RegionTreeNode root = getRoot();
		if(root==null) {
			return resolvedDeclarations;
		}
		
		IRfDefElement d = root.getElement();
		if(d==null) {
			return resolvedDeclarations;
		}
		
		//if the selected path is in the elaboration memory -> use it as the path for the root element
		if (elMemory.containsPath(selectedPath, 1)) {
			putPath(d, selectedPath);
		}
		return resolvedDeclarations;
	}
	
	@Override
	protected void elaborateDeclaration(IRfDefElement d, ElementPath path, Set<RegionTreeNode> resolvedDeclarations, 
			boolean appendPath, IProgressMonitor monitor) {
		
		if (getPaths() == null || path == null || resolvedDeclarations == null) {
			return;
		}
		
		// The declaration and its descendants are stored in elaboration form, so later lookups
		// must use the same form.
		ElementPath elaborationForm = path.toElaborationForm();
		
		RegionTreeNode declarationNode = getNode(d);
		if (declarationNode == null) {
			return;
		}
		
		putPath(d, elaborationForm);
		resolvedDeclarations.add(declarationNode);
		
		// A node path is recorded only for unresolved nodes and only when paths are to be
		// appended, as in expandReferences.
		if (declarationNode.isUnresolved(getDesignPathProvider()) && appendPath) {
			putNodePath(declarationNode, elaborationForm);
		}
		for (RegionTreeNode child : declarationNode.getChildren()) {
			walkNode(elaborationForm, resolvedDeclarations, child, false, appendPath);
		}
		// After the children, the walk climbs to the parent with the last segment removed, e.g. a
		// declaration at top.u1.u2 hands top.u1 to its parent node.
		walkNode(elaborationForm.removeLastSegment(), resolvedDeclarations, declarationNode.getParent(), true, 
				appendPath);
	}
	
	private void walkNode(ElementPath parentPath, Set<RegionTreeNode> resolvedDeclarations, RegionTreeNode node, 
			boolean isParent, boolean appendPath) {
		// The set of resolved declarations doubles as the visited set, so a node reached both from
		// a child and from its parent is walked only once; this stops the upward and downward
		// recursion from cycling.
		if (node == null || isRoot(node) || getPaths() == null) {
			return;
		}
		
		IDesignPathProvider provider = getDesignPathProvider();
		if (provider == null) {
			return;
		}

		Set<RegionTreeNode> visitedNodes = resolvedDeclarations;
		
		//stop on visited
		if (visitedNodes.contains(node)) {
			return;
		}
		visitedNodes.add(node);
		
		// Synthetic nodes have no element of their own; their path is found from their offset, and
		// their children and parent are not walked from here.
		if (node.isSynthetic()) {
			ElementPath findHSNPath = findHierarchicalPath(node, node.getOffset());
			getNodePaths().put(node, findHSNPath);
			return;
		}
		
		IRfDefElement d = node.getElement();
		if (d == null) {
			return;
		}
		
		ElementPath cpath;
		// Going down, a child's path is derived from the parent's path; going up, the given path
		// is already the parent's.
		if (!isParent && parentPath != null) {
			cpath = findPathForElement(parentPath, d, provider, null);
		} else {
			cpath = parentPath;
		}
		
		putPath(d, cpath);
		
		if (cpath != null && appendPath && node.isUnresolved(provider)) {
			putNodePath(node, cpath);
		}
		
		// With no path, stale node paths for this node are cleared, and children are walked with a
		// null path, which clears them too.
		if (cpath == null) {
			clearNodePaths(node, appendPath);
		}
		for (RegionTreeNode child : node.getChildren()) {
			walkNode(cpath, resolvedDeclarations, child, false, appendPath);
		}
		
		ElementPath parentCpath = cpath;
		if (parentCpath != null) {
			parentCpath = parentCpath.removeLastSegment();
		}
		walkNode(parentCpath, resolvedDeclarations, node.getParent(), true, appendPath);
	}
	
	/**
	 * @return false if there are paths, the tree is not cancelled and no focused path is set
	 */
	@Override
	protected boolean isResolvable() {
		// Resolution is reported as not possible only when paths exist, the build was not
		// cancelled and no focused path was set.
		if (hasPaths() && !isCancelled()) {
			if (CompileOrderLazyTree.focusedPath.get() == null ) {
				return false;
			}
		}
		
		return true;
	}
	
}

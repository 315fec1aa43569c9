package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;

/** Model for the left signals panel tree. */
public class WaveViewerLeftSignalsPanelModel extends WaveViewerSignalsPanelModel {

	/** Comparator for scope entries – sorts by name and then indices. */
	private static final Comparator<DVTVCDHierarchicalScope> scopeComparator = (leftHS, rightHS) -> {
		// Orders by the last segment name, then by indices. For example a[1] sorts before a[2],
		// and both sort before b.
		ElementPath leftEP = leftHS.getPath();
		ElementPath rightEP = rightHS.getPath();
	
		// Name comparison
		int nameCompare = leftEP.getSegmentName().compareTo(rightEP.getSegmentName());
		if (nameCompare != 0) {
			return nameCompare;
		}
		// Indices comparison
		return Arrays.compare(leftEP.getSegmentIndices(), rightEP.getSegmentIndices());
	};

	
	/**
	 * Creates a new model.
	 * 
	 * @param editor Corresponding editor.
	 */
	public WaveViewerLeftSignalsPanelModel(WaveDiagramEditor editor) {
		super(editor);
	}
	
	@Override
	public List<TreePath> getChildren(TreePath parent, int offset, int count, IProgressMonitor monitor) {	
		
		// Cancellation, a missing parent or a missing editor all give an empty list rather than
		// null.
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		
		if (parent == null) {
			return Collections.emptyList();
		}
		
		if (editor == null) {
			return Collections.emptyList();
		}
		
		TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> hsTree =
			DVTVCDUtils.getHierarchyTree(editor);
		
		if (hsTree.isEmpty()) {
		    return Collections.emptyList();
		}

		// ROOT is compared by identity, so only the shared ROOT instance lists the top-level
		// scopes.
		if (parent == TreePath.ROOT) {
			// Root scopes are the entries with a single-segment path.
			return collectRootScopes(parent, hsTree);
		}
		return collectChildScopes(parent, hsTree, offset, count, monitor);
	}
	

	/**
	 * Collects all root scopes of the VCD hierarchy tree.
	 * 
	 * @param parent Parent path (should be {@code TreePath.ROOT}).
	 * @param hsTree Hierarchy tree.
	 * @return List of root scopes as a list of tree paths.
	 */
    private List<TreePath> collectRootScopes(TreePath parent, TreeMap<ElementPath, 
    		DVTWaveHierarchicalScopeInfo> hsTree) {
    	
    	// VCD model and its iterator
		DVTVCDParser vcdParser = editor.getParser();

		if (vcdParser == null) return Collections.emptyList();
		
		DVTVCDModel vcdModel = vcdParser.getModel();

		if (vcdModel == null) return Collections.emptyList();
    	
		Iterator<ElementPath> hsTreeIterator = hsTree.keySet().iterator();
		if (hsTreeIterator.hasNext() == false) {
			return Collections.emptyList();
		}
		

    	// Store scopes in a TreeSet to keep them sorted
		TreeSet<DVTVCDHierarchicalScope> scopes = new TreeSet<>(scopeComparator);

		while (hsTreeIterator.hasNext()) {

			ElementPath ePath = hsTreeIterator.next();

			// Only paths with one segment are roots. Deeper entries are skipped here and are
			// reached through their parents.
			if (ePath == null || ePath.isEmpty() 	||
					ePath.length() > 1) {	
				// Only single-segment paths are root scopes.
				continue;
			}

			String name = ePath.lastSegment();

			if (name == null || name.isBlank()) {
				continue;
			}
			
			DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType hierType = vcdModel.getScopeType(ePath);
			
			// Entries without a known scope type in the model are left out of the tree.
			if (hierType == null) {
				continue;
			}

			DVTVCDHierarchicalScope scope = 
					new DVTVCDHierarchicalScope(name, ePath, hierType);
			
			scopes.add(scope);
		}
		
    	// Collect and return sorted root scopes as list of TreePaths
		int index = 0;
		List<TreePath> children = new ArrayList<>();
		
		// Indices are assigned after sorting, so they follow the display order and not the map
		// order.
		for (DVTVCDHierarchicalScope scope : scopes) {
			TreePath child = TreePath.appendSegment(parent, scope.getName(), 
					index++);
			child.setElement(scope);
			children.add(child);
		}
		
    	return children;
    }
    
	/**
	 * Collects the child scopes of the given path.
	 * 
	 * @param parent Parent path.
	 * @param hsTree Hierarchy tree.
	 * @param offset Offset
	 * @param count Entry index up to which children are collected.
	 * @param monitor Progress monitor
	 * @return List of child scopes as a list of tree paths.
	 */			
	private List<TreePath> collectChildScopes(TreePath parent, TreeMap<ElementPath, 
    		DVTWaveHierarchicalScopeInfo> hsTree, int offset, int count,
    		IProgressMonitor monitor) {
    	
    	Object element = parent.getElement();

    	if (!(element instanceof DVTVCDHierarchicalScope)) {
    		return Collections.emptyList();
    	}
    	
    	DVTVCDHierarchicalScope scope = (DVTVCDHierarchicalScope) 
    			element;
    	
    	ElementPath ePath = scope.getPath();
    	
    	if (ePath == null || ePath.isEmpty()) {
    		return Collections.emptyList();
    	}
    	
    	// VCD model and its iterator
		DVTVCDParser vcdParser = editor.getParser();

		if (vcdParser == null) return Collections.emptyList();
		
		DVTVCDModel vcdModel = vcdParser.getModel();

		if (vcdModel == null) return Collections.emptyList();
    	
    	// All entries after the given scope
		SortedMap<ElementPath, DVTWaveHierarchicalScopeInfo> subTree = 
    			hsTree.tailMap(ePath, false);

    			if (subTree == null) return Collections.emptyList();

    			// We iterate through the entries after the given scope 
    			// and store all scopes which are exactly one level deeper 
    			// than the given scope.
    			Iterator<Map.Entry<ElementPath, DVTWaveHierarchicalScopeInfo>> entryIterator =
    					subTree.entrySet().iterator();

    			int pathLevel = ePath.length();
    			int childCount = 0;

    			// Store scopes in a TreeSet to keep them sorted
    			TreeSet<DVTVCDHierarchicalScope> scopes = 
    					new TreeSet<>(scopeComparator);

    			while (entryIterator.hasNext()) {

    				Map.Entry<ElementPath, DVTWaveHierarchicalScopeInfo> entry 
    					= entryIterator.next();

    				if (monitor.isCanceled()) {
    					return Collections.emptyList();
    				}

    				// The first offset entries are skipped. Every entry seen counts, including
    				// ones deeper or elsewhere in the tree, not only direct children.
    				if (childCount < offset) {
    					childCount++;
    					continue;
    				}
    				
    				// count is compared against the running entry count, not a page size. With
    				// offset 10 and count 15, at most 5 entries are read.
    				if (childCount >= count) {
    					break;
    				}

    				ElementPath entryKey = entry.getKey();

    				if (entryKey == null) {
    					continue;
    				}

    				int entryPathLevel = entryKey.length();

    				// An entry at the same depth or shallower means the iteration has left this
    				// scope's subtree, so it stops.
    				if ((entryPathLevel - pathLevel) < 1) {
    					// SortedMap is ordered so it will not be possible to get 
    					// deeper children after we pass the level
    					break;
    				}

    				// Grandchildren and deeper entries are skipped, and they do not advance
    				// childCount.
    				if ((entryPathLevel - pathLevel) > 1) {
    					// This entry does not belong to the current scope, ignore.
    					continue;
    				}

    				ElementPath parentP = ELUtils.getParentPath(entryKey);

    				if (parentP == null  ||parentP.isEmpty()) {
    					continue;
    				}

    				if (ePath.equals(parentP) == false) {
    					// This entry does not belong to the current scope, ignore.
    					continue;
    				}

    				String scopeName = entryKey.lastSegment();

    				// lastSegment is assumed non-null here, unlike in collectRootScopes.
    				if (scopeName.isEmpty()) {
    					continue;
    				}

    				// Unlike the root case, a null scope type is kept and passed to the new scope.
    				DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType hierType = vcdModel.getScopeType(entryKey);

    				DVTVCDHierarchicalScope childScope = 
    						new DVTVCDHierarchicalScope(scopeName, entryKey, hierType);

    				scopes.add(childScope);
    				
    				childCount++;
    			}
    			
    			// Collect and return sorted child scopes as list of TreePaths
    			int index = 0;
    			List<TreePath> children = new ArrayList<>();
    			
    			for (DVTVCDHierarchicalScope childScope : scopes) {
    				TreePath child = TreePath.appendSegment(parent, childScope.getName(), 
    						index++);
    				child.setElement(childScope);
    				children.add(child);
    			}

    			return children;
    }
}

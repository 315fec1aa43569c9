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

/**
 * The model for the left side (dynamically expanding) panel from Waveform Viewer. Provides the hierarchical scopes
 * specific to the simulation loaded in the current instance, as computed by the VCD parser.
 * <p>
 * Model for the left signals panel tree.
 */
public class WaveViewerLeftSignalsPanelModel extends WaveViewerSignalsPanelModel {


	/**
	 * Orders scopes by the segment name of their {@link ElementPath}, then by its segment indices.
	 */
	private static final Comparator<DVTVCDHierarchicalScope> scopeOrder = (scope1, scope2) -> {
		ElementPath path1 = scope1.getPath();
		ElementPath path2 = scope2.getPath();
		int diff = path1.getSegmentName().compareTo(path2.getSegmentName());
		if (diff != 0) {
			return diff;
		}
		// Equal names fall back to comparing the index arrays element by element, so a[0] sorts
		// before a[1]; scopes equal on both collapse to one entry in the TreeSet.
		return Arrays.compare(path1.getSegmentIndices(), path2.getSegmentIndices());
	};

	/**
	 * Creates a new instance.
	 * @param editor the host diagram editor
	 */
	public WaveViewerLeftSignalsPanelModel(WaveDiagramEditor editor) {
		super(editor);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The returned instances contain a {@link DVTVCDHierarchicalScope} as model object.
	 */
	@Override
	public List<TreePath> getChildren(TreePath parent, int startIndex, int endIndex, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Collections.emptyList();
		}
		if (parent == null) {
			return Collections.emptyList();
		}
		if (editor == null) {
			return Collections.emptyList();
		}
		TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> rawHierMap = DVTVCDUtils.getHierarchyScopeMap(editor);
		if (rawHierMap.isEmpty()) {
			return Collections.emptyList();
		}
		if (parent == TreePath.ROOT) {
			return topLevelScopes(parent, rawHierMap);
		}
		return childScopes(parent, rawHierMap, startIndex, endIndex, monitor);
	}

	/**
	 * Builds the top-level scope children.
	 * @param parent the parent route to the virtual root
	 * @param rawHierMap the raw scope map
	 * @return the top-level scope paths
	 */
	private List<TreePath> topLevelScopes(TreePath parent,
			TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> rawHierMap) {
		DVTVCDParser parser = editor.getParser();
		if (parser == null) {
			return Collections.emptyList();
		}
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return Collections.emptyList();
		}
		Iterator<ElementPath> it = rawHierMap.keySet().iterator();
		if (!it.hasNext()) {
			return Collections.emptyList();
		}
		TreeSet<DVTVCDHierarchicalScope> hierarchies = new TreeSet<>(scopeOrder);
		while (it.hasNext()) {
			ElementPath scopePath = it.next();
			// Only single-segment paths are top-level scopes; deeper keys are produced lazily by
			// childScopes when their parent is expanded.
			if (scopePath != null && !scopePath.isEmpty() && scopePath.length() <= 1) {
				String scopeName = scopePath.lastSegment();
				if (scopeName == null || scopeName.isBlank()) {
					continue;
				}
				// Scopes the model cannot classify are dropped rather than shown without a type.
				DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType scopeType = model.getScopeType(scopePath);
				if (scopeType == null) {
					continue;
				}
				hierarchies.add(new DVTVCDHierarchicalScope(scopeName, scopePath, scopeType));
			}
		}
		List<TreePath> result = new ArrayList<>();
		int groupChildIndex = 0;
		// Child indices follow scopeOrder, not the map's key order, so siblings come out sorted by
		// name then indices.
		for (DVTVCDHierarchicalScope newScope : hierarchies) {
			TreePath topLevelScope = TreePath.appendSegment(parent, newScope.getName(), groupChildIndex++);
			topLevelScope.setElement(newScope);
			result.add(topLevelScope);
		}
		return result;
	}

	/**
	 * Develops children of the current {@link DVTVCDHierarchicalScope}.
	 * @param parent the parent path
	 * @param rawHierMap the raw map of elementpaths:scopes
	 * @param startIndex index of first child 
	 * @param endIndex index of last child
	 * @param monitor the progress monitor
	 * @return the direct child scope paths
	 */
	private List<TreePath> childScopes(TreePath parent, TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> rawHierMap,
			int startIndex, int endIndex, IProgressMonitor monitor) {
		Object lastSegment = parent.getElement();
		if (!(lastSegment instanceof DVTVCDHierarchicalScope)) {
			return Collections.emptyList();
		}
		ElementPath currDUPath = ((DVTVCDHierarchicalScope) lastSegment).getPath();
		if (currDUPath == null || currDUPath.isEmpty()) {
			return Collections.emptyList();
		}
		DVTVCDParser parser = editor.getParser();
		if (parser == null) {
			return Collections.emptyList();
		}
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return Collections.emptyList();
		}
		// entries strictly after the current scope
		SortedMap<ElementPath, DVTWaveHierarchicalScopeInfo> candidates = rawHierMap.tailMap(currDUPath, false);
		if (candidates == null) {
			return Collections.emptyList();
		}
		int currDULength = currDUPath.length();
		int hitCount = 0;
		TreeSet<DVTVCDHierarchicalScope> hierarchies = new TreeSet<>(scopeOrder);
		for (Map.Entry<ElementPath, DVTWaveHierarchicalScopeInfo> entry : candidates.entrySet()) {
			if (monitor.isCanceled()) {
				return Collections.emptyList();
			}
			if (endIndex <= hitCount) {
				break;
			}
			ElementPath candidateScopePath = entry.getKey();
			if (candidateScopePath == null) {
				continue;
			}
			int directLevelShift = candidateScopePath.length() - currDULength;
			if (directLevelShift < 1) {
				// In key order, descendants of currDUPath sit contiguously after it, so the first
				// entry that is not deeper leaves the subtree.
				break; // the first path that isn't deeper than currDUPath ends the search
			}
			if (directLevelShift > 1) {
				continue; // too deep, not a direct child
			}
			ElementPath immediateParentScopePath = ELUtils.upperPath(candidateScopePath);
			if (immediateParentScopePath == null || immediateParentScopePath.isEmpty()) {
				continue;
			}
			// The same depth alone is not enough: a path of equal length under a sibling scope
			// must also be rejected.
			if (!currDUPath.equals(immediateParentScopePath)) {
				continue; // current scope is not the immediate parent
			}
			String scopeName = candidateScopePath.lastSegment();
			if (scopeName.isEmpty()) {
				continue;
			}
			// The window, skipping included, counts only direct children.
			if (startIndex > hitCount) {
				// start index not reached yet: skip current element
				hitCount++;
				continue;
			}
			// Unlike the top level, a null scope type is kept here.
			DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType scopeType = model.getScopeType(candidateScopePath);
			hierarchies.add(new DVTVCDHierarchicalScope(scopeName, candidateScopePath, scopeType));
			hitCount++;
		}
		List<TreePath> result = new ArrayList<>();
		int groupChildIndex = 0;
		for (DVTVCDHierarchicalScope newScope : hierarchies) {
			TreePath subScope = TreePath.appendSegment(parent, newScope.getName(), groupChildIndex);
			subScope.setElement(newScope);
			groupChildIndex++;
			result.add(subScope);
		}
		return result;
	}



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
	 * @param count Child index up to which children are collected.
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

    				// count is compared against the running child count, not a page size. With
    				// offset 10 and count 15, at most 5 children are read.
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

    				ElementPath parentP = ELUtils.upperPath(entryKey);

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

    				// The first offset direct children are skipped.
    				if (childCount < offset) {
    					childCount++;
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

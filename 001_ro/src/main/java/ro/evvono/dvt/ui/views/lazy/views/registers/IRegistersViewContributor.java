package ro.evvono.dvt.ui.views.lazy.views.registers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.registers.DVTXRegistersLabelProvider;
import ro.evvono.dvt.ui.views.registers.RegistersDisplayKind;
import ro.evvono.dvt.ui.views.registers.RegistersSortKind;
import ro.evvono.dvt.ui.views.registers.RegistersView;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Interface for a viewer for registers - it provides data about the registers and their connections
 * 
 */
public interface IRegistersViewContributor extends IDVTViewContributor {
	String UVM_PACKAGE = "uvm_pkg";
	String OVM_PACKAGE = "ovm_pkg";
	String UVM_PREFIX = "uvm";
	String OVM_PREFIX = "ovm";
	String REG_BLOCK_SUFFIX = "_reg_block";
	String REG_SUFFIX = "_reg";

	/**
	 * Sort register blocks by name, then by offset (for registers) and by their GoTo information.
	 * 
	 * @param objList the list to sort
	 */
	public static void sortRegBlocks(List<? extends Object> objList) {
		// Only pairs of register blocks are ordered; any pair involving another kind of object
		// compares as 0. Ties on name fall through to offset (for two registers) or to definition
		// info.
		Collections.sort(objList, (o1, o2) -> {
			if (o1 instanceof IXXVMRegBlock && o2 instanceof IXXVMRegBlock) {
				int nameCompRes = ((IXXVMRegBlock) o1).getName().compareTo(((IXXVMRegBlock) o2).getName());
				if (nameCompRes == 0) {
					IXXVMRegBlock.RegisterKind kind1 = ((IXXVMRegBlock) o1).getKind();
					IXXVMRegBlock.RegisterKind kind2 = ((IXXVMRegBlock) o2).getKind();
					if (kind1 == IXXVMRegBlock.RegisterKind.REGISTER && kind2 == IXXVMRegBlock.RegisterKind.REGISTER) {
						nameCompRes = ((IXXVMRegBlock) o1).getDecimalAddress().compareTo(((IXXVMRegBlock) o2).getDecimalAddress());
						if (nameCompRes == 0) {
							// The definition-info comparison runs only when o1 has definition
							// info.
							if (((IXXVMRegBlock) o1).getGoToInfo() != null) {
								nameCompRes = ((IXXVMRegBlock) o1).getGoToInfo()
										.compareTo(((IXXVMRegBlock) o2).getGoToInfo());
							}
						}
						else {
							nameCompRes = 0;
						}
					}
					else {
						if (((IXXVMRegBlock) o1).getGoToInfo() != null) {
							nameCompRes = ((IXXVMRegBlock) o1).getGoToInfo().compareTo(
									((IXXVMRegBlock) o2).getGoToInfo());
						}
						else {
							nameCompRes = 0;
						}
					}
				}
				return nameCompRes;
			}
			return 0;
		});
	}

	/**
	 * Get the root register blocks.
	 */
	public List<TreePath> getRootPaths(IProgressMonitor monitor, IProject project);

	/**
	 * Get the first register blocks with root interest: first register blocks that are not included
	 * in others, from top modules
	 * 
	 * @param project the current project
	 * @return a list of register blocks with root interest
	 */
	public List<? extends IXXVMRegBlock> getRegBlocks(IProject project, IProgressMonitor monitor);

	/**
	 * Get all the register blocks - useful to find the origin for some ancestor register block
	 * 
	 * @param project the current project
	 * @return all register blocks
	 */
	public List<? extends IXXVMRegBlock> getAllRegBlocks(IProject project, IProgressMonitor monitor);

	/**
	 * A method to collect items from parent. The deep parameter defines if collect all items
	 * recursive or only direct children.
	 */
	public List<Object> collectItems(Object parent, boolean deep, IProject project,
			IProgressMonitor monitor);

	/**
	 * Populate register blocks - adding children for them - and sort the blocks (and register
	 * sections when not in simple mode)
	 * 
	 * @param isSortedByName <code>true</code> for sorting by name, <code>false</code> for sorting
	 *            by address
	 */
	public void populateBlocks(List<IXXVMRegBlock> regBlocks, boolean isSortedByName);

	/**
	 * Get the line for the specified history item, as it should appear in the drop-down for history
	 * 
	 * @param historyItem a registers history item
	 */
	public String describeHistoryItem(HistoryItem historyItem);

	/** Refresh the registers */
	public void refresh();

	/**
	 * Does this project have registers?
	 * 
	 * @return <code>true</code> if the project has registers, <code>false</code> otherwise
	 */
	public boolean hasRegisters(IProject project);

	/**
	 * Clear the caches associated with the project
	 */
	public void clearCache(IProject project);

	/**
	 * Find the tree path of the registers view element for the given element.
	 */
	default TreePath findTreePath(GoToInfo searchInfo, IRfNamedElement referenceTo) {
		// Returns null when the registers view is not open.
		IViewPart view = findRegistersView();
		if(!(view instanceof RegistersView)) 
			return null;
		IProject project = referenceTo.getRfProject().getProject();
		RegistersView regView = (RegistersView)view;
		boolean shouldSortByName = regView.getSortKind() == RegistersSortKind.NAME;
		boolean isList = regView.getDisplayKind() == RegistersDisplayKind.List;
		// In list mode, a matching element is shown by filtering on its name and returning the
		// root, not a specific row.
		if(isList && matchesElement(referenceTo)) {
			TextFilterObject filter = regView.getTextFilter();
			if(filter != null)
				filter.setPattern(referenceTo.getName());
			return TreePath.ROOT;
		}
		List<? extends IXXVMRegBlock> blocks = null;
		if(isList)
			blocks = getAllRegBlocks(project, new NullProgressMonitor());
		else
			blocks = getRegBlocks(project, new NullProgressMonitor());
		if(blocks == null || blocks.isEmpty())
			return null;
		int blockIndex = -1;
		// the blocks on the path to the element, with their segment index
		Map<IXXVMRegBlock, Integer> elToPathSegmentMap = new LinkedHashMap<IXXVMRegBlock, Integer>();
		for(IXXVMRegBlock regBlock : blocks) {
			++blockIndex;
			elToPathSegmentMap.put(regBlock, blockIndex);
			if(referenceTo.equals(regBlock.getNamedElement())) {
				// A match at the top level gives a single-segment path that uses the block's full
				// name.
				TreePath blockPath = TreePath.appendSegment(TreePath.ROOT, regBlock.getFullName(), blockIndex);
				blockPath.setElement(regBlock);
				return blockPath;
			}
			// List mode searches only the top level; children are never searched.
			if(isList) {
				elToPathSegmentMap.remove(regBlock);
				continue;
			}
			List<IXXVMRegBlock> children = regBlock.getChildren();
			if(children == null || children.isEmpty()) {
				elToPathSegmentMap.remove(regBlock);
				continue;
			}
			// Children are sorted the way the view sorts them before indexing, so each stored
			// index matches the displayed position.
			populateBlocks(children, shouldSortByName);
			int itemIndex = -1;
			boolean found = false;
			for(IXXVMRegBlock item : children) {
				++itemIndex;
				elToPathSegmentMap.put(item, itemIndex);
				if(referenceTo.equals(item.getNamedElement())) {
					found = true;
					break;
				}
				if(findInBlock(searchInfo, elToPathSegmentMap, item, shouldSortByName, referenceTo)) {
					found = true;
					break;
				}
				elToPathSegmentMap.remove(item);
			}
			if(found)
				break;
			elToPathSegmentMap.remove(regBlock);
		}
		// Empty means nothing matched.
		if(elToPathSegmentMap.isEmpty())
			return null;
		List<IXXVMRegBlock> elementsInPath = new ArrayList<>(elToPathSegmentMap.keySet());
		TreePath currentSearchPath = TreePath.ROOT; 
		for(IXXVMRegBlock el : elementsInPath) {
			// Lower levels use the short name, and the index recorded in the map becomes the
			// segment index.
			TreePath childPath = TreePath.appendSegment(currentSearchPath, el.getName(), 
							elToPathSegmentMap.get(el));
			childPath.setElement(el);
			currentSearchPath = childPath;
		}
		return currentSearchPath;
	}
	
	/**
	 * Check if a registers view element matches an element in the project.
	 */
	public boolean matchesElement(IRfNamedElement match);
	
	/**
	 * Find a namedElement in a registers' sub-tree, reporting as well the actual path(segments)
	 * to the element via the map
	 */
	default boolean findInBlock(GoToInfo searchInfo, Map<IXXVMRegBlock, Integer> elToPathSegmentMap, 
			IXXVMRegBlock regBlock, boolean shouldSortByName, IRfNamedElement searchFor) {
		// Depth-first search. A child matches on the same file path and line as searchInfo, or on
		// its named element. Entries for branches that fail are removed from the map on the way
		// back up.
		List<IXXVMRegBlock> children = regBlock.getChildren();
		if(children == null || children.isEmpty())
			return false;
		int childIndex = -1;
		boolean found = false;
		populateBlocks(children, shouldSortByName);
		for(IXXVMRegBlock child : children) {
			++childIndex;
			elToPathSegmentMap.put(child, childIndex);
			GoToInfo info = child.getGoToInfo();
			if(searchInfo != null && info != null && 
					searchInfo.filePath.equals(info.filePath) &&
					searchInfo.line == info.line) 
				found = true;
			else if((child.getNamedElement() != null && child.getNamedElement().equals(searchFor)) || 
					findInBlock(searchInfo, elToPathSegmentMap, child, shouldSortByName, searchFor)) 
				found = true;
			if(found) 
				return true;
			elToPathSegmentMap.remove(child);
		}
		return false;
	}

	/**
	 * Get the root paths for this contributor, for the specified sort kind.
	 */
	default List<TreePath> getSortedRootPaths(IProgressMonitor monitor, IProject project, 
				boolean sortByName) {
		if(monitor.isCanceled())
			return Collections.emptyList();
		// Every block is used here, not only the root-interest blocks, and each index is the
		// block's position after any sorting.
		List<? extends IXXVMRegBlock> regBlocks = getAllRegBlocks(project, monitor);
		if(regBlocks == null || regBlocks.isEmpty())
			return Collections.emptyList();
		List<IXXVMRegBlock> blockList = new ArrayList<>();
		blockList.addAll(regBlocks);
		// Blocks are populated and sorted only when simple mode is off. Simple mode keeps the
		// order from getAllRegBlocks.
		if(!isSimpleMode())
			populateBlocks(blockList, sortByName);
		List<TreePath> rootPaths = new ArrayList<>();
		for(int index = 0; index < blockList.size(); ++index) {
			IXXVMRegBlock block = blockList.get(index);
			TreePath rootPath = TreePath.appendSegment(TreePath.ROOT, block.getFullName(), index);
			rootPath.setElement(blockList.get(index));
			rootPaths.add(rootPath);
		}
		return rootPaths;
	}
	
	/**
	 * Get the textual label for given element.
	 */
	default String getLabel(Object userElement, TreePath path) {
		// Any object that is not a register block gets an empty label.
		if(!(userElement instanceof IXXVMRegBlock))
			return "";
		IXXVMRegBlock regBlock = (IXXVMRegBlock)userElement;
		String addressStr = regBlock.getDecimalAddress();
		String label = regBlock.getName();
		if(isSimpleMode())
			return label;
		// Blocks that are not mapped and have an empty or null address get " [unmapped]" appended,
		// but only when simple mode is off.
		if(regBlock.isBlock()) 
			return label;
		if(addressStr == null || addressStr.isEmpty()) 
			label += " [unmapped]";
		return label;
	}
	
	/**
	 * @return <code>true</code> if this viewer contributor handles only blocks and registers
	 * arranged in a flat list, <code>false</code> otherwise
	 */
	default boolean isFlat() {
		return false;
	}
	
	/**
	 * @return the registers view if it is open.
	 */
	default IViewPart findRegistersView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window == null)
			return null;
		IWorkbenchPage page = window.getActivePage();
		if(page == null)
			return null;
		// The ID must match the one under which the registers view is registered.
		return page.findView("ro.evvono.dvt.ui.views.RegistersView");
	}
	
	default boolean isFeatureEnabled(IProject project) {
		return DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F7376");
	}

	/**
	 * Called when the sort order has changed in the view
	 */
	default void onSortChanged(boolean isSortOrderByName) {
	}
	
	default boolean isSimpleMode() {
		// Simple mode is on by default, so sorting is skipped and labels stay plain unless an
		// implementation overrides this.
		return true;
	}	
	
	/**
	 * Get the GoTo information for the specified path
	 */
	default GoToInfo getGoToInfo(TreePath path) {
		return null;
	}

	@Override
	default String getComment(Object userElement) {
		return null;
	}	
	
	@Override
	default DVTBaseLabelProvider getLabelProvider(Object sortKind) {
		return new DVTXRegistersLabelProvider();
	}
	
	@Override
	default boolean isSelectable(Object element, Object owner, StringMatcher matcher) {
		return false;
	}

	@Override
	default boolean adaptsTo(Object element) {
		return true;
	}
	
	@Override
	default LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	/**
	 * Get the total count of elements in the view
	 */
	public long getElementCount();
	
	/**
	 * Attach this contributor to the given view.
	 */
	default void attachView(DVTLazyView view){
		
	}
	
	/**
	 * Called when the attached view was activated
	 */
	default void onActivate() {
	}
	
	/**
	 * Called when the attached view was deactivated
	 */
	default void onDeactivate() {
	}

}

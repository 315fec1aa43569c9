/*
 * Builds context menus for diagrams from a list of action kinds, leaving the mapping from one kind
 * to its items to subclasses through createItems. A single selected top-level gate gets a fixed
 * menu, and any other selection follows the given kind list. When the project has a viewer, a
 * waveform viewer cascade is appended. Separators are kept from leading, doubling or trailing, and
 * go-to-source entries become one action or a cascade of per-location actions.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuCascade;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMenuSeparator;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable2;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Associates the menu action with the containing menu item.
 * 
 */
public abstract class DMenuActionFactoryCommon {
	
	/**
	 * Returns nothing when the selection has no go-to locations and one action titled with the
	 * go-to-source message when it has exactly one. Otherwise it returns a cascade under that
	 * title with one entry per location, in GoToInfo's sort order.
	 */
	protected List<DMenuItem> getGoToSourceItems(Set<DSelectable> selected, DDiagram diagram) {
		
		Set<GoToInfo> goToInfos = KLayDrawUtils.collectGoToInfos(selected);
		
		if (goToInfos.isEmpty())
			return Collections.emptyList();
		
		if (goToInfos.size() == 1) {
			DGoToSourceMenuAction action = new DGoToSourceMenuAction(selected, goToInfos.iterator().next(), diagram, 
					DMenuActionMessages.goToSourceTitle);
			// A single location with a negative line or end line, or a selection with no
			// selectable element, yields an empty list.
			return action.isVisible() ? Collections.singletonList(action) : Collections.emptyList();
		}
		
		List<GoToInfo> sortedGoToInfos = new ArrayList<GoToInfo>(goToInfos);
		Collections.sort(sortedGoToInfos);
		List<DMenuItem> goToActions = new ArrayList<DMenuItem>(sortedGoToInfos.size());
		
		for(GoToInfo goToInfo : sortedGoToInfos) {
			DGoToSourceMenuAction action = new DGoToSourceMenuAction(selected, goToInfo, diagram, describeInfo(goToInfo));
			// Locations that fail the same visibility test are left out of the cascade.
			if (!action.isVisible())
				continue;
			goToActions.add(action);
		}
		
		return Collections.singletonList(new DMenuCascade(
				DMenuActionMessages.goToSourceTitle,
				goToActions));
	}
	
	private String describeInfo(GoToInfo goToInfo) {
		if (goToInfo == null)
			return ""; //$NON-NLS-1$
		StringBuilder result = new StringBuilder();
		result.append("Line ").append(goToInfo.line); //$NON-NLS-1$
		
		if (goToInfo.filePath == null)
			return result.toString();
		
		File f = new File(goToInfo.filePath);
		result.append(" in '").append(f.getName()).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		return result.toString();
	}

	/**
	 * Build the corresponding menu items.
	 * 
	 * @param list
	 *            The menu action kinds to build items for
	 * @param selected
	 *            The selected elements
	 * @param diagram
	 *            The diagram the menu is shown for
	 * @return list of items
	 */
	public List<DMenuItem> getMenuItems(List<DMenuActionKind> list, final Set<DSelectable> selected, DDiagram diagram) {

		// Without kinds to build or a diagram, the menu is empty.
		if (list == null || list.isEmpty() || diagram == null) {
			return Collections.emptyList();
		}

		if (selected == null || selected.isEmpty()) {
			// With nothing selected, the menu holds only what the step-out kind yields.
			return createItems(DMenuActionKind.STEP_OUT, selected, diagram);
		}

		Set<GoToInfo> goToInfos = KLayDrawUtils.collectGoToInfos(selected);		

		// A lone top-level gate ignores the given kind list and gets a fixed order. Step out, show
		// destinations and show sources come first, then expand, go to source, show connections
		// and show in PF diagram, each placed after a separator once something precedes it. The
		// waveform cascade comes last.
		if (selected.size() == 1) {			
			INLViewSelectable2 element = KLayDrawUtils.asViewSelectable2(selected.iterator().next());
			
			if (element instanceof NLGate) {
				NLGate gate = (NLGate) element;
				if (gate.isTopLevel()) {
					List<DMenuItem> result = new ArrayList<DMenuItem>();
					
					List<DMenuItem> list2 = createItems(DMenuActionKind.STEP_OUT, selected, diagram);
					if (list2 != null) {
						result.addAll(list2);
					}
					
					list2 = createItems(DMenuActionKind.SHOW_DESTINATIONS, selected, diagram);
					if (list2 != null) {
						result.addAll(list2);
					}
					
					list2 = createItems(DMenuActionKind.SHOW_SOURCES, selected, diagram);
					if (list2 != null) {
						result.addAll(list2);
					}

					list2 = createItems(DMenuActionKind.EXPAND, selected, diagram);
					if (list2 != null) {
						if (!result.isEmpty())
							result.add(DMenuSeparator.INSTANCE);
						result.addAll(list2);
					}
					
					if (!goToInfos.isEmpty()) {
						if (!result.isEmpty())
							result.add(DMenuSeparator.INSTANCE);
						
						// For this kind, DMenuActionFactory returns getGoToSourceItems, which
						// yields a list on every path.
						result.addAll(createItems(DMenuActionKind.GO_TO_SOURCE, selected, diagram));
					}					
					
					list2 = createItems(DMenuActionKind.SHOW_CONNECTIONS, selected, diagram);
					if (list2 != null) {
						if (!result.isEmpty())
							result.add(DMenuSeparator.INSTANCE);
						
						result.addAll(list2);
					}
					
					list2 = createItems(DMenuActionKind.SHOW_IN_PF_DIAGRAM, selected, diagram);
					if (list2 != null) {
						if (!result.isEmpty())
							result.add(DMenuSeparator.INSTANCE);
						result.addAll(list2);
					}
					
					if (DVTVCDUtils.isViewerAvailableForProject(diagram.getProject2())) {
						// Create the WaveViewer menu cascade if applicable.
						DMenuCascade waveViewerMenu = createWaveformCascade(selected, diagram);
						if (waveViewerMenu != null) {
							result.add(DMenuSeparator.INSTANCE);
							result.add(waveViewerMenu);
						}
					}
					
					return result;
				}
			}
		}

		List<DMenuItem> result = new ArrayList<DMenuItem>();
		/* Create the menu items for the given set of actions from target options. */
		for (DMenuActionKind action : list) {
			List<DMenuItem> current = createItems(action, selected, diagram);
			if (current == null || current.isEmpty()) {
				continue;
			}

			List<DMenuItem> willAppend = current;
			// A separator is skipped at the start of the menu or right after another separator, so
			// two separator kinds in a row give one.
			if (current.get(0) == DMenuSeparator.INSTANCE) {
				if (result.isEmpty()) {
					continue;
				} else if (result.get(result.size() - 1) == DMenuSeparator.INSTANCE) {
					continue;
				}
			}
			
			result.addAll(willAppend);
			
		}
		
		// On this path the cascade follows the last item with no separator added.
		if (DVTVCDUtils.isViewerAvailableForProject(diagram.getProject2())) {
			// Create the WaveViewer menu cascade if applicable.
			DMenuCascade waveViewerMenu = createWaveformCascade(selected, diagram);
			if (waveViewerMenu != null) {
				result.add(waveViewerMenu);
			}
		}
		
		// An empty menu is returned as is, which also keeps the last-item lookup below from
		// reading an empty list.
		if (result.isEmpty())
			return result;
		
		// remove the last separator
		if (result.get(result.size() - 1) == DMenuSeparator.INSTANCE)
			result.remove(result.size() - 1);

		return result;
	}
	
	/**
	 * Creates the Waveform Viewer menu cascade.
	 */
	protected DMenuCascade createWaveformCascade(final Set<DSelectable> selected, DDiagram diagram) {
		// Selections with no view element are dropped and duplicates per model object collapse, so
		// a selection with nothing mapped gives no cascade.
		Set<DSelectable> filteredSelections = filterUniqueSelectables(selected);
		if (filteredSelections.isEmpty()) return null;
		
		// Create the WaveViewer actions.
		List<DMenuItem> menuItems = new ArrayList<DMenuItem>();
		List<DMenuActionKind> waveViewerActions = DVTWaveViewIDEFactory.getInstance().getMenuActions(filteredSelections);
		
		for(DMenuActionKind action : waveViewerActions) {
			List<DMenuItem> current = createItems(action, filteredSelections, diagram);
			if (current == null || current.isEmpty()) 
				continue;
			
			// A separator is taken only once the cascade already has an item, so a separator
			// cannot open the cascade.
			if (!menuItems.isEmpty() || current.get(0) != DMenuSeparator.INSTANCE) {
				menuItems.addAll(current);
			}
		}
		// With no items, no cascade is shown.
		if (menuItems.isEmpty()) return null;
		return new DMenuCascade("Waveform Viewer", menuItems);
	}
	
	/**
	 * Filters out selections which belong to the same model object.
	 */
	private Set<DSelectable> filterUniqueSelectables(final Set<DSelectable> selected) {
		Set<INLViewSelectable> candidates = new HashSet<INLViewSelectable>();
		Set<DSelectable> result = new LinkedHashSet<DSelectable>();
		for(DSelectable sel : selected) {
			INLViewSelectable model = KLayDrawUtils.asViewSelectable(sel);
			if (model == null) continue;
			// add returns false for a model already seen, so of two drawn objects mapping to one
			// element only the first in iteration order is kept. The linked set preserves that
			// order.
			if (candidates.add(model)) {
				result.add(sel);
			}
		}
		return result;
	}

	/**
	 * Returns the items for one kind, or null when there are none. The loops in this class skip a
	 * null or empty result.
	 */
	protected abstract List<DMenuItem> createItems(final DMenuActionKind action, final Set<DSelectable> selected,
			DDiagram diagram);

}

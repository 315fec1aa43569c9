/*
 * Supplies the callbacks an action-diagram editor uses: the toolbar actions chosen by the concrete
 * type of the loaded diagram, the context menu items for a set of selected objects, and the
 * wrapping of one clicked object into a named selection map. All three methods are static and keep
 * no state. The editor factory in this package passes the menu and selection methods as method
 * references into each editor input. getToolbarActions reads the diagram from the editor each time
 * it is called.
 */
package ro.evvono.pssdt.diagrams.action.editor;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuItem;
import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.diagrams.editor.actions.DRefreshAction;
import ro.evvono.dvt.diagrams.editor.utils.DEditorToolbarDialogAction;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.diagrams.action.ActivityDiagram;
import ro.evvono.pssdt.diagrams.action.ScenarioDiagram;
import ro.evvono.pssdt.diagrams.action.editor.actions.DActivityDiagramPreferencesDialog;
import ro.evvono.pssdt.diagrams.action.editor.actions.DScenarioDiagramPreferencesDialog;
import ro.evvono.pssdt.diagrams.action.editor.actions.DScenarioDiagramSeedHistoryDialog;
import ro.evvono.pssdt.diagrams.action.editor.actions.RefreshScenarioDiagram;
import ro.evvono.pssdt.diagrams.action.editor.actions.menu.DActionDiagramMenuActionFactory;

public class DActionDiagramEditorContributors {

	/**
	 * The diagram type decides the actions. A scenario diagram gets preferences, seed history and
	 * refresh, and an activity diagram gets preferences and refresh. The LinkedHashSet keeps them
	 * in insertion order. Any other diagram type gets an empty set, not null.
	 */
	public static Set<IAction> getToolbarActions(DDiagramEditor diagramEditor) {
		DDiagram dd = diagramEditor.getDiagramEditorInput().getDiagram();
		LinkedHashSet<IAction> actions = new LinkedHashSet<>();
		if (dd instanceof ScenarioDiagram) {
			actions.add(new DEditorToolbarDialogAction(diagramEditor, DMessages.DiagramPanel_Preferences_Button_TT,
					DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES, DScenarioDiagramPreferencesDialog::new));
			actions.add(new DEditorToolbarDialogAction(diagramEditor, "Seed History", DVTImages.FILTER,
					DScenarioDiagramSeedHistoryDialog::new));
			// With a null seed and a null bundle, the refresh keeps the current seed only if the
			// diagram's keepSeed preference is set, and it reuses the diagram's own bundle. The
			// false flag rebuilds the diagram in the current editor.
			actions.add(new RefreshScenarioDiagram(diagramEditor, null, null, false));
		} else if (dd instanceof ActivityDiagram) {
			actions.add(new DEditorToolbarDialogAction(diagramEditor, DMessages.DiagramPanel_Preferences_Button_TT,
					DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES, DActivityDiagramPreferencesDialog::new));
			actions.add(new DRefreshAction(diagramEditor));
		}
		return actions;
	}

	/**
	 * Builds nothing itself; the selected set goes as given to the menu action factory.
	 */
	public static List<DMenuItem> getMenuItems(DDiagramEditor diagramEditor,Set<DSelectable> selected){
		return DActionDiagramMenuActionFactory.createActions(diagramEditor, selected);

	}
	
	/**
	 * Returns a one-entry map whose only key is MAIN_SELECTION and whose value is a one-element
	 * set holding the clicked object.
	 */
	public static Map<String, Set<DSelectable>> getSelectedObjects(DDiagramEditor editor, DSelectable selected){
		Map<String, Set<DSelectable>> selection=new LinkedHashMap<>();
		Set<DSelectable> set=new LinkedHashSet<>();
		set.add(selected);
		selection.put("MAIN_SELECTION",set);
		return selection;
	}
	
}

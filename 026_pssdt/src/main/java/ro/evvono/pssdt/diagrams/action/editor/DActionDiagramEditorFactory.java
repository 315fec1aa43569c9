/*
 * Creates editor factories for the two kinds of action diagram, scenario and activity, and builds
 * the editor input that links a diagram to this package's menu and selection callbacks. Both
 * constructors are private, so callers must use newScenarioDiagram or newActivityDiagram. Each
 * constructor stores the built diagram in the inherited diagram field. The preferences dialogs
 * rebuild a scenario diagram by calling newScenarioDiagram again with the old diagram's parts.
 */
package ro.evvono.pssdt.diagrams.action.editor;

import java.util.EnumMap;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.diagrams.editor.DFocusContributor;
import ro.evvono.dvt.diagrams.editor.DTransitionTableContributor;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.ActivityDiagram;
import ro.evvono.pssdt.diagrams.action.ScenarioDiagram;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;
import ro.evvono.pssdt.diagrams.action.model.ScenarioDiagramModel;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;

public class DActionDiagramEditorFactory extends DDiagramEditorFactory {



	private DActionDiagramEditorFactory(ScenarioDiagram diagram) {
		this.diagram=diagram;
	}
	private DActionDiagramEditorFactory(ActivityDiagram diagram) {
		this.diagram=diagram;
		
	}
	
	/**
	 * The solver's diagram name is used for both name arguments, and each call starts a new, empty
	 * ScenarioDiagramModel. The diagram receives preferences.getCopy() rather than the caller's
	 * bundle. The seed history and the per-node action map are handed on as they are.
	 */
	public static DActionDiagramEditorFactory newScenarioDiagram(ScenarioUtils.RootDescriptor descriptor,ActionInstance instance,List<Long> seedHistory,ADPreferenceBundle preferences,EnumMap<IActionDiagramElement.MemberActionKind, Set<Integer>> individualNodeActions,RfProject rfProject) {
		return new DActionDiagramEditorFactory(new ScenarioDiagram(descriptor, instance, new ScenarioDiagramModel(), getDiagramName(instance),getDiagramName(instance), preferences.getCopy(), seedHistory, individualNodeActions, rfProject));
	}
	
	/**
	 * Unlike newScenarioDiagram, the bundle object itself is passed, not getCopy().
	 * DActivityDiagramPreferencesDialog depends on this when it edits the diagram's bundle in
	 * place.
	 */
	public static DActionDiagramEditorFactory newActivityDiagram(RfStruct type,ADPreferenceBundle preferences) {
		return new DActionDiagramEditorFactory(new ActivityDiagram(type, preferences));
	}

	
	/**
	 * The diagram argument is wrapped, not the stored field.
	 */
	@Override
	public DDiagramEditorInput createInput(DDiagram diagram) {
		// Wires the contributor callbacks; transition table and focus contributors are the defaults
		// for action diagrams.
		return new DDiagramEditorInput(
				diagram,
				DActionDiagramEditorContributors::getMenuItems,
				DActionDiagramEditorContributors::getSelectedObjects,
				DTransitionTableContributor.defaultContributor, DFocusContributor.DEFAULT);
	}
	
	/**
	 * Follows instance to its scenario and then to its solver, so both must be present or the call
	 * fails.
	 */
	private static String getDiagramName(ActionInstance instance) {
		return instance.getScenario().getSolver().getDiagramName();
	}

}

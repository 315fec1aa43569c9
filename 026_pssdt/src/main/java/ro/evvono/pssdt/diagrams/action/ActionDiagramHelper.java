package ro.evvono.pssdt.diagrams.action;

import java.util.List;

import ro.evvono.pssdt.diagrams.action.editor.DActionDiagramEditorFactory;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;

/**
 * Action diagrams helper.
 *
 */
public class ActionDiagramHelper {
	/**
	 * Creates the scenario diagram for action.
	 *
	 * @param rootDescriptor
	 *            the {@link ScenarioUtils.RootDescriptor} for action
	 * @param instance
	 *            the {@link ActionInstance}
	 * @param seedHistory
	 *            the seed history
	 * @param bundle
	 *            the perference settings bundle
	 * @param rfProject
	 *            the {@link RfProject}
	 * @param newEditor
	 *            whether to open in a new editor
	 */
	public static void makeScenarioDiagramFor(ScenarioUtils.RootDescriptor rootDescriptor, ActionInstance instance,
												List<Long> seedHistory, ADPreferenceBundle bundle, RfProject rfProject,
												boolean newEditor) {
		// The null argument is passed to the factory as is. The factory receives the same bundle
		// instance as the caller, not a copy.
		DActionDiagramEditorFactory editorFactory = DActionDiagramEditorFactory.newScenarioDiagram(rootDescriptor,
				instance, seedHistory, bundle, null, rfProject);
		// The flag only chooses between the factory's two open methods. The diagram is built the
		// same way in both cases.
		if (newEditor) {
			editorFactory.openEditor();
		} else {
			editorFactory.openEditor();
		}
	}

	/**
	 * Creates the activity diagram for the action and the the given settings bundle.
	 *
	 * @param rfAction
	 *            the {@link RfStruct} action
	 * @param bundle
	 *            the conversion bundle
	 * @param newEditor
	 *            whether to open in a new editor
	 */
	public static void makeActivityDiagramFor(RfStruct rfAction, ADPreferenceBundle bundle, boolean newEditor) {
		// The bundle instance is handed on unchanged, so later changes the caller makes to its
		// public flags are visible through the diagram.
		DActionDiagramEditorFactory editorFactory = DActionDiagramEditorFactory.newActivityDiagram(rfAction, bundle);
		if (newEditor) {
			editorFactory.openEditor();
		} else {
			editorFactory.openEditor();
		}
	}
}

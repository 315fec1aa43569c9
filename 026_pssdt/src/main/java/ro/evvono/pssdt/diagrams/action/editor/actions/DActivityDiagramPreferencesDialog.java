/*
 * Shows one check box for whether the activity diagram shows inputs and outputs. On New or Apply
 * it writes the choice straight into the diagram's existing preference bundle, then closes the
 * dialog and reloads the editor so the diagram is redrawn with it.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.ActivityDiagram;

public class DActivityDiagramPreferencesDialog extends DActionDiagramPreferencesDialog{

    private Button showInputsAndOutputs;

    public DActivityDiagramPreferencesDialog(DDiagramEditor diagramEditor, Point location) {
        super(diagramEditor, location);
    }

    @Override
    protected void createMainArea(Composite parent) {

        Composite composite=createComposite(parent);

        // The cast relies on this dialog being offered only for an ActivityDiagram, as
        // getToolbarActions does.
        ActivityDiagram diagram= (ActivityDiagram) getDiagramEditor().getDiagramEditorInput().getDiagram();
        ADPreferenceBundle bundle=diagram.getPreferenceBundle();
        
        showInputsAndOutputs=createPreferenceButton(SHOW_INPUTS_AND_OUTPUTS_TEXT, composite, bundle.showInputsAndOutputs);

    }

    @Override
    protected void openEditor(boolean newEditor) {
        ActivityDiagram diagram= (ActivityDiagram) getDiagramEditor().getDiagramEditorInput().getDiagram();
        ADPreferenceBundle preferenceBundle=diagram.getPreferenceBundle();

        // The bundle is changed in place, so no new diagram or factory is built; reloadDiagram
        // then draws the same diagram with the new flag.
        preferenceBundle.showInputsAndOutputs=showInputsAndOutputs.getSelection();

        // The check box is read before close(), and the reload comes last.
        close();
        getDiagramEditor().reloadDiagram();

    }

}

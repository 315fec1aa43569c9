/*
 * Lets the user switch five display settings of a scenario diagram and rebuilds the diagram with
 * them, in the current editor (Apply) or a new one (New). createMainArea sets each check box from
 * the diagram's current bundle. openEditor builds a fresh bundle from the check boxes and clears
 * per-node overrides when a related global setting has changed. It then gives the old diagram's
 * root descriptor, instance, seed history, node actions and project to a new factory. The scenario
 * is not generated again here, unlike RefreshScenarioDiagram, which calls generateScenario.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.ScenarioDiagram;
import ro.evvono.pssdt.diagrams.action.editor.DActionDiagramEditorFactory;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;

public class DScenarioDiagramPreferencesDialog extends DActionDiagramPreferencesDialog{

    
    private final static String SHOW_REDUNDANT_PARALLELS_TEXT="Show redundant parallel nodes";
    private final static String SHOW_DATA_CONNECTIONS_TEXT="Show data connections";
    private final static String SHOW_ACTION_PATHS_TEXT="Show action paths";
    private final static String SHOW_LOCKS_AND_SHARES_TEXT="Show locks and shares";
    
    private Button showRedundantParallels;
    private Button showDataConnections;
    private Button showActionPaths;
    private Button showLocksAndShares;
    private Button showInputsAndOutputs;

    public DScenarioDiagramPreferencesDialog(DDiagramEditor diagramEditor, Point location) {
        super(diagramEditor, location);
    }

    @Override
    protected void createMainArea(Composite parent) {

        Composite composite=createComposite(parent);
        
        // The cast relies on getToolbarActions offering this dialog only for a ScenarioDiagram.
        ScenarioDiagram diagram= (ScenarioDiagram) getDiagramEditor().getDiagramEditorInput().getDiagram();
        ADPreferenceBundle bundle=diagram.getPreferenceBundle();
        
        showRedundantParallels=createPreferenceButton(SHOW_REDUNDANT_PARALLELS_TEXT, composite, bundle.showRedundantParallels);
        showDataConnections=createPreferenceButton(SHOW_DATA_CONNECTIONS_TEXT, composite, bundle.showDataConnections);
        showActionPaths=createPreferenceButton(SHOW_ACTION_PATHS_TEXT, composite, bundle.showActionPaths);
        showLocksAndShares=createPreferenceButton(SHOW_LOCKS_AND_SHARES_TEXT, composite, bundle.showLocksAndShares);
        showInputsAndOutputs=createPreferenceButton(SHOW_INPUTS_AND_OUTPUTS_TEXT, composite, bundle.showInputsAndOutputs);

    }
    
    @Override
    protected void openEditor(boolean newEditor) {
        DActionDiagramEditorFactory editorFactory= null;
        ScenarioDiagram diagram= (ScenarioDiagram) getDiagramEditor().getDiagramEditorInput().getDiagram();
        
        // A new bundle, not a copy of the current one. Only the five fields shown here are set, so
        // any other field, such as keepSeed used by the seed history dialog, gets whatever the
        // no-argument constructor gives it.
        ADPreferenceBundle bundle=new ADPreferenceBundle();
        bundle.showRedundantParallels=showRedundantParallels.getSelection();
        bundle.showDataConnections=showDataConnections.getSelection();
        bundle.showActionPaths=showActionPaths.getSelection();
        bundle.showInputsAndOutputs=showInputsAndOutputs.getSelection();
        bundle.showLocksAndShares=showLocksAndShares.getSelection();
        
        //when either global setting changes, drop the per-node show/hide overrides for inputs/outputs and locks/shares
        if(diagram.getIndividualNodeActions()!=null&&(bundle.showInputsAndOutputs!=diagram.getPreferenceBundle().showInputsAndOutputs||//
                bundle.showLocksAndShares!=diagram.getPreferenceBundle().showLocksAndShares)) {
            // Example: if inputs and outputs was on and is now off, the node-level SHOW and HIDE
            // entries of both pairs are removed, including locks and shares, which did not change.
            // The removals act on the map object that the getter returns, and that same object is
            // passed to the new diagram below. If the map is null, nothing is removed and null is
            // passed on.
            diagram.getIndividualNodeActions().remove(IActionDiagramElement.MemberActionKind.SHOW_LOCKS_AND_SHARES);
            diagram.getIndividualNodeActions().remove(IActionDiagramElement.MemberActionKind.HIDE_LOCKS_AND_SHARES);
            diagram.getIndividualNodeActions().remove(IActionDiagramElement.MemberActionKind.SHOW_INPUTS_AND_OUTPUTS);
            diagram.getIndividualNodeActions().remove(IActionDiagramElement.MemberActionKind.HIDE_INPUTS_AND_OUTPUTS);
        }
        
        // The existing instance and seed history are reused, so the rebuilt diagram shows the same
        // generated scenario with only the display settings changed.
        editorFactory=DActionDiagramEditorFactory.newScenarioDiagram(diagram.getRootDescriptor(), diagram.getInstance(), diagram.getSeedHistory(), bundle,diagram.getIndividualNodeActions(),diagram.getRfProject());
        close();
        if(editorFactory!=null) {
            // true opens a separate editor; otherwise the rebuilt diagram is attached to the
            // editor this dialog belongs to.
            if(newEditor)editorFactory.openEditor();
            else editorFactory.attachToEditor(getDiagramEditor());
        }
    }
}

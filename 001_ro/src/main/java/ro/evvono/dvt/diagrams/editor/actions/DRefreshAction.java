/*
 * Wraps a diagram editor in a menu action whose run reloads that editor's diagram and whose label
 * is the refresh tooltip message.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMessages;

/**
 * Action for menu "Refresh Diagram" and button for toolbar. Calls the reloadDiagram() method
 * of the editor.
 */
public class DRefreshAction extends DMenuAction {

    private final DDiagramEditor editor;

    public DRefreshAction(DDiagramEditor editor) {
        // The nested conditional hands the superclass null instead of a diagram when the editor or
        // its diagram editor input is null; otherwise the input's diagram is passed.
        super(editor==null ? null : editor.getDiagramEditorInput()==null ? null : editor.getDiagramEditorInput().getDiagram(), DMessages.DiagramPanel_Refresh_Button_TT);
        this.editor = editor;
        // editorParts is inherited from DMenuAction; the editor is registered there as well as
        // kept in the field.
        editorParts.add(editor);
    }


    @Override
    public void run() {
        editor.reloadDiagram();
    }


    @Override
    public String getText() {
        return DMessages.DiagramPanel_Refresh_Button_TT;
    }

}

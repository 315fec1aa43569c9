package ro.evvono.dvt.diagrams.editor.actions;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMessages;

/**
 * Re-generate the diagram
 */
public class DRefreshAction extends DMenuAction {
    private final DDiagramEditor editor;

    public DRefreshAction(DDiagramEditor editor) {
        // A null editor or a missing diagram input passes a null diagram to the superclass. The
        // editor is still stored and registered, so run() needs a non-null editor.
        super(editor == null ? null : 
            editor.getDiagramInput() == null ? null :
            editor.getDiagramInput().getDiagram(), 
            DMessages.DiagramPanel_Refresh_Button_TT);
        this.editor = editor;
        editors.add(editor);
    }

    @Override
    public void run() {
        editor.refreshDiagram();
    }

    @Override
    public String getText() {
        return DMessages.DiagramPanel_Refresh_Button_TT;
    }
}

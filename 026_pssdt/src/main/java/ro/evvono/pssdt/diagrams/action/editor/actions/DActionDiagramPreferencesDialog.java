/*
 * Base class for the action-diagram preferences dialogs. It lays out a bottom row of Cancel, New
 * and Apply buttons. It gives subclasses helpers for a filling one-column container and for
 * right-aligned check boxes. New and Apply both call the subclass's openEditor, with true to
 * request a new editor and false to apply to the current one. Cancel only closes the dialog.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;

public abstract class DActionDiagramPreferencesDialog extends DEditorDialog{
    
    protected final static String SHOW_INPUTS_AND_OUTPUTS_TEXT="Show inputs and outputs";
    
    protected DActionDiagramPreferencesDialog(DDiagramEditor diagramEditor, Point location) {
        super(diagramEditor, location, false);
    }

    @Override
    protected void createBottomArea(Composite parent) {   
        // Three columns, one per button, so the buttons sit in a single row.
        Composite buttonsComposite= createButtonsComposite(parent, 3);    
        createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> close());
        createButton(buttonsComposite, SWT.PUSH, "New", () -> openEditor(true));
        createButton(buttonsComposite, SWT.PUSH, "Apply", () -> openEditor(false));
        
    }
    
    protected Composite createComposite(Composite parent) {
        
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
        return composite;
    }

    /**
     * The check box starts with the value taken from the current preference bundle. The 250 width
     * hint and END alignment line the boxes up on the right.
     */
    protected Button createPreferenceButton(String text,Composite parent,boolean selection) {
        Button button =  new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selection);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).hint(250,SWT.DEFAULT).grab(false,false).applyTo(button);
        return button;
    }
    
    protected abstract void openEditor(boolean newEditor);

}

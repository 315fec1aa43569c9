package org.eclipse.ui.texteditor;

import java.util.ResourceBundle;

import org.eclipse.jface.action.Action;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Event;

/**
 * Action bound to a text editor (a jface action, so an editor registers it with setAction); run
 * does nothing.
 */
public abstract class TextEditorAction extends Action {
    private ITextEditor editor;

    /**
     * Creates an action for the given text editor. The bundle and prefix are not used.
     *
     * @param editor the text editor of this action
     */
    protected TextEditorAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
        // The editor is stored through setEditor, so a subclass that overrides it is also called
        // during construction.
        this.setEditor(editor);
    }

    /**
     * Creates an action of the given style (see IAction) for the given text editor; the style is
     * not used.
     */
    protected TextEditorAction(ResourceBundle bundle, String prefix, ITextEditor editor, int style) {
        this(bundle, prefix, editor);
    }

    /**
     * Returns the text editor of this action.
     *
     * @return the text editor of this action
     */
    protected ITextEditor ai_() {
        return editor;
    }

    /**
     * Returns the text editor of this action.
     *
     * @return the text editor of this action
     */
    protected ITextEditor getTextEditor() {
        return editor;
    }

    /**
     * Sets the text editor of this action.
     *
     * @param editor the new text editor of this action
     */
    public void setEditor(ITextEditor editor) {
        this.editor = editor;
    }

    /**
     * Does nothing.
     */
    public void run() {
    }

    private String text;
    private ImageDescriptor imageDescriptor;

    /**
     * Sets the label of this action, for whoever shows it.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the icon of this action, for whoever shows it.
     */
    public void setImageDescriptor(ImageDescriptor imageDescriptor) {
        this.imageDescriptor = imageDescriptor;
    }

    public ImageDescriptor getImageDescriptor() {
        return imageDescriptor;
    }

    /**
     * Runs this action for the given event; the event is not used.
     */
    public void runWithEvent(Event event) {
        run();
    }

    private boolean checked;
    private boolean enabled = true;

    /**
     * Sets the checked state of this action (a toggle action).
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Updates the state of this action from its editor; subclasses override it, here it does
     * nothing.
     */
    public void update() {
    }

}

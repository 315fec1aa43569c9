/*
 * Computes a hierarchy path for a fixed editor offset without user feedback: run stores the
 * result, and both report hooks stay empty, so failures just leave null.
 */
package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.ui.texteditor.ITextEditor;

public class CopyHierarchyPathAction extends CopyHierarchyPathActionCommon {


    int offset;

    String path;

    /**
     * Creates a new action for the given editor.
     *
     * @param editor The editor.
     */
    public CopyHierarchyPathAction(ITextEditor editor, int offset) {
        super(null, null, editor);
        this.offset = offset;
    }

    @Override
    public void run() {
        path = buildPath();
    }

    @Override
    protected void reportUnresolved() {
    }

    @Override
    protected void reportNoPath() {
    }

    @Override
    protected int getOffset() {
        return offset;
    }

    /**
     * Null until run is called, and also when no path resolves.
     */
    public String getPath() {
        return path;
    }


}

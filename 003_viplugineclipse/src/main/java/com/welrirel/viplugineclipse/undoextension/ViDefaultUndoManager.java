/*
 * Wraps a JFace DefaultUndoManager that it creates, installs on the given viewer and sizes from
 * the "undolevels" preference. Undo and redo do not call the wrapped manager. They run the
 * editor's named "UNDO"/"REDO" actions and then put the caret at the offset of the editor's visual
 * selection. Compound changes, the undoable check and the level limit go straight to the wrapped
 * manager.
 */
package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;

import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.ITextViewer;

/**
 * Undo manager for eclipse editors
 *
 */
class ViDefaultUndoManager implements IUndoManager
{
    private final org.eclipse.jface.text.IUndoManager _undoManager;
    private final ITextViewer _viewer;
    private final EditorImplementation _editor;
    
	public ViDefaultUndoManager(EditorImplementation editor, final ITextViewer viewer)
	{
		_viewer = viewer;
        _editor = editor;
        Activator.getDefault().debug("UndoManager = DefaultUndoManager");
        int levels = PreferenceService.getInstance().getInt("undolevels");
        _undoManager = new DefaultUndoManager(levels);
        // The manager is both set on the viewer and connected to it, so the viewer uses it and it
        // records the viewer's text changes.
        viewer.setUndoManager(_undoManager);
        _undoManager.connect(_viewer);
	}

	/* (non-Javadoc)
     * @see com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager#redo()
     */
    public void redo()
    {
        _editor.callAction("REDO");
        // After the action, the caret moves to the start of the editor's visual selection, which
        // is where the editor's selection lies once the redo has run.
        _editor.setCaretPosition(_editor.getVisualSelection().getOffset());
    }

    /* (non-Javadoc)
     * @see com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager#undo()
     */
    public void undo()
    {
    	_editor.callAction("UNDO");
    	_editor.setCaretPosition(_editor.getVisualSelection().getOffset());
    }
    
    /**
     * Calls are passed through unguarded, so every begin reaches the manager even when one is
     * already open.
     */
    public void beginCompoundChange() {
		_undoManager.beginCompoundChange();
	}

	public void endCompoundChange() {
		_undoManager.endCompoundChange();
	}

	public boolean canUndo() {
		return _undoManager.undoable();
	}

	public void setUndoLevels(int levels) {
		_undoManager.setMaximalUndoLevel(levels);
	}
}

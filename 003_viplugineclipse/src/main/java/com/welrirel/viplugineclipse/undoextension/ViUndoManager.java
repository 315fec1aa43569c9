/*
 * Provides undo support for an editor. If the viewer implements ITextViewerExtension6, it reuses
 * the undo manager the viewer already owns. Otherwise it creates, installs and connects a
 * DefaultUndoManager. Both paths apply the "undolevels" preference. Undo and redo run the editor's
 * named actions, then move the caret to the offset of the current layer's last document event. A
 * flag makes repeated begin and end compound-change calls open or close at most one compound
 * change.
 */
package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;

import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension6;

/**
 * Undo manager for eclipse editors
 *
 */
class ViUndoManager implements IUndoManager
{
	private final org.eclipse.jface.text.IUndoManager _undoManager;
	private final ITextViewer _viewer;
	private final EditorImplementation _editor;
	/**
	 * True while a compound change opened here is still open. Begin only acts when it is false and
	 * end only acts when it is true, so repeated or unmatched calls are ignored.
	 */
	private boolean startedCompoundChange = false;

	public ViUndoManager(EditorImplementation editor, final ITextViewer viewer)
	{
		_viewer = viewer;
		_editor = editor;
		int levels = PreferenceService.getInstance().getInt("undolevels");
		// A null viewer fails the instanceof test and takes the else branch.
		if ((_viewer != null) && (_viewer instanceof ITextViewerExtension6)) {
			Activator.getDefault().debug("UndoManager = ViUndoManager (ITextViewer6)");
			ITextViewerExtension6 _extension = (ITextViewerExtension6) _viewer;
			// The viewer's existing manager is reused as is, so nothing is installed or connected
			// here; only its maximum undo level is changed.
			_undoManager = _extension.getUndoManager();
			_undoManager.setMaximalUndoLevel(levels);
		} else {
			Activator.getDefault().debug("UndoManager = ViUndoManager / DefaultUndoManager");
			_undoManager = new DefaultUndoManager(levels);
			viewer.setUndoManager(_undoManager);
			_undoManager.connect(_viewer);
		}
	}

	/* (non-Javadoc)
	 * @see com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager#redo()
	 */
	public void redo()
	{
		_editor.callAction("REDO");
		// The caret goes to the offset of the last event recorded on the current layer's document
		// after the action ran; if no event exists, the caret stays where the action left it.
		DocumentEvent lastEvent = ViLayerManager.getInstance().getCurrentLayer().getDocument().getLastEvent();
		if (null!=lastEvent) {
			_editor.setCaretPosition(lastEvent.getOffset());
		}
	}

	/* (non-Javadoc)
	 * @see com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager#undo()
	 */
	public void undo()
	{
		_editor.callAction("UNDO");
		DocumentEvent lastEvent = ViLayerManager.getInstance().getCurrentLayer().getDocument().getLastEvent();
		if (null!=lastEvent) {
			_editor.setCaretPosition(lastEvent.getOffset());
		}
	}


	public void beginCompoundChange() {
		// For example, begin, begin, end: the second begin is ignored, and the single end closes
		// the one compound change that was opened.
		if (!startedCompoundChange) {
			startedCompoundChange  = true;
			_undoManager.beginCompoundChange();
		}
	}

	public void endCompoundChange() {
		if (startedCompoundChange) {
			startedCompoundChange = false;
			_undoManager.endCompoundChange();
		}
	}

	public boolean canUndo() {
		return _undoManager.undoable();
	}

	public void setUndoLevels(int levels) {
		_undoManager.setMaximalUndoLevel(levels);
	}
}

/*
 * Declares undo and redo, grouping of edits into one compound change, an undo level limit, and a
 * check for available undo.
 */
package com.welrirel.viplugineclipse.viimplementation.interfaces;

public interface IUndoManager {
	void redo();
	void undo();
    void beginCompoundChange();
    void endCompoundChange();
    void setUndoLevels(int levels);
    boolean canUndo();
}

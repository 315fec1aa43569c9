/*
 * Offers its base class's bracket closing, enclosing and typed-shortcut replacement, adding no
 * members of its own.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

public class VlogAutoInsertBracketsStrategy extends VlogAutoInsertBracketsStrategyCommon {
}

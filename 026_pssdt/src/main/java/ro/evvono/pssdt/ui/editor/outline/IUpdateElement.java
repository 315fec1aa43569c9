/*
 * Callback for refreshing an element, with a flag that asks for sorting.
 */
package ro.evvono.pssdt.ui.editor.outline;

public interface IUpdateElement {
	public void update(boolean sort);
}

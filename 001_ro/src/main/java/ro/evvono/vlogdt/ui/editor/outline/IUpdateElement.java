package ro.evvono.vlogdt.ui.editor.outline;

/**
 * Implemented by views that can be refreshed, sorting their content again when asked.
 */
public interface IUpdateElement {

	void update(boolean sort);
}

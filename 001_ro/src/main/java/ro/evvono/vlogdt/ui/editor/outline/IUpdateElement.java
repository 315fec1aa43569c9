package ro.evvono.vlogdt.ui.editor.outline;

/**
 * Implemented by elements whose state follows an enabled flag.
 */
public interface IUpdateElement {

	void updateState(boolean enabled);
}

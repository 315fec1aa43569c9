/*
 * A checked exception type that adds only a serialVersionUID to Exception.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

public class StopComputeVHBCInstacePathsException extends Exception {

	private static final long serialVersionUID = 1L;

}

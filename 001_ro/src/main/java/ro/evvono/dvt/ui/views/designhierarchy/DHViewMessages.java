package ro.evvono.dvt.ui.views.designhierarchy;

/**
 * Texts of the design hierarchy view.
 */
public class DHViewMessages {

	public static String fDHPopUpDialogText = "The selected element is not a design element: its instances can't be shown in the Design Hierarchy view."; //$NON-NLS-1$

	/**
	 * Holds static texts only, so it is never instantiated.
	 */
	private DHViewMessages() {
	}
}

/*
 * Holds the verification hierarchy view's message strings, which the static initializer fills once
 * from a resource bundle by matching each public static field name to a bundle key.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.osgi.util.NLS;

public class VHViewMessages extends NLS {
	/**
	 * The bundle is located by this class's fully qualified name.
	 */
	private static final String bundleName = VHViewMessages.class.getName();

	/**
	 * Renaming any of these fields requires renaming its bundle key too.
	 */
	public static String fVHRunUVMElaboration;

	public static String fVHDebugUVMElaboration;

	public static String fXVHSelectUVMBuildPhaseTopDialogTitle;

	public static String fXVHSelectUVMBuildPhaseTopDialogHeader;

	public static String fVHPortsViewNoPortsMatched;

	public static String fVHPortsViewNoPorts;
	
	public static String fVHSelectTopDialogTitle;
	
	public static String fVHSelectTopDialogHeader;
	
	public static String fVHPopUpDialogTitle;
	
	public static String fVHPopUpDialogTextSV;
	
	public static String fVHPopUpDialogTextE;
	
	public static String fVHPopUpDialogTextSLN;
	
	public static String fVHPopUpDialogTextPSS;
	
	public static String fVHPopUpDialogTextMSDL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(bundleName, VHViewMessages.class);
	}

	private VHViewMessages() {
	}
}

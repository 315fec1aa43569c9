/*
 * Built from a parent SWT shell, a signal name and edge metrics; calling open returns null.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.swt.widgets.Shell;

public class WaveViewerCountEdgesPopup {

	public WaveViewerCountEdgesPopup(Shell parentShell, String signalName, EdgesMetrics metrics) {
		
	}

	public Object open() {
		return null;
	}

}

/*
 * Selection holding no data that always reports itself as non-empty.
 */
package ro.evvono.dvt.logviewer;

import org.eclipse.jface.viewers.ISelection;

public class LogViewerEditorSelection implements ISelection {

	@Override
	public boolean isEmpty() {
		return false;
	}

}

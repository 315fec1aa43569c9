package ro.evvono.dvt.diagrams.editor;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Adds a language's entries to the diagrams tool bar menu; providers are ordered by name.
 */
public interface IDiagramToolbarMenuItemProvider extends Comparable<IDiagramToolbarMenuItemProvider> {

	/**
	 * Entries are appended to the given menu, not returned.
	 */
	public void addMenuEntry(Menu menu, IStructuredSelection selection, IWorkbenchWindow window);

	public String getProviderName();
}

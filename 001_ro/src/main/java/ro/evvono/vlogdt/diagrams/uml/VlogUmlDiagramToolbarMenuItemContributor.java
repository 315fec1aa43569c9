/*
 * Adds this provider's entries to a diagram menu, but only when the last selected project has a
 * reflection project. Two entries build and open UML diagrams: one of the architecture kind and
 * one of the sequence kind. Each is driven by its own pair of include and exclude preference key
 * names. A waveform viewer entry is added only in debug mode. Selecting an entry runs
 * VlogUMLHelper, which first builds the diagram and then opens it in an editor. Providers are
 * ordered by name, ignoring case.
 */
package ro.evvono.vlogdt.diagrams.uml;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.editor.IDiagramToolbarMenuItemProvider;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.wave.DWaveformEditorFactory;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Creates menu contributions for the SystemVerilog UML diagram menu.
 */
public class VlogUmlDiagramToolbarMenuItemContributor implements IDiagramToolbarMenuItemProvider {

	@Override
	public void addMenuEntry(Menu menu, IStructuredSelection selection, IWorkbenchWindow window) {
		// Nothing is added when no project was last selected or when it has no reflection project,
		// so this provider can contribute no items at all.
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		if (project == null) {
			return;
		}
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}
		// The project is captured now, so each item keeps targeting this project even if the
		// selection changes before the item is clicked.
		addMenuItem(menu, "SystemVerilog Architecture UML Diagram",
				"umldiagrams.architecture_includes", "umldiagrams.architecture_excludes",
				project, UMLModel.DiagramKind.ARCHITECTURE);
		addMenuItem(menu, "SystemVerilog Sequences UML Diagram", "umldiagrams.sequences_includes",
				"umldiagrams.sequences_excludes", project, UMLModel.DiagramKind.SEQUENCE);

        // The waveform viewer entry appears only while XUtils.debugEnabled is set.
        if (XUtils.debugEnabled) {
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setText("Waveform Viewer");
			item.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					DWaveformEditorFactory.openEmptyWaveformViewer();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// Default selection runs the same action as a normal selection.
					widgetSelected(e);
				}
			});
        }
	}

	private static void addMenuItem(Menu menu, String menuText, final String uvmIncludePrefConst,
			final String uvmExcludePrefConst, final IProject project, final UMLModel.DiagramKind kind) {
		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setText(menuText);
		item.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both diagram kinds go through the same helper call; the kind argument and the
				// include and exclude key names tell the two entries apart.
				UMLDiagram umlDiagram = VlogUMLHelper.INSTANCE.makeArchitectureDiagramFor(uvmIncludePrefConst,
						uvmExcludePrefConst, project, kind);
				VlogUMLHelper.INSTANCE.openUMLDiagramEditor(umlDiagram);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}


	@Override
	public int compareTo(IDiagramToolbarMenuItemProvider o) {
		// Ordering is by provider name, ignoring case, so this provider sorts by the text "2.B.
		// Verilog UVM".
		return getProviderName().compareToIgnoreCase(o.getProviderName());
	}

	@Override
	public String getProviderName() {
		return "2.B. Verilog UVM";
	}

}

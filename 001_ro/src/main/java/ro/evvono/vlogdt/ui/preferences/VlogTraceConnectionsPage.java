/*
 * Builds the header of the trace connections preference page: two etched groups, Options and
 * Diagrams, then three preference buttons in Options and one boolean field editor in Diagrams. The
 * non-blocking assignments button is enabled only while the combinational always blocks button is
 * selected. That link is re-applied on selection, load, OK and defaults. Both groups are also
 * stored in the inherited optionsGroup and diagramsGroup fields.
 */
package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.trace.connections.TraceConnectionsPreferencesPage;

public class VlogTraceConnectionsPage extends TraceConnectionsPreferencesPage {

	protected void createHeader(Composite contents) {
		Group options;
		Group diagrams;
		// Dialog units are initialized before any controls are created so that size conversions
		// based on the dialog font work.
		initializeDialogUnits(contents);
				
		// Create main options group
		options = optionsGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// One column, filling the page width without growing vertically; the diagrams group below
		// uses the same layout.
		GridLayout layout = new GridLayout(1,false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		options.setLayout(layout);
		options.setLayoutData(data);
		options.setText("Options");
		Dialog.applyDialogFont(options);

		// Create diagrams group
		diagrams = diagramsGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout(1,false);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		diagrams.setLayout(layout);
		diagrams.setLayoutData(data);
		diagrams.setText("Diagrams");
		Dialog.applyDialogFont(diagrams);		
		
		assigns = new NegatedPreferenceButton("traceconnections.ignoreConcurrentAssignments", "Go through assign statements", options);
		assigns.addDefaultSelectionListener();
		
		// The anonymous subclass re-syncs the dependent button after each inherited lifecycle
		// step, so its enabled state matches whatever selection that step leaves behind.
		alwaysBlocks = new NegatedPreferenceButton("traceconnections.ignoreAlwaysBlocks", "Go through combinational always blocks", options) {
			// Overridden methods so the non-blocking assignments option follows this option's selection
			/** {@inheritDoc} */
			public void load() {
				super.load();
				nonBlockingAssignments.setEnabled(alwaysBlocks.getSelection());
			}
			/** {@inheritDoc} */
			public void performOk() {
				super.performOk();
				nonBlockingAssignments.setEnabled(alwaysBlocks.getSelection());
			}			
			/** {@inheritDoc} */
			public void performDefaults() {
				super.performDefaults();
				nonBlockingAssignments.setEnabled(alwaysBlocks.getSelection());
			}			
		};
		// Both selection events share one handler. It passes the inverse of the current check
		// state as the new value and updates the dependent button at once rather than waiting for
		// OK.
		alwaysBlocks.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);				
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// Switch the preference
				alwaysBlocks.setNewValue(!alwaysBlocks.getSelection());				
				nonBlockingAssignments.setEnabled(alwaysBlocks.getSelection());				
			}
		});
		
		nonBlockingAssignments = new NegatedPreferenceButton("traceconnections.ignoreNonBlockingAssignments", "Go through non-blocking assignments", options);
		nonBlockingAssignments.addDefaultSelectionListener();
		// The initial enabled state copies the always blocks selection as it is at construction;
		// the load, OK and defaults overrides keep it in step afterwards.
		nonBlockingAssignments.setEnabled(alwaysBlocks.getSelection());
		
		linkWithTraceDiagram = new BooleanFieldEditor("traceconnections.linkWithTraceDiagram", "Automatically generate trace diagram", diagrams);
		// Bound explicitly to the DVTPlugin store, and registered with addField so the inherited
		// field handling loads and stores it.
		linkWithTraceDiagram.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		this.addField(linkWithTraceDiagram);
	}
}

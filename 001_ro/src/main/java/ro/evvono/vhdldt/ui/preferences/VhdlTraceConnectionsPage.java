/*
 * Builds the VHDL version of the trace-connections preference header as two etched groups, Options
 * and Diagrams, stored in inherited fields of the parent page. createHeader creates both groups
 * first and then puts two inverted check buttons in Options and one boolean field editor in
 * Diagrams. That editor is also handed to addField.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.trace.connections.TraceConnectionsPreferencesPage;

public class VhdlTraceConnectionsPage extends TraceConnectionsPreferencesPage {
	
	/**
	 * Runs on the page's contents composite. Both groups are created before any control because
	 * the buttons and the field editor need an existing parent group.
	 */
	protected void createHeader(Composite contents) {
		final boolean BACK_GROUND = true;	
		
		// Sets up the font metrics of contents, which dialog-unit conversions need before any
		// sizing happens.
		initializeDialogUnits(contents);
		
		optionsGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// GridLayout(1, false) gives one column with no equal-width forcing. GridData(FILL, FILL,
		// true, false) lets the group take extra horizontal space but not vertical, so it
		// stretches across the page only.
		GridLayout layout = new GridLayout(1, !BACK_GROUND);
		GridData data = new GridData(SWT.FILL, SWT.FILL, BACK_GROUND, !BACK_GROUND);
		optionsGroup.setLayout(layout);
		optionsGroup.setLayoutData(data);
		optionsGroup.setText("Options");
		Dialog.applyDialogFont(optionsGroup);
		
		diagramsGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout(1, !BACK_GROUND);
		data = new GridData(SWT.FILL, SWT.FILL, BACK_GROUND, !BACK_GROUND);
		diagramsGroup.setLayout(layout);
		diagramsGroup.setLayoutData(data);
		diagramsGroup.setText("Diagrams");
		Dialog.applyDialogFont(diagramsGroup);
		
		//options
		//these buttons show the negated value of the "ignore" preferences
		assigns = new NegatedPreferenceButton("traceconnections.ignoreConcurrentAssignments", 
				"Go through assign statements", optionsGroup);
		assigns.addDefaultSelectionListener();
		
		alwaysBlocks = new NegatedPreferenceButton("traceconnections.ignoreProcesses", 
				"Go through combinational processes", optionsGroup);
		alwaysBlocks.addDefaultSelectionListener();
		
		//diagram options
		linkWithTraceDiagram = new BooleanFieldEditor("traceconnections.linkWithTraceDiagram", 
				"Automatically generate trace diagram", diagramsGroup);
		// Binds the editor to DVTPlugin's preference store rather than the VHDL plugin's, so this
		// key is read and written there.
		linkWithTraceDiagram.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		addField(linkWithTraceDiagram);
	}
}

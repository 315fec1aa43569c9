/*
 * Builds a preference page for content-assist settings that live in two stores. Most field editors
 * use the VlogPlugin store and save when OK is pressed. The plain check boxes write to the
 * VlogPlugin or DVTPlugin store as soon as they are clicked. createContents first builds the
 * groups and header controls in createHeader; the framework then calls createFieldEditors, which
 * places more editors into those groups, and initialize, which loads every registered editor.
 * Check boxes enable or disable the editors that depend on them, and a store listener clears the
 * VlogR2LCache whenever either proposal-caching key changes.
 */
package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.utils.IntegerFieldEditor;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.r2lparser.strategies.VlogR2LCache;

public class VlogContentAssistPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * The four groups are created in createHeader and reused as parents in createFieldEditors, so
	 * they must be non-null before the framework calls createFieldEditors.
	 */
	private Group fActivationGroup;
	private Group fInsertionGroup;
	private Group fSortingFilteringGroup;
	private Group fAutoinstantiationGroup;
	private BooleanFieldEditor fRange;
	private BooleanFieldEditor fUseLogic;
	private BooleanFieldEditor fGroupPortsByDirection;
	private BooleanFieldEditor fSortPortsAlphabetically;
	private BooleanFieldEditor fPreserveComments;
	private BooleanFieldEditor fDeclareParametersAbove;
	/**
	 * Plain Buttons rather than field editors: each listener writes its value to a store on click,
	 * so these settings bypass OK and Cancel.
	 */
	private Button fInsertParameterAssignments;
	private Button fDeclareWiresAbove;
	private BooleanFieldEditor fIgnoreCase;
	private BooleanFieldEditor fCamelCase;
	private BooleanFieldEditor fAutoInsertSingle;
	private Button fInsertNamedArguments;
	private BooleanFieldEditor fInsertMultiLineNamedArguments;
	private BooleanFieldEditor fInsertMultiLineOrderedArguments;
	private BooleanFieldEditor fInsertMultiLineAssignmentPattern;
	private BooleanFieldEditor fInsertOptionalArguments;
	private BooleanFieldEditor fAppendContextInformationEndBlock;
	private BooleanFieldEditor fTypeCompatibleArgument;
	private BooleanFieldEditor fHidePredefinedFunction;
	private Button fActivationEnableField;
	/**
	 * Bound to the DVTPlugin store instead of the page's store; initialize has to re-apply that
	 * binding.
	 */
	private IntegerFieldEditor fActivationDelayField;
	private StringFieldEditor fActivationCharsField;
	private StringFieldEditor fInstancePrefix;
	/**
	 * Holder composites exist because setEnabled on a field editor takes the composite that
	 * contains its controls.
	 */
	private Composite fLRUCacheEnableButtonHolder;
	private Button fLRUCacheEnableButton;
	private Composite fLRUCacheSizeFieldHolder;
	private IntegerFieldEditor fLRUCacheSizeField;

	/**
	 * Upper bound for the cache size field; the lower bound is 1.
	 */
	private static final int MAX_ALLOWED_CACHE_SIZE = 100;

	public VlogContentAssistPreferencePage() {
		// GRID style lays the field editors out in a grid whose column count is adjusted to the
		// widest editor.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		setDescription(null);
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		// Order matters: the groups must exist before super.createContents triggers
		// createFieldEditors, which uses them as parents.
		createHeader(parent);

		return super.createContents(parent);
	}

	/*
	 * Refresh the controls from the current preferences each time the page is shown, so later
	 * repaints keep unsaved edits
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// fActivationDelayField is null until createFieldEditors has run, so there is nothing to
		// refresh before that.
		if (visible && fActivationDelayField != null) {
			reloadSharedValues();
		}
	}

	private void reloadSharedValues() {
		// update the check box with the current preferences
		fAutoInsertSingle.load();

		fActivationDelayField.load();

		// The store holds a disable flag, so the check box is inverted: a stored true shows as
		// unchecked.
		fActivationEnableField.setSelection(!DVTPlugin
				.getInstance().getPreferenceStore().getBoolean("editor.disable_auto_complete"));
		
		// The delay and prefix editors are enabled only while auto-activation is checked.
		fActivationDelayField.setEnabled(
				fActivationEnableField.getSelection(),
				fActivationGroup);
		fActivationCharsField.setEnabled(
				fActivationEnableField.getSelection(),
				fActivationGroup);
	}

	@Override
	protected void createFieldEditors() {
		// Added to the insertion group after the header controls, so these rows appear below the
		// named-argument options.
		fInsertMultiLineAssignmentPattern = new BooleanFieldEditor(
				"ca.multi_line_assignment_pattern",
				"Insert struct assignment pattern fields on multiple lines", fInsertionGroup);
		this.addField(fInsertMultiLineAssignmentPattern);

		fTypeCompatibleArgument = new BooleanFieldEditor("ca.type_compatible_argument",
				"Insert matching variables as arguments for function and task calls", fInsertionGroup);
		this.addField(fTypeCompatibleArgument);

		fInsertOptionalArguments = new BooleanFieldEditor("ca.insert_optional_arguments",
				"Insert optional arguments for function and task calls",
				fInsertionGroup);
		this.addField(fInsertOptionalArguments);

		fAppendContextInformationEndBlock = new BooleanFieldEditor(
				"ca.context_end_block",
				"Append context information after block end keywords",
				fInsertionGroup);
		this.addField(fAppendContextInformationEndBlock);

		fIgnoreCase = new BooleanFieldEditor("ca.ignore_case",
				"Ignore case for content assist proposals", fSortingFilteringGroup);
		this.addField(fIgnoreCase);

		fCamelCase = new BooleanFieldEditor("ca.camel_case",
				"Show camel case like matches", fSortingFilteringGroup);
		this.addField(fCamelCase);
		
		fHidePredefinedFunction = new BooleanFieldEditor("ca.hide_predefined_functions",
				"Hide predefined methods", fSortingFilteringGroup);
		this.addField(fHidePredefinedFunction);
		
		// The cache controls go into the sorting group after its three filtering options.
		addLRUCacheFields();
		
		fActivationDelayField = new IntegerFieldEditor("ca.delay_trigger",
				" Auto-activation delay (milliseconds):", 5, fActivationGroup);
		// Redirects this editor to the DVTPlugin store; super.initialize later resets every editor
		// to the page's store, which is why initialize sets it again.
		fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		// fActivationEnableField was created in createHeader, so its selection is already known
		// here.
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
		this.addField(fActivationDelayField);

		// No store override, so this key is read from and stored in the page's VlogPlugin store.
		fActivationCharsField = new StringFieldEditor("ca.chars_trigger",
				" Auto-activation prefixes:", fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);

		this.addField(fActivationCharsField);
	}

	private void addLRUCacheFields() {
		// Two-column holder so the check box and the size field sit side by side.
		fLRUCacheEnableButtonHolder = new Composite(fSortingFilteringGroup, SWT.NONE);

		GridLayout compLayout = new GridLayout(2, false);
		compLayout.marginHeight = 0;
		compLayout.marginWidth = 0;
		fLRUCacheEnableButtonHolder.setLayout(compLayout);
		fLRUCacheEnableButtonHolder.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

		fLRUCacheEnableButton = new Button(fLRUCacheEnableButtonHolder, SWT.CHECK);
		fLRUCacheEnableButton.setFont(fLRUCacheEnableButtonHolder.getFont());
		fLRUCacheEnableButton.setText("Promote recently used proposals");
		// Not a field editor, so the state is read here directly and written back only in
		// performOk.
		fLRUCacheEnableButton.setSelection(PrefConst.getCaUseProposalCaching(getPreferenceStore()));
		fLRUCacheEnableButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling only changes whether the size field is enabled; the store is not
				// touched until OK.
				fLRUCacheSizeField.setEnabled(fLRUCacheEnableButton.getSelection(), fLRUCacheSizeFieldHolder);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
		});

		// Nested holder gives the size editor its own parent to pass to setEnabled.
		fLRUCacheSizeFieldHolder = new Composite(fLRUCacheEnableButtonHolder, SWT.NONE);
		fLRUCacheSizeFieldHolder.setLayout(new GridLayout());
		fLRUCacheSizeFieldHolder.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

		// Empty label and a width of 5 characters; the check box next to it serves as the label.
		fLRUCacheSizeField = new IntegerFieldEditor("ca.max_cached_proposals", "", 5,
				fLRUCacheSizeFieldHolder);
		fLRUCacheSizeField.setEnabled(fLRUCacheEnableButton.getSelection(), fLRUCacheSizeFieldHolder);
		// Limits accepted sizes to 1 through MAX_ALLOWED_CACHE_SIZE.
		fLRUCacheSizeField.setValidRange(1, MAX_ALLOWED_CACHE_SIZE);
		this.addField(fLRUCacheSizeField);
		
		// Registered on each call, that is, each time the page contents are built. Because
		// performOk writes ca.use_proposal_caching, toggling the box and pressing OK changes that
		// key and clears the cache.
		getPreferenceStore().addPropertyChangeListener(e -> {
			if (e.getProperty().equals("ca.use_proposal_caching") || 
					e.getProperty().equals("ca.max_cached_proposals")) {
				VlogR2LCache.ensureCache().clear();
			}
		});
	}

	private void resetLRUCacheFields() {
		// Reads the default rather than the current value; the store itself is updated only when
		// performOk runs.
		fLRUCacheEnableButton.setSelection(getPreferenceStore().getDefaultBoolean("ca.use_proposal_caching"));
		fLRUCacheSizeField.setEnabled(fLRUCacheEnableButton.getSelection(), fLRUCacheSizeFieldHolder);
	}
	
	private void createHeader(Composite contents) {
		// Sets up font metrics for the page's dialog-unit conversions before any control is
		// created.
		initializeDialogUnits(contents);

		/*
		 ** Insertion group
		 */
		fInsertionGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// Two columns for the field editors placed in this group.
		GridLayout layout = new GridLayout(2, false);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
		fInsertionGroup.setLayout(layout);
		fInsertionGroup.setLayoutData(data);
		fInsertionGroup.setText("Insertion");

		// Created before createFieldEditors runs but still registered with addField, so the
		// framework loads and stores it with the rest.
		fAutoInsertSingle = new BooleanFieldEditor("ca.auto_insert_single", "Insert single proposals automatically", fInsertionGroup);
		this.addField(fAutoInsertSingle);
		
		fInsertNamedArguments = new Button(fInsertionGroup, SWT.CHECK);
		fInsertNamedArguments.setFont(fInsertionGroup.getFont());
		fInsertNamedArguments.setText("Insert named arguments for function and task calls");
		fInsertNamedArguments.setSelection(PrefConst.getCaInsertNamedArguments(DVTPlugin.getInstance().getPreferenceStore()));
		fInsertNamedArguments.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Written to the DVTPlugin store immediately, not on OK.
				DVTPlugin.getInstance().getPreferenceStore().setValue("ca.insert_named_arguments", VlogContentAssistPreferencePage.this.fInsertNamedArguments.getSelection());
				// Exactly one of the two multi-line options is enabled: checked enables the named
				// variant and disables the ordered one, and unchecked does the reverse.
				fInsertMultiLineNamedArguments.setEnabled(VlogContentAssistPreferencePage.this.fInsertNamedArguments.getSelection(), VlogContentAssistPreferencePage.this.fInsertionGroup);
				fInsertMultiLineOrderedArguments.setEnabled(!VlogContentAssistPreferencePage.this.fInsertNamedArguments.getSelection(), VlogContentAssistPreferencePage.this.fInsertionGroup);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		fInsertMultiLineNamedArguments = new BooleanFieldEditor("ca.multi_line_named_arguments",
				"Insert named arguments as multi-line",
				fInsertionGroup);
		// Initial enable states follow the same rule as the listener above.
		fInsertMultiLineNamedArguments.setEnabled(fInsertNamedArguments.getSelection(), fInsertionGroup);
		this.addField(fInsertMultiLineNamedArguments);

		fInsertMultiLineOrderedArguments = new BooleanFieldEditor("ca.multi_line_ordered_arguments",
				"Insert ordered arguments as multi-line",
				fInsertionGroup);
		fInsertMultiLineOrderedArguments.setEnabled(!fInsertNamedArguments.getSelection(), fInsertionGroup);
		this.addField(fInsertMultiLineOrderedArguments);

		// Applied after the children exist so they all receive the dialog font.
		Dialog.applyDialogFont(fInsertionGroup);

		/*
		 * Sorting and filtering group
		 */
		fSortingFilteringGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout(2, false);
		data = new GridData(GridData.FILL, GridData.FILL, true, false);
		fSortingFilteringGroup.setLayout(layout);
		fSortingFilteringGroup.setLayoutData(data);
		fSortingFilteringGroup.setText("Sorting and Filtering");
		Dialog.applyDialogFont(fSortingFilteringGroup);

		/*
		 * Auto-activation group
		 */
		fActivationGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(GridData.FILL, GridData.FILL, true, false);
		// Spans both columns of the page grid so the group takes a full row.
		data.horizontalSpan = 2;
		fActivationGroup.setLayout(layout);
		fActivationGroup.setLayoutData(data);
		fActivationGroup.setText("Auto-activation");
		Dialog.applyDialogFont(fActivationGroup);

		fActivationEnableField = new Button(fActivationGroup, SWT.CHECK);
		fActivationEnableField.setFont(fActivationGroup.getFont());
		fActivationEnableField.setText("Enable auto-activation");
		GridData caEnableButtonGridData = new GridData(
				GridData.BEGINNING, SWT.CENTER, false, false);
		fActivationEnableField.setLayoutData(caEnableButtonGridData);
		// Inverted, because the stored key disables auto-completion.
		fActivationEnableField.setSelection(!DVTPlugin.getInstance().getPreferenceStore()
				.getBoolean("editor.disable_auto_complete"));
		fActivationEnableField.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Saved to the DVTPlugin store at once, then the dependent delay and prefix
				// editors follow the new state.
				DVTPlugin.getInstance().getPreferenceStore()
						.setValue("editor.disable_auto_complete", !fActivationEnableField.getSelection());
				fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
				fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label label = new Label(fActivationGroup, SWT.NONE);
		// Empty label fills a cell of the group's single-column grid between the check box and the
		// editors added later.
		label.setText(""); //$NON-NLS-1$

		/*
		 ** Auto-instantiation group
		 */
		fAutoinstantiationGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(GridData.FILL, GridData.FILL, true, false);
		data.horizontalSpan = 2;
		fAutoinstantiationGroup.setLayout(layout);
		fAutoinstantiationGroup.setLayoutData(data);
		fAutoinstantiationGroup.setText("Auto-instantiation");
		Dialog.applyDialogFont(fAutoinstantiationGroup);


		// Own two-column composite so the label and text of the prefix editor share one row.
		Composite instancePrefixComposite = new Composite(fAutoinstantiationGroup, SWT.NONE);
		instancePrefixComposite.setLayout(new GridLayout(2, false));
		fInstancePrefix = new StringFieldEditor("contentAssist.module_autoinstance_prefix", "Instance prefix", 5, instancePrefixComposite);
		fInstancePrefix.fillIntoGrid(instancePrefixComposite, 2);
		this.addField(fInstancePrefix);
		
		Label separator = new Label(fAutoinstantiationGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fDeclareWiresAbove = new Button(fAutoinstantiationGroup, SWT.CHECK);
		fDeclareWiresAbove.setFont(fAutoinstantiationGroup.getFont());
		fDeclareWiresAbove.setText("Declare wires above");
		// Reuses the layout data of the auto-activation check box.
		fDeclareWiresAbove.setLayoutData(caEnableButtonGridData);
		fDeclareWiresAbove.setSelection(PrefConst.getContentAssistGenerateWires(VlogPlugin.getInstance().getPreferenceStore()));
		fDeclareWiresAbove.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both selection events are routed to widgetDefaultSelected, which holds the logic
				// here.
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Written to the VlogPlugin store on click; "Use logic" is enabled only while
				// wires are declared.
				VlogPlugin.getInstance().getPreferenceStore().setValue("contentAssist.generateWires", fDeclareWiresAbove.getSelection());
				fUseLogic.setEnabled(fDeclareWiresAbove.getSelection(), fAutoinstantiationGroup);
			}
		});

		// The listener above refers to fUseLogic, but it runs only on a click, after createHeader
		// has assigned it.
		fUseLogic = new BooleanFieldEditor("contentAssist.useLogic", "Use logic instead of wire", fAutoinstantiationGroup);
		this.addField(fUseLogic);
		fUseLogic.setEnabled(fDeclareWiresAbove.getSelection(), fAutoinstantiationGroup);
		
		Label separator2 = new Label(fAutoinstantiationGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fInsertParameterAssignments = new Button(fAutoinstantiationGroup, SWT.CHECK);
		fInsertParameterAssignments.setFont(fActivationGroup.getFont());
		fInsertParameterAssignments.setText("Insert parameter assignments");
		fInsertParameterAssignments.setLayoutData(caEnableButtonGridData);
		fInsertParameterAssignments.setSelection(PrefConst.getContentAssistInsertParameterAssignments(VlogPlugin.getInstance().getPreferenceStore()));
		fInsertParameterAssignments.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				VlogPlugin.getInstance().getPreferenceStore().setValue("contentAssist.insertParameterAssignments", fInsertParameterAssignments.getSelection());
				// "Declare parameters above" is enabled only while parameter assignments are
				// inserted.
				fDeclareParametersAbove.setEnabled(fInsertParameterAssignments.getSelection(), fAutoinstantiationGroup);
			}
		});

		fDeclareParametersAbove = new BooleanFieldEditor("contentAssist.declareParameters", "Declare parameters above", fAutoinstantiationGroup);
		this.addField(fDeclareParametersAbove);
		fDeclareParametersAbove.setEnabled(fInsertParameterAssignments.getSelection(), fAutoinstantiationGroup);
		
		Label separator3 = new Label(fAutoinstantiationGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fGroupPortsByDirection = new BooleanFieldEditor("contentAssist.groupPortsByDirection", "Group ports by direction", fAutoinstantiationGroup);
		PrefConst.getContentAssistGroupPortsByDirection(VlogPlugin.getInstance().getPreferenceStore());
		fGroupPortsByDirection.load();
		this.addField(fGroupPortsByDirection);
		
		fSortPortsAlphabetically = new BooleanFieldEditor("contentAssist.sortPortsAlphabetically", "Sort ports alphabetically", fAutoinstantiationGroup);
		this.addField(fSortPortsAlphabetically);
		
		fPreserveComments = new BooleanFieldEditor("contentAssist.preserveComments", "Preserve port comments", fAutoinstantiationGroup);
		PrefConst.getContentAssistPreserveComments(VlogPlugin.getInstance().getPreferenceStore());
		fPreserveComments.load();
		this.addField(fPreserveComments);
		
		Label separator4 = new Label(fAutoinstantiationGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator4.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fRange = new BooleanFieldEditor("contentAssist.autoRange", "Append range for bus signals", fAutoinstantiationGroup);
		this.addField(fRange);
	}

	@Override
	protected void performDefaults() {
		// super resets the registered field editors to their defaults on screen only; the store
		// keeps its values until OK.
		super.performDefaults();
		IPreferenceStore dvtPreferenceStore = DVTPlugin.getInstance().getPreferenceStore();
		// The plain check boxes have no field editor, so their defaults are written into the
		// stores right away and the controls are then synced from the stores.
		dvtPreferenceStore.setToDefault("editor.disable_auto_complete");
		fActivationEnableField.setSelection(!dvtPreferenceStore.getBoolean("editor.disable_auto_complete"));
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
		
		dvtPreferenceStore.setToDefault("ca.insert_named_arguments");
		fInsertNamedArguments.setSelection(PrefConst.getCaInsertNamedArguments(dvtPreferenceStore));
		// Same enable rule as the named-arguments listener: one of the two multi-line options is
		// active.
		fInsertMultiLineNamedArguments.setEnabled(PrefConst.getCaInsertNamedArguments(dvtPreferenceStore), fInsertionGroup);
		fInsertMultiLineOrderedArguments.setEnabled(!PrefConst.getCaInsertNamedArguments(dvtPreferenceStore), fInsertionGroup);
		
		IPreferenceStore vlogPreferenceStore = VlogPlugin.getInstance().getPreferenceStore();
		vlogPreferenceStore.setToDefault("contentAssist.generateWires");
		fDeclareWiresAbove.setSelection(PrefConst.getContentAssistGenerateWires(vlogPreferenceStore));
		fUseLogic.setEnabled(PrefConst.getContentAssistGenerateWires(vlogPreferenceStore), fAutoinstantiationGroup);
		
		vlogPreferenceStore.setToDefault("contentAssist.insertParameterAssignments");
		fInsertParameterAssignments.setSelection(PrefConst.getContentAssistInsertParameterAssignments(vlogPreferenceStore));
		fDeclareParametersAbove.setEnabled(PrefConst.getContentAssistInsertParameterAssignments(vlogPreferenceStore), fAutoinstantiationGroup);
		
		// Resets the cache check box on screen; its store value follows only when performOk runs.
		resetLRUCacheFields();
	}
	
	@Override
	public boolean performOk() {	
		// Saves the cache check box, which has no field editor; super.performOk then stores every
		// registered editor, including the cache size.
		getPreferenceStore().setValue("ca.use_proposal_caching", fLRUCacheEnableButton.getSelection());	
		return super.performOk();
	}

	public void dispose() {
		super.dispose();
		// These Buttons are not field editors, so they are disposed here separately.
		fActivationEnableField.dispose();
		fDeclareWiresAbove.dispose();
		fInsertParameterAssignments.dispose();
	}

	@Override
	protected void initialize() {
		// super.initialize gives each editor the page's store and loads it, so the delay editor is
		// rebound to the DVTPlugin store and reloaded afterwards.
		super.initialize();

		fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		fActivationDelayField.load();
	}

}

/*
 * Builds the Verilog editor preference page: checkboxes, color pickers, a combo and integer
 * fields, sorted into titled groups. createHeader first builds the empty groups,
 * createFieldEditors fills them, and updateLayout then sets the final grid layouts. Most settings
 * are field editors that save to the plugin's preference store when OK is pressed. The matching
 * bracket pair is moved to the shared text editors store in initialize. The two code folding
 * checkboxes are plain buttons that write to the plugin store at each click. Listeners enable or
 * disable dependent controls: the compare viewer error option follows the read-only checkbox, and
 * manual folding and the line limit follow the folding checkbox.
 */
package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.IntegerFieldEditor;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * This is the Editor preference page.
 */
public class EditorPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Passed to each integer editor's constructor and used as its text limit, so each integer
	 * field accepts at most 8 typed characters.
	 */
	private static final int MAX_NUMBER_OF_CHARACTERS = 8;

	/**
	 * createHeader creates these groups, and createFieldEditors uses them as parents, so they must
	 * exist before any editor is added.
	 */
	private Group fVlogLanguageEditor;
	private Group fGeneralVlogLanguageEditor;
	private Group fCodeHighlighting;
	private Group fCodeFolding;
	private Group fCompareViewer;
	private Group fSearch;
	private Group fPVerilog;
	/**
	 * Kept as fields so that initialize, the listeners and dispose can reach these editors after
	 * createFieldEditors returns.
	 */
	private BooleanFieldEditor fMatchingBracketsEnableButton;
	private ColorFieldEditor fMatchingBracketsColorButton;
	private IntegerFieldEditor fCodeFoldingNofLinesField;
	/**
	 * Parent of the folding line-limit editor, kept because the folding listener must pass the
	 * parent composite to the field editor's setEnabled.
	 */
	private Composite fCodeFoldingNofLinesContainer;
	private IntegerFieldEditor fCompareViewerMaxLinesField;
	private BooleanFieldEditor fPVlogPreprocCodeEnableButton;
	private ColorFieldEditor fPVlogPreprocCodeColorButton;
	private BooleanFieldEditor fPVlogGeneratedCodeEnableButton;
	private ColorFieldEditor fPVlogGeneratedCodeColorButton;
	private BooleanFieldEditor fPVlogTreatGFileAsReadOnlyButton;
	private BooleanFieldEditor fPVlogCompErrWhenEditGFileButton;
	private ComboFieldEditor fAutoIndentStrategy;
	/**
	 * Plain SWT checkboxes, not field editors, so the page's load, store and defaults cycle does
	 * not touch them.
	 */
	private Button fActivateCodeFolding = null;
	private Button fActivateManualCodeFolding = null;

	/**
	 * GRID style makes the page lay out its field editors in a grid; editors given no store of
	 * their own use the plugin's preference store.
	 */
	public EditorPage() {
		super(GRID);
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		setDescription("General Settings for Verilog Language Editor");
	}
	
	/**
	 * Required by IWorkbenchPreferencePage; all setup happens in createFieldEditors and
	 * createHeader.
	 */
	public void init(IWorkbench _workbench) {
		// nothing to do
	}
	
	protected void createFieldEditors() {
		
		// Must run first: it creates the groups that every editor below uses as parent, and until
		// then the group fields are null.
		createHeader(getFieldEditorParent());
		
		
		BooleanFieldEditor button;
		
		 // The only option placed in the Navigation group.
		 button = new BooleanFieldEditor("editor.jump_to_defined_function_task_layer",
			"Jump to first implementation layer of a method (skip extern\ndeclaration layer)", fVlogLanguageEditor);
		addField( button );
		
		button = new BooleanFieldEditor( "editor.disable_tool_tips", "Disable tool-tips", fGeneralVlogLanguageEditor );
		addField( button );

		// A field editor built on a composite sets that composite's layout, so the combo gets its
		// own container spanning two columns of the Editing group.
		Composite autoIndentStrategyContainer = new Composite(fGeneralVlogLanguageEditor, SWT.NONE);
		GridData autoIndentStrategyContainerData = new GridData( SWT.FILL, SWT.FILL, true, false);
		autoIndentStrategyContainerData.horizontalSpan = 2;
		autoIndentStrategyContainer.setLayoutData(autoIndentStrategyContainerData);
		fAutoIndentStrategy = new ComboFieldEditor( "autoindent", "Auto-indentation:", getAutoIndentStrategyOptions(), autoIndentStrategyContainer );
		addField( fAutoIndentStrategy );

		
		// The PVerilog group is nested inside the Editing group, not placed directly on the page.
		fPVerilog = new Group(fGeneralVlogLanguageEditor, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout();
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fPVerilog.setLayout(layout);
		fPVerilog.setLayoutData(data);
		fPVerilog.setText("PVerilog");
		Dialog.applyDialogFont(fPVerilog);
		
		
		fPVlogTreatGFileAsReadOnlyButton = new BooleanFieldEditor( "editor.treat_g_editor_as_readonly", "Treat generated files as read-only", fPVerilog );
		addField( fPVlogTreatGFileAsReadOnlyButton );

		fPVlogCompErrWhenEditGFileButton = new BooleanFieldEditor( "pvlog.compareviewer.display_err_when_edit_readonly_g_file", "Display error when editing generated files treated as read-only from Compare Viewer", fPVerilog );
		// Starts enabled only when the stored read-only option is on; after that, the listener
		// below keeps it in step with the checkbox.
		fPVlogCompErrWhenEditGFileButton.setEnabled(PrefConst.getTreatGEditorAsReadonly(), fPVerilog);
		addField( fPVlogCompErrWhenEditGFileButton );
		
		// A BooleanFieldEditor's description control is its checkbox, so this listener reacts to
		// clicks before anything is saved.
		final Button treatGFileAsReadOnlyCheckBox = (Button)fPVlogTreatGFileAsReadOnlyButton.getDescriptionControl(fPVerilog);

		treatGFileAsReadOnlyCheckBox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Follows the unsaved checkbox state: unticking read-only greys out this option at
				// once.
				fPVlogCompErrWhenEditGFileButton.setEnabled(treatGFileAsReadOnlyCheckBox.getSelection(), fPVerilog);			
			}
			
		});		
		
		
		//----- Code Highlighting -----
		button = new BooleanFieldEditor( "inactiveCodeHighlightEnable", "Inactive code", fCodeHighlighting );
		addField( button );
		
		// The blank label fills a grid cell between the checkbox and its color editor; the same
		// pattern repeats for every highlight row below.
		Label borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		// Empty label, because the checkbox in the same row already names the setting.
		ColorFieldEditor cfeInactive = new ColorFieldEditor( "inactiveCodeHighlightColor", "", fCodeHighlighting );
		addField( cfeInactive );
		
		button = new BooleanFieldEditor( "protectedCodeHighlightEnable", "Protected code", fCodeHighlighting );
		addField( button );

		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		ColorFieldEditor cfeProtected = new ColorFieldEditor( "protectedCodeHighlightColor", "", fCodeHighlighting );
		addField( cfeProtected );
		
		button = new BooleanFieldEditor( "inactiveGenerateBranchHighlightEnable", "Inactive generate branches", fCodeHighlighting );
		addField( button );

		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		ColorFieldEditor cfeInactiveGenerateBranches = new ColorFieldEditor( "inactiveGenerateBranchHighlightColor", "", fCodeHighlighting );
		addField( cfeInactiveGenerateBranches );

		fMatchingBracketsEnableButton = new BooleanFieldEditor( "matchingBracketsVlogEnable", "Matching brackets", fCodeHighlighting );
		addField( fMatchingBracketsEnableButton );
		
		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");
		
		// The matching bracket keys belong to the shared text editors store, not the plugin store;
		// initialize sets that store on these editors again.
		fMatchingBracketsColorButton = new ColorFieldEditor( "matchingBracketsVlogColor", "", fCodeHighlighting );
		fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		addField( fMatchingBracketsColorButton );
		
		fPVlogPreprocCodeEnableButton = new BooleanFieldEditor( "pvlogPreprocCodeHighlightEnable", "PVlog Preprocessing code", fCodeHighlighting );
		addField( fPVlogPreprocCodeEnableButton );

		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		fPVlogPreprocCodeColorButton = new ColorFieldEditor( "pvlogPreprocCodeHighlightColor", "", fCodeHighlighting );
		addField( fPVlogPreprocCodeColorButton );
		
		fPVlogGeneratedCodeEnableButton = new BooleanFieldEditor( "pvlogGeneratedCodeHighlightEnable", "PVlog Generated code", fCodeHighlighting );
		addField( fPVlogGeneratedCodeEnableButton );

		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		fPVlogGeneratedCodeColorButton = new ColorFieldEditor( "pvlogGeneratedCodeHighlightColor", "", fCodeHighlighting );
		addField( fPVlogGeneratedCodeColorButton );
		
		
		//---- Code Folding -----
		
		fActivateCodeFolding = new Button( fCodeFolding, SWT.CHECK );
		fActivateCodeFolding.setFont( fCodeFolding.getFont() );
		fActivateCodeFolding.setText( "Enable code folding" );
		GridData caEnableButtonGridData = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		fActivateCodeFolding.setLayoutData( caEnableButtonGridData );
		// The initial state comes from PrefConst, because this button is not loaded by the field
		// editor cycle.
		fActivateCodeFolding.setSelection(PrefConst.getCodeFolding());
		fActivateCodeFolding.addSelectionListener( new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				boolean value = fActivateCodeFolding.getSelection();
				// Written to the store right away, so pressing Cancel does not undo a change made
				// here.
				VlogPlugin.getInstance().getPreferenceStore().setValue( "editor.codeFolding", value );
				// Turning folding off greys out the line limit and the manual folding option but
				// leaves their stored values as they are.
				fCodeFoldingNofLinesField.setEnabled( value, fCodeFoldingNofLinesContainer );
				fActivateManualCodeFolding.setEnabled(value);
				
				// The message states that this system property overrides the checkbox. Ticking the
				// box while the property is set shows an error; any other case clears the message.
				if ( value && System.getProperty("ro.evvono.dvt.ui.editor.disableFolding") != null ) {
					setErrorMessage("The \"ro.evvono.dvt.ui.editor.disableFolding\" preference is set in the eclipse.ini." +
							" It overrides the \"Enable code folding\" preference set here.");
				} else {
					setErrorMessage(null);
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection is handled the same way as a click.
				widgetSelected( e );
			}
		});
		
		Label label = new Label(fCodeFolding, SWT.NONE);
		label.setText("");
		
		fActivateManualCodeFolding = new Button( fCodeFolding, SWT.CHECK );
		fActivateManualCodeFolding.setFont( fCodeFolding.getFont() );
		fActivateManualCodeFolding.setText( "Enable manual code folding using // {{{, // }}} or // #region, // #endregion pragmas" );
		fActivateManualCodeFolding.setLayoutData( caEnableButtonGridData );
		fActivateManualCodeFolding.setSelection(PrefConst.getManualCodeFolding());
		// Disabled while folding is off; the folding listener changes this later.
		fActivateManualCodeFolding.setEnabled(fActivateCodeFolding.getSelection());
		fActivateManualCodeFolding.addSelectionListener( new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// Also stored at once, independent of OK.
				VlogPlugin.getInstance().getPreferenceStore().setValue( 
						"editor.manualCodeFolding", fActivateManualCodeFolding.getSelection() );
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected( e );
			}
		});
		
		label = new Label(fCodeFolding, SWT.NONE);
		label.setText("");
		
		Composite codeFoldingNofLinesContainer = new Composite(fCodeFolding, SWT.NONE);
		// Saved so that the folding listener can pass it to setEnabled.
		fCodeFoldingNofLinesContainer = codeFoldingNofLinesContainer;
		// span(2, 0) makes the container cover both columns of the two-column layout that
		// updateLayout later gives the group.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0).applyTo(codeFoldingNofLinesContainer);
		fCodeFoldingNofLinesField = 
			new IntegerFieldEditor( "editor.numberOfLines", "Maximum number of lines in file", 
					MAX_NUMBER_OF_CHARACTERS, codeFoldingNofLinesContainer );
		// Empty text is disallowed for this field.
		fCodeFoldingNofLinesField.setEmptyStringAllowed(false);
		fCodeFoldingNofLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		// Starts disabled when folding is unchecked, matching the checkbox above.
		fCodeFoldingNofLinesField.setEnabled( fActivateCodeFolding.getSelection(), codeFoldingNofLinesContainer );
		addField( fCodeFoldingNofLinesField );
		
		//----- CompareViewer -----
		Composite compareViewerContainer = new Composite(fCompareViewer, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0).applyTo(compareViewerContainer);
		fCompareViewerMaxLinesField = 
			new IntegerFieldEditor( "disable.compareviewer", "Disable compare viewer lines threshold", 
					MAX_NUMBER_OF_CHARACTERS, compareViewerContainer );
		// Same constraints as the folding line limit: text must not be empty and is limited to 8
		// characters.
		fCompareViewerMaxLinesField.setEmptyStringAllowed(false);
		fCompareViewerMaxLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		addField( fCompareViewerMaxLinesField );
		
		
		//----- Search -----
		Composite searchContainer = new Composite(fSearch, SWT.NONE);
		// A separate container keeps this editor from resetting the Search group's own layout.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0).applyTo(searchContainer);
		button = new BooleanFieldEditor( "search.vlogdt.disable_hit_inside_macro_argument", "Disable macro call argument detection", searchContainer );
		addField( button );
		
		
		
		// Must run last: the editors above set their parents' layouts while being created, so the
		// final group layouts are applied here and the page is laid out again.
		updateLayout();
	}

	/**
	 * Builds the label/value pairs that ComboFieldEditor expects, using each choice as both the
	 * shown text and the stored value; for example, a choice c gives the row {c, c}, and no
	 * choices give an empty combo.
	 */
	private String[][] getAutoIndentStrategyOptions() {
		
		int len = PrefConst.autoIndentChoices.length;
		
		String[][] result = new String[len][2];
		
		for (int i = 0; i < len; i++) {
			result[i][0] = PrefConst.autoIndentChoices[i];
			result[i][1] = PrefConst.autoIndentChoices[i];
		}

		return result;
	}

	/**
	 * Create the header UI for the preference page.
	 */
	private void createHeader( final Composite contents )
	{
		// Prepares dialog-unit conversion from this composite's font before any controls are
		// created.
		initializeDialogUnits( contents );
		
		// Blank labels act as vertical spacers before each group.
		Label label = new Label( contents, SWT.NONE );
		label.setText("");
		
	
		// The only group created with two columns here; updateLayout later gives every group
		// except code highlighting the same two-column layout.
		fGeneralVlogLanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout( 2, false );
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fGeneralVlogLanguageEditor.setLayout(layout);
		fGeneralVlogLanguageEditor.setLayoutData(data);
		fGeneralVlogLanguageEditor.setText("Editing");

		
		final Link link;
	    link = new Link(fGeneralVlogLanguageEditor, SWT.WRAP);
	    
	    // Each href is a preference page id, which arrives in e.text when the user clicks that
	    // anchor.
	    link.setText("Default colors and font can be configured on the <a href=\"org.eclipse.ui.preferencePages.GeneralTextEditor\">Text Editors</a> and on the <a href=\"org.eclipse.ui.preferencePages.ColorsAndFonts\">Colors and Fonts</a> preference pages."); 	    
	    DVTUiUtils.setPlatformLinkColor(link);
	    
	    link.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	// Opens a preferences dialog on the clicked page id, with no page filter and no
	        	// data.
	        	PreferencesUtil.createPreferenceDialogOn(link.getShell(), e.text, null, null);
	        }
	    });  
	    String linktooltip = "Go To Target Preference Page";
	    link.setToolTipText(linktooltip);
	    
	    data = new GridData( SWT.FILL, SWT.NONE, true, false );
	    // The width hint keeps the wrapping link from stretching the page to the full length of
	    // its text.
	    data.widthHint = 275;
		data.horizontalSpan = 2;
	    link.setLayoutData( data );
	    
	    Dialog.applyDialogFont(fGeneralVlogLanguageEditor);
	    
	    
	    label = new Label( contents, SWT.NONE );
		label.setText("");

	    
		fVlogLanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fVlogLanguageEditor.setLayout(layout);
		fVlogLanguageEditor.setLayoutData(data);
		fVlogLanguageEditor.setText("Navigation");
		
		Dialog.applyDialogFont(fVlogLanguageEditor);
		
		
		label = new Label( contents, SWT.NONE );
		label.setText("");

		
		// This one-column layout is temporary; updateLayout replaces it with five columns.
		fCodeHighlighting = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fCodeHighlighting.setLayout(layout);
		fCodeHighlighting.setLayoutData(data);
		fCodeHighlighting.setText("Code highlighting color");
		
		Dialog.applyDialogFont(fCodeHighlighting);
		
		
		label = new Label( contents, SWT.NONE );
		label.setText("");
		
		fCodeFolding = new Group( contents, SWT.SHADOW_ETCHED_IN );
		layout = new GridLayout();
		data = new GridData( SWT.FILL, SWT.FILL, true, false );
		fCodeFolding.setLayout( layout );
		fCodeFolding.setLayoutData( data );
		fCodeFolding.setText( "Code folding" );		
		
		Dialog.applyDialogFont( fCodeFolding );
		
		
		label = new Label( contents, SWT.NONE );
		label.setText("");
		
		fCompareViewer = new Group( contents, SWT.SHADOW_ETCHED_IN );
		layout = new GridLayout();
		data = new GridData( SWT.FILL, SWT.FILL, true, false );
		fCompareViewer.setLayout( layout );
		fCompareViewer.setLayoutData( data );
		fCompareViewer.setText( "Compare Viewer" );
		
		Dialog.applyDialogFont( fCompareViewer );
		
		
		
		label = new Label( contents, SWT.NONE );
		label.setText("");
		
		fSearch = new Group( contents, SWT.SHADOW_ETCHED_IN );
		layout = new GridLayout();
		data = new GridData( SWT.FILL, SWT.FILL, true, false );
		fSearch.setLayout( layout );
		fSearch.setLayoutData( data );
		fSearch.setText( "Search" );
		
		Dialog.applyDialogFont( fSearch );
	}	
	
	
	
	private void updateLayout() {
		
		// A single two-column GridLayout with 5-pixel margins and spacing is shared by six groups.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		
		fVlogLanguageEditor.setLayout(layout);
		fGeneralVlogLanguageEditor.setLayout( layout ); 
		fCodeFolding.setLayout( layout );
		fCompareViewer.setLayout( layout );
		fPVerilog.setLayout(layout);
		fSearch.setLayout(layout);
		
		// The highlighting group gets a five-column variant of the layout to hold its rows of
		// checkbox, spacer label and color editor.
		GridLayout colorFieldLayout = new GridLayout();
		colorFieldLayout.numColumns = 5;
		colorFieldLayout.marginWidth = 5;
		colorFieldLayout.marginHeight = 5;
		colorFieldLayout.horizontalSpacing = 5;
		colorFieldLayout.verticalSpacing = 5;
		
		fCodeHighlighting.setLayout(colorFieldLayout);
		
		// layout(true) drops cached sizes and reflows the page with the new layouts.
		getFieldEditorParent().layout(true);
		
	}
	

	
	@Override
	protected void performDefaults() {
		// Resets only the registered field editors; the two folding checkboxes are plain buttons
		// and keep their state.
		super.performDefaults();
	}
	
	@Override
	public void dispose() {
		// Each null check lets dispose run even if createFieldEditors never ran.
		if ( fMatchingBracketsEnableButton != null ) { fMatchingBracketsEnableButton.dispose(); }
		if ( fMatchingBracketsColorButton != null ) { fMatchingBracketsColorButton.dispose(); }
		if ( fActivateCodeFolding != null ) { fActivateCodeFolding.dispose(); }
		if ( fActivateManualCodeFolding != null ) { fActivateManualCodeFolding.dispose(); }
		if ( fCodeFoldingNofLinesField != null ) { fCodeFoldingNofLinesField.dispose(); }
		if ( fCompareViewerMaxLinesField != null ) { fCompareViewerMaxLinesField.dispose(); }
		if ( fPVlogPreprocCodeEnableButton != null ) { fPVlogPreprocCodeEnableButton.dispose(); }
		if ( fPVlogPreprocCodeColorButton != null ) { fPVlogPreprocCodeColorButton.dispose(); }
		if ( fPVlogGeneratedCodeEnableButton != null ) { fPVlogGeneratedCodeEnableButton.dispose(); }
		if ( fPVlogGeneratedCodeColorButton != null ) { fPVlogGeneratedCodeColorButton.dispose(); }
		if ( fPVlogTreatGFileAsReadOnlyButton != null ) { fPVlogTreatGFileAsReadOnlyButton.dispose(); }
		if ( fPVlogCompErrWhenEditGFileButton != null ) { fPVlogCompErrWhenEditGFileButton.dispose(); } 
		
		// Clearing the references makes a repeated dispose skip them.
		fMatchingBracketsEnableButton = null;
		fMatchingBracketsColorButton = null;
		fActivateCodeFolding = null;
		fActivateManualCodeFolding = null;
		fCodeFoldingNofLinesField = null;
		fCompareViewerMaxLinesField = null;
		fPVlogPreprocCodeEnableButton = null;
		fPVlogPreprocCodeColorButton = null;
		fPVlogGeneratedCodeEnableButton = null;
		fPVlogGeneratedCodeColorButton = null;
		fPVlogTreatGFileAsReadOnlyButton = null;
		fPVlogCompErrWhenEditGFileButton = null;
		
		// The page's own cleanup runs after the fields have been released.
		super.dispose();
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// super.initialize points every field editor at the page store and loads it, so the
		// matching bracket pair is redirected to the shared text editors store and reloaded
		// afterwards.
		fMatchingBracketsEnableButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		fMatchingBracketsEnableButton.load();
		fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		fMatchingBracketsColorButton.load();
	}

}

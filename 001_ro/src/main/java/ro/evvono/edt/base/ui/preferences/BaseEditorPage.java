/*
 * Builds an editor preference page whose settings sit in five titled groups (Editing, Navigation,
 * Code highlighting color, Code folding, Compare Viewer). createFieldEditors first calls
 * createHeader to make the groups, then fills them, and finally calls updateLayout to give the
 * groups their column counts. Most settings are JFace field editors saved to the plugin's
 * preference store on OK, but initialize points the two matching-bracket editors at the shared
 * text editor store. The two code-folding checkboxes are plain SWT buttons that write to the
 * plugin store on every click. For that reason performOk records the stored values as a new
 * baseline, performCancel writes that baseline back, and performDefaults fires the checkbox
 * listeners so the store and the dependent controls follow.
 */
package ro.evvono.edt.base.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.IntegerFieldEditor;

/**
 * This class represents a preference page that is contributed to the Preferences
 * dialog. By sub-classing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knowledgeable about the field types it supports.
 */
public class BaseEditorPage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage {
    
    /**
     * Used both as a constructor argument and as the text limit of the two integer fields, so at
     * most eight characters can be typed, e.g. 99999999.
     */
    private static final int MAX_NUMBER_OF_CHARACTERS = 8;
        
    /**
     * Group containers built by createHeader; createHeader has to run before any field editor
     * below is created, because each editor takes one of these groups as its parent.
     */
    private Group fELanguageEditor;
    private Group fGeneralELanguageEditor;
    private Group fCodeHighlighting;
    private Group fCodeFolding;
    private Group fCompareViewer;
    /**
     * Kept in fields rather than locals so that initialize can move them to the text editor store
     * and dispose can release them.
     */
    private BooleanFieldEditor fMatchingBracketsEnableButton;
    private ColorFieldEditor fMatchingBracketsColorButton;
    private IntegerFieldEditor fCodeFoldingNofLinesField;
    /**
     * Parent of the line-count field, kept so the folding listener can enable or disable the
     * field, since enabling a field editor needs its parent composite.
     */
    private Composite fCodeFoldingNofLinesContainer;
    private IntegerFieldEditor fCompareViewerMaxLinesField;
    /**
     * The folding checkboxes are not field editors. They are null until createFieldEditors runs
     * and null again after dispose, and performCancel checks for that.
     */
    private Button fActivateCodeFolding = null;
    private Button fActivateManualCodeFolding = null;
    /**
     * Values of the two folding keys when the page was built or last confirmed; performCancel
     * writes them back to undo the immediate writes made by the checkbox listeners.
     */
    private boolean fInitialCodeFolding;
    private boolean fInitialManualCodeFolding;
    /**
     * Plugin whose store holds the folding keys; PrefConst reads them from it and the checkbox
     * listeners write them to it directly.
     */
    private AbstractUIPlugin fPlugin;
    
    /**
     * Constructs a pref page.
     *
     */
    public BaseEditorPage (AbstractUIPlugin plugin, String description) {
        // GRID style lays the page's editors out on a grid whose column count the page adjusts to
        // the editors added.
        super(FieldEditorPreferencePage.GRID);
        fPlugin = plugin;
        
        // Every field editor except the two matching-bracket ones loads and stores through this
        // store.
        setPreferenceStore(plugin.getPreferenceStore());
        setDescription(description);
    }

    /**
     * Nothing to set up from the workbench; all state comes from the constructor and
     * createFieldEditors.
     */
    public void init(IWorkbench _workbench) {
    }

    /**
     * Creates the field editors. Field editors are abstractions of
     * the common GUI blocks needed to manipulate various types
     * of preferences. Each field editor knows how to save and
     * restore itself.
     */
    protected void createFieldEditors() {
        // Must come first, because every group used as a parent below is created there.
        createHeader(getFieldEditorParent());
        
        BooleanFieldEditor button = new BooleanFieldEditor(
            "editor.jump_to_defined_method_layer",
            "Jump to first implementation layer of a method (skip undefined\n" +
            "or empty layer)", fELanguageEditor);
        addField(button);
        
        button = new BooleanFieldEditor(
            "editor.disable_tool_tips",
            "Disable tool-tips", fGeneralELanguageEditor);
        addField(button);
        
        button = new BooleanFieldEditor(
            "autoindent.disabled",
            "Disable auto-indentation", fGeneralELanguageEditor);
        addField(button);
        
        
        button = new BooleanFieldEditor(
            "inactiveCodeHighlightEnable",
            "Inactive code", fCodeHighlighting);
        addField(button);
        
    	// Empty label takes a grid cell as a spacer between the checkbox and the color editor that
    	// follows it.
    	Label borderLabel = new Label(fCodeHighlighting, SWT.NONE);
    	borderLabel.setText(""); //$NON-NLS-1$
    	
    	ColorFieldEditor cfe = new ColorFieldEditor(
            "inactiveCodeHighlightColor",
            "", fCodeHighlighting); //$NON-NLS-1$
    	addField(cfe);
    	
    	fMatchingBracketsEnableButton = new BooleanFieldEditor(
            "matchingBracketsEEnable",
            "Matching brackets", fCodeHighlighting);
    	addField(fMatchingBracketsEnableButton);
    	
    	borderLabel = new Label(fCodeHighlighting, SWT.NONE);
    	borderLabel.setText(""); //$NON-NLS-1$

    	fMatchingBracketsColorButton = new ColorFieldEditor(
            "matchingBracketsEColor",
            "", fCodeHighlighting); //$NON-NLS-1$
    	// super.initialize later overwrites this assignment with the page's own store, which is
    	// why initialize sets it again.
    	fMatchingBracketsColorButton.setPreferenceStore(
            EditorsUI.getPreferenceStore());
    	addField(fMatchingBracketsColorButton);
           
        //fCodeFolding
        fActivateCodeFolding = new Button(fCodeFolding, SWT.CHECK);
        fActivateCodeFolding.setFont(fCodeFolding.getFont());
        fActivateCodeFolding.setText("Enable code folding");
        
        GridData caEnableButtonGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        fActivateCodeFolding.setLayoutData(caEnableButtonGridData);
        // Both the checkbox and the cancel baseline are taken from the current stored values, so a
        // cancel right away changes nothing.
        fActivateCodeFolding.setSelection(PrefConst.isCodeFolding(fPlugin));
        fInitialCodeFolding = PrefConst.isCodeFolding(fPlugin);
        fInitialManualCodeFolding = PrefConst.isManualCodeFolding(fPlugin);
        fActivateCodeFolding.addSelectionListener(new SelectionListener() { 
                
            public void widgetSelected(SelectionEvent e) {
                boolean value = fActivateCodeFolding.getSelection();
                // Written to the store at once rather than on OK, which is why performCancel has
                // to restore fInitialCodeFolding.
                fPlugin.getPreferenceStore().setValue("editor.codeFolding", value);
                // The line-count field and manual folding only apply with folding on, so both
                // follow this checkbox.
                fCodeFoldingNofLinesField.setEnabled(value, fCodeFoldingNofLinesContainer);
                fActivateManualCodeFolding.setEnabled(value);
                // A set system property overrides this checkbox, so turning folding on while it
                // exists shows a warning; turning it off or having no property clears any earlier
                // message.
                if (value && 
                        System.getProperty("ro.evvono.dvt.ui.editor.disableFolding") != null) 
                {
                    setErrorMessage("The \"ro.evvono.dvt.ui.editor.disableFolding\" preference is set in the eclipse.ini. " +
                        "It overrides the \"Enable code folding\" preference set here.");
                } else {
                    setErrorMessage(null);
                }
            }
                
            // Default selection is handled exactly like a normal click.
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        
        // Empty label fills the second cell of the two-column group layout, so the manual checkbox
        // starts on a new row.
        Label label = new Label(fCodeFolding, SWT.NONE);
        label.setText("");
        
        fActivateManualCodeFolding = new Button(fCodeFolding, SWT.CHECK);
        fActivateManualCodeFolding.setFont(fCodeFolding.getFont());
        fActivateManualCodeFolding.setText("Enable manual code folding using // {{{, // }}}  or // region, // endregion pragmas");
        fActivateManualCodeFolding.setLayoutData(caEnableButtonGridData);
        fActivateManualCodeFolding.setSelection(PrefConst.isManualCodeFolding(fPlugin));
        // Starts disabled whenever folding itself is off, matching what the listener does later.
        fActivateManualCodeFolding.setEnabled(fActivateCodeFolding.getSelection());
        fActivateManualCodeFolding.addSelectionListener(new SelectionListener() { 
                
            public void widgetSelected(SelectionEvent e) {
                // Also written immediately, so it is covered by the cancel baseline
                // fInitialManualCodeFolding.
                fPlugin.getPreferenceStore().setValue("editor.manualCodeFolding", 
                        fActivateManualCodeFolding.getSelection());
            }
                
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        
        label = new Label(fCodeFolding, SWT.NONE);
        label.setText("");
        
        // The integer field gets its own composite spanning both columns, because field editors
        // are enabled through their parent and the listener needs that parent.
        Composite codeFoldingNofLinesContainer = new Composite(fCodeFolding, SWT.NONE);
        fCodeFoldingNofLinesContainer = codeFoldingNofLinesContainer;
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
            .grab(true, true).span(2, 0).applyTo(codeFoldingNofLinesContainer);
        
        fCodeFoldingNofLinesField = new IntegerFieldEditor(
            "editor.numberOfLines", 
                "Maximum number of lines in file", MAX_NUMBER_OF_CHARACTERS,
                codeFoldingNofLinesContainer);
        // Empty input is disallowed, and typing is capped at MAX_NUMBER_OF_CHARACTERS.
        fCodeFoldingNofLinesField.setEmptyStringAllowed(false);
        fCodeFoldingNofLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);     
        // The enabled state follows the folding checkbox from the start, not only after the first
        // click.
        fCodeFoldingNofLinesField.setEnabled(
            fActivateCodeFolding.getSelection(), codeFoldingNofLinesContainer);
        addField(fCodeFoldingNofLinesField);        
        //end fCodeFolding
        
        //fCompare viewer
        Composite compareViewerContainer = new Composite(fCompareViewer, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
            .grab(true, true).span(2, 0).applyTo(compareViewerContainer);
        
        fCompareViewerMaxLinesField = new IntegerFieldEditor(
            "disable.compareviewer", 
                "Disable compare viewer lines threshold", MAX_NUMBER_OF_CHARACTERS,
                compareViewerContainer);
        fCompareViewerMaxLinesField.setEmptyStringAllowed(false);
        fCompareViewerMaxLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);        
        addField(fCompareViewerMaxLinesField);
        //end fCompare viewer
        
        updateLayout();
    }
    
    /**
     * Creates the five groups in display order on the page's field editor parent, each preceded by
     * an empty label that adds vertical space; updateLayout replaces their layouts afterwards.
     */
    private void createHeader(Composite contents) {
        // Sets up the dialog-unit conversions from this composite's font before any controls are
        // added.
        initializeDialogUnits(contents);
    	Label label = new Label(contents, SWT.NONE);
    	label.setText("");
    	
        fGeneralELanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
        GridLayout layout = new GridLayout(2, false);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        fGeneralELanguageEditor.setLayout(layout);
        fGeneralELanguageEditor.setLayoutData(data);
        fGeneralELanguageEditor.setText("Editing");
        
        // Each anchor's href is a workbench preference page id; clicking one opens a preferences
        // dialog on that id, e.g. Text Editors opens
        // org.eclipse.ui.preferencePages.GeneralTextEditor.
        final Link link = new Link(fGeneralELanguageEditor, SWT.WRAP);
        link.setText("Default colors and font can be configured on the "
                + "<a href=\"org.eclipse.ui.preferencePages.GeneralTextEditor\">" //$NON-NLS-1$
                + "Text Editors" + "</a>" //$NON-NLS-1$
                + " and on the "
                + "<a href=\"org.eclipse.ui.preferencePages.ColorsAndFonts\">" //$NON-NLS-1$
                + "Colors and Fonts"
                + "</a>" + " preference pages."); //$NON-NLS-1$
        
        DVTUiUtils.setPlatformLinkColor(link);
        
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
               PreferencesUtil.createPreferenceDialogOn(link.getShell(), e.text, null, null);
            }
        });
        
        String linktooltip = "Go To Target Preference Page";
        link.setToolTipText(linktooltip);
        
        data = new GridData(SWT.FILL, SWT.NONE, true, false);
        // With SWT.WRAP, a 275 pixel width hint makes the text wrap instead of widening the page;
        // horizontalSpan 2 lets it cover both columns of the group.
        data.widthHint = 275;
        data.horizontalSpan = 2;
        link.setLayoutData(data);
        
        // Applies the dialog font to the group and its link so their text matches the rest of the
        // dialog.
        Dialog.applyDialogFont(fGeneralELanguageEditor);
        
        label = new Label(contents, SWT.NONE);
    	label.setText(""); //$NON-NLS-1$
    	
        fELanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        fELanguageEditor.setLayout(layout);
        fELanguageEditor.setLayoutData(data);
        fELanguageEditor.setText("Navigation");
        
        Dialog.applyDialogFont(fELanguageEditor);
        
        label = new Label(contents, SWT.NONE);
    	label.setText("");
    	
        fCodeHighlighting = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        fCodeHighlighting.setLayout(layout);
        fCodeHighlighting.setLayoutData(data);
        fCodeHighlighting.setText("Code highlighting color");
        
        Dialog.applyDialogFont(fCodeHighlighting);

        label = new Label(contents, SWT.NONE);
    	label.setText("");
    	fCodeFolding = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        fCodeFolding.setLayout(layout);
        fCodeFolding.setLayoutData(data);
        fCodeFolding.setText("Code folding");
        
        Dialog.applyDialogFont(fCodeFolding);
       
        //fCompareViewer
        label = new Label(contents, SWT.NONE);
    	label.setText("");
    	fCompareViewer = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        fCompareViewer.setLayout(layout);
        fCompareViewer.setLayoutData(data);
        fCompareViewer.setText("Compare Viewer");
    }

    /**
     * Runs after the groups have children. It gives four groups one shared two-column GridLayout
     * and the highlighting group a five-column one, whose rows mix checkboxes, spacer labels and
     * color editors. Then it lays out the parent again.
     */
    private void updateLayout() {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        layout.horizontalSpacing = 5;
        layout.verticalSpacing = 5;
        fELanguageEditor.setLayout(layout);
        
        fGeneralELanguageEditor.setLayout(layout);
        fCodeFolding.setLayout(layout);
        
        fCompareViewer.setLayout(layout);
        
        GridLayout colorFieldLayout = new GridLayout();
        colorFieldLayout.numColumns = 5;
        colorFieldLayout.marginWidth = 5;
        colorFieldLayout.marginHeight = 5;
        colorFieldLayout.horizontalSpacing = 5;
        colorFieldLayout.verticalSpacing = 5;
        fCodeHighlighting.setLayout(colorFieldLayout);
        // layout(true) discards cached sizes so that the new column counts take effect.
        this.getFieldEditorParent().layout(true);
    }
    
    @Override
    protected void performDefaults() {
        // super resets only the field editors; the two plain checkboxes are reset below.
        super.performDefaults();
        fActivateCodeFolding.setSelection(fPlugin.getPreferenceStore().getDefaultBoolean("editor.codeFolding"));
        // setSelection fires no event, so the listener is triggered by hand to write the default
        // to the store and update the dependent controls and the error message.
        fActivateCodeFolding.notifyListeners(SWT.Selection, new Event());
        fActivateManualCodeFolding.setSelection(fPlugin.getPreferenceStore().getDefaultBoolean("editor.manualCodeFolding"));
        fActivateManualCodeFolding.notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public boolean performOk() {
        // The folding keys were already stored by the listeners, so after a successful store their
        // current values become the baseline for a later cancel.
        boolean ok = super.performOk();
        if (ok) {
            fInitialCodeFolding = PrefConst.isCodeFolding(fPlugin);
            fInitialManualCodeFolding = PrefConst.isManualCodeFolding(fPlugin);
        }
        return ok;
    }

    @Override
    public boolean performCancel() {
        // Skipped when the checkboxes were never created or are already disposed, so the unset
        // false baselines are never written over real values.
        if (fActivateCodeFolding != null) {
            fPlugin.getPreferenceStore().setValue("editor.codeFolding", fInitialCodeFolding);
            fPlugin.getPreferenceStore().setValue("editor.manualCodeFolding", fInitialManualCodeFolding);
        }
        return super.performCancel();
    }
    
    @Override
    public void dispose () {
        // Each editor and checkbox is disposed only if it was created, and then the reference is
        // cleared; performCancel relies on fActivateCodeFolding being null afterwards.
        if (fMatchingBracketsEnableButton != null) {
            fMatchingBracketsEnableButton.dispose();
        }
        if (fMatchingBracketsColorButton != null) {
            fMatchingBracketsColorButton.dispose();
        }
        if (fActivateCodeFolding != null) {
            fActivateCodeFolding.dispose();
        }
        if (fActivateManualCodeFolding != null) {
            fActivateManualCodeFolding.dispose();
        }
        if (fCodeFoldingNofLinesField != null) {
            fCodeFoldingNofLinesField.dispose();
        }
        if (fCompareViewerMaxLinesField != null) {
            fCompareViewerMaxLinesField.dispose();
        }
        fMatchingBracketsEnableButton = null;
        fMatchingBracketsColorButton = null;
        fActivateCodeFolding = null;
        fActivateManualCodeFolding = null;
        fCodeFoldingNofLinesField = null;
        fCompareViewerMaxLinesField = null;
        
        super.dispose();
    }
    
    @Override
    protected void initialize () {
    	// super.initialize gives every field editor the page's plugin store and loads it, so the
    	// matching-bracket editors are moved to the text editor store here and loaded again from
    	// it.
    	super.initialize();
    	
    	fMatchingBracketsEnableButton.setPreferenceStore(EditorsUI.getPreferenceStore());
    	fMatchingBracketsEnableButton.load();
    	
    	fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
    	fMatchingBracketsColorButton.load();
    	
    }
}

/*
 * Builds the M-SDL editor preference page. createHeader creates four titled groups,
 * createFieldEditors fills them, and updateLayout then replaces the groups' layouts. Most settings
 * are JFace field editors saved to the plugin's preference store on OK. The matching-brackets pair
 * instead lives in the editors UI store, which initialize re-applies after the base class binds
 * every field to the page store. The two code folding checkboxes are plain SWT buttons that write
 * to the store as soon as they are toggled and enable or disable the dependent folding controls.
 */
package ro.evvono.msdldt.ui.preferences;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.IntegerFieldEditor;
import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * A preferences page with the general settings of the M-SDL editor.
 */
public class EditorPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  BooleanFieldEditor          fUseTabCharacters                 = null;
  BooleanFieldEditor          fUseUpperCase                     = null;

  private Group               fGeneralMSDLLanguageEditor;
  private Group               fCodeHighlighting;
  private Group               fCodeFolding;
  private Group               fMarkOccurences;
  private Group               fCompareViewer;
  private BooleanFieldEditor  fMatchingBracketsEnableButton;
  private ColorFieldEditor    fMatchingBracketsColorButton;
  private Button              fActivateCodeFolding              = null;
  private Button              fActivateManualCodeFolding        = null;
  private IntegerFieldEditor  fCodeFoldingNofLinesField;
  private Composite           fCodeFoldingNofLinesContainer;
  private IntegerFieldEditor  fCompareViewerMaxLinesField;
  /**
   * Used both as the width argument of the two integer fields and as their text limit.
   */
  private static final int    MAX_NUMBER_OF_CHARACTERS          = 8;

  /**
   * Create a default preferences pane.
   */
  public EditorPage() {
    // GRID style lays field editors out in aligned columns; the plugin store set next is the one
    // the base class's initialize binds every field to.
    super(FieldEditorPreferencePage.GRID);
    setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
    setDescription("General Settings for M-SDL Editor");
  }

  /**
   * This method is required for the implements IWorkbenchPreferencePage but we don't do anything because there is no extra
   * work needed here.
   */
  public void init(IWorkbench _workbench) {
  }

  /**
   * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to manipulate various types of
   * preferences. Each field editor knows how to save and restore itself.
   */
  @Override
  protected void createFieldEditors() {
    // Header
    createHeader(getFieldEditorParent());

    // Disable Tool Tips Preference
    BooleanFieldEditor button = new BooleanFieldEditor("editor.disable_tool_tips", "Disable tool-tips", fGeneralMSDLLanguageEditor);
    // addField registers the editor so the base class loads it, stores it on OK and restores its
    // default. The group passed as parent was created by createHeader above, which must run first.
    addField(button);

    // Auto Indent Preference
    button = new BooleanFieldEditor("autoindent.disabled", "Disable auto-indentation", fGeneralMSDLLanguageEditor);
    addField(button);

    // Matching Brackets
    fMatchingBracketsEnableButton = new BooleanFieldEditor("matchingBracketsMSDLEnable", "Matching brackets", fCodeHighlighting);
    addField(fMatchingBracketsEnableButton);
    // The color field has no label text. Its value belongs to the editors UI store, but the base
    // class's initialize rebinds every field to the page store, so the initialize override sets
    // this store again.
    fMatchingBracketsColorButton = new ColorFieldEditor("matchingBracketsMSDLColor", "", fCodeHighlighting);
    fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
    addField(fMatchingBracketsColorButton);

    // Code Folding
    fActivateCodeFolding = new Button(fCodeFolding, SWT.CHECK);
    fActivateCodeFolding.setFont(fCodeFolding.getFont());
    fActivateCodeFolding.setText("Enable code folding");
    GridData caEnableButtonGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    fActivateCodeFolding.setLayoutData(caEnableButtonGridData);
    fActivateCodeFolding.setSelection(PrefConst.isCodeFoldingEnabled());
    fActivateCodeFolding.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        boolean value = fActivateCodeFolding.getSelection();
        // Written immediately on toggle. The same value then enables or disables the line count
        // field and the manual folding checkbox, which only apply while folding is on.
        MSDLPlugin.getInstance().getPreferenceStore().setValue("editor.codeFolding", value);
        fCodeFoldingNofLinesField.setEnabled(value, fCodeFoldingNofLinesContainer);
        fActivateManualCodeFolding.setEnabled(value);
        // The JVM property matters only when folding is being switched on. Any non-null value, for
        // example -Dro.evvono.dvt.ui.editor.disableFolding=1, shows the warning; unchecking the
        // box, or running without the property, clears it.
        if (value && System.getProperty("ro.evvono.dvt.ui.editor.disableFolding") != null) {
          setErrorMessage("The \"ro.evvono.dvt.ui.editor.disableFolding\" preference is set in the eclipse.ini. "
              + "It overrides the \"Enable code folding\" preference set here.");
        } else {
          setErrorMessage(null);
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

    // Manual Code Folding
    Label label = new Label(fCodeFolding, SWT.NONE);
    label.setText("");
    fActivateManualCodeFolding = new Button(fCodeFolding, SWT.CHECK);
    fActivateManualCodeFolding.setFont(fCodeFolding.getFont());
    fActivateManualCodeFolding.setText("Enable manual code folding using # {{{, # }}} or # #region, # #endregion pragmas");
    fActivateManualCodeFolding.setLayoutData(caEnableButtonGridData);
    fActivateManualCodeFolding.setSelection(PrefConst.isManualCodeFoldingEnabled());
    // Starts disabled when folding is off, matching what the folding listener does on later
    // toggles.
    fActivateManualCodeFolding.setEnabled(fActivateCodeFolding.getSelection());
    fActivateManualCodeFolding.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        // Saved on each toggle, so pressing Cancel afterwards does not undo it.
        MSDLPlugin.getInstance().getPreferenceStore().setValue("editor.manualCodeFolding",
            fActivateManualCodeFolding.getSelection());
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

    // Code Folding Number Of Lines
    label = new Label(fCodeFolding, SWT.NONE);
    label.setText("");
    Composite codeFoldingNofLinesContainer = new Composite(fCodeFolding, SWT.NONE);
    // Kept in a field so the folding listener can pass it to setEnabled along with the enabled
    // state.
    fCodeFoldingNofLinesContainer = codeFoldingNofLinesContainer;
    // The container spans two columns of the folding group once updateLayout gives that group a
    // two-column grid, and it holds the integer editor's controls.
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0)
    .applyTo(codeFoldingNofLinesContainer);
    fCodeFoldingNofLinesField = new IntegerFieldEditor("editor.numberOfLines", "Maximum number of lines in file",
        MAX_NUMBER_OF_CHARACTERS, codeFoldingNofLinesContainer);
    fCodeFoldingNofLinesField.setEmptyStringAllowed(false);
    fCodeFoldingNofLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
    fCodeFoldingNofLinesField.setEnabled(fActivateCodeFolding.getSelection(), codeFoldingNofLinesContainer);
    addField(fCodeFoldingNofLinesField);

    /* COMPARE VIEWER */
    Composite compareViewerContainer = new Composite(fCompareViewer, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0)
    .applyTo(compareViewerContainer);
    // Bound to the "disable.compareviewer" key in the plugin store. It is the only control in the
    // Compare Viewer group and sits in a two-column container like the folding line count.
    fCompareViewerMaxLinesField = new IntegerFieldEditor("disable.compareviewer", "Disable compare viewer lines threshold",
        MAX_NUMBER_OF_CHARACTERS, compareViewerContainer);
    fCompareViewerMaxLinesField.setEmptyStringAllowed(false);
    fCompareViewerMaxLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
    addField(fCompareViewerMaxLinesField);

    // Must run after all children exist: it swaps the groups' layouts and then re-lays out the
    // field editor parent so the new column counts take effect.
    updateLayout();
  }

  /**
   * Creates the header for the page.
   * 
   * @param contents the parent composite of the page
   */
  private void createHeader(Composite contents) {
    GridData data;
    Label label;

    // Dialog units are set up from the parent's font before any control is created, so later
    // character-based size conversions on this page have metrics to use.
    initializeDialogUnits(contents);

    // Header Label
    label = new Label(contents, SWT.NONE);
    label.setText("");

    fGeneralMSDLLanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
    // This grid is temporary; updateLayout later replaces it with another two-column grid that has
    // 5-pixel margins and spacing.
    GridLayout layout = new GridLayout(2, false);
    data = new GridData(SWT.FILL, SWT.FILL, true, false);
    fGeneralMSDLLanguageEditor.setLayout(layout);
    fGeneralMSDLLanguageEditor.setLayoutData(data);
    fGeneralMSDLLanguageEditor.setText("Editing");

    final Link link = new Link(fGeneralMSDLLanguageEditor, SWT.WRAP);
    // Each href is a preference page id, not a URL; clicking an anchor passes that id to the
    // selection listener.
    link.setText("Default colors and font can be configured on the <a href=\""
        + "org.eclipse.ui.preferencePages.GeneralTextEditor" + "\">Text Editors</a> and on the <a href=\""
        + "org.eclipse.ui.preferencePages.ColorsAndFonts" + "\">Colors and Fonts</a> preference pages.");
    DVTUiUtils.setPlatformLinkColor(link);
    link.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // For an SWT Link the event text is the href of the clicked anchor, so this opens the
        // preferences dialog on the matching page.
        PreferencesUtil.createPreferenceDialogOn(link.getShell(), e.text, null, null);
      }
    });
    String linktooltip = "Go To Target Preference Page";
    link.setToolTipText(linktooltip);
    data = new GridData(SWT.FILL, SWT.NONE, true, false);
    // The width hint keeps the wrapping link from requesting its full single-line width; the link
    // spans both columns of the group.
    data.widthHint = 275;
    data.horizontalSpan = 2;
    link.setLayoutData(data);
    Dialog.applyDialogFont(fGeneralMSDLLanguageEditor);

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
    data.widthHint = 275;
    data.horizontalSpan = 1;
    fCodeFolding.setLayout(layout);
    fCodeFolding.setLayoutData(data);
    fCodeFolding.setText("Code folding");
    Dialog.applyDialogFont(fCodeFolding);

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
   * Update the layout of the page.
   */
  private void updateLayout() {
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginWidth = 5;
    layout.marginHeight = 5;
    layout.horizontalSpacing = 5;
    layout.verticalSpacing = 5;
    fGeneralMSDLLanguageEditor.setLayout(layout);
    fCodeFolding.setLayout(layout);
    fCompareViewer.setLayout(layout);

    GridLayout colorFieldLayout = new GridLayout();
    colorFieldLayout.numColumns = 5;
    colorFieldLayout.marginWidth = 5;
    colorFieldLayout.marginHeight = 5;
    colorFieldLayout.horizontalSpacing = 5;
    colorFieldLayout.verticalSpacing = 5;
    fCodeHighlighting.setLayout(colorFieldLayout);

    // Passing true flushes cached sizes, so the children are measured again under the replaced
    // layouts.
    getFieldEditorParent().layout(true);
  }

  @Override
  protected void performDefaults() {
    // The base class restores defaults only for fields registered with addField; the code folding
    // checkboxes are not among them and keep their current state and stored value.
    super.performDefaults();
  }

  /**
   * Dispose all the widgets.
   */
  @Override
  public void dispose() {
    // Each reference is null if createFieldEditors never ran, so every dispose call is guarded.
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
  protected void initialize() {
    // The base class binds every field editor to the page's plugin store and loads it. The
    // matching brackets pair is then rebound to the editors UI store and loaded again, so it
    // shows, and later stores, the shared editor values.
    super.initialize();
    // The matching brackets preferences are loaded from the editors UI preference store
    fMatchingBracketsEnableButton.setPreferenceStore(EditorsUI.getPreferenceStore());
    fMatchingBracketsEnableButton.load();
    fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
    fMatchingBracketsColorButton.load();
  }
}

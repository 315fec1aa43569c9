/*
 * Builds a preference page for editing syntax-highlight styles: a list of named highlight
 * elements, a color selector with bold and italic check boxes for the selected element, three
 * global highlighting switches, and a preview control supplied by subclasses. Every edit is
 * written into an overlay store built over the plugin's preference store, with style keys formed
 * as a row's base key plus ".color", ".bold" or ".italic". The workbench calls init(), which loads
 * and starts the overlay, before createContents() builds the controls that read from it, and
 * dispose() stops it. handleListSelection() copies the selected row's three values from the
 * overlay into the style controls, and the widget listeners write changes back under the same
 * keys. On OK the overlay is propagated, the plugin style is reset, and the active DVTEditor, if
 * there is one, has its text presentation invalidated asynchronously.
 */
package ro.evvono.edt.base.ui.preferences;

import java.util.ArrayList;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.OverlayKey;
import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * Subclasses must supply the preview control through createPreviewer(); the element table, overlay
 * keys and the Apply, OK, Cancel and Defaults handling are shared here.
 */
public abstract class AbstractSyntaxPage
    extends PreferencePage
    implements IWorkbenchPreferencePage
{
  /** 
   * The overlay preference store
   */
  protected OverlayPreferenceStore fOverlayStore;

  /** 
   * The foreground color controls
   */
  private ColorSelector fgEditor;

  /** 
   * The list selection controls
   */
  private List fList;

  /**
   * The check box for semantic highlight 
   */
  private Button fSemanticHighlightCheckBox;

  /**
   * The check box for template identifiers highlight 
   */
  private Button fTemplateHighlightCheckBox;

  /**
   * The check box for x_ID_x template identifiers highlight 
   */
  private Button fXTemplateHighlightCheckBox;

  /**
   * The bold check box 
   */
  private Button fBoldCheckBox;

  /**
   * The italic check box 
   */
  private Button fItalicCheckBox;

  /**
   * The check box state for semantic highlight check
   */
  private Boolean fInitialSemanticHighlight;

  /**
   * The check box state for template highlight check
   */
  private Boolean fInitialTemplateHighlight;

  /**
   * The check box state for x_ID_x template highlight check
   */
  private Boolean fInitialXTemplateHighlight;

  /**
   * Index of the last valid list selection
   */
  private int previousSelectionIndex = 0;

  /** 
   * The source viewer
   */
  protected DVTPreviewSourceViewer fPreviewViewer;

  /** 
   * Each element of the following matrix has the form
   * <br>{ElementName, preferenceKey}
   * like: {"Comment Pragmas", "highlight.comment_pragma"}
   */
  private final String fListModel[][] = { { "Arguments", "highlight.semantic_argument" }, { "Comment Hyperlinks", "highlight.comment_hyperlink" }, { "Comment Pragmas", "highlight.comment_pragma" }, { "Comments", "highlight.comment" },
      { "Constants", "highlight.semantic_constant" }, { "Default", "highlight.default" }, { "Define Groups", "highlight.group" }, { "Events", "highlight.event" }, { "Expansion Literals", "highlight.exp_literal" },
      { "Expansion Replacements", "highlight.exp_replace" }, { "Fields", "highlight.semantic_field" }, { "HDL Paths", "highlight.hdl_path" }, { "Javadoc Tags", "highlight.javadoc_tags" }, {
          "Keyphrases", "highlight.keyphrase" }, { "Keywords", "highlight.keyword" }, { "Labels", "highlight.label" }, { "Methods", "highlight.method" }, { "Numbers", "highlight.number" },
      { "Ports - Input, Inout", "highlight.port" }, { "Ports - Output", "highlight.semantic_out_port" },
      { "Preprocessing", "highlight.preproc" }, { "Replacement Terms", "highlight.replace" }, { "Section Start/End", "highlight.openclose" },
      { "String Literals", "highlight.string" }, { "Task Tags", "highlight.comment_task" }, { "Types", "highlight.semantic_types" }, { "Template Identifiers", "highlight.template_id" },
      { "Time Units", "highlight.unit" }, { "Variables", "highlight.semantic_variable" } };

  /**
   * Source of both the plugin preference store, read in the constructor and in
   * doGetPreferenceStore(), and the style object whose resetToDefaults() runs on Apply, OK and
   * Cancel.
   */
  private IEPluginConfig fPluginConfig;

  /** 
   * @return Create an array with all needed (model for fList) keys.
   */
  protected OverlayKey[] createOverlayStoreKeys()
  {
    // Collects 90 keys: the three global BOOLEAN switches, then a STRING color plus BOOLEAN bold
    // and italic for each of the 29 base keys in fListModel. Each base key shown in the list needs
    // all three suffixed entries here, since the listeners and handleListSelection() build exactly
    // those names.
    ArrayList<OverlayKey> overlayKeys = new ArrayList<>();

    // These .value switches are the keys the check boxes above the list read and write; they are
    // separate from the per-element style keys, e.g. "highlight.template_id.value" versus
    // "highlight.template_id.color".
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic.value"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.value"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.x_template_id.value"));
    // Colors are STRING keys because PreferenceConverter stores an RGB as text in a preference
    // store; bold and italic are plain booleans.
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.default.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.openclose.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.openclose.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.openclose.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_task.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_pragma.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_hyperlink.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.javadoc_tags.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.keyword.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.keyphrase.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyphrase.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyphrase.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.preproc.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.group.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.group.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.group.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_constant.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_constant.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_constant.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.unit.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.unit.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.unit.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.number.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.string.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.hdl_path.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.hdl_path.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.hdl_path.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.method.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.method.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.method.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.port.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.port.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.port.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.event.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.event.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.event.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.replace.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.replace.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.replace.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.template_id.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.exp_literal.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.exp_literal.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.exp_literal.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.exp_replace.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.exp_replace.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.exp_replace.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_argument.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_field.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_types.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_types.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_types.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_variable.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_variable.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_variable.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_out_port.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_out_port.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_out_port.italic"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.label.color"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.bold"));
    overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.italic"));

    // Copies the list into an array of exactly its size; the keys keep the insertion order above.
    OverlayKey[] keys = new OverlayKey[overlayKeys.size()];
    overlayKeys.toArray(keys);

    return keys;
  }

  /** 
    * Initialize the preference page.
    */
  public AbstractSyntaxPage(IEPluginConfig pluginConfig)
  {
    // Stored first, since doGetPreferenceStore() and the perform methods reach the plugin through
    // this field.
    fPluginConfig = pluginConfig;

    // easily reuse PreferenceStore from the plugin
    setPreferenceStore(pluginConfig.getPlugin().getPreferenceStore());

    // The overlay wraps getPreferenceStore(), which at this point is the plugin store set just
    // above; a fresh key array is built for each page instance.
    fOverlayStore = new OverlayPreferenceStore(getPreferenceStore(), createOverlayStoreKeys());
    // A null description means PreferencePage shows no description text above the controls.
    setDescription(null);
  }

  /** 
   * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
   */
  public void init(IWorkbench workbench)
  {
    // load() runs before start(), and both run before createContents(), so initializeFields() and
    // handleListSelection() read a prepared overlay.
    fOverlayStore.load();
    fOverlayStore.start();
  }

  /** 
   * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
   */
  protected Control createContents(Composite parent)
  {

    // Single-column outer grid holding, in creation order: the link, the three switches, the
    // Foreground label, the list-and-styles row, the Preview label and the preview control.
    Composite colorComposite = new Composite(parent, SWT.NONE);
    colorComposite.setLayout(new GridLayout());
    colorComposite.setFont(parent.getFont());

    Control link = createLink(colorComposite);
    link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The three global switches write straight to their .value keys and are not tied to the row
    // selected in the list.
    fSemanticHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
    fSemanticHighlightCheckBox.setText("&Enable Semantic Coloring");
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalAlignment = GridData.BEGINNING;
    gd.horizontalSpan = 2;
    fSemanticHighlightCheckBox.setLayoutData(gd);
    fSemanticHighlightCheckBox.setFont(parent.getFont());

    fTemplateHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
    fTemplateHighlightCheckBox.setText("&Highlight __ID__ as Template Identifier");
    fTemplateHighlightCheckBox.setLayoutData(gd);
    fTemplateHighlightCheckBox.setFont(parent.getFont());

    fXTemplateHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
    fXTemplateHighlightCheckBox.setText("&Highlight x_ID_x as Template Identifier");
    fXTemplateHighlightCheckBox.setLayoutData(gd);
    fXTemplateHighlightCheckBox.setFont(parent.getFont());

    Label label = new Label(colorComposite, SWT.LEFT);
    label.setText("Fore&ground:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    label.setFont(parent.getFont());

    // Two columns place the element list on the left and the color, bold and italic controls on
    // the right.
    Composite editorComposite = new Composite(colorComposite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    editorComposite.setLayout(layout);
    gd = new GridData(GridData.FILL_BOTH);
    editorComposite.setLayoutData(gd);

    fList = new List(editorComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
    gd = new GridData(GridData.FILL_BOTH);
    // A height hint of five text lines keeps the list compact; it scrolls vertically over all 29
    // rows.
    gd.heightHint = convertHeightInCharsToPixels(5);
    fList.setLayoutData(gd);
    fList.setFont(parent.getFont());

    Composite stylesComposite = new Composite(editorComposite, SWT.NONE);
    layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 2;
    stylesComposite.setLayout(layout);
    stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    stylesComposite.setFont(parent.getFont());

    label = new Label(stylesComposite, SWT.LEFT);
    label.setText("C&olor");
    gd = new GridData();
    gd.horizontalAlignment = GridData.BEGINNING;
    label.setLayoutData(gd);
    label.setFont(parent.getFont());

    // ColorSelector owns its button; the button, not the selector, receives the layout data and
    // the selection listener below.
    fgEditor = new ColorSelector(stylesComposite);
    Button foregroundColorButton = fgEditor.getButton();
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalAlignment = GridData.BEGINNING;
    foregroundColorButton.setLayoutData(gd);
    foregroundColorButton.setFont(parent.getFont());

    fBoldCheckBox = new Button(stylesComposite, SWT.CHECK);
    fBoldCheckBox.setText("&Bold");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalAlignment = GridData.BEGINNING;
    gd.horizontalSpan = 2;
    fBoldCheckBox.setLayoutData(gd);
    fBoldCheckBox.setFont(parent.getFont());

    fItalicCheckBox = new Button(stylesComposite, SWT.CHECK);
    fItalicCheckBox.setText("I&talic");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalAlignment = GridData.BEGINNING;
    gd.horizontalSpan = 2;
    fItalicCheckBox.setLayoutData(gd);
    fItalicCheckBox.setFont(parent.getFont());

    label = new Label(colorComposite, SWT.LEFT);
    label.setText("&Preview:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    label.setFont(parent.getFont());

    // The subclass-built preview is created before the listeners and initialize(), so the whole
    // layout exists when fields are filled.
    Control previewer = createPreviewer(colorComposite);
    gd = new GridData(GridData.FILL_BOTH);
    gd.widthHint = convertWidthInCharsToPixels(20);
    gd.heightHint = convertHeightInCharsToPixels(5);
    previewer.setLayoutData(gd);

    // Every list click refreshes the style controls from the overlay for the chosen row.
    fList.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        handleListSelection();
      }
    });

    foregroundColorButton.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent event)
      {
        // The list index addresses fListModel directly because initialize() adds the names in
        // model order; picking "Comments" at index 3 writes "highlight.comment.color".
        String key = fListModel[fList.getSelectionIndex()][1];
        PreferenceConverter.setValue(fOverlayStore, key + ".color", fgEditor.getColorValue());
      }
    });

    fSemanticHighlightCheckBox.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        // The null check captures the overlay's value only on the first toggle, before setValue
        // below overwrites it; later toggles leave that first value in place.
        if (fInitialSemanticHighlight == null)
          fInitialSemanticHighlight = fOverlayStore.getBoolean("highlight.semantic.value");

        // The new check state goes into the overlay at once, under the global key rather than a
        // per-row key.
        fOverlayStore.setValue("highlight.semantic.value", fSemanticHighlightCheckBox.getSelection());
      }
    });

    fTemplateHighlightCheckBox.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        // Same first-toggle capture as the semantic switch, for the __ID__ template key.
        if (fInitialTemplateHighlight == null)
          fInitialTemplateHighlight = fOverlayStore.getBoolean("highlight.template_id.value");

        fOverlayStore.setValue("highlight.template_id.value", fTemplateHighlightCheckBox.getSelection());
      }
    });

    fXTemplateHighlightCheckBox.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        // Same first-toggle capture, for the x_ID_x template key.
        if (fInitialXTemplateHighlight == null)
          fInitialXTemplateHighlight = fOverlayStore.getBoolean("highlight.x_template_id.value");

        fOverlayStore.setValue("highlight.x_template_id.value", fXTemplateHighlightCheckBox.getSelection());
      }
    });

    fBoldCheckBox.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        // Same key scheme as the color button: index 0, "Arguments", writes
        // "highlight.semantic_argument.bold".
        String key = fListModel[fList.getSelectionIndex()][1];
        fOverlayStore.setValue(key + ".bold", fBoldCheckBox.getSelection());
      }
    });

    fItalicCheckBox.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        String key = fListModel[fList.getSelectionIndex()][1];
        fOverlayStore.setValue(key + ".italic", fItalicCheckBox.getSelection());
      }
    });

    // Runs last, after every control and listener exists, so all of them are present when the
    // fields are filled.
    initialize();

    return colorComposite;
  }

  /** 
   * Initializes the fields of this page using the initial values from the model
   */
  private void initialize()
  {
    // Fills controls from the overlay first; the color, bold and italic set there are the Default
    // element's and are replaced once handleListSelection() runs for the selected row.
    initializeFields();
    // Names are added only to an empty list, so the second call made from performDefaults() does
    // not duplicate the 29 rows.
    if (fList.getItems().length == 0)
    {
      for (int i = 0; i < fListModel.length; i++)
        fList.add(fListModel[i][0]);
    }

    // Selecting row 0 now gives getSelectionIndex() a value before the deferred refresh runs.
    fList.setSelection(0);
    // ensure the page is initialized after all the events have been dispatched
    fList.getDisplay().asyncExec(new Runnable() {
      public void run()
      {
        // Runs later on the UI thread; select(0) and the refresh repeat once queued events are
        // done, so the controls end up showing row 0's stored style.
        fList.select(0);
        handleListSelection();
      }
    });
  }

  private void initializeFields()
  {
    // These values come from the overlay store. The deferred
    // handleListSelection() then overwrites color, bold and italic with the overlay values for the
    // selected row.
    IPreferenceStore prefs = fOverlayStore;

    RGB rgb;
    String key;

    // Initialize default fore ground color
    rgb = PreferenceConverter.getColor(prefs, "highlight.default.color");
    // The Default element's color is shown until the deferred handleListSelection() replaces it
    // with the selected row's color.
    fgEditor.setColorValue(rgb);

    // Semantic check box
    fSemanticHighlightCheckBox.setSelection(prefs.getBoolean("highlight.semantic.value"));

    // Template identifiers check box
    fTemplateHighlightCheckBox.setSelection(prefs.getBoolean("highlight.template_id.value"));

    // Template identifiers X check box
    fXTemplateHighlightCheckBox.setSelection(prefs.getBoolean("highlight.x_template_id.value"));

    // Default bold check box
    key = "highlight.default.bold";
    // Bold and italic likewise start from the Default element's keys, not from the selected row.
    fBoldCheckBox.setSelection(prefs.getBoolean(key));

    // Default italic check box
    key = "highlight.default.italic";
    fItalicCheckBox.setSelection(prefs.getBoolean(key));
  }

  /** 
   * Reacts to a selection of an element in the element list
   */
  protected void handleListSelection()
  {
    // fall back to the previous selection when the list reports no selection

    int selectionIndex = fList.getSelectionIndex();

    // A -1 index means nothing is selected; the last valid row is reselected instead, so the
    // lookup below never indexes the model with -1. Example: row 5 was chosen and the selection
    // then cleared, so the list goes back to row 5 and its style is reloaded.
    if (selectionIndex == -1)
    {
      selectionIndex = previousSelectionIndex;
      fList.setSelection(selectionIndex);
    }
    else
      previousSelectionIndex = selectionIndex;

    // Builds the three keys from the row's base key, e.g. "highlight.keyword" gives
    // "highlight.keyword.color", ".bold" and ".italic", and loads each into its control.
    String key = fListModel[selectionIndex][1];
    RGB rgb = PreferenceConverter.getColor(fOverlayStore, key + ".color");
    fgEditor.setColorValue(rgb);

    fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + ".bold"));
    fItalicCheckBox.setSelection(fOverlayStore.getBoolean(key + ".italic"));
  }

  private Control createLink(Composite contents)
  {
    // The anchor's href holds a preference page id rather than a web address.
    Link link = new Link(contents, SWT.NONE);
    link.setFont(contents.getFont());
    link.setText("Font type can be configured on the <a href=\"org.eclipse.ui.preferencePages.ColorsAndFonts\">Colors and Fonts</a> preference page.");

    DVTUiUtils.setPlatformLinkColor(link);

    link.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // e.text carries the clicked anchor's href, so the Colors and Fonts page id is what is
        // passed to PreferencesUtil.
        PreferencesUtil.createPreferenceDialogOn(link.getShell(), e.text, null, null);
      }
    });
    String linktooltip = "Go To 'Colors and Fonts' Preference Page";
    link.setToolTipText(linktooltip);
    return link;
  }

  /** 
   * Creates the previewer for the syntax highlight settings
   * @param parent The parent composite
   * @return Control the source viewer for preview
   */
  protected abstract Control createPreviewer(Composite parent);

  /** 
   * This method should return a PreferenceStore
   */
  protected IPreferenceStore doGetPreferenceStore()
  {
    // Returns the same plugin store the constructor set, so a lookup through this method sees the
    // store the overlay wraps.
    return fPluginConfig.getPlugin().getPreferenceStore();
  }

  /** 
  * Apply a new configuration
  */
  protected void performApply()
  {
    // The style reset comes before super.performApply(); JFace's PreferencePage.performApply()
    // calls performOk(), which propagates the overlay and resets the style again.
    fPluginConfig.getStyle().resetToDefaults();
    super.performApply();
  }

  /** 
   * Perform the cancel operation
   */
  public boolean performCancel()
  {
    // Cancel resets the style too, but propagate() is not called on this path.
    fPluginConfig.getStyle().resetToDefaults();
    return super.performCancel();
  }

  /** 
   * Perform the OK operation
   */
  public boolean performOk()
  {
    // Propagation and the style reset both finish before the editor refresh is queued, so the
    // refresh runs after them.
    fOverlayStore.propagate();
    fPluginConfig.getStyle().resetToDefaults();

    IWorkbenchPage page = DVTUiUtils.getActiveWorkbenchPage();

    // With no active page, or an active editor that is not a DVTEditor, there is nothing to
    // refresh and OK still returns true.
    if (page == null)
      return true;

    // Declared final so the anonymous Runnable can capture it; the captured editor is the one
    // active when OK was pressed, even if focus changes before the runnable runs.
    final IEditorPart activeEditor = page.getActiveEditor();

    if (!(activeEditor instanceof DVTEditor))
      return true;

    // asyncExec defers the invalidation and the objection clearing until after performOk() has
    // returned true.
    DVTUiUtils.getActiveWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
      public void run()
      {
        ((DVTEditor) activeEditor).getTextViewer().invalidateTextPresentation();
        ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
      }
    });

    return true;
  }

  /** 
   * Perform the defaults
   * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
   */
  protected void performDefaults()
  {
    // loadDefaults() acts on the overlay; initialize() then refills every control from it and
    // moves the selection back to row 0.
    fOverlayStore.loadDefaults();
    initialize();
    // super.performDefaults() runs between the two refreshes; the immediate handleListSelection()
    // after it updates row 0's style without waiting for the refresh queued by initialize().
    super.performDefaults();

    // This refreshes color, bold and italic from the overlay defaults for the current selection.
    handleListSelection(); // refresh the style controls for the current selection
  }

  /**
   * @see org.eclipse.jface.preference.PreferencePage#dispose()
   */
  public void dispose()
  {
    // The null check means a second dispose() skips stop(); clearing the field records that the
    // overlay has been stopped.
    if (fOverlayStore != null)
    {
      fOverlayStore.stop();
      fOverlayStore = null;
    }
    super.dispose();
  }
}

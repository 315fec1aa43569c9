/*
 * Builds the preference page for MSDL syntax coloring and keeps a live preview of the chosen
 * styles. Every control writes into fOverlayStore, which wraps the plugin preference store and is
 * filled in init. The category list maps each row to a key prefix in fListModel, and the color,
 * bold and italic controls read and write that prefix's ".color", ".bold" and ".italic" keys. The
 * preview viewer is registered with the same overlay store, and its semantic positions are placed
 * at fixed offsets in a bundled sample file. performOk calls propagate on the overlay, saves the
 * plugin preferences, refreshes the style tokens and redraws an open DVTEditor.
 */
package ro.evvono.msdldt.ui.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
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

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.editor.MSDLDocumentSetupParticipant;
import ro.evvono.msdldt.ui.editor.MSDLSourceViewerConfiguration;
import ro.evvono.msdldt.ui.editor.MSDLStyle;

/**
 * This class is used to create and handle the preferences for the MSDL
 * Highlights.
 * 
 */
public class SyntaxPage extends PreferencePage implements
		IWorkbenchPreferencePage {
	// the preference store
	private OverlayPreferenceStore fOverlayStore;
	/**
	 * Color picker for the category selected in fList; its button listener writes the picked RGB
	 * to that category's ".color" key.
	 */
	private ColorSelector fgEditor;

	// show semantic highlighting?
	private Button fSemanticHighlightCheckBox;
	
	/**
	 * These two check boxes drive the "highlight.template_id.value" and
	 * "highlight.x_template_id.value" flags, not the "highlight.template_id" style row in
	 * fListModel.
	 */
	private Button fTemplateHighlightCheckBox;
	private Button fXTemplateHighlightCheckBox;
	// the style checkboxes for the selected category
	private Button fBoldCheckBox;
	private Button fItalicCheckBox;

	/**
	 * These hold the store value seen just before the first toggle of each matching check box and
	 * stay null until then; later toggles keep the first value because of the null check.
	 */
	private Boolean fInitialSemanticHighlight;
	private Boolean fInitialTemplateHighlight;
	private Boolean fInitialXTemplateHighlight;
	/**
	 * Last valid row of fList, starting at 0; handleListSelection falls back to it when the list
	 * reports no selection (-1).
	 */
	private int previousSelectionIndex;
	/**
	 * Preview viewer made in createPreviewer; addAllSemanticPositions calls
	 * invalidateTextPresentation on it once the highlights are set.
	 */
	protected DVTPreviewSourceViewer fPreviewViewer;

	// the list managed by the SWT library
	private List fList;

	// this array is used to set up the content of the managed list
	private final String[][] fListModel = {
		{ "Actors", "highlight.semantic_actor" },
		{ "Comment Hyperlinks", "highlight.comment_hyperlink" },
		{ "Comment Pragmas", "highlight.comment_pragma" },
		{ "Comments", "highlight.comment" },
		{ "Default", "highlight.default" },
		
		{ "Enum Items", "highlight.semantic_enum_item" },
		{ "Events", "highlight.event" },

		{ "Fields", "highlight.semantic_field" },
		{ "Javadoc Tags", "highlight.javadoc_tags" },
		{ "Keyphrases", "highlight.keyphrase" },
		{ "Keywords", "highlight.keyword" },
		{ "Labels", "highlight.semantic_label" },
		{ "Methods", "highlight.semantic_method" },
		{ "Modifier Declarations",
			"highlight.semantic_modifier_decl" },
		{ "Modifier Invocations", "highlight.semantic_modifier" },
		{ "Numbers", "highlight.number" },
		{ "Parameters", "highlight.semantic_argument" },
		{ "Scenario Declarations",
			"highlight.semantic_scenario_decl" },
		{ "Scenario Invocations", "highlight.semantic_scenario" },
		{ "Strings", "highlight.string" },
		{ "Template Identifiers", "highlight.template_id" },
		{ "Task Tags", "highlight.comment_task" },
		{ "Types (enums, structs)", "highlight.types" },
		{ "Units", "highlight.units" } };

	/**
	 * This method is responsible for initializing the keys of the
	 * OverlayPreferenceStore. Returns the keys added to the store.
	 * 
	 * @return the overlay keys
	 */
	protected OverlayPreferenceStore.OverlayKey[] createOverlayStoreKeys() {
		// Each of the 24 rows in fListModel gets a triple here, a STRING ".color" key plus BOOLEAN
		// ".bold" and ".italic" keys, and the list starts with three BOOLEAN ".value" flags for
		// the check boxes, 75 keys in all. A key missing from this list has no overlay entry, so a
		// row that uses it would not be backed by this store.
		ArrayList<OverlayPreferenceStore.OverlayKey> overlayKeys = new ArrayList<OverlayPreferenceStore.OverlayKey>();
        // Flag behind "Enable Semantic Coloring"; its listener reads and writes it under this
        // exact name.
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.semantic.value"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.template_id.value"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.x_template_id.value"));
        // Keys of the "highlight.default" row; initializeFields also reads them to fill the style
        // controls before the first row is loaded.
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.default.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.default.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.default.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.comment.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.comment.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.comment.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.comment_hyperlink.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.comment_hyperlink.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.comment_hyperlink.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.comment_pragma.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.comment_pragma.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.comment_task.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.event.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.event.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.event.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.javadoc_tags.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.keyphrase.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.keyphrase.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.keyphrase.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.keyword.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.keyword.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.keyword.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.number.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.number.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.number.italic"));

        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_actor.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.semantic_actor.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_actor.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_argument.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_argument.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
        		OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_argument.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_enum_item.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_enum_item.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_enum_item.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.semantic_field.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_field.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_label.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.semantic_label.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_label.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_method.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_method.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_method.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_modifier.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_modifier.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_modifier.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_scenario.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_scenario.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_scenario.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_modifier_decl.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_modifier_decl.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_modifier_decl.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING,
                "highlight.semantic_scenario_decl.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_scenario_decl.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN,
                "highlight.semantic_scenario_decl.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
        		OverlayPreferenceStore.STRING, "highlight.string.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.string.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.string.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
        		OverlayPreferenceStore.STRING, "highlight.template_id.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
        		OverlayPreferenceStore.BOOLEAN, "highlight.template_id.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.template_id.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.STRING, "highlight.types.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                OverlayPreferenceStore.BOOLEAN, "highlight.types.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
                        OverlayPreferenceStore.BOOLEAN, "highlight.types.italic"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
        		OverlayPreferenceStore.STRING, "highlight.units.color"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
        		OverlayPreferenceStore.BOOLEAN, "highlight.units.bold"));
        overlayKeys.add(new OverlayPreferenceStore.OverlayKey(
        		OverlayPreferenceStore.BOOLEAN, "highlight.units.italic"));
		// The array is sized to the list, so toArray fills it in place and it is returned in the
		// order the keys were added.
		OverlayPreferenceStore.OverlayKey[] keys = new OverlayPreferenceStore.OverlayKey[overlayKeys.size()];
		overlayKeys.toArray(keys);
		return keys;
	}

	/**
	 * The overlay wraps the plugin store set just before it, so getPreferenceStore() must be set
	 * first, or the overlay would be built on a null store.
	 */
	public SyntaxPage() {
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
		fOverlayStore = new OverlayPreferenceStore(getPreferenceStore(),
		        createOverlayStoreKeys());
		fSemanticHighlightCheckBox = null;
		setDescription(null);
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(final IWorkbench _workbench) {
		// load fills the overlay from the underlying store before start; dispose calls stop to
		// pair with this start.
		fOverlayStore.load();
		fOverlayStore.start();
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(final Composite parent) {
		// The top composite uses a one-column GridLayout, so the link, the check boxes, the
		// labels, the editor area and the preview stack from top to bottom.
		Composite colorComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		colorComposite.setLayout(layout);
		// createLink returns a Control, but it always builds a Link, so the cast holds.
		Link link = (Link) createLink(colorComposite);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		link.setLayoutData(gridData);

		link.setFont(parent.getFont());

		fSemanticHighlightCheckBox = new Button(colorComposite,
		        SWT.CHECK);
		fSemanticHighlightCheckBox.setText("&Enable Semantic Coloring");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		// With one column in colorComposite, a span of 2 has no second column to reach; BEGINNING
		// keeps the box at its natural width on the left.
		gd.horizontalSpan = 2;
		fSemanticHighlightCheckBox.setLayoutData(gd);
		fSemanticHighlightCheckBox.setFont(parent.getFont());
		
		fTemplateHighlightCheckBox = new Button(colorComposite,
						SWT.CHECK);
		fTemplateHighlightCheckBox.setText("&Highlight __ID__ as Template Identifier");
		// The same GridData object serves as layout data for all three check boxes.
		fTemplateHighlightCheckBox.setLayoutData(gd);
		fTemplateHighlightCheckBox.setFont(parent.getFont());
		
		fXTemplateHighlightCheckBox = new Button(colorComposite,
				SWT.CHECK);
		fXTemplateHighlightCheckBox.setText("&Highlight x_ID_x as Template Identifier");
		fXTemplateHighlightCheckBox.setLayoutData(gd);
		fXTemplateHighlightCheckBox.setFont(parent.getFont());

		// creates the "Foreground:" group with the list of categories and the
		// configuration fields
		Label label = new Label(colorComposite, SWT.LEFT);
		// The "&" marks the next letter as the mnemonic, here "g"; the other labels use it the
		// same way.
		label.setText("Fore&ground:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setFont(parent.getFont());

		// Two columns: the category list on the left and the styles composite on the right.
		Composite editorComposite = new Composite(colorComposite, SWT.NONE);
		editorComposite.setFont(parent.getFont());
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_BOTH);
		editorComposite.setLayoutData(gd);

		// SINGLE lets the list hold at most one selected row, so getSelectionIndex gives one index
		// into fListModel or -1.
		fList = new List(editorComposite, SWT.SINGLE | SWT.V_SCROLL
		        | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		// Five text lines set the list's preferred height; FILL_BOTH lets it grow past that.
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

		// The selector's button, not the selector itself, is laid out and gets the selection
		// listener below.
		fgEditor = new ColorSelector(stylesComposite);
		Button foregroundColorButton = fgEditor.getButton();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundColorButton.setLayoutData(gd);

		// Bold and italic each span both columns of stylesComposite, so each sits on its own row
		// under the color picker.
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

		// createPreviewer also loads the sample text and adds its semantic positions, so the
		// preview is fully styled when it returns.
		Control previewer = createPreviewer(colorComposite);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = convertWidthInCharsToPixels(20);
		gd.heightHint = convertHeightInCharsToPixels(5);
		previewer.setLayoutData(gd);

		// Each click on a row reloads the color, bold and italic controls from the overlay keys of
		// that row.
		fList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				handleListSelection();
			}
		});

		// The row index is turned into a key prefix, so picking a color while "Comments" (row 3)
		// is selected writes "highlight.comment.color".
		foregroundColorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				int i = fList.getSelectionIndex();
				// Indexes fListModel with the current list selection; the rows were added in
				// fListModel order, so list index and array index match.
				String _key = fListModel[i][1];
				PreferenceConverter.setValue(fOverlayStore, _key + ".color", 
						fgEditor.getColorValue());
			}
		});
		// Each click writes the box state into the overlay at once, so the preview and a later
		// performOk see it.
		fSemanticHighlightCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				// Only the first toggle records the old value; a second toggle finds the field
				// non-null and leaves it.
				if (fInitialSemanticHighlight == null)
					fInitialSemanticHighlight = fOverlayStore
					        .getBoolean("highlight.semantic.value");
				fOverlayStore.setValue("highlight.semantic.value",
				        fSemanticHighlightCheckBox.getSelection());
			}
		});
		// Same pattern as the semantic box, for the "__ID__" template flag.
		fTemplateHighlightCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				if (fInitialTemplateHighlight == null)
					fInitialTemplateHighlight = fOverlayStore
					        .getBoolean("highlight.template_id.value");
				fOverlayStore.setValue("highlight.template_id.value",
				        fTemplateHighlightCheckBox.getSelection());
			}
		});
		// Same pattern, for the "x_ID_x" template flag.
		fXTemplateHighlightCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				if (fInitialXTemplateHighlight == null)
					fInitialXTemplateHighlight = fOverlayStore
					        .getBoolean("highlight.x_template_id.value");
				fOverlayStore.setValue("highlight.x_template_id.value",
				        fXTemplateHighlightCheckBox.getSelection());
			}
		});

		// Writes "<prefix>.bold" of the selected row; for "Keywords" (row 10) that is
		// "highlight.keyword.bold".
		fBoldCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				int i = fList.getSelectionIndex();
				String _key = fListModel[i][1];
				fOverlayStore.setValue(_key + ".bold",
				        fBoldCheckBox.getSelection());
			}
		});
		// Writes "<prefix>.italic" of the selected row, the same way as the bold box.
		fItalicCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				int i = fList.getSelectionIndex();
				String key = fListModel[i][1];
				fOverlayStore.setValue(key + ".italic",
				        fItalicCheckBox.getSelection());
			}
		});

		// Runs after every control and listener exists, because initialize sets the state of all
		// of them.
		initialize();

		return colorComposite;
	}

	/**
	 * Initializes the color page.
	 */
	@SuppressWarnings("synthetic-access")
	private void initialize() {
		// The style controls first show the "highlight.default" values; the deferred task below
		// replaces them with the values of row 0.
		initializeFields();

		// Rows are added only when the list is empty, so a second call does not add them twice.
		if (fList.getItems().length == 0) {
			for (int i = 0; i < fListModel.length; i++) {
				fList.add(fListModel[i][0]);
			}
		}
		// Row 0 is "Actors", not "Default", so the deferred reload does change what the style
		// controls show.
		fList.setSelection(0);
		// asyncExec runs the task later on the display thread, after createContents has returned;
		// only then does handleListSelection load row 0 into the controls.
		fList.getDisplay().asyncExec(new Runnable() {
			@SuppressWarnings("synthetic-access")
            public void run() {
				fList.select(0);
				handleListSelection();
			}
		});
	}

	/**
	 * Initializes the fields provided by this page.
	 */
	private void initializeFields() {
		// The fields are read from the overlay store, so they show the values the page will save.
		IPreferenceStore _prefs = fOverlayStore;
		
		// initialize the foreground editor with the default color string
		RGB rgb = PreferenceConverter.getColor(_prefs, 
				"highlight.default.color");
		// Fills the color picker from the "highlight.default.color" string stored in the overlay,
		// read through PreferenceConverter.
		fgEditor.setColorValue(rgb);

		fSemanticHighlightCheckBox.setSelection(_prefs
		        .getBoolean("highlight.semantic.value"));
		
		fTemplateHighlightCheckBox.setSelection(_prefs
		        .getBoolean("highlight.template_id.value"));
		fXTemplateHighlightCheckBox.setSelection(_prefs
		        .getBoolean("highlight.x_template_id.value"));
		
		// Bold and italic also start from the "highlight.default" row until handleListSelection
		// loads the selected row.
		fBoldCheckBox.setSelection(_prefs
		        .getBoolean("highlight.default.bold"));
		fItalicCheckBox.setSelection(_prefs
		        .getBoolean("highlight.default.italic"));
	}

	/**
	 * Handles selection in the list of categories
	 */
	protected void handleListSelection() {
		// With a SINGLE list, -1 means nothing is selected; the page then re-selects the last
		// valid row instead of leaving the controls unmatched.
		int i = fList.getSelectionIndex();
		// If the index was 5 and the selection is cleared, i becomes 5 again and row 5 ("Enum
		// Items") is selected and reloaded.
		if (i == -1) {
			i = previousSelectionIndex;
			fList.setSelection(previousSelectionIndex);
		}
		else
			previousSelectionIndex = i;
		// The second column is the key prefix; row 4 gives "highlight.default", so the reads below
		// use "highlight.default.color", ".bold" and ".italic".
		String key = fListModel[i][1];
		RGB rgb = PreferenceConverter.getColor(fOverlayStore, 
				key + ".color");
				
		fgEditor.setColorValue(rgb);
		fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + ".bold"));
		fItalicCheckBox.setSelection(fOverlayStore.getBoolean(key + ".italic"));
	}

	/**
   * Creates the link for the global settings of colors and fonts.
   * 
   * @param contents
   * @return the created link
   */
  private Control createLink(final Composite contents) {
    // The link text holds one anchor whose href is a workbench preference page id.
    Link link = new Link(contents, SWT.NONE);

    // SWT reports the href of a clicked anchor in the event's text, so the listener receives
    // "org.eclipse.ui.preferencePages.ColorsAndFonts".
    link.setText("Font type can be configured on the <a href=\""
            + "org.eclipse.ui.preferencePages.ColorsAndFonts"
            + "\">Colors and Fonts</a> preference page.");
    DVTUiUtils.setPlatformLinkColor(link);
    link.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        // Opens a preference dialog on the page named by the clicked href, with no filter and no
        // data.
        PreferencesUtil.createPreferenceDialogOn(
                link.getShell(), e.text, null, null);
      }
    });
    String linktooltip = "Go To 'Colors and Fonts' Preference Page";
    link.setToolTipText(linktooltip);
    return link;

  }

	/**
	 * @see PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		// Returns the same plugin store the constructor set, so the page and its overlay are
		// backed by one store.
		return MSDLPlugin.getInstance().getPreferenceStore();
	}

	/**
	 * @see PreferencePage#performApply()
	 */
	@Override
    protected void performApply() {
        // JFace's PreferencePage.performApply calls performOk, so Apply also propagates the
        // overlay and saves; updateTokens runs here before and again inside performOk.
        MSDLStyle.getInstance().updateTokens();
        super.performApply();
	}

	/**
	 * @see IPreferencePage#performCancel()
	 */
	@Override
    public boolean performCancel() {
		// Refreshes the style tokens and then lets the dialog close; the overlay is not
		// propagated, so its edits do not reach the plugin store.
		MSDLStyle.getInstance().updateTokens();
        return super.performCancel();
	}

	/**
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Order matters: propagate first, then save the plugin preferences, then updateTokens, so
		// the tokens are built from the new values.
		fOverlayStore.propagate();
		MSDLPlugin.getInstance().savePreferences();
		MSDLStyle.getInstance().updateTokens();

		// Nothing else follows this point except the editor refresh, so with no active workbench
		// page the page still reports success.
		IWorkbenchPage page = DVTUiUtils.getActiveWorkbenchPage();
		// Returning true lets the dialog close even when there is no editor to redraw.
		if (page == null) return true; 
		IEditorPart activeEditor = page.getActiveEditor();
		// Only an active DVTEditor is redrawn; other editors, or none, skip the refresh and the
		// page still returns true.
		if (activeEditor instanceof DVTEditor) {
			DVTUiUtils.
				getActiveWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable() {
					@SuppressWarnings("synthetic-access")
					public void run() {
						((DVTEditor) activeEditor).getTextViewer().invalidateTextPresentation();
						
						// Runs in the same deferred task, after the presentation is invalidated,
						// and clears the semantic highlight objection held by ObjectionManager.
						ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
					}
				});
		}
		return true;
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// The fields are reset from the overlay defaults, and the list-driven editors are then
		// reread from them through handleListSelection.
		fOverlayStore.loadDefaults();
		// Must follow loadDefaults so the three check boxes and the style controls show the
		// default values.
		initializeFields();
		super.performDefaults();
		handleListSelection();
	}

	/*
	 * @see DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		// The null check makes a second dispose a no-op, since the first one sets the field to
		// null after stop.
		if (fOverlayStore != null) {
			fOverlayStore.stop();
			fOverlayStore = null;
		}
		super.dispose();
	}

	
	/**
	 * Creates the previewer.
	 */
	@SuppressWarnings("synthetic-access")
	private Control createPreviewer(final Composite parent) {
		// The configuration gets null for its constructor argument; the same object is passed to
		// configure and to MSDLSourcePreviewerUpdater below.
		MSDLSourceViewerConfiguration configuration = new MSDLSourceViewerConfiguration(
		        null);
		fPreviewViewer = new DVTPreviewSourceViewer(parent,
		        SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		// The viewer itself uses the plugin's combined store, while the updater registered below
		// is given the overlay store.
		fPreviewViewer.setPreferenceStore(MSDLPlugin.getInstance()
		        .getCombinedPreferenceStore());

		fPreviewViewer.configure(configuration);
		fPreviewViewer.getTextWidget().setFont(
		        JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		// The preview is read-only, so its text and its hard-coded semantic offsets cannot drift
		// apart while the page is open.
		fPreviewViewer.setEditable(false);

		// The name has no path, so getResourceAsStream looks for it in this class's package.
		String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.sdl");
		IDocument document = new Document(content);
		MSDLDocumentSetupParticipant docSetup = new MSDLDocumentSetupParticipant();
		// The document is set up by the MSDL participant before it reaches the viewer, so the
		// viewer gets it already prepared.
		docSetup.setup(document);
		fPreviewViewer.setDocument(document);

		// Registered with fOverlayStore, the same store the controls write to.
		MSDLSourcePreviewerUpdater.registerPreviewer(fPreviewViewer,
		        configuration, fOverlayStore);

		// Runs after setDocument, because the method ends by invalidating the presentation of
		// fPreviewViewer.
		addAllSemanticPositions(document);
		return fPreviewViewer.getControl();
	}

	/**
	 * Loads the content of a file and returns it
	 * 
	 * @param filename
	 *            the name (include relative path) of the source file
	 * @return the loaded content
	 */
	private String loadPreviewContentFromFile(final String filename) {
		// Holds each line from readLine; null marks the end of the stream.
		String line = "";
		StringBuilder buffer = new StringBuilder(512);
		BufferedReader reader = null;

		try {
			// No charset is given, so InputStreamReader uses the platform default to decode the
			// bytes.
			reader = new BufferedReader(new InputStreamReader(
			        getClass().getResourceAsStream(filename)));
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				// Every line, the last included, ends in '\n' whatever line ending the file used;
				// the fixed offsets in addAllSemanticPositions count characters of this text.
				buffer.append('\n');
			}
		}
		catch (IOException io) {
			// On a read error the error is logged and whatever was read so far is still returned.
			DVTLogger.INSTANCE.logError(io);
		}
		finally {
			// reader is null if the stream or reader could not be built, so close is only called
			// on a reader that exists.
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					// do nothing
				}
			}
		}

		// If no lines were read this returns an empty string, and the preview shows an empty
		// document.
		return buffer.toString();
	}

	// marks fixed offsets of the preview code with semantic highlight kinds
	private void addAllSemanticPositions(final IDocument document) {
		try {
			// If the category already exists it is removed and added again, which drops the
			// positions it held, so the calls below start from an empty category.
			if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			} else {
				// This branch leaves the category with no positions, so calling the method on a
				// document twice does not keep the first set of positions.
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}

			// Each call below passes an offset into the loaded text, a highlight kind and this
			// map; the offsets rise from 31 to 791 and fit the sample file as read.
			Map<Integer, Position> positions = new HashMap<Integer, Position>();
			// add the new ones
			DVTHlUtils.addHighlight(document, 31,
			        HighlightKind.MSDL_ACTOR, positions);
			DVTHlUtils.addHighlight(document, 35,
			        HighlightKind.MSDL_SCENARIO_DECL, positions);
			DVTHlUtils.addHighlight(document, 50, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 56,
			        HighlightKind.MSDL_ACTOR, positions);
			DVTHlUtils.addHighlight(document, 79, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 85, HighlightKind.TYPE,
			        positions);
			DVTHlUtils.addHighlight(document, 120, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 126, HighlightKind.TYPE,
			        positions);
			DVTHlUtils.addHighlight(document, 135,
			        HighlightKind.MSDL_MODIFIER, positions);
			DVTHlUtils.addHighlight(document, 158, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 216, HighlightKind.LABEL,
			        positions);
			DVTHlUtils.addHighlight(document, 236, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 288, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 292, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 296,
			        HighlightKind.MSDL_SCENARIO, positions);
			DVTHlUtils.addHighlight(document, 302, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 326,
			        HighlightKind.MSDL_MODIFIER, positions);
			DVTHlUtils.addHighlight(document, 354, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 359,
			        HighlightKind.MSDL_SCENARIO, positions);
			DVTHlUtils.addHighlight(document, 365, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 371, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 403,
			        HighlightKind.MSDL_MODIFIER, positions);
			DVTHlUtils.addHighlight(document, 412, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 448, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 456, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 460, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 465, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 469,
			        HighlightKind.MSDL_ENUM_ITEM, positions);
			DVTHlUtils.addHighlight(document, 488,
			        HighlightKind.MSDL_MODIFIER, positions);
			DVTHlUtils.addHighlight(document, 497, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 532, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 542, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 546, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 551, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 555,
			        HighlightKind.MSDL_ENUM_ITEM, positions);
			DVTHlUtils.addHighlight(document, 566, HighlightKind.LABEL,
			        positions);
			DVTHlUtils.addHighlight(document, 588, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 642, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 646, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 650,
			        HighlightKind.MSDL_SCENARIO, positions);
			DVTHlUtils.addHighlight(document, 656, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 671, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 676,
			        HighlightKind.MSDL_SCENARIO, positions);
			DVTHlUtils.addHighlight(document, 682, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 706,
			        HighlightKind.MSDL_MODIFIER, positions);
			DVTHlUtils.addHighlight(document, 711, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 720, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 724, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 729, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 735, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 741, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 745,
			        HighlightKind.MSDL_ENUM_ITEM, positions);
			DVTHlUtils.addHighlight(document, 764,
			        HighlightKind.MSDL_MODIFIER, positions);
			DVTHlUtils.addHighlight(document, 769, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 778, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 782, HighlightKind.FIELD,
			        positions);
			DVTHlUtils.addHighlight(document, 787, HighlightKind.ARGUMENT,
			        positions);
			DVTHlUtils.addHighlight(document, 791,
			        HighlightKind.MSDL_ENUM_ITEM, positions);
			// The positions gathered in the map are added to the document in one call, after all
			// the addHighlight calls.
			DVTHlUtils.addHighlightPositions(document, positions.values());

			// Announces the changed highlights for the document, with null as the second argument,
			// before the preview is repainted.
			DVTHlUtils.fireHighlightChanged(document, null);

			// Makes the viewer redraw with the new semantic positions.
			fPreviewViewer.invalidateTextPresentation();
		}
		catch (Exception e) {
			// Any failure, such as an offset past the end of a shorter sample text, is logged and
			// the preview stays without semantic colors.
			DVTLogger.INSTANCE.logError(e);
		}
	}

}

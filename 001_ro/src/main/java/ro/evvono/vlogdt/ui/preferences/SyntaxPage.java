/*
 * Builds a workbench preference page for the color, bold and italic style of each Verilog
 * highlighting category, plus three switches for semantic and template-identifier highlighting.
 * Every edit goes into an OverlayPreferenceStore layered over the plugin's preference store, and
 * nothing reaches the plugin store until performOk calls propagate. A list of categories drives
 * one shared color selector and the bold and italic check boxes. Selecting an entry loads its
 * '.color', '.bold' and '.italic' keys, and each style control writes back to the entry currently
 * selected. A read-only preview viewer shows sample code with hard-coded semantic positions, and
 * OK re-tokenizes and repaints the active editor, recomputing highlight positions when certain
 * object categories changed.
 */
package ro.evvono.vlogdt.ui.preferences;

import static ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.BOOLEAN;
import static ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.STRING;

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
import org.eclipse.swt.graphics.Font;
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
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.OverlayKey;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogDocumentSetupParticipant;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.VlogStyle;

/**
 * The constructor creates the overlay store, init loads and starts it, and createContents reads it
 * through initializeFields, so the store must exist before either of those runs.
 */
public class SyntaxPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Each prefix in fListModel and RECOMPUTE_POSITIONS_TOKENS has its three keys here, so adding
	 * a prefix there means adding its keys here too; the list holds 3 switches plus 38 prefixes
	 * times 3, which is 117 keys.
	 */
	protected OverlayKey[] createOverlayStoreKeys() {

		ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();

		// These three switches are read and written only by the three check boxes at the top of
		// the page.
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic.value"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.template_id.value"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.x_template_id.value"));

		// From here on, each prefix gets three keys: the prefix plus '.color', '.bold' or
		// '.italic'. The list listeners append the same suffixes to fListModel prefixes, so the
		// spelling must match exactly.
		overlayKeys.add(new OverlayKey(STRING, "highlight.default.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.default.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.default.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.comment.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.comment_task.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_task.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_task.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.comment_pragma.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_pragma.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_pragma.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.javadoc_tags.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.javadoc_tags.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.javadoc_tags.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.keyword.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.keyword.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.keyword.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.preproc.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.preproc.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.preproc.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.ovm_macro.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.ovm_macro.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.ovm_macro.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.macro.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.macro.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.macro.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.method.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.method.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.method.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.parameterized_elem.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.parameterized_elem.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.parameterized_elem.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.comment_hyperlink.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_hyperlink.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.comment_hyperlink.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.system_task.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.system_task.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.system_task.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.escaped_id.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.escaped_id.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.escaped_id.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.number.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.number.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.number.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.string.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.string.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.string.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.template_id.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.template_id.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.template_id.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.label.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.label.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.label.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.end_label.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.end_label.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.end_label.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_port.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_port.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_port.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_out_port.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_out_port.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_out_port.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_constant.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_constant.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_constant.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_types.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_types.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_types.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_static_member.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_member.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_member.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_static_method.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_method.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_method.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_field.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_field.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_field.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_argument.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_argument.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_argument.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_variable.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_variable.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_variable.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_event.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_event.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_event.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_constraint.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_constraint.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_constraint.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_object_field.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_object_field.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_object_field.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_uvm_object_field.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_object_field.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_object_field.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_object_variable.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_object_variable.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_object_variable.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_uvm_object_variable.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_object_variable.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_object_variable.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_object_argument.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_object_argument.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_object_argument.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_uvm_object_argument.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_object_argument.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_object_argument.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_static_object_member.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_object_member.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_static_object_member.italic"));

		overlayKeys.add(new OverlayKey(STRING, "highlight.semantic_uvm_static_object_member.color"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_static_object_member.bold"));
		overlayKeys.add(new OverlayKey(BOOLEAN, "highlight.semantic_uvm_static_object_member.italic"));

		// The list is copied into an array sized to fit, which is the form the
		// OverlayPreferenceStore constructor takes.
		OverlayKey[] keys = new OverlayKey[overlayKeys.size()];
		overlayKeys.toArray(keys);
		return keys;
	}

	/**
	 * Binds the page to the plugin's store and wraps that store in an overlay built from
	 * createOverlayStoreKeys; the description is set to null so the page shows none.
	 */
	public SyntaxPage() {
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		fOverlayStore = new OverlayPreferenceStore(getPreferenceStore(), createOverlayStoreKeys());
		setDescription(null);
	}

	/**
	 * Loads the current values into the overlay before createContents runs, because
	 * initializeFields reads them from the overlay.
	 */
	public void init(IWorkbench workbench) {
		fOverlayStore.load();
		fOverlayStore.start();
	}

	/**
	 * Lays out the link, the three switches, the category list beside the style controls, and the
	 * preview, then wires the listeners and calls initialize. Each style listener looks up the
	 * selected row of fListModel and writes to that row's prefix, so these listeners depend on the
	 * list having a selection.
	 */
	protected Control createContents(Composite parent) {

		Composite colorComposite = new Composite(parent, SWT.NONE);
		colorComposite.setLayout(new GridLayout());

		Control link = createLink(colorComposite);
		link.setFont(parent.getFont());
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fSemanticHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
		fSemanticHighlightCheckBox.setText("&Enable Semantic Coloring");
		// This single GridData, spanning two columns, is shared by all three switch check boxes.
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
		label.setFont(parent.getFont());
		label.setText("Fore&ground:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The two-column grid puts the category list on the left and the style controls on the
		// right.
		Composite editorComposite = new Composite(colorComposite, SWT.NONE);
		colorComposite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_BOTH);
		editorComposite.setLayoutData(gd);

		// Item indexes in this single-selection list match the rows of fListModel, because
		// initialize adds the labels in model order.
		fList = new List(editorComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		fList.setFont(parent.getFont());
		gd = new GridData(GridData.FILL_BOTH);
		// The height hint is five text rows, so the list scrolls through the remaining rows of the
		// 38.
		gd.heightHint = convertHeightInCharsToPixels(5);
		fList.setLayoutData(gd);

		Composite stylesComposite = new Composite(editorComposite, SWT.NONE);
		stylesComposite.setFont(parent.getFont());
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		stylesComposite.setLayout(layout);
		stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		label = new Label(stylesComposite, SWT.LEFT);
		label.setFont(parent.getFont());
		label.setText("C&olor");
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);

		// One color selector serves every category; handleListSelection swaps its value whenever
		// the selection changes.
		fgEditor = new ColorSelector(stylesComposite);
		Button foregroundColorButton = fgEditor.getButton();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundColorButton.setLayoutData(gd);

		fBoldCheckBox = new Button(stylesComposite, SWT.CHECK);
		fBoldCheckBox.setFont(parent.getFont());
		fBoldCheckBox.setText("&Bold");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fBoldCheckBox.setLayoutData(gd);

		fItalicCheckBox = new Button(stylesComposite, SWT.CHECK);
		fItalicCheckBox.setText("I&talic");
		fItalicCheckBox.setFont(parent.getFont());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fItalicCheckBox.setLayoutData(gd);

		label = new Label(colorComposite, SWT.LEFT);
		label.setFont(parent.getFont());
		label.setText("&Preview:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Control previewer = createPreviewer(colorComposite);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = convertWidthInCharsToPixels(20);
		gd.heightHint = convertHeightInCharsToPixels(5);
		previewer.setLayoutData(gd);

		// control listeners

		fList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Selecting a row reloads the three style controls from the overlay for that row.
			public void widgetSelected(SelectionEvent e) {
				handleListSelection();
			}
		});

		foregroundColorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Example: with 'Keywords' selected, the index is 14, the row's prefix is
				// 'highlight.keyword', and the color is written to 'highlight.keyword.color'.
				String key = fListModel[fList.getSelectionIndex()][1];
				// The RGB is stored as a string in the overlay, which matches the STRING type
				// declared for every '.color' key.
				PreferenceConverter.setValue(fOverlayStore, key + ".color",
						fgEditor.getColorValue());
			}
		});

		fSemanticHighlightCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// The overlay value is recorded once, before the first change made on this page,
				// and stays fixed afterwards; null means the box has not yet been toggled.
				if (fInitialSemanticHighlight == null) {
					fInitialSemanticHighlight = fOverlayStore
							.getBoolean("highlight.semantic.value");
				}
				// The change stays in the overlay until performOk propagates it to the plugin
				// store.
				fOverlayStore.setValue("highlight.semantic.value",
						fSemanticHighlightCheckBox.getSelection());
			}
		});

		fTemplateHighlightCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the semantic switch: the pre-change value is kept the first time
				// only, then the new value goes to the overlay.
				if (fInitialTemplateHighlight == null) {
					fInitialTemplateHighlight = fOverlayStore.getBoolean("highlight.template_id.value");
				}
				fOverlayStore.setValue(	"highlight.template_id.value",
										fTemplateHighlightCheckBox.getSelection());
			}
		});

		fXTemplateHighlightCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Same pattern for the x_ID_x switch: the pre-change value is recorded once, then
				// the overlay is updated.
				if (fInitialXTemplateHighlight == null) {
					fInitialXTemplateHighlight = fOverlayStore.getBoolean("highlight.x_template_id.value");
				}
				fOverlayStore.setValue(	"highlight.x_template_id.value",
										fXTemplateHighlightCheckBox.getSelection());
			}
		});

		fBoldCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Bold applies to the selected category only; the row prefix plus '.bold' always
				// names a key listed in createOverlayStoreKeys.
				String key = fListModel[fList.getSelectionIndex()][1];
				fOverlayStore.setValue(key + ".bold", fBoldCheckBox.getSelection());
			}
		});

		fItalicCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Italic works like bold, writing the row prefix plus '.italic' into the overlay.
				String key = fListModel[fList.getSelectionIndex()][1];
				fOverlayStore.setValue(key + ".italic", fItalicCheckBox.getSelection());
			}
		});

		// Runs only after every control exists, because initialize sets their values and selects
		// the first row.
		initialize();
		return colorComposite;
	}

	/**
	 * Fills the list only while it is empty, so a repeated call does not duplicate items, then
	 * selects row 0.
	 */
	private void initialize() {
		initializeFields();

		if (fList.getItems().length == 0) {

			for (int i = 0; i < fListModel.length; i++) {
				fList.add(fListModel[i][0]);
			}

		}

		// The immediate selection gives the list a valid index at once. The deferred select and
		// handleListSelection run later on the UI thread, after createContents has returned, and
		// load row 0's style into the controls.
		fList.setSelection(0);
		fList.getDisplay().asyncExec(new Runnable() {
			public void run() {
				fList.select(0);
				handleListSelection();
			}
		});
	}

	/**
	 * Reads the overlay store and shows the "default" style until handleListSelection refreshes
	 * the controls from it.
	 */
	private void initializeFields() {
		// Values come from the overlay rather than the plugin store, so loaded defaults and
		// pending edits are what the controls show.
		IPreferenceStore prefs = fOverlayStore;

		// The 'highlight.default' style fills the style controls even though row 0 is 'Arguments';
		// handleListSelection later replaces these values with the selected row's.
		RGB rgb = PreferenceConverter.getColor(prefs, "highlight.default.color");
		fgEditor.setColorValue(rgb);

		fSemanticHighlightCheckBox.setSelection(prefs.getBoolean("highlight.semantic.value"));

		fTemplateHighlightCheckBox.setSelection(prefs.getBoolean("highlight.template_id.value"));

		fXTemplateHighlightCheckBox.setSelection(prefs.getBoolean("highlight.x_template_id.value"));

		fBoldCheckBox.setSelection(prefs.getBoolean("highlight.default.bold"));

		fItalicCheckBox.setSelection(prefs.getBoolean("highlight.default.italic"));
	}

	protected void handleListSelection() {

		// An index of -1 means no row is selected. The last good index is then reselected, so the
		// lookup into fListModel never receives -1.
		int selectionIndex = fList.getSelectionIndex();

		if (selectionIndex == -1) {
			// restore previous
			selectionIndex = previousSelectionIndex;
			fList.setSelection(selectionIndex);
		} else {
			// Remembered so that a later empty selection can fall back to it; the field starts at
			// 0.
			previousSelectionIndex = selectionIndex;
		}

		// Loads the row's three style keys; for example, row 3 'Comments' reads
		// 'highlight.comment.color', 'highlight.comment.bold' and 'highlight.comment.italic'.
		String key = fListModel[selectionIndex][1];

		RGB rgb = PreferenceConverter.getColor(fOverlayStore, key + ".color");
		fgEditor.setColorValue(rgb);

		fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + ".bold"));
		fItalicCheckBox.setSelection(fOverlayStore.getBoolean(key + ".italic"));
	}

	/**
	 * The anchor's href is a preference page id. On a click, SWT puts that href in e.text, and
	 * PreferencesUtil opens a preference dialog on the page with that id.
	 */
	private Control createLink(Composite contents) {
		final Link link = new Link(contents, SWT.NULL);
		link.setText("Font type can be configured on the" + " <a href=\""
				+ "org.eclipse.ui.preferencePages.ColorsAndFonts" + "\">"
				+ "Colors and Fonts" + "</a> preference page.");

		DVTUiUtils.setPlatformLinkColor(link);

		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil
						.createPreferenceDialogOn(link.getShell(), e.text, null, null);
			}
		});

		String linktooltip = "Go To 'Colors and Fonts' Preference Page";
		link.setToolTipText(linktooltip);
		return link;
	}

	/**
	 * Returns the same plugin store the constructor set; mustRehighlight reads it to compare saved
	 * values against the overlay.
	 */
	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return VlogPlugin.getInstance().getPreferenceStore();
	}

	@Override
	protected void performApply() {
		// preferences were applied => rehighlight text
		VlogStyle.getInstance().refreshTokens();

		// JFace's PreferencePage.performApply calls performOk, which propagates the overlay. The
		// refresh above runs before propagation, so performOk refreshes the tokens again
		// afterwards.
		super.performApply();
	}

	@Override
	public boolean performCancel() {
		// Cancel never propagates the overlay, so the plugin store keeps its saved values; the
		// tokens are refreshed from that store.
		VlogStyle.getInstance().refreshTokens();
		return super.performCancel();
	}

	/**
	 * The order matters: compare the stores, propagate, save, refresh the tokens, and then update
	 * the active editor if it is a DVTEditor.
	 */
	@Override
	public boolean performOk() {

		// Must run before propagate, because afterwards the plugin store holds the overlay's
		// values and the comparison would find no difference.
		boolean mustRehighlight = mustRehighlight();

		// Copies the overlay's values into the plugin store; the plugin then saves its
		// preferences.
		fOverlayStore.propagate();
		VlogPlugin.getInstance().savePluginPreferences();

		// rehighlight the text
		VlogStyle.getInstance().refreshTokens();

		IWorkbenchPage page = DVTUiUtils.getActiveWorkbenchPage();

		// With no active page, or with an active editor that is not a DVTEditor, there is nothing
		// to repaint; returning true still lets the page close normally.
		if (page == null) {
			return true;
		}

		final IEditorPart activeEditor = page.getActiveEditor();

		if (!(activeEditor instanceof DVTEditor)) {
			return true;
		}

		// The repaint and the clearing of semantic highlight objections are posted to the display
		// thread and run after performOk returns. The position recompute below for a VlogEditor
		// runs immediately.
		DVTUiUtils.getActiveWorkbenchWindow().getShell().getDisplay()
						.asyncExec(new Runnable() {

							@Override
							public void run() {
								((DVTEditor) activeEditor).getTextViewer().invalidateTextPresentation();

								// clear semantic highlight objections
								ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
							}

						});

		// if preferences that need a semantic rehighlight were modified
		if (mustRehighlight && activeEditor instanceof VlogEditor) {
			((VlogEditor) activeEditor).recomputeHighlightPositionsAndInvalidateEditor();
		}

		return true;
	}

	@Override
	protected void performDefaults() {
		// Resets the overlay to its defaults without touching the plugin store. initializeFields
		// then shows the switches and the default style, and handleListSelection loads the
		// selected row's new defaults into the style controls.
		fOverlayStore.loadDefaults();
		initializeFields();
		super.performDefaults();
		handleListSelection();
	}

	@Override
	public void dispose() {
		// The null check makes a second dispose harmless; stop runs before the reference is
		// dropped.
		if (fOverlayStore != null) {
			fOverlayStore.stop();
			fOverlayStore = null;
		}
		super.dispose();
	}

	/**
	 * The preview viewer uses the plugin store and a VlogSourceViewerConfiguration built with null
	 * and false. The viewer, that configuration and the overlay store are then handed to
	 * VlogSourcePreviewerUpdater.
	 */
	private Control createPreviewer(Composite parent) {

		VlogSourceViewerConfiguration configuration = new VlogSourceViewerConfiguration(null, false);
		fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		fPreviewViewer.setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		fPreviewViewer.configure(configuration);

		Font font = JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT);
		fPreviewViewer.getTextWidget().setFont(font);
		// The preview is read-only, so the sample text stays aligned with the fixed offsets used
		// by addAllSemanticPositions.
		fPreviewViewer.setEditable(false);

		// The name is resolved by getResourceAsStream relative to the package of this class.
		String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.v");

		IDocument document = new Document(content);
		VlogDocumentSetupParticipant docSetup = new VlogDocumentSetupParticipant();
		docSetup.setup(document);

		fPreviewViewer.setDocument(document);

		VlogSourcePreviewerUpdater.registerPreviewer(fPreviewViewer, configuration, fOverlayStore);

		// Runs only after setDocument, because addAllSemanticPositions finishes by invalidating
		// the viewer's text presentation.
		addAllSemanticPositions(document);

		return fPreviewViewer.getControl();
	}

	/**
	 * Loads the preview code from a resource file next to this class.
	 */
	private String loadPreviewContentFromFile(String filename) {
		// The buffer starts at 512 characters and grows as needed.
		final StringBuilder buffer = new StringBuilder(512);
		BufferedReader reader = null;

		// Reading goes through a BufferedReader so that readLine can split the resource into
		// lines.
		try {

			// open the file for reading
			reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)));

			// read the lines one by one and prepare the content
			String line;

			// readLine strips line terminators, so a single newline is appended after each line.
			// Example: a file holding 'a' and 'b' with CRLF endings yields 'a', newline, 'b',
			// newline, four characters. The offsets in addAllSemanticPositions count these single
			// newlines.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n"); //$NON-NLS-1$
			}

		} catch (final IOException io) {
			// On a read error, the lines read so far are kept and returned.
			DVTLogger.INSTANCE.logError(io);
		} finally {
			// Errors on close are ignored; the text read so far is still returned.
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Checks if any of the preferences have changed that would require a
	 * semantic rehighlight.
	 */
	private boolean mustRehighlight() {

		// The plugin store holds the saved values, and the overlay holds the pending ones.
		IPreferenceStore prefStore = doGetPreferenceStore();

		// Returns true at the first of the eight tokens whose color, bold or italic differs.
		// Example: ticking Bold for 'Object Fields' changes 'highlight.semantic_object_field.bold'
		// and returns true, while a change to 'Keywords' alone returns false.
		for (String token : RECOMPUTE_POSITIONS_TOKENS) {
			String color = prefStore.getString(token + ".color");
			boolean bold = prefStore.getBoolean(token + ".bold");
			boolean italic = prefStore.getBoolean(token + ".italic");

			String newColor = fOverlayStore.getString(token + ".color");
			boolean newBold = fOverlayStore.getBoolean(token + ".bold");
			boolean newItalic = fOverlayStore.getBoolean(token + ".italic");

			// Colors are compared as the stored strings, while bold and italic are compared as
			// booleans.
			if (!newColor.equals(color) || newBold != bold || newItalic != italic) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Marks fixed offsets in the preview text with semantic kinds, so the preview shows semantic
	 * colors without any analysis. The numbers fit only the current ColorSettingsPreviewCode.v as
	 * read by loadPreviewContentFromFile, so any edit to that file means updating these offsets.
	 */
	private void addAllSemanticPositions(IDocument document) {

		try {

			// Removing and re-adding the category drops any positions left from an earlier call,
			// so each call starts empty.
			if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			} else {
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}

			// Each addHighlight call adds its result to this map, and the map's values are
			// attached to the document in one step at the end.
			Map<Integer, Position> positions = new HashMap<Integer, Position>();

			// Each call passes an offset into the preview text and the highlight kind to show at
			// that offset; the order of the calls within a group is not significant to the final
			// set.
			DVTHlUtils.addHighlight(document, 48, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 55, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 63, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 70, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 42, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 85, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 103, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 116, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 129, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 125, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 318, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 211, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 230, HighlightKind.EVENT, positions);
			DVTHlUtils.addHighlight(document, 224, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 247, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 243, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 266, HighlightKind.STATIC_CLASS_MEMBER, positions);
			DVTHlUtils.addHighlight(document, 262, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 291, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 287, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 335, HighlightKind.SV_OBJECT_FIELD, positions);
			DVTHlUtils.addHighlight(document, 305, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 330, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 369, HighlightKind.SV_STATIC_OBJECT_VARIABLES, positions);
			DVTHlUtils.addHighlight(document, 357, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 673, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 789, HighlightKind.STATIC_METHOD, positions);
			DVTHlUtils.addHighlight(document, 696, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 581, HighlightKind.METHOD, positions);
			DVTHlUtils.addHighlight(document, 576, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 599, HighlightKind.ARGUMENT, positions);
			DVTHlUtils.addHighlight(document, 595, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 629, HighlightKind.SV_OBJECT_ARGUMENT, positions);
			DVTHlUtils.addHighlight(document, 618, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 656, HighlightKind.VARIABLE, positions);
			DVTHlUtils.addHighlight(document, 649, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 713, HighlightKind.SV_OBJECT_VARIABLE, positions);
			DVTHlUtils.addHighlight(document, 683, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 708, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 749, HighlightKind.STATIC_CLASS_MEMBER, positions);
			DVTHlUtils.addHighlight(document, 745, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 901, HighlightKind.EVENT, positions);
			DVTHlUtils.addHighlight(document, 845, HighlightKind.METHOD, positions);
			DVTHlUtils.addHighlight(document, 966, HighlightKind.METHOD, positions);
			DVTHlUtils.addHighlight(document, 945, HighlightKind.STATIC_METHOD, positions);
			DVTHlUtils.addHighlight(document, 940, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 1016, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1034, HighlightKind.PORT, positions);
			DVTHlUtils.addHighlight(document, 1050, HighlightKind.OUT_PORT, positions);
			DVTHlUtils.addHighlight(document, 1082, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 1062, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1079, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1197, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1154, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1181, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1210, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 1190, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1226, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 1220, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1244, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1263, HighlightKind.PORT, positions);
			DVTHlUtils.addHighlight(document, 1279, HighlightKind.OUT_PORT, positions);

			// Attaches the collected positions, notifies that highlighting changed for this
			// document, then repaints the preview.
			DVTHlUtils.addHighlightPositions(document, positions.values());
			DVTHlUtils.fireHighlightChanged(document, null);
			fPreviewViewer.invalidateTextPresentation();

		} catch (Exception e) {
			// Failures are logged rather than thrown, so createPreviewer still returns the viewer
			// control.
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * The eight prefixes whose style changes make performOk recompute highlight positions in a
	 * VlogEditor, beyond a repaint; each has its three keys in createOverlayStoreKeys.
	 */
	private static final String[] RECOMPUTE_POSITIONS_TOKENS = { "highlight.semantic_object_field",
			"highlight.semantic_uvm_object_field", "highlight.semantic_object_variable",
			"highlight.semantic_uvm_object_variable", "highlight.semantic_object_argument",
			"highlight.semantic_uvm_object_argument", "highlight.semantic_static_object_member",
			"highlight.semantic_uvm_static_object_member" };

	/**
	 * Set in createPreviewer; addAllSemanticPositions repaints it once the positions are added.
	 */
	protected DVTPreviewSourceViewer fPreviewViewer;

	/**
	 * Created in the constructor and set to null in dispose; every control reads pending values
	 * from here and writes its changes here.
	 */
	private OverlayPreferenceStore fOverlayStore;
	private ColorSelector fgEditor;
	private List fList;

	private Button fSemanticHighlightCheckBox;
	private Button fTemplateHighlightCheckBox;
	private Button fXTemplateHighlightCheckBox;

	private Button fBoldCheckBox;
	private Button fItalicCheckBox;
	/**
	 * Null until the matching switch is first toggled, then the store's value from before that
	 * toggle.
	 */
	private Boolean fInitialSemanticHighlight;
	private Boolean fInitialTemplateHighlight;
	private Boolean fInitialXTemplateHighlight;

	/**
	 * The last valid list index, used by handleListSelection when nothing is selected.
	 */
	private int previousSelectionIndex = 0;

	/**
	 * Each row is the label shown in the list followed by the key prefix. The list index equals
	 * the row index, 'Default' is row 7 of 38, and each prefix has '.color', '.bold' and '.italic'
	 * keys in createOverlayStoreKeys.
	 */
	private final String[][] fListModel = new String[][] {
			new String[] { "Arguments", "highlight.semantic_argument" },
			new String[] { "Comment Hyperlinks", "highlight.comment_hyperlink" },
			new String[] { "Comment Pragmas", "highlight.comment_pragma" },
			new String[] { "Comments", "highlight.comment" },
			new String[] { "Compiler Directives", "highlight.preproc" },
			new String[] { "Constants (const, enum, parameters)", "highlight.semantic_constant" },
			new String[] { "Constraints", "highlight.semantic_constraint" },
			new String[] { "Default", "highlight.default" },
			new String[] { "End Labels", "highlight.end_label" },
			new String[] { "Escaped Identifiers", "highlight.escaped_id" },
			new String[] { "Events", "highlight.semantic_event" },
			new String[] { "Fields", "highlight.semantic_field" },
			new String[] { "Functions, Tasks", "highlight.method" },
			new String[] { "Javadoc Tags", "highlight.javadoc_tags" },
			new String[] { "Keywords", "highlight.keyword" },
			new String[] { "Labels", "highlight.label" },
			new String[] { "Local Variables", "highlight.semantic_variable" },
			new String[] { "Macros", "highlight.macro" },
			new String[] { "Numbers", "highlight.number" },
			new String[] { "Object Arguments", "highlight.semantic_object_argument" },
			new String[] { "Object Fields", "highlight.semantic_object_field" },
			new String[] { "Object Local Variables", "highlight.semantic_object_variable" },
			new String[] { "OVM, UVM, VMM, AVM Macros", "highlight.ovm_macro" },
			new String[] { "Parameterized Types", "highlight.parameterized_elem" },
			new String[] { "Ports - Input, Inout, Ref", "highlight.semantic_port" },
			new String[] { "Ports - Output", "highlight.semantic_out_port" },
			new String[] { "Static Functions, Tasks", "highlight.semantic_static_method" },
			new String[] { "Static Object Variables",
					"highlight.semantic_static_object_member" },
			new String[] { "Static Variables", "highlight.semantic_static_member" },
			new String[] { "Strings", "highlight.string" },
			new String[] { "System Tasks", "highlight.system_task" },
			new String[] { "Task Tags", "highlight.comment_task" },
			new String[] { "Template Identifiers", "highlight.template_id" },
			new String[] { "Types (classes, modules, ...)", "highlight.semantic_types" },
			new String[] { "UVM Static Object Variables",
					"highlight.semantic_uvm_static_object_member" },
			new String[] { "UVM Object Arguments", "highlight.semantic_uvm_object_argument" },
			new String[] { "UVM Object Fields", "highlight.semantic_uvm_object_field" },
			new String[] { "UVM Object Local Variables", "highlight.semantic_uvm_object_variable" }, };
}

/*
 * Builds a preference page for PSS syntax coloring. It shows a list of highlight categories,
 * color, bold and italic controls for the selected category, two global check boxes, a link to the
 * fonts page and a read-only preview. The list selection picks a key prefix from fListModel. The
 * style controls then read and write that prefix plus ".color", ".bold" or ".italic" in an
 * OverlayPreferenceStore layered over the plugin's store, so edits stay pending until performOk
 * propagates and saves them. init loads and starts the overlay before createContents fills the
 * widgets from it, and dispose stops it. The preview viewer is registered with the same overlay
 * store and gets a fixed set of semantic highlight positions for its bundled sample text.
 */
package ro.evvono.pssdt.ui.preferences;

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
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.PSSDocumentSetupParticipant;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;
import ro.evvono.pssdt.ui.editor.PSSStyle;

/**
 * Implemented as a workbench preference page so the workbench calls init before createContents;
 * the IWorkbench argument passed to init is not used.
 */
public class SyntaxPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Pending copy of the plugin preferences: every control on the page reads from and writes to
	 * this store, and only performOk copies its values to the real store. dispose sets it to null,
	 * so nothing may use it after the page is disposed.
	 */
	private OverlayPreferenceStore fOverlayStore;
	/**
	 * Color picker for the selected list row; the listener on its button writes the chosen RGB to
	 * that row's ".color" key.
	 */
	@SuppressWarnings("deprecation")
	private ColorSelector fgEditor;
	/**
	 * Holds the labels of fListModel in array order, so a list index is also a row index into
	 * fListModel.
	 */
	private List fList;
	private Button fSemanticHighlightCheckBox;
	private Button fTemplateHighlightCheckBox;
	private Button fBoldCheckBox;
	private Button fItalicCheckBox;
	/**
	 * Null until the semantic check box is first clicked; it then keeps the overlay value read
	 * just before that first change, and later clicks leave it unchanged.
	 */
	private Boolean fInitialSemanticHighlight;
	/**
	 * Same pattern as fInitialSemanticHighlight, for the template identifier check box and its
	 * key.
	 */
	private Boolean fInitialTemplateHighlight;
	/**
	 * Last valid list index. handleListSelection falls back to it when the list reports no
	 * selection (-1); it starts at 0, the row that initialize selects.
	 */
	private int previousSelectionIndex;
	/**
	 * Read-only viewer for the sample code; createPreviewer builds it, and addAllSemanticPositions
	 * uses it to redraw after adding positions.
	 */
	protected DVTPreviewSourceViewer fPreviewViewer;

	/**
	 * Rows of {label shown in the list, key prefix in the store}, kept sorted by label. The prefix
	 * gets ".color", ".bold" or ".italic" appended, so row 0 gives
	 * "highlight.semantic_action.color". Every prefix here has a matching color, bold and italic
	 * triple in createOverlayStoreKeys.
	 */
	private final String fListModel[][] = new String[][] {
			{ "Actions", "highlight.semantic_action" },
			{ "Action Handles", "highlight.semantic_action_handle" },
			{ "Arguments", "highlight.semantic_argument" },
			{ "Comment Hyperlinks", "highlight.comment_hyperlink" },
			{ "Comment Pragmas", "highlight.comment_pragma" },
			{ "Comments", "highlight.comment" },
			{ "Components","highlight.semantic_component" },
			{ "Component Instances","highlight.semantic_instances" },
			{ "Default", "highlight.default" },
			{ "Enum Items", "highlight.semantic_enum_item" },
			{ "Fields", "highlight.semantic_field" },
			{ "Functions", "highlight.semantic_method" },
			{ "Inputs", "highlight.semantic_port" },
			{ "Javadoc Tags", "highlight.javadoc_tags" },
			{ "Keywords", "highlight.keyword" },
			{ "Labels", "highlight.label" },
			{ "Locks", "highlight.semantic_lock" },
			{ "Numbers", "highlight.number" },
			{ "Outputs", "highlight.semantic_out_port" },
			{ "Pool of Flow Objects", "highlight.semantic_pool_of_flow" },
			{ "Pool of Resource Objects", "highlight.semantic_pool_of_resource" },
			{ "Shares", "highlight.semantic_share" },
			{ "Static Const Fields", "highlight.semantic_static_const" },
			{ "Strings", "highlight.string" },
			{ "Symbols", "highlight.semantic_symbol" },
			{ "Task Tags", "highlight.comment_task" },
			{ "Template Identifiers", "highlight.template_id" },
			{ "Types (enums, resources, structs etc.)", "highlight.types" },
			{ "Variables", "highlight.semantic_variable" }, };

	/**
	 * @return the keys used to describe Text node fields in the PreferencePage.
	 */
	protected OverlayPreferenceStore.OverlayKey[] createOverlayStoreKeys() {

		// Each highlight group adds three keys: its color as a STRING, then bold and italic as
		// BOOLEANs. The two global toggles come first as single BOOLEANs. The list is built in
		// order and then copied into an array for the OverlayPreferenceStore constructor.
		ArrayList<OverlayPreferenceStore.OverlayKey> overlayKeys = new ArrayList<OverlayPreferenceStore.OverlayKey>();

		// Global switches behind the two check boxes at the top of the page; they have no color or
		// style keys.
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic.value"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.x_template_id.value"));
		// The default group is also what initializeFields puts into the style controls before the
		// first list selection is handled.
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.default.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_hyperlink.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_task.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_pragma.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.javadoc_tags.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.keyword.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.types.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.types.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.types.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.number.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.string.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.template_id.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_method.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_method.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_method.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_field.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_instances.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_instances.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_instances.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_port.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_port.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_port.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_out_port.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_out_port.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_out_port.italic"));		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_action_handle.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_action_handle.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_action_handle.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_action.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_action.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_action.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_pool_of_flow.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_pool_of_flow.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_pool_of_flow.italic"));	
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_pool_of_resource.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_pool_of_resource.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_pool_of_resource.italic"));	

		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_share.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_share.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_share.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_lock.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_lock.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_lock.italic"));		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_variable.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_variable.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_variable.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_symbol.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_symbol.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_symbol.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_component.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_component.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_component.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_enum_item.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_enum_item.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_enum_item.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_static_const.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_static_const.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_static_const.italic"));
		// This group and highlight.preproc below have no row in fListModel, so no control on this
		// page writes them.
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_constant.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_constant.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_constant.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_argument.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.italic"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.label.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.italic"));

		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.preproc.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.italic"));

		// The array is sized exactly, so toArray fills and returns this same array.
		OverlayPreferenceStore.OverlayKey[] keys = new OverlayPreferenceStore.OverlayKey[overlayKeys.size()];
		overlayKeys.toArray(keys);
		return keys;
	}

	/**
	 * The page store is set first because the overlay wraps getPreferenceStore(). The overlay is
	 * not loaded here; init does that.
	 */
	public SyntaxPage() {
		setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());

		// Create the overlay preference store.
		fOverlayStore = new OverlayPreferenceStore(getPreferenceStore(),
				createOverlayStoreKeys());

		fSemanticHighlightCheckBox = null;
		setDescription(null);
	}

	/**
	 * Loading here means the controls built later in createContents read the saved values.
	 */
	public void init(IWorkbench workbench) {
		fOverlayStore.load();
		fOverlayStore.start();
	}

	/**
	 * Builds the widget tree from top to bottom, then attaches listeners, then calls initialize.
	 * The listeners come after all widgets exist because several of them read fList and fgEditor.
	 * initialize needs every control field assigned before it runs.
	 */
	protected Control createContents(Composite parent) {
		Composite colorComposite = new Composite(parent, SWT.NONE);
		colorComposite.setLayout(new GridLayout());

		// createLink returns a Control, but it always builds a Link, so the cast holds.
		Link link = (Link) createLink(colorComposite);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setFont(parent.getFont());

		fSemanticHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
		fSemanticHighlightCheckBox.setText("&Enable Semantic Coloring");
		// This GridData is shared by both global check boxes, because fTemplateHighlightCheckBox
		// reuses gd before it is reassigned below.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fSemanticHighlightCheckBox.setLayoutData(gd);
		fSemanticHighlightCheckBox.setFont(parent.getFont());
		
		fTemplateHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
		fTemplateHighlightCheckBox.setText("&Highlight x_ID_x as Template Identifier");
		fTemplateHighlightCheckBox.setLayoutData(gd);
		fTemplateHighlightCheckBox.setFont(parent.getFont());			

		Label label = new Label(colorComposite, SWT.LEFT);
		label.setText("Fore&ground:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setFont(parent.getFont());

		// Two-column grid: the category list on the left and the style controls beside it.
		Composite editorComposite = new Composite(colorComposite, SWT.NONE);
		editorComposite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_BOTH);
		editorComposite.setLayoutData(gd);

		fList = new List(editorComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		// The height is given in character rows, so the list scales with the font and shows about
		// five lines before it scrolls.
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
		// ColorSelector creates its own button inside stylesComposite; the layout data and the
		// listener go on that button, not on the selector.
		fgEditor = new ColorSelector(stylesComposite);
		Button foregroundColorButton = fgEditor.getButton();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundColorButton.setLayoutData(gd);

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

		// createPreviewer also loads the sample text, registers the overlay store and applies
		// semantic positions, so fOverlayStore must already exist here.
		Control previewer = createPreviewer(colorComposite);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = convertWidthInCharsToPixels(20);
		gd.heightHint = convertHeightInCharsToPixels(5);
		previewer.setLayoutData(gd);

		// Only plain selection matters; default selection (double-click or Enter) is ignored.
		fList.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				handleListSelection();
			}
		});

		
		// Writes the picked color for the selected row. With row 5 ("Comments") selected, the key
		// is "highlight.comment.color". The listener depends on the list having a selection, which
		// initialize sets to row 0.
		foregroundColorButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String key = fListModel[fList.getSelectionIndex()][1];
				PreferenceConverter.setValue(fOverlayStore, key + ".color", fgEditor.getColorValue());
			}
		});

		fSemanticHighlightCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// The first click records the value still in the overlay before the new one is
			// written; after the write, the overlay holds only the new value.
			public void widgetSelected(SelectionEvent e) {
				if (fInitialSemanticHighlight == null) {
					fInitialSemanticHighlight = fOverlayStore.getBoolean("highlight.semantic.value");
				}
				fOverlayStore.setValue("highlight.semantic.value",fSemanticHighlightCheckBox.getSelection());
			}

		});

		fTemplateHighlightCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (fInitialTemplateHighlight == null) {
					fInitialTemplateHighlight = fOverlayStore.getBoolean("highlight.x_template_id.value");
				}
				
				// Written to the overlay only; the plugin store sees this value after performOk
				// propagates it.
				fOverlayStore.setValue("highlight.x_template_id.value",
						fTemplateHighlightCheckBox.getSelection());				
			}

		});

		
		fBoldCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// As in the color listener, the key comes from the current list row, so the box always
			// edits the row shown as selected.
			public void widgetSelected(SelectionEvent e) {
				String key = fListModel[fList.getSelectionIndex()][1];
				fOverlayStore.setValue(key + ".bold",
					fBoldCheckBox.getSelection());
			}
		});

		fItalicCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String key = fListModel[fList.getSelectionIndex()][1];
				
				fOverlayStore.setValue(key + ".italic",
					fItalicCheckBox.getSelection());
			}

		});

		// Runs after the listeners are attached. Programmatic setSelection calls do not fire SWT
		// selection events, so filling the controls here writes nothing to the store.
		initialize();

		return colorComposite;
	}

	private void initialize() {
		initializeFields();
		// Guards against adding the labels twice if the list already holds items.
		if (fList.getItems().length == 0) {
			for (int i = 0; i < fListModel.length; i++) {
				fList.add(fListModel[i][0]);
			}
		}
		
		// Selecting row 0 now gives the listeners a valid index right away. The async call below
		// repeats the selection and loads row 0's values once the event loop runs, replacing the
		// default-group values that initializeFields put into the style controls.
		fList.setSelection(0);
		
		fList.getDisplay().asyncExec(new Runnable() {
			public void run() {
				fList.select(0);
				handleListSelection();
			}
		});
	}

	/**
	 * Reads the overlay rather than the plugin store, so pending edits show. The style controls
	 * get the default group's values here; handleListSelection later replaces them with the
	 * selected row's values.
	 */
	private void initializeFields() {
		IPreferenceStore prefs = fOverlayStore;
		// Use default color as default choice for highlightning
		RGB rgb = PreferenceConverter.getColor(prefs, "highlight.default.color");
			
		fgEditor.setColorValue(rgb);
		fSemanticHighlightCheckBox.setSelection(prefs
				.getBoolean("highlight.semantic.value"));
		fTemplateHighlightCheckBox.setSelection(prefs
				.getBoolean("highlight.x_template_id.value"));
		
		fBoldCheckBox.setSelection(prefs.getBoolean("highlight.default.bold"));
		fItalicCheckBox
				.setSelection(prefs.getBoolean("highlight.default.italic"));
	}

	/**
	 * Loads the selected row's color, bold and italic values into the style controls. If the list
	 * reports -1, it reselects previousSelectionIndex and uses that row, so the controls always
	 * match some row. For example, with nothing selected after row 3 was last chosen, row 3
	 * ("Comment Hyperlinks") is reselected and its "highlight.comment_hyperlink" values are shown.
	 */
	protected void handleListSelection() {
		int selectionIndex = fList.getSelectionIndex();
		if (selectionIndex == -1) {
			selectionIndex = previousSelectionIndex;
			fList.setSelection(previousSelectionIndex);
		} else {
			previousSelectionIndex = selectionIndex;
		}

		String key = fListModel[selectionIndex][1];
		// PreferenceConverter parses the stored color string into an RGB.
		RGB rgb = PreferenceConverter.getColor(fOverlayStore, key + ".color");

		fgEditor.setColorValue(rgb);
		fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + ".bold"));
		fItalicCheckBox.setSelection(fOverlayStore.getBoolean(key + ".italic"));
	}

	/**
	 * The href holds a preference page id. SWT puts the clicked href into the event's text, so the
	 * click opens a preferences dialog on that page.
	 */
	private Control createLink(Composite contents) {
		final Link link = new Link(contents, SWT.NONE);
		link.setText("Font type can be configured on the <a href=\"org.eclipse.ui.preferencePages.ColorsAndFonts\">Colors and Fonts</a> preference page.");
		DVTUiUtils.setPlatformLinkColor(link);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(link.getShell(),
						e.text, null, null);
			}
		});
		String linktooltip = "Go To 'Colors and Fonts' Preference Page";
		link.setToolTipText(linktooltip);
		return link;
	}

	/**
	 * Returns the same plugin store that the constructor sets explicitly.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return PSSPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * JFace's performApply calls performOk, so Apply also propagates and saves. updateTokens runs
	 * here before that and again inside performOk.
	 */
	@Override
	protected void performApply() {
		PSSStyle.getInstance().updateTokens();
		super.performApply();
	}
	
	/**
	 * Cancel does not propagate the overlay, so the plugin store keeps its saved values when
	 * updateTokens runs.
	 */
	@Override
	public boolean performCancel() {
		PSSStyle.getInstance().updateTokens();
		return super.performCancel();
	}

	/**
	 * Order matters: propagate copies the overlay into the plugin store, the store is saved, and
	 * only then does updateTokens run, once the store holds the new values. Every path returns
	 * true, so the dialog can close even when no editor is open.
	 */
	public boolean performOk() {
		fOverlayStore.propagate();
			
		PSSPlugin.getDefault().savePreferences();
		PSSStyle.getInstance().updateTokens();

		// When there is no active page, or the active editor is not a DVTEditor, there is nothing
		// to redraw.
		final IWorkbenchPage page = DVTUiUtils.getActiveWorkbenchPage();
		if (page == null) {
			return true;
		}
		IEditorPart activeEditor = page.getActiveEditor();
		if (!(activeEditor instanceof DVTEditor)) {
			return true;
		}
		// Copied to a final local so the anonymous Runnable can use it.
		final IEditorPart activeEditor2 = activeEditor;
		// Deferred to the display's event queue. It invalidates the active editor's text
		// presentation and clears the SEMANTIC_HIGHLIGHT objection.
		DVTUiUtils.getActiveWorkbenchWindow().getShell().getDisplay()
				.asyncExec(new Runnable() {
					public void run() {
						((DVTEditor) activeEditor2).getTextViewer()
								.invalidateTextPresentation();
						ObjectionManager.getInstance().clear(
								Objection.SEMANTIC_HIGHLIGHT);
					}
				});

		return true;
	}

	/**
	 * loadDefaults resets the overlay, and initializeFields refreshes the toggles and style
	 * controls. handleListSelection then overwrites the style controls with the selected row's
	 * defaults; swapping these last two steps would leave the default group's values on screen.
	 */
	protected void performDefaults() {
		fOverlayStore.loadDefaults();
		initializeFields();

		super.performDefaults();
		handleListSelection();
	}

	/**
	 * Stopping the overlay and clearing the field lets a second dispose call pass the null check
	 * without stopping it again.
	 */
	public void dispose() {
		if (fOverlayStore != null) {
			fOverlayStore.stop();
			fOverlayStore = null;
		}
		super.dispose();
	}

	/**
	 * The viewer reads the plugin's combined store for its own settings, while
	 * PSSSourcePreviewerUpdater receives the overlay store, the one the page's controls write to.
	 */
	private Control createPreviewer(Composite parent) {
		PSSSourceViewerConfiguration configuration = new PSSSourceViewerConfiguration(
				null);

		fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		fPreviewViewer.setPreferenceStore(PSSPlugin.getDefault()
				.getCombinedPreferenceStore());

		fPreviewViewer.configure(configuration);
		fPreviewViewer.getTextWidget().setFont(
				JFaceResources.getFontRegistry().get(
						JFaceResources.TEXT_FONT));
		fPreviewViewer.setEditable(false);

		// The resource name is resolved relative to this class's package.
		String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.pss");

		IDocument document = new Document(content);

		PSSDocumentSetupParticipant docSetup = new PSSDocumentSetupParticipant();
		// Setup runs before setDocument, so the viewer receives a document already prepared by the
		// PSS setup participant.
		docSetup.setup(document);

		fPreviewViewer.setDocument(document);
		PSSSourcePreviewerUpdater.registerPreviewer(fPreviewViewer,
				configuration, fOverlayStore);

		// Semantic positions are added after setDocument, because addAllSemanticPositions ends by
		// invalidating this viewer's presentation.
		addAllSemanticPositions(document);

		return fPreviewViewer.getControl();
	}

	/**
	 * Reads the resource line by line and rejoins the lines with "\n". So "a\r\nb" becomes
	 * "a\nb\n": line endings are normalized and the last line always gains a newline. Bytes are
	 * decoded with the platform default charset, since no charset is given. On IOException the
	 * error is logged and the text read so far is returned, which may be empty.
	 */
	private String loadPreviewContentFromFile(String filename) {
		String line;
		StringBuilder buffer = new StringBuilder(512);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(this.getClass()
					.getResourceAsStream(filename)));
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}
		} catch (IOException io) {
			DVTLogger.INSTANCE.logError(io);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// Ignore issues during closing
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Recreates the SEMANTIC_HIGHLIGHT position category so that it starts empty. If the category
	 * is already present, removing it drops the old positions before it is added again.
	 */
	private void addAllSemanticPositions(IDocument document) {
		try {
			if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			} else {
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}
			// Each addHighlight call pairs a fixed number with a HighlightKind and records into
			// this shared map. The map is passed on as a whole only after every call has run.
			Map<Integer, Position> positions = new HashMap<Integer, Position>();
			DVTHlUtils.addHighlight(document, 9, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 77, HighlightKind.COMPONENT, positions);
			DVTHlUtils.addHighlight(document, 97, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 108, HighlightKind.PSS_ENUM_ITEMS, positions);
			DVTHlUtils.addHighlight(document, 121, HighlightKind.PSS_ENUM_ITEMS, positions);
			DVTHlUtils.addHighlight(document, 143, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 164, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 174, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 192, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 204, HighlightKind.POOL_OF_FLOW, positions);
			DVTHlUtils.addHighlight(document, 232, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 246, HighlightKind.POOL_OF_RESOURCE, positions);
			DVTHlUtils.addHighlight(document, 280, HighlightKind.ACTION, positions);
			DVTHlUtils.addHighlight(document, 299, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 311, HighlightKind.PORT, positions);
			DVTHlUtils.addHighlight(document, 329, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 341, HighlightKind.OUT_PORT, positions);
			DVTHlUtils.addHighlight(document, 358, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 372, HighlightKind.LOCK, positions);
			DVTHlUtils.addHighlight(document, 388, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 402, HighlightKind.SHARE, positions);
			DVTHlUtils.addHighlight(document, 425, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 452, HighlightKind.COMPONENT, positions);
			DVTHlUtils.addHighlight(document, 465, HighlightKind.ACTION, positions);
			DVTHlUtils.addHighlight(document, 487, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 514, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 529, HighlightKind.OUT_PORT, positions);
			DVTHlUtils.addHighlight(document, 538, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 549, HighlightKind.PSS_ENUM_ITEMS, positions);
			DVTHlUtils.addHighlight(document, 686, HighlightKind.METHOD, positions);
			DVTHlUtils.addHighlight(document, 701, HighlightKind.ARGUMENT, positions);
			DVTHlUtils.addHighlight(document, 734, HighlightKind.COMPONENT, positions);

			DVTHlUtils.addHighlight(document, 756, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 771, HighlightKind.COMPONENT, positions);
			DVTHlUtils.addHighlight(document, 783, HighlightKind.PSS_COMPONENT_INSTANCE, positions);
			DVTHlUtils.addHighlight(document, 811, HighlightKind.ACTION, positions);
			DVTHlUtils.addHighlight(document, 820, HighlightKind.COMPONENT, positions);
			DVTHlUtils.addHighlight(document, 833, HighlightKind.ACTION, positions);
			
			DVTHlUtils.addHighlight(document, 842, HighlightKind.ACTION_HANDLE, positions);
				
			DVTHlUtils.addHighlight(document, 859, HighlightKind.ACTION_HANDLE, positions);

			DVTHlUtils.addHighlight(document, 889, HighlightKind.ACTION_HANDLE, positions);
			DVTHlUtils.addHighlight(document, 905, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 916, HighlightKind.ACTION_HANDLE, positions);
			DVTHlUtils.addHighlight(document, 932, HighlightKind.FIELD, positions);

			DVTHlUtils.addHighlight(document, 957, HighlightKind.LABEL, positions);
			DVTHlUtils.addHighlight(document, 993, HighlightKind.ACTION_HANDLE, positions);
			DVTHlUtils.addHighlight(document, 1010, HighlightKind.ACTION_HANDLE, positions);
			DVTHlUtils.addHighlight(document, 1048, HighlightKind.SYMBOL, positions);
				
			DVTHlUtils.addHighlight(document, 1070, HighlightKind.ACTION_HANDLE, positions);
			DVTHlUtils.addHighlight(document, 1087, HighlightKind.ACTION_HANDLE, positions);

			// All collected positions are added in one call; fireHighlightChanged and
			// invalidateTextPresentation then run so the preview is redrawn with them.
			DVTHlUtils.addHighlightPositions(document, positions.values());
			DVTHlUtils.fireHighlightChanged(document, null);
			fPreviewViewer.invalidateTextPresentation();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}
}

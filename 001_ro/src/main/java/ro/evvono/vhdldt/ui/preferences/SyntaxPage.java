/*
 * Builds the preference page where the colour, bold and italic style of each VHDL syntax element
 * is chosen, along with two page-wide highlighting switches and a read-only preview. Every widget
 * handler writes into an overlay store layered over the plugin preference store. Each key is a
 * prefix from the list model plus ".color", ".bold" or ".italic". Only performOk copies the
 * overlay into the plugin store and saves it; cancel leaves the plugin store as it was. The
 * constructor builds the overlay, init loads and starts it, createContents builds the widgets and
 * fills them, and dispose stops the overlay. The preview shows a bundled VHDL resource with fixed
 * semantic highlights.
 */
package ro.evvono.vhdldt.ui.preferences;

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
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.OverlayKey;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.VhdlDocumentSetupParticipant;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;
import ro.evvono.vhdldt.ui.editor.VhdlStyle;

/**
 * State shared by all handlers: the list's selected row indexes fListModel, whose rows pair a
 * display label with a key prefix, and that prefix picks which overlay keys the colour selector
 * and the bold and italic boxes read and write. Every prefix in fListModel has its colour, bold
 * and italic keys registered in createOverlayStoreKeys.
 */
public class SyntaxPage extends PreferencePage implements IWorkbenchPreferencePage
{
	
	/**
	 * The handlers and initializeFields read and write only this overlay, never the plugin store
	 * directly. It is created once in the constructor and set to null by dispose.
	 */
	private OverlayPreferenceStore fOverlayStore;
	
	//the editor's foreground color
	private ColorSelector fgEditor;
	
	//the list of editor syntax elements configured by this page
	private List fList;
	
	//the Highlight semantic highlight check box
	private Button fSemanticHighlightCheckBox;
	
	//the Template highlight check box
	private Button fTemplateHighlightCheckBox;
	
	//the editor's bold text check box
	private Button fBoldCheckBox;
	
	//the editor's italic text check box
	private Button fItalicCheckBox;
	
	//enable semantic highlight initial state
	private Boolean fInitialSemanticHighlight;
	
	//highlight 'x_ID_x' as Template Identifier initial state
	private Boolean fInitialTemplateHighlight;
	
	//the model used by the buttons and the list
	private final String[][] fListModel = new String[][] {
		{ "Arguments", "highlight.semantic_argument" },
		{ "Attributes", "highlight.attributes" },
		{ "Comment Pragmas", "highlight.comment_pragma" },
		{ "Comment Hyperlinks", "highlight.comment_hyperlink" },
		{ "Comments", "highlight.comment" },
		{ "Constants", "highlight.semantic_constant" },
		{ "Default", "highlight.default" },
		{ "End Labels", "highlight.end_label" },
		{ "Enumeration Literals", "highlight.semantic_enum_item" },
		{ "Functions, Procedures", "highlight.semantic_method" },
		{ "Javadoc Tags", "highlight.javadoc_tags" },
		{ "Keywords", "highlight.keyword" },
		{ "Labels", "highlight.label" },
		{ "Numbers", "highlight.number"},
		{ "Ports - Input, Inout", "highlight.semantic_port"},
		{ "Ports - Output", "highlight.semantic_out_port"},
		{ "Record Elements", "highlight.semantic_record_element"},
		{ "Signals", "highlight.semantic_signal"},
		{ "Strings", "highlight.string" },
		{ "Task Tags", "highlight.comment_task" },
		{ "Template Identifiers", "highlight.template_id" },
		{ "Types (entities, user defined types, components)", "highlight.types" },
		{ "Variables", "highlight.semantic_variable" },
	};
	
	
	//store the previous line selected from list
	private int previousSelectionIndex;
	
	/**
	 * The previewer
	 */
	protected DVTPreviewSourceViewer fPreviewViewer;
	
	
	/**
	 * Set the keys
	 */
	protected OverlayKey[] createOverlayStoreKeys()
	{
		// Lists every key the overlay mirrors: two page-wide booleans plus a colour, bold and
		// italic key per element prefix, 74 keys in all. A key read or written by this page but
		// missing here would not go through the overlay.
		ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();
		
		// These two flags have no row in the list; only the two check boxes at the top of the page
		// read and write them.
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic.value"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.x_template_id.value"));
		
		// The default triple is also what initializeFields puts in the widgets before the first
		// list row is shown.
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.default.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_task.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_pragma.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_hyperlink.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_hyperlink.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.javadoc_tags.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.keyword.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.attributes.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.attributes.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.attributes.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.types.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.types.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.types.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.number.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.string.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.PREPROC, "highlight.preproc.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.template_id.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_method.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_method.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_method.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_variable.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_variable.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_variable.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_port.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_port.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_port.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_out_port.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_out_port.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_out_port.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_enum_item.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_enum_item.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_enum_item.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_constant.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_constant.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_constant.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_signal.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_signal.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_signal.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_record_element.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_record_element.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_record_element.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_argument.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.label.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.italic"));
		
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "highlight.end_label.color"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.end_label.bold"));
		overlayKeys.add(new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.end_label.italic"));
		
		// toArray copies into the presized array in insertion order, so the returned keys keep the
		// order they were added.
		OverlayKey[] keys = new OverlayKey[overlayKeys.size()];
		overlayKeys.toArray(keys);
		return keys;
	}
	
	
	public SyntaxPage()
	{
		// Must run before the overlay is built on the next line, because the overlay wraps
		// whatever getPreferenceStore() returns.
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		fOverlayStore = new OverlayPreferenceStore(getPreferenceStore(), createOverlayStoreKeys());
		fSemanticHighlightCheckBox = null;
		
		// With a null description the page shows no description text above its contents.
		setDescription(null);
	};
	
	
	/**
	 * @see IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench _workbench)
	{
		//preference store
		fOverlayStore.load();
		// The workbench calls init before it creates the controls. load fills the overlay from the
		// plugin store first, so initializeFields finds real values.
		fOverlayStore.start();
	}
	
	
	/**
	 * @see PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		//whole page
		Composite colorComposite = new Composite(parent, SWT.NONE);
		// A one-column grid stacks the link, the two check boxes, the Foreground label, the
		// list-and-styles area, the Preview label and the previewer from top to bottom.
		colorComposite.setLayout(new GridLayout());
		
		// createLink always returns the Link it creates, so the cast holds.
		Link link = (Link) createLink(colorComposite);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.setFont(parent.getFont());
		
		//highlighting
		fSemanticHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
		fSemanticHighlightCheckBox.setText("&Enable Semantic Coloring");
		// This GridData object is reused by the template check box below, so both check boxes
		// share one layout data instance.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fSemanticHighlightCheckBox.setLayoutData(gd);
		fSemanticHighlightCheckBox.setFont(parent.getFont());
		
		//highlighting
		fTemplateHighlightCheckBox = new Button(colorComposite, SWT.CHECK);
		fTemplateHighlightCheckBox.setText("&Highlight x_ID_x as Template Identifier");
		fTemplateHighlightCheckBox.setLayoutData(gd);
		fTemplateHighlightCheckBox.setFont(parent.getFont());
		
		//editor color options
		Label label = new Label(colorComposite, SWT.LEFT);
		label.setText("Fore&ground:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setFont(parent.getFont());
		
		// Two columns: the element list on the left and the style controls on the right.
		Composite editorComposite = new Composite(colorComposite, SWT.NONE);
		editorComposite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);
		
		gd = new GridData(GridData.FILL_BOTH);
		editorComposite.setLayoutData(gd);
		
		// SWT.SINGLE allows at most one selected row, so getSelectionIndex names that row or
		// returns -1. Row i shows fListModel[i][0] because initialize adds the labels in array
		// order.
		fList = new List(editorComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		// The hint asks for about five lines of text; the list scrolls vertically when more rows
		// exist.
		gd.heightHint = convertHeightInCharsToPixels(5);
		fList.setLayoutData(gd);
		fList.setFont(parent.getFont());
		
		// Two columns: the Color label and the colour button share a row, and the bold and italic
		// boxes span both columns to get rows of their own.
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
		
		//preview
		label = new Label(colorComposite, SWT.LEFT);
		label.setText("&Preview:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setFont(parent.getFont());
		
		// createPreviewer also assigns fPreviewViewer and adds the semantic highlights before it
		// returns.
		Control previewer = createPreviewer(colorComposite);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = this.convertWidthInCharsToPixels(20);
		gd.heightHint = this.convertHeightInCharsToPixels(5);
		previewer.setLayoutData(gd);
		
		//listbox's listeners
		fList.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Reloads the colour and style widgets from the overlay for the newly selected
				// row.
				handleListSelection();
			}
		});
		
		foregroundColorButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The key prefix comes from the selected row. For example, with row 4 ("Comments")
				// selected, the colour is written to "highlight.comment.color".
				// handleListSelection puts the selection back whenever it finds none.
				String _key = fListModel[fList.getSelectionIndex()][1];
				// PreferenceConverter stores the RGB as a string, which matches the STRING type
				// these colour keys were registered with.
				PreferenceConverter.setValue(fOverlayStore, _key + ".color", fgEditor.getColorValue());
			}
		});
		
		fSemanticHighlightCheckBox.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Captures the overlay value only on the first click, before it is changed; later
				// clicks keep that first captured value.
				if (fInitialSemanticHighlight == null)
				{
					fInitialSemanticHighlight = fOverlayStore.getBoolean("highlight.semantic.value");
				}
				
				// Written only to the overlay; the plugin store sees it when performOk propagates.
				fOverlayStore.setValue("highlight.semantic.value", fSemanticHighlightCheckBox.getSelection());
			}
		});
		
		fTemplateHighlightCheckBox.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (fInitialTemplateHighlight == null)
				{
					fInitialTemplateHighlight = fOverlayStore.getBoolean("highlight.x_template_id.value");
				}
				
				fOverlayStore.setValue("highlight.x_template_id.value", fTemplateHighlightCheckBox.getSelection());
			}
		});
		
		fBoldCheckBox.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Example: with row 11 ("Keywords") selected, ticking Bold sets
				// "highlight.keyword.bold" to true in the overlay.
				String _key = fListModel[fList.getSelectionIndex()][1];
				fOverlayStore.setValue(_key + ".bold", fBoldCheckBox.getSelection());
			}
		});
		
		fItalicCheckBox.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Same pattern as the bold handler, with the ".italic" suffix.
				String _key = fListModel[fList.getSelectionIndex()][1];
				fOverlayStore.setValue(_key + ".italic", fItalicCheckBox.getSelection());
			}
		});
		
		// Runs after all listeners are attached. SWT setSelection calls made by code do not send
		// selection events, so filling the widgets here does not write back into the overlay.
		initialize();
		
		return colorComposite;
	}
	
	
	/**
	 * Initialize the syntax color page
	 */
	private void initialize()
	{
		// This first fills the style widgets from the "highlight.default" keys; the deferred
		// runnable below then replaces them with the values for row 0.
		initializeFields();
		
		////////////////////////////// Populating the configuration list
		//if it's not populated yet
		if (fList.getItems().length == 0)
		{
			for (int i = 0; i < fListModel.length; i++)
			{
				fList.add(fListModel[i][0]);
			}
		}
		
		//selecting the first item
		fList.setSelection(0);
		// The runnable runs later on the UI thread, after createContents has returned. It then
		// selects row 0 ("Arguments", prefix "highlight.semantic_argument") and loads that row's
		// colour and styles.
		fList.getDisplay().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				fList.select(0);
				handleListSelection();
			}
		});
	}
	
	
	/**
	 * Initialize the fields
	 */
	private void initializeFields()
	{
		// Reads the overlay, so after performDefaults has called loadDefaults these are the
		// default values.
		IPreferenceStore _prefs = fOverlayStore;
		
		////////////////////// Editor colors and styles
		RGB rgb = PreferenceConverter.getColor(_prefs, "highlight.default.color");
		fgEditor.setColorValue(rgb);
		
		// The two page-wide check boxes are set only here; handleListSelection does not touch
		// them.
		fSemanticHighlightCheckBox.setSelection(_prefs.getBoolean("highlight.semantic.value"));
		
		fTemplateHighlightCheckBox.setSelection(_prefs.getBoolean("highlight.x_template_id.value"));
		
		// Bold and italic start from the default element's style until a row's values are loaded.
		fBoldCheckBox.setSelection(_prefs.getBoolean("highlight.default.bold"));
		fItalicCheckBox.setSelection(_prefs.getBoolean("highlight.default.italic"));
	}
	
	
	/**
	 * Perform when a list selection occurs
	 */
	protected void handleListSelection()
	{
		// -1 means no row is selected, for example after a control-click deselects the current
		// row.
		int selectionIndex = fList.getSelectionIndex();
		if (selectionIndex == -1)
		{
			// previousSelectionIndex starts at the int default 0. Example: if row 7 was shown and
			// the user deselects it, the index comes back as -1, and row 7 is selected again and
			// its values are reloaded.
			selectionIndex = previousSelectionIndex;
			fList.setSelection(selectionIndex);
		}
		else
		{
			previousSelectionIndex = selectionIndex;
		}
		
		// Only non-negative indexes reach this line, and every row index is below
		// fListModel.length because the list was built from that array.
		String key = fListModel[selectionIndex][1];
		
		////////////////////////// editor color and styles
		RGB rgb = PreferenceConverter.getColor(fOverlayStore, key + ".color");
		fgEditor.setColorValue(rgb);
		
		fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + ".bold"));
		fItalicCheckBox.setSelection(fOverlayStore.getBoolean(key + ".italic"));
	}
	
	
	/**
	 * Create a link to "Colors and Fonts" preference page
	 * 
	 * @param contents
	 *            The parent component
	 * @return the link to "Colors and Fonts" page
	 */
	private Control createLink(Composite contents)
	{
		final Link link = new Link(contents, SWT.NONE);
		
		// The anchor's href holds the preference page id. When the link is clicked, SWT puts that
		// href in the event's text field.
		link.setText("Font type can be configured on the " + "<a href=\""
				+ "org.eclipse.ui.preferencePages.ColorsAndFonts" + "\">" + "Colors and Fonts" + "</a>" + " preference " +
				"page.");
		
		DVTUiUtils.setPlatformLinkColor(link);
		
		link.addSelectionListener(new SelectionAdapter()
		{
			/**
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// Opens the preferences dialog on the page whose id came from the clicked href,
				// with no filter and no extra data.
				PreferencesUtil.createPreferenceDialogOn(link.getShell(), e.text, null, null);
			}
		});
		
		
		String linktooltip = "Go To '" + "Colors and Fonts" + "' Preference Page";
		
		link.setToolTipText(linktooltip);
		
		return link;
	}
	
	
	/**
	 * @see PreferencePage#doGetPreferenceStore()
	 */
	@Override
	protected IPreferenceStore doGetPreferenceStore()
	{
		// Returns the same plugin store the constructor set, so the page and the overlay's parent
		// agree.
		return VhdlPlugin.getInstance().getPreferenceStore();
	}
	
	
	/**
	 * Updates the style tokens and then performs the Apply behavior of <code>PreferencePage</code>.
	 */
	@Override
	protected void performApply()
	{
		// Tokens are refreshed first; the JFace super.performApply then runs performOk, which
		// propagates and saves the overlay.
		VhdlStyle.getInstance().updateAllTokens();
		
		super.performApply();
	}
	
	
	/**
	 * @see PreferencePage#performCancel()
	 */
	@Override
	public boolean performCancel()
	{
		// reset the style tokens
		VhdlStyle.getInstance().updateAllTokens();
		
		// The overlay is never propagated on this path, so edits made on the page do not reach the
		// plugin store.
		return super.performCancel();
	}
	
	
	/**
	 * @see PreferencePage#performOk()
	 */
	@Override
	public boolean performOk()
	{
		// Copies the overlay values into the plugin store. It must come before the save and the
		// token refresh, so both see the new values.
		fOverlayStore.propagate();
		VhdlPlugin.getInstance().savePluginPreferences();
		
		// reset the style tokens
		VhdlStyle.getInstance().updateAllTokens();
		
		// get the active workbench page
		IWorkbenchPage page = DVTUiUtils.getActiveWorkbenchPage();
		
		// Page might be null
		if (page == null)
		{
			// Returns true so the dialog can close even when there is no page whose editor could
			// be refreshed.
			return true;
		}
		
		// get the active editor
		final IEditorPart activeEditor = page.getActiveEditor();
		
		// make sure we have an active editor and it is a DVTEditor
		if (!(activeEditor instanceof DVTEditor))
		{
			// Only a DVTEditor is refreshed; any other editor, or none, ends here with true.
			return true;
		}
		
		// refresh the editor and remove semantic highlighting
		DVTUiUtils.getActiveWorkbenchWindow().getShell().getDisplay().asyncExec(new Runnable()
		{
			
			// Runs later on the UI thread; activeEditor is final so the runnable can capture it.
			public void run()
			{
				((DVTEditor) activeEditor).getTextViewer().invalidateTextPresentation();
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
			}
		});
		
		// Every path through this method returns true.
		return true;
	}
	
	
	/**
	 * @see PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults()
	{
		// Overlay values become the parent store's defaults; nothing is saved until OK or Apply.
		fOverlayStore.loadDefaults();
		// reinitialize all fields
		initializeFields();
		
		super.performDefaults();
		
		// initializeFields left the colour and style widgets showing the "highlight.default"
		// values. This call replaces them with the selected row's default values, for example the
		// "highlight.keyword" triple when Keywords is selected.
		handleListSelection();
	}
	
	
	@Override
	public void dispose()
	{
		// The null check, together with clearing the field, lets dispose run a second time without
		// stopping the overlay again.
		if (fOverlayStore != null)
		{
			fOverlayStore.stop();
			fOverlayStore = null;
		}
		super.dispose();
	}
	
	
	// //////////////////// Source viewer
	
	
	/**
	 * Creates the preview displayed in the configuration page.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @return The control of the previewer
	 */
	private Control createPreviewer(Composite parent)
	{
		// The same configuration object is handed to the viewer and to VhdlSourcePreviewerUpdater
		// below.
		VhdlSourceViewerConfiguration configuration = new VhdlSourceViewerConfiguration(null);
		
		fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		
		// The viewer is given the plugin store, while VhdlSourcePreviewerUpdater below is handed
		// the overlay.
		fPreviewViewer.setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		
		fPreviewViewer.configure(configuration);
		// Uses the JFace text font, the font the Colors and Fonts link at the top of the page
		// refers to.
		fPreviewViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		fPreviewViewer.setEditable(false);
		
		// The resource is looked up relative to this class's package.
		String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.vhd");;
		
		IDocument document = new Document(content);
		// The document is set up by the participant before it is handed to the viewer.
		VhdlDocumentSetupParticipant docSetup = new VhdlDocumentSetupParticipant();
		docSetup.setup(document);
		
		fPreviewViewer.setDocument(document);
		// Registers the viewer, its configuration and the overlay together with
		// VhdlSourcePreviewerUpdater.
		VhdlSourcePreviewerUpdater.registerPreviewer(fPreviewViewer, configuration, fOverlayStore);
		
		// Must follow both setDocument and the assignment of fPreviewViewer, since
		// addAllSemanticPositions ends by invalidating that viewer's presentation.
		addAllSemanticPositions(document);
		
		return fPreviewViewer.getControl();
	}
	
	
	/**
	 * Loads the content of the previewer from a file resource which should be in the same directory
	 * 
	 * @param filename
	 *            The name of the file resource from which the content is loaded.
	 * 
	 * @return Content loaded from file.
	 */
	private String loadPreviewContentFromFile(String filename)
	{
		// The 512 is only the starting capacity; the builder grows as lines are appended.
		StringBuilder buffer = new StringBuilder(512);
		BufferedReader reader = null;
		
		try
		{
			// getResourceAsStream resolves the name relative to the runtime class's package.
			// InputStreamReader without a charset decodes with the platform default.
			reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)));
			
			String line;
			// readLine strips the line terminators and returns null at end of stream.
			while ((line = reader.readLine()) != null)
			{
				buffer.append(line);
				// Every line is rejoined with "\n", so CRLF becomes LF and the text always ends in
				// a newline. For example, "a\r\nb" becomes "a\nb\n".
				buffer.append("\n");
			}
		}
		catch (IOException io)
		{
			// The read error is logged and whatever lines were read before it are still returned.
			DVTLogger.INSTANCE.logError(io);
		}
		finally
		{
			// reader stays null if construction failed, so there is nothing to close.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		// An empty resource yields an empty string.
		return buffer.toString();
	}
	
	/**
	 * Marks fixed spans of the preview document with highlight kinds and publishes them. Every
	 * entry is first gathered in a map, then added to the document in one call, then a change
	 * notice is sent and the viewer is redrawn. Any exception stops the work and is logged, and
	 * the page still opens.
	 */
	private void addAllSemanticPositions(IDocument document)
	{
		
		try
		{
			// Ensures the document has a fresh, empty "SEMANTIC_HIGHLIGHT" category. When the
			// category already exists, removing and re-adding it drops the positions it held.
			if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT"))
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			else
			{
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}
			
			// Shared by all addHighlight calls below. Being a HashMap, it keeps one value per key,
			// and only its values are used afterwards.
			Map<Integer, Position> positions = new HashMap<Integer, Position>();
			/////////////////////// TYPE
			DVTHlUtils.addHighlight(document, 52, HighlightKind.TYPE, positions); //boolean
			DVTHlUtils.addHighlight(document, 8, HighlightKind.TYPE, positions); //integer
			DVTHlUtils.addHighlight(document, 18, HighlightKind.TYPE, positions); //integer
			DVTHlUtils.addHighlight(document, 23, HighlightKind.TYPE, positions); //integer
			
			DVTHlUtils.addHighlight(document, 78, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 91, HighlightKind.TYPE, positions); //usertype
			DVTHlUtils.addHighlight(document, 118, HighlightKind.TYPE, positions); //record - vhdl record
			DVTHlUtils.addHighlight(document, 142, HighlightKind.RECORD_ELEMENT, positions);
			
			DVTHlUtils.addHighlight(document, 160, HighlightKind.TYPE, positions); //vhdl array
			
			DVTHlUtils.addHighlight(document, 200, HighlightKind.TYPE, positions); //integer
			
			DVTHlUtils.addHighlight(document, 211, HighlightKind.VHDL_ENUM_ITEMS, positions);
			DVTHlUtils.addHighlight(document, 218, HighlightKind.VHDL_ENUM_ITEMS, positions);
			DVTHlUtils.addHighlight(document, 226, HighlightKind.VHDL_ENUM_ITEMS, positions);
			
			DVTHlUtils.addHighlight(document, 245, HighlightKind.METHOD, positions); //function
			DVTHlUtils.addHighlight(document, 255, HighlightKind.ARGUMENT, positions); //argument
			DVTHlUtils.addHighlight(document, 271, HighlightKind.TYPE, positions); //usertype
			
			DVTHlUtils.addHighlight(document, 408, HighlightKind.METHOD, positions); //procedure
			DVTHlUtils.addHighlight(document, 467, HighlightKind.TYPE, positions); //usertype
			DVTHlUtils.addHighlight(document, 422, HighlightKind.ARGUMENT, positions); //argument
			DVTHlUtils.addHighlight(document, 442, HighlightKind.TYPE, positions); //boolean
			
			DVTHlUtils.addHighlight(document, 525, HighlightKind.TYPE, positions); //user type
			
			DVTHlUtils.addHighlight(document, 635, HighlightKind.ARGUMENT, positions); //argument
			DVTHlUtils.addHighlight(document, 649, HighlightKind.TYPE, positions); //k9_pkg.bitops
			DVTHlUtils.addHighlight(document, 618, HighlightKind.TYPE, positions); //bitops
			
			DVTHlUtils.addHighlight(document, 702, HighlightKind.VARIABLE, positions); //variable
			DVTHlUtils.addHighlight(document, 708, HighlightKind.ATTRIBUTE, positions); //array attr
			DVTHlUtils.addHighlight(document, 739, HighlightKind.VHDL_ENUM_ITEMS, positions);
			DVTHlUtils.addHighlight(document, 809, HighlightKind.VARIABLE, positions); //variable
			
			DVTHlUtils.addHighlight(document, 795, HighlightKind.METHOD, positions); //procedure
			
			DVTHlUtils.addHighlight(document, 552, HighlightKind.METHOD, positions); //function
			DVTHlUtils.addHighlight(document, 562, HighlightKind.ARGUMENT, positions); //argument
			DVTHlUtils.addHighlight(document, 578, HighlightKind.TYPE, positions); //usertype
			
			DVTHlUtils.addHighlight(document, 610, HighlightKind.VARIABLE, positions); //variable
			DVTHlUtils.addHighlight(document, 680, HighlightKind.VARIABLE, positions); //variable
			DVTHlUtils.addHighlight(document, 688, HighlightKind.TYPE, positions); //data_array
			DVTHlUtils.addHighlight(document, 752, HighlightKind.VARIABLE, positions); //variable
			DVTHlUtils.addHighlight(document, 761, HighlightKind.VARIABLE, positions); //variable
			
			
			DVTHlUtils.addHighlight(document, 1106, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1089, HighlightKind.TYPE, positions); //shared_var_t
			
			DVTHlUtils.addHighlight(document, 963, HighlightKind.TYPE, positions); //boolean
			DVTHlUtils.addHighlight(document, 873, HighlightKind.TYPE, positions); //integer
			DVTHlUtils.addHighlight(document, 883, HighlightKind.TYPE, positions); //boolean
			DVTHlUtils.addHighlight(document, 888, HighlightKind.TYPE, positions); //boolean
			
			DVTHlUtils.addHighlight(document, 991, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1003, HighlightKind.TYPE, positions); //natural
			
			DVTHlUtils.addHighlight(document, 1046, HighlightKind.PORT, positions); //in port  
			DVTHlUtils.addHighlight(document, 1061, HighlightKind.TYPE, positions); //boolean
			DVTHlUtils.addHighlight(document, 1074, HighlightKind.OUT_PORT, positions); //out port
			
			DVTHlUtils.addHighlight(document, 1526, HighlightKind.TYPE, positions); //boolean
			DVTHlUtils.addHighlight(document, 1539, HighlightKind.METHOD, positions);
			
			DVTHlUtils.addHighlight(document, 1170, HighlightKind.TYPE, positions); //boolean
			DVTHlUtils.addHighlight(document, 1194, HighlightKind.SIGNAL, positions); //signal
			DVTHlUtils.addHighlight(document, 1209, HighlightKind.TYPE, positions); //boolean
			
			DVTHlUtils.addHighlight(document, 1328, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1311, HighlightKind.TYPE, positions); //boolean
			
			DVTHlUtils.addHighlight(document, 1389, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1372, HighlightKind.TYPE, positions); //boolean
			
			/////////////////////////// configuration declaration
			DVTHlUtils.addHighlight(document, 1230, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1259, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1267, HighlightKind.TYPE, positions);
			DVTHlUtils.addHighlight(document, 1289, HighlightKind.PORT, positions);
			DVTHlUtils.addHighlight(document, 1350, HighlightKind.OUT_PORT, positions);
			
			//////////////////// generics
			DVTHlUtils.addHighlight(document, 1484, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 1505, HighlightKind.PORT, positions);
			DVTHlUtils.addHighlight(document, 1514, HighlightKind.OUT_PORT, positions);
			
			DVTHlUtils.addHighlight(document, 1456, HighlightKind.TYPE, positions);
			
			// The positions reach the document in one call, after all addHighlight calls; HashMap
			// gives no order to values().
			DVTHlUtils.addHighlightPositions(document, positions.values());
			// The change notice is fired only after the positions are in the document.
			DVTHlUtils.fireHighlightChanged(document, null);
			// Redraws the preview so the new highlights show; fPreviewViewer must already hold
			// this document.
			fPreviewViewer.invalidateTextPresentation();
			
		}
		catch (Exception e)
		{
			// Any failure here, including a document or position-category error, is only logged,
			// and the preview keeps whatever highlighting it already had.
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
}

/*
 * Supplies the VHDL entry for a theme preference preview: a read-only source viewer showing a
 * bundled VHDL sample, highlighted according to the plugin's highlight preferences. The
 * constructor wraps the plugin preference store in an overlay store that has keys for the
 * highlight settings. createLanguagePreviewer then builds the viewer, loads the sample text,
 * registers the viewer and the overlay with VhdlSourcePreviewerUpdater, and adds fixed semantic
 * highlight positions. The viewer and its control are set only by createLanguagePreviewer, so
 * until it runs updateBackground returns early and getPreviewControl returns null.
 */
package ro.evvono.vhdldt.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore.OverlayKey;
import ro.evvono.dvt.ui.preferences.theme.IThemePreviewContributor;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.VhdlDocumentSetupParticipant;
import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;
import ro.evvono.vhdldt.ui.editor.VhdlStyle;
import ro.evvono.vhdldt.ui.preferences.VhdlSourcePreviewerUpdater;

/**
 * One instance owns one overlay store for its whole life but builds its viewer only when
 * createLanguagePreviewer is called; calling that method again replaces both the viewer and the
 * stored control.
 */
public class VhdlThemePreviewContributor implements IThemePreviewContributor {

	/**
	 * The plugin preference store, from where we read the preferences
	 */
	private IPreferenceStore fPluginStore;

	/**
	 * The plugin overlay store, where we temporary set preferences
	 */
	private OverlayPreferenceStore fOverlayStore;

	/**
	 * Set by createLanguagePreviewer and used afterwards by addAllSemanticPositions and
	 * updateBackground; null before that call.
	 */
	private DVTPreviewSourceViewer fPreviewViewer;

	/**
	 * The viewer's control, kept so getPreviewControl can return it without touching the viewer;
	 * null until createLanguagePreviewer runs.
	 */
	private Control previewControl;

	public VhdlThemePreviewContributor() {
		// fPluginStore and the overlay below are both built over VhdlPlugin's preference store, so
		// the overlay layers on the same store that getPluginPreferenceStore returns.
		fPluginStore = VhdlPlugin.getInstance().getPreferenceStore();
		fOverlayStore = new OverlayPreferenceStore(VhdlPlugin.getInstance()
				.getPreferenceStore(), createOverlayStoreKeys());
		// load and start run here, before any viewer exists, so the overlay is already active when
		// createLanguagePreviewer passes it to VhdlSourcePreviewerUpdater.
		fOverlayStore.load();
		fOverlayStore.start();
	}

	/**
	 * Creates the key list for the overlay store
	 */
	private OverlayKey[] createOverlayStoreKeys() {

		// Builds 74 keys: two standalone booleans, then 24 highlight styles with three keys each,
		// a color plus bold and italic flags. A style left out of this list gets no overlay key,
		// so adding a new highlight style means adding its three keys here.
		ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();

		// These two booleans have no color or font keys of their own.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic.value"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.x_template_id.value"));

		// Each style follows the same pattern: the color key is declared STRING and the bold and
		// italic keys BOOLEAN.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.default.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.default.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.default.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.comment.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.comment_task.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_task.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_task.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.comment_pragma.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_pragma.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_pragma.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.comment_hyperlink.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_hyperlink.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_hyperlink.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.javadoc_tags.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.javadoc_tags.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.javadoc_tags.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.keyword.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.keyword.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.keyword.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.attributes.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.attributes.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.attributes.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.types.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.types.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.types.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.number.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.number.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.number.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.string.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.string.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.string.italic"));

		// The one exception to that pattern: the preproc color key is declared with the PREPROC
		// type rather than STRING.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.PREPROC,
				"highlight.preproc.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.preproc.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.preproc.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.template_id.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.template_id.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.template_id.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_method.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_method.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_method.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_variable.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_variable.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_variable.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_port.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_port.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_port.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_out_port.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_out_port.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_out_port.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_enum_item.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_enum_item.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_enum_item.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_constant.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_constant.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_constant.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_signal.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_signal.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_signal.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_record_element.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_record_element.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_record_element.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_argument.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_argument.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_argument.italic"));
		
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.label.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.label.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.label.italic"));
		
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.end_label.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.end_label.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.end_label.italic"));

		// toArray fills this presized array, so the returned array has exactly one slot per key
		// added above.
		OverlayKey[] keys = new OverlayKey[overlayKeys.size()];

		overlayKeys.toArray(keys);

		return keys;
	}

	@Override
	public Control createLanguagePreviewer(Composite parent) {
		// The configuration is built with a null argument and is shared by configure below and by
		// the updater registration, so both work from the same configuration object.
		VhdlSourceViewerConfiguration fPreviewConfiguration = new VhdlSourceViewerConfiguration(
				null);

		fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.V_SCROLL
				| SWT.BORDER);

		// The viewer reads the real plugin store directly; the overlay store reaches the preview
		// only through the registerPreviewer call below.
		fPreviewViewer.setPreferenceStore(VhdlPlugin.getInstance()
				.getPreferenceStore());

		fPreviewViewer.configure(fPreviewConfiguration);
		// Uses the JFace text font, so the sample is shown in the same font as the text editors.
		fPreviewViewer.getTextWidget().setFont(
				JFaceResources.getFontRegistry().get(
						JFaceResources.TEXT_FONT));

		// Read-only: the preview text is not meant to be edited.
		fPreviewViewer.setEditable(false);

		// Resolved relative to this class's package by loadPreviewContentFromFile.
		String previewContent = loadPreviewContentFromFile("ColorSettingsPreviewCode.vhd"); //$NON-NLS-1$

		IDocument previewDocument = new Document(previewContent);

		VhdlDocumentSetupParticipant documentSetupParticipant = new VhdlDocumentSetupParticipant();
		// setup runs on the document before it is attached to the viewer, so the viewer receives a
		// document that is already prepared.
		documentSetupParticipant.setup(previewDocument);
		fPreviewViewer.setDocument(previewDocument);

		// Registration follows setDocument so the updater is handed a viewer that already holds
		// the preview document.
		VhdlSourcePreviewerUpdater.registerPreviewer(fPreviewViewer,
				fPreviewConfiguration, fOverlayStore);

		// We have to create all semantic highlighting positions based on
		// the example code
		addAllSemanticPositions(previewDocument);

		// Saved here so getPreviewControl returns the same control that this call returned.
		previewControl = fPreviewViewer.getControl();

		return previewControl;
	}

	/**
	 * Reads the content of the preview text from a file. The file path is
	 * relative to the package from where this class is loaded.
	 * 
	 * @param string
	 *            File name
	 * @return Preview content
	 */
	private String loadPreviewContentFromFile(String string) {
		// Reads the resource line by line and ends every line, including the last, with '\n'. For
		// example, a resource containing "a", CRLF, "b" yields "a\nb\n", four characters, so line
		// endings always come out as LF. An empty resource yields "". On an IOException the error
		// is logged and whatever was read up to that point is returned.
		StringBuilder buffer = new StringBuilder(512);
		BufferedReader reader = null;
		try {
			// A relative name passed to Class.getResourceAsStream resolves against this class's
			// package; the bytes are decoded with the platform default charset because no charset
			// is given.
			reader = new BufferedReader(new InputStreamReader(
					getClass().getResourceAsStream(string)));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append('\n');
			}
		} catch (IOException io) {
			DVTLogger.INSTANCE.logError(io);
		} finally {
			// reader is still null if construction failed, so close is only attempted on a reader
			// that was created.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Sets up the positions for semantic highlighting based on the content of
	 * the example
	 * 
	 * @param document
	 *            The example document
	 */
	private void addAllSemanticPositions(IDocument document) {
		try {
			// Removing and re-adding the category discards any positions already stored under it,
			// so each call starts from an empty SEMANTIC_HIGHLIGHT category instead of piling up
			// duplicates.
			if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			} else {
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}

			// The addHighlight calls collect into this map, and only its values are handed to the
			// document at the end. Since it is a HashMap, the order of the calls below does not
			// decide the order in which positions are added.
			Map<Integer, Position> positionMap = new HashMap<Integer, Position>();

			// The numbers passed in these calls are literals, not computed from the document, so
			// they hold only for the current contents of the preview resource; changing
			// ColorSettingsPreviewCode.vhd requires updating them together with their kinds.
			DVTHlUtils.addHighlight(document, 52, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 8, HighlightKind.TYPE, positionMap);
			DVTHlUtils.addHighlight(document, 18, HighlightKind.TYPE, positionMap);
			DVTHlUtils.addHighlight(document, 23, HighlightKind.TYPE, positionMap);
			DVTHlUtils.addHighlight(document, 78, HighlightKind.CONSTANT,
					positionMap);
			DVTHlUtils.addHighlight(document, 91, HighlightKind.TYPE, positionMap);
			DVTHlUtils.addHighlight(document, 118, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 142, HighlightKind.RECORD_ELEMENT,
					positionMap);
			DVTHlUtils.addHighlight(document, 160, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 200, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 211, HighlightKind.VHDL_ENUM_ITEMS,
					positionMap);
			DVTHlUtils.addHighlight(document, 218, HighlightKind.VHDL_ENUM_ITEMS,
					positionMap);
			DVTHlUtils.addHighlight(document, 226, HighlightKind.VHDL_ENUM_ITEMS,
					positionMap);
			DVTHlUtils.addHighlight(document, 245, HighlightKind.METHOD,
					positionMap);
			DVTHlUtils.addHighlight(document, 255, HighlightKind.ARGUMENT,
					positionMap);
			DVTHlUtils.addHighlight(document, 271, HighlightKind.TYPE,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 408, HighlightKind.METHOD,
					positionMap);
			DVTHlUtils.addHighlight(document, 467, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 422, HighlightKind.ARGUMENT,
					positionMap);
			DVTHlUtils.addHighlight(document, 442, HighlightKind.TYPE, positionMap);
			DVTHlUtils.addHighlight(document, 525, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 635, HighlightKind.ARGUMENT,
					positionMap);
			DVTHlUtils.addHighlight(document, 649, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 618, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 702, HighlightKind.VARIABLE,
					positionMap);
			DVTHlUtils.addHighlight(document, 708, HighlightKind.ATTRIBUTE,
					positionMap);
			DVTHlUtils.addHighlight(document, 739, HighlightKind.VHDL_ENUM_ITEMS,
					positionMap);
			DVTHlUtils.addHighlight(document, 809, HighlightKind.VARIABLE,
					positionMap);
			DVTHlUtils.addHighlight(document, 795, HighlightKind.METHOD,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 552, HighlightKind.METHOD,
					positionMap);
			DVTHlUtils.addHighlight(document, 562, HighlightKind.ARGUMENT,
					positionMap);
			DVTHlUtils.addHighlight(document, 578, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 610, HighlightKind.VARIABLE,
					positionMap);
			DVTHlUtils.addHighlight(document, 680, HighlightKind.VARIABLE,
					positionMap);
			DVTHlUtils.addHighlight(document, 688, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 752, HighlightKind.VARIABLE,
					positionMap);
			DVTHlUtils.addHighlight(document, 761, HighlightKind.VARIABLE,
					positionMap);

			DVTHlUtils.addHighlight(document, 1106, HighlightKind.CONSTANT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1089, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 963, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 873, HighlightKind.TYPE,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 883, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 888, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 991, HighlightKind.CONSTANT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1003, HighlightKind.TYPE,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1046, HighlightKind.PORT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1061, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 1074, HighlightKind.OUT_PORT,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1526, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 1539, HighlightKind.METHOD,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1170, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 1194, HighlightKind.SIGNAL,
					positionMap);
			DVTHlUtils.addHighlight(document, 1209, HighlightKind.TYPE,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1328, HighlightKind.CONSTANT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1311, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 1389, HighlightKind.CONSTANT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1372, HighlightKind.TYPE,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1230, HighlightKind.TYPE,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1259, HighlightKind.CONSTANT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1267, HighlightKind.TYPE,
					positionMap);
			DVTHlUtils.addHighlight(document, 1289, HighlightKind.PORT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1350, HighlightKind.OUT_PORT,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1484, HighlightKind.CONSTANT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1505, HighlightKind.PORT,
					positionMap);
			DVTHlUtils.addHighlight(document, 1514, HighlightKind.OUT_PORT,
					positionMap);
			
			DVTHlUtils.addHighlight(document, 1456, HighlightKind.TYPE,
					positionMap);
			
			// Positions are added in one batch, and a single highlight-changed event with a null
			// second argument follows.
			DVTHlUtils.addHighlightPositions(document, positionMap.values());
			DVTHlUtils.fireHighlightChanged(document, null);

			// Forces the viewer to rebuild its styling now that the semantic positions are in
			// place.
			fPreviewViewer.invalidateTextPresentation();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}

	@Override
	public String getLanguage() {
		// Fixed language name that identifies this contributor.
		return "VHDL"; //$NON-NLS-1$
	}

	@Override
	public OverlayPreferenceStore getOverlayPreferenceStore() {
		return fOverlayStore;
	}

	@Override
	public IPreferenceStore getPluginPreferenceStore() {
		return fPluginStore;
	}

	@Override
	public String getPluginId() {
		// Fixed identifier returned as this contributor's plugin id.
		return "ro.evvono.vhdldt"; //$NON-NLS-1$
	}

	@Override
	public void cancelPreview() {
		// Cancelling does not call anything on the overlay store here; it only asks VhdlStyle to
		// update all its tokens.
		VhdlStyle.getInstance().updateAllTokens();
	}

	@Override
	public Integer getPreviewOrderId() {
		return 1;
	}

	@Override
	public void updateBackground(Color color) {
		// Returns quietly if createLanguagePreviewer has not run yet, so a background change may
		// come before the viewer exists.
		if (fPreviewViewer == null)
			return;

		// Also returns if the viewer exists but has no text widget.
		if (fPreviewViewer.getTextWidget() == null)
			return;

		DVTColorUtil.INSTANCE.setBackground(fPreviewViewer.getTextWidget(), color, true);
	}

	@Override
	public Control getPreviewControl() {
		// Null until createLanguagePreviewer has run.
		return previewControl;
	}

}

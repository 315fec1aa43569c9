/*
 * Builds a read-only SystemVerilog code sample for the theme preferences page and hands that page
 * the preference stores it edits. The constructor layers an overlay store over the plugin's store
 * with the highlight keys from createOverlayStoreKeys. createLanguagePreviewer then creates the
 * viewer, loads a bundled sample file into a document, prepares the document, sets it on the
 * viewer, registers the viewer with VlogSourcePreviewerUpdater together with the overlay store,
 * and places semantic highlights at fixed character offsets into the sample. fPreviewViewer and
 * previewControl stay null until that call, so updateBackground checks for null and
 * getPreviewControl returns null before it.
 */
package ro.evvono.vlogdt.ui;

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
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogDocumentSetupParticipant;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.VlogStyle;
import ro.evvono.vlogdt.ui.preferences.VlogSourcePreviewerUpdater;

/**
 * Each instance owns one overlay store, built once in the constructor. It also holds the viewer
 * from its latest createLanguagePreviewer call; a second call builds a new viewer and replaces
 * both viewer fields.
 */
public class VlogThemePreviewContributor implements IThemePreviewContributor {
	/**
	 * Assigned only in createLanguagePreviewer. addAllSemanticPositions dereferences it without a
	 * check, so it must run after this field is set.
	 */
	private DVTPreviewSourceViewer fPreviewViewer;
	/**
	 * The plugin's own store, returned unchanged by getPluginPreferenceStore.
	 */
	private IPreferenceStore fPluginStore;
	/**
	 * Overlay built on the plugin store with exactly the keys listed in createOverlayStoreKeys.
	 * The same instance is passed to the updater and returned by getOverlayPreferenceStore.
	 */
	private OverlayPreferenceStore fOverlayStore;
	/**
	 * The viewer's control, kept so getPreviewControl can return it later without rebuilding
	 * anything.
	 */
	private Control previewControl;


	/**
	 * createOverlayStoreKeys is protected and is called from here. Any override therefore runs
	 * before a subclass's own field initializers have run.
	 */
	public VlogThemePreviewContributor() {
		fPluginStore = VlogPlugin.getInstance().getPreferenceStore();
		fOverlayStore = new OverlayPreferenceStore(VlogPlugin.getInstance().getPreferenceStore(),
				createOverlayStoreKeys());
	}


	/**
	 * Order matters here. The viewer is configured before it gets a document, and the document
	 * goes through VlogDocumentSetupParticipant before setDocument. Semantic positions are added
	 * last because addAllSemanticPositions ends by invalidating fPreviewViewer's text
	 * presentation.
	 */
	public Control createLanguagePreviewer(Composite parent) {
		// This one configuration object is applied to the viewer below and is also handed to
		// VlogSourcePreviewerUpdater.registerPreviewer. Both must receive the same instance.
		VlogSourceViewerConfiguration sourceViewer = new VlogSourceViewerConfiguration(null, false);
		fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.V_SCROLL | SWT.BORDER);
		// The viewer reads the plugin store directly, while the overlay store reaches the
		// previewer only through the updater registration.
		fPreviewViewer.setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		fPreviewViewer.configure(sourceViewer);

		// Uses the workbench text font from the JFace registry, so the sample renders in the same
		// face as code editors.
		fPreviewViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		// The preview is for display only, so the user cannot change the text that the fixed
		// highlight offsets point into.
		fPreviewViewer.setEditable(false);

		// The sample is read relative to this class's package. Every offset in
		// addAllSemanticPositions counts characters of this loaded text, so any edit to the file
		// shifts them.
		String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.v");
		IDocument document = new Document(content);
		VlogDocumentSetupParticipant docSetup = new VlogDocumentSetupParticipant();
		// Setup runs on the bare document before setDocument, so the viewer first sees the
		// document already prepared.
		docSetup.setup(document);

		fPreviewViewer.setDocument(document);

		// Set up the dvt preview updater
		VlogSourcePreviewerUpdater.registerPreviewer(fPreviewViewer, sourceViewer, fOverlayStore);

		// Runs only once the document is on the viewer, because the method finishes by asking
		// fPreviewViewer to redraw.
		addAllSemanticPositions(document);

		// Cached so getPreviewControl returns the same control later.
		previewControl = fPreviewViewer.getControl();

		return previewControl;
	}


	/**
	 * Builds the key list in a fixed order: three on/off switches with a .value suffix, then 38
	 * styles of three keys each, for 117 keys in all. A style's three keys are a STRING color plus
	 * BOOLEAN bold and BOOLEAN italic, all sharing one prefix.
	 */
	protected OverlayKey[] createOverlayStoreKeys() {

		ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();

		// These switches are plain BOOLEAN keys with no color or font attributes of their own.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic.value"));

		// highlight.template_id.value is a distinct key from the highlight.template_id color, bold
		// and italic keys added further down, so the two never collide.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.value"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.x_template_id.value"));

		// When adding a style, add its .color, .bold and .italic keys together under one prefix,
		// matching the pattern every group here follows.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.default.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.default.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_task.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_task.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.comment_pragma.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.comment_pragma.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.javadoc_tags.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.javadoc_tags.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.keyword.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.keyword.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.preproc.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.preproc.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.ovm_macro.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.ovm_macro.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.ovm_macro.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.macro.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.macro.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.macro.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.method.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.method.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.method.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.parameterized_elem.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.parameterized_elem.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.parameterized_elem.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.comment_hyperlink.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_hyperlink.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.comment_hyperlink.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.system_task.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.system_task.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.system_task.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.escaped_id.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.escaped_id.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.escaped_id.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.number.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.number.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.string.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.string.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.template_id.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.template_id.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.label.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.label.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.end_label.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.end_label.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.end_label.italic"));

		// The groups from here on carry the semantic_ prefix. Several come in pairs, a plain
		// object_ form and a uvm_object_ form, and each pair needs all six keys.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_port.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_port.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_port.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_out_port.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_out_port.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_out_port.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_constant.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_constant.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_constant.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_types.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_types.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_types.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_static_member.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_static_member.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_static_member.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_static_method.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_static_method.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_static_method.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_field.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_field.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_argument.color"));
		overlayKeys
				.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_argument.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_argument.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_variable.color"));
		overlayKeys
				.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_variable.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_variable.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_event.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_event.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN, "highlight.semantic_event.italic"));

		overlayKeys
				.add(new OverlayKey(OverlayPreferenceStore.STRING, "highlight.semantic_constraint.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_constraint.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_constraint.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_object_field.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_object_field.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_object_field.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_uvm_object_field.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_object_field.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_object_field.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_object_variable.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_object_variable.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_object_variable.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_uvm_object_variable.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_object_variable.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_object_variable.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_object_argument.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_object_argument.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_object_argument.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_uvm_object_argument.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_object_argument.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_object_argument.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_static_object_member.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_static_object_member.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_static_object_member.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_uvm_static_object_member.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_static_object_member.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_uvm_static_object_member.italic"));

		// The array is sized exactly to the list, so toArray fills it in place. The returned keys
		// keep the order in which they were added.
		OverlayPreferenceStore.OverlayKey[] keys = new OverlayPreferenceStore.OverlayKey[overlayKeys.size()];
		overlayKeys.toArray(keys);
		return keys;
	}


	/**
	 * Reads the resource line by line and appends "\n" after each line. readLine strips "\n", "\r"
	 * or "\r\n", so every line ending becomes one character, and the result always ends with "\n"
	 * when the file has at least one line. For example, "ab\r\ncd" becomes "ab\ncd\n", six
	 * characters. The highlight offsets count characters in this normalized text.
	 */
	private String loadPreviewContentFromFile(String filename) {
		// 512 is only the starting capacity; the builder grows as lines are appended.
		StringBuilder buffer = new StringBuilder(512);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)));

			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}
		} catch (IOException io) {
			// On a read error the error is logged, and the lines read before the failure are still
			// returned.
			DVTLogger.INSTANCE.logError(io);
		} finally {
			// reader stays null if opening the stream throws. An error while closing is ignored
			// because the text has already been collected.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}

		// Returns an empty string when nothing could be read.
		return buffer.toString();
	}


	/**
	 * Clears the SEMANTIC_HIGHLIGHT category and fills a map through DVTHlUtils.addHighlight, one
	 * call per fixed offset. It then installs only the map's values, fires a highlight change and
	 * redraws the viewer. Any exception is logged, and the remaining steps are skipped.
	 */
	private void addAllSemanticPositions(IDocument document) {

		try {

			// Both branches leave an empty category. Removing a category from a JFace document
			// also discards its positions, so re-adding it drops highlights left from an earlier
			// run.
			if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			} else {
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}

			// A HashMap gives no ordering, so the positions reach addHighlightPositions in no
			// particular order.
			Map<Integer, Position> positions = new HashMap<Integer, Position>();

			// Fixed offsets into the bundled preview source, each with the kind it is highlighted as
			DVTHlUtils.addHighlight(document, 48, HighlightKind.CONSTANT, positions);
			// Offsets are zero-based, so 55 is the fifty-sixth character of the loaded text. Calls
			// need not be ascending; 70 comes before 42 below.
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

			// Many calls come in pairs whose TYPE offset sits a few characters before the other
			// kind, as 224 before 230. When the sample file changes, both numbers must be shifted.
			DVTHlUtils.addHighlight(document, 230, HighlightKind.EVENT, positions);
			DVTHlUtils.addHighlight(document, 224, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 247, HighlightKind.FIELD, positions);
			DVTHlUtils.addHighlight(document, 243, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 266, HighlightKind.STATIC_CLASS_MEMBER, positions);
			DVTHlUtils.addHighlight(document, 262, HighlightKind.TYPE, positions);

			DVTHlUtils.addHighlight(document, 291, HighlightKind.CONSTANT, positions);
			DVTHlUtils.addHighlight(document, 287, HighlightKind.TYPE, positions);

			// A kind can be paired with more than one TYPE offset; here 305 and 330 both precede
			// 335.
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

			// PORT and OUT_PORT are each used twice, at 1034 and 1050 and again at 1263 and 1279.
			// That gives the sample two places that show the port colors.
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

			// Positions are installed only after every addHighlight call has finished. Before
			// that, the map is the only holder of the collected highlights.
			DVTHlUtils.addHighlightPositions(document, positions.values());
			DVTHlUtils.fireHighlightChanged(document, null);

			// Forces the viewer to restyle, so the freshly installed positions show without
			// waiting for another text change.
			fPreviewViewer.invalidateTextPresentation();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	/**
	 * A constant label; nothing in this class depends on its value.
	 */
	public String getLanguage() {
		return "SystemVerilog";
	}


	/**
	 * The same instance that createLanguagePreviewer registered with VlogSourcePreviewerUpdater,
	 * so values set on it belong to this preview.
	 */
	public OverlayPreferenceStore getOverlayPreferenceStore() {
		return fOverlayStore;
	}


	/**
	 * Returns the store captured in the constructor, not the overlay.
	 */
	public IPreferenceStore getPluginPreferenceStore() {
		return fPluginStore;
	}


	/**
	 * A fixed identifier string, independent of any instance state.
	 */
	public String getPluginId() {
		return "ro.evvono.vlogdt";
	}


	/**
	 * Only asks VlogStyle to refresh its tokens. Neither this class's overlay store nor its viewer
	 * is touched here.
	 */
	public void cancelPreview() {
		VlogStyle.getInstance().refreshTokens();
	}


	/**
	 * The int 0 is autoboxed to an Integer.
	 */
	public Integer getPreviewOrderId() {
		return 0;
	}


	/**
	 * Does nothing before createLanguagePreviewer has run or when the viewer has no text widget.
	 * Otherwise DVTColorUtil receives the widget, the color and the flag true.
	 */
	public void updateBackground(Color color) {

		if (fPreviewViewer == null)
			return;

		if (fPreviewViewer.getTextWidget() == null)
			return;

		DVTColorUtil.INSTANCE.setBackground(fPreviewViewer.getTextWidget(), color, true);
	}


	/**
	 * Returns null until createLanguagePreviewer has run, and after repeated calls it returns the
	 * most recent control.
	 */
	@Override
	public Control getPreviewControl() {
		return previewControl;
	}

}

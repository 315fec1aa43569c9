/*
 * Builds the read-only SLN code preview shown by the theme preferences and keeps its styling tied
 * to a preference overlay. The constructor creates an overlay store on top of the plugin's
 * combined preference store, with the keys from createOverlayStoreKeys, and loads and starts it.
 * createLanguagePreviewer then builds the viewer, fills it with sample text read from a classpath
 * resource, and hands viewer, configuration and overlay store to ESourcePreviewerUpdater. Last, it
 * stamps fixed semantic highlights onto that text. fPreviewViewer is set only by
 * createLanguagePreviewer, so addAllSemanticPositions must run after it, and updateBackground does
 * nothing before it.
 */
package ro.evvono.slndt.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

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
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.edt.base.ui.preferences.ESourcePreviewerUpdater;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.ui.editor.SLNDocumentSetupParticipant;

/**
 * This class contributes with the SLN language plugin to getting the preview
 * colors
 */
public class SLNThemePreviewContributor implements IThemePreviewContributor {

	/**
	 * The plugin's own store, returned by getPluginPreferenceStore; the overlay below wraps the
	 * combined store instead, so the two getters expose different stores.
	 */
	private IPreferenceStore fPluginStore;

	/**
	 * Created, loaded and started once per contributor in the constructor;
	 * getOverlayPreferenceStore returns this same instance, and createLanguagePreviewer registers
	 * it with the previewer.
	 */
	private OverlayPreferenceStore fOverlayStore;

	/**
	 * Null until createLanguagePreviewer runs; updateBackground guards against that, while
	 * addAllSemanticPositions relies on being called only after it is set.
	 */
	private DVTPreviewSourceViewer fPreviewViewer;

	/**
	 * Kept so getPreviewControl can return the same control later; null before
	 * createLanguagePreviewer.
	 */
	private Control previewControl;

	public SLNThemePreviewContributor() {
		fPluginStore = SLNDTPlugin.getInstance().getPreferenceStore();
		// Only keys listed by createOverlayStoreKeys are overlaid, so a style key missing there is
		// not covered by this overlay store.
		fOverlayStore = new OverlayPreferenceStore(SLNDTPlugin.getInstance()
				.getCombinedPreferenceStore(), createOverlayStoreKeys());
		// load is called before start, and both happen before any previewer exists, so the store
		// is ready when createLanguagePreviewer registers it.
		fOverlayStore.load();
		fOverlayStore.start();
	}

	/**
	 * @see IThemePreviewContributor#createLanguagePreviewer
	 */
	public Control createLanguagePreviewer(Composite parent) {
		// The same configuration object is used to configure the viewer and again in
		// registerPreviewer, so both work from one setup.
		ESourceViewerConfiguration config = new ESourceViewerConfiguration(
				SLNPluginConfig.getInstance(), null);
		// Vertical scrollbar and border only; with no SWT.H_SCROLL, long preview lines get no
		// horizontal scrollbar.
		fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.V_SCROLL
				| SWT.BORDER);
		// The preference store is set before configure, so the configuration step already sees the
		// combined store.
		fPreviewViewer.setPreferenceStore(SLNDTPlugin.getInstance().getCombinedPreferenceStore());
		fPreviewViewer.configure(config);
		// Uses the font registered under the JFace text font key, so the preview matches the
		// user's editor text font rather than the dialog font.
		fPreviewViewer.getTextWidget().setFont(
				JFaceResources.getFontRegistry().get(
						"org.eclipse.jface.textfont"));
		// The preview is display-only; typing would not reach the preference store anyway.
		fPreviewViewer.setEditable(false);
		// If the resource is missing or unreadable this yields whatever was read before the
		// failure, possibly an empty string, and the preview simply shows less text.
		String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.e");
		Document doc = new Document(content);
		
		// The setup participant is applied before setDocument so the document is already prepared
		// when the viewer first renders it.
		SLNDocumentSetupParticipant part = new SLNDocumentSetupParticipant();
		part.setup(doc);
		
		fPreviewViewer.setDocument(doc);

		ESourcePreviewerUpdater.registerPreviewer(SLNPluginConfig.getInstance(),
				fPreviewViewer, config, fOverlayStore);
		
		// Runs after setDocument and after the registration, because it ends by invalidating
		// fPreviewViewer's presentation, which needs the document in place.
		addAllSemanticPositions(doc);
		previewControl = fPreviewViewer.getControl();
		return previewControl;
	}

	/**
	 * Creates the overlay keys
	 */
	private OverlayKey[] createOverlayStoreKeys() {

		// Two groups of keys: three boolean .value switches, then a color/bold/italic triple per
		// highlight style. Adding a style means adding all three of its keys here.
		ArrayList<OverlayKey> overlayKeys = new ArrayList<OverlayKey>();

		// These .value keys are separate from the template_id style triple further down;
		// highlight.template_id.value is a boolean, while highlight.template_id.color is a string.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic.value"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.template_id.value"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.x_template_id.value"));
	
		// Each style uses the same pattern: the color is stored as a STRING entry, and bold and
		// italic are BOOLEAN entries sharing the prefix, e.g. highlight.default.color,
		// highlight.default.bold, highlight.default.italic.
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.default.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.default.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.default.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.openclose.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.openclose.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.openclose.italic"));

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
				"highlight.keyphrase.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.keyphrase.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.keyphrase.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.preproc.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.preproc.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.preproc.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.group.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.group.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.group.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_constant.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_constant.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_constant.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.unit.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.unit.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.unit.italic"));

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

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.hdl_path.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.hdl_path.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.hdl_path.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.method.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.method.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.method.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.port.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.port.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.port.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.event.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.event.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.event.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.replace.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.replace.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.replace.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.template_id.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.template_id.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.template_id.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.exp_literal.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.exp_literal.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.exp_literal.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.exp_replace.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.exp_replace.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.exp_replace.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_argument.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_argument.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_argument.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_field.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_field.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_field.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_types.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_types.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_types.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_variable.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_variable.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_variable.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.semantic_out_port.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_out_port.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.semantic_out_port.italic"));

		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.STRING,
				"highlight.label.color"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.label.bold"));
		overlayKeys.add(new OverlayKey(OverlayPreferenceStore.BOOLEAN,
				"highlight.label.italic"));

		// Copies into an array sized exactly to the list, so toArray fills it in place and the
		// returned array has no trailing nulls.
		OverlayKey[] keyArray = new OverlayKey[overlayKeys.size()];
		overlayKeys.toArray(keyArray);
		return keyArray;
	}

	/**
	 * Reads the resource relative to this class's package, line by line, and appends a "\n" after
	 * every line. Line endings come out normalized: "a\r\nb" becomes "a\nb\n", including a
	 * trailing newline even when the file has none. The bytes are decoded with the platform
	 * default charset because InputStreamReader is given no charset.
	 */
	private String loadPreviewContentFromFile(String filename) {
		StringBuilder buffer = new StringBuilder(512);
		try {
			// try-with-resources closes the reader even when readLine throws.
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(getClass().getResourceAsStream(filename)))) {
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line).append("\n");
				}
			}
		} catch (Exception ex) {
			// Any failure is logged and swallowed; a missing resource gives a null stream, and the
			// InputStreamReader constructor then throws NullPointerException, which lands here.
			DVTLogger.INSTANCE.logError(ex);
		}
		return buffer.toString();
	}

		
	/**
	 * Replaces the document's semantic highlight positions with a fixed set. Each addHighlight
	 * call passes a fixed number and a HighlightKind and collects into posPerType. The collected
	 * Position values are added in one call and a change is fired, so the viewer redraws. Because
	 * nothing is added to the document until addHighlightPositions, an exception in any
	 * addHighlight call leaves the category empty rather than half filled.
	 */
	private void addAllSemanticPositions(IDocument document) {
		try {
			// Removing and re-adding the category drops any positions left from an earlier call,
			// so repeated calls on the same document do not stack highlights.
			if(document.containsPositionCategory("SEMANTIC_HIGHLIGHT") == false){
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}else{
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}
			
			// Collects positions keyed by Integer across all calls; only the map's values are
			// passed on, so the keys matter only to DVTHlUtils.
			HashMap<Integer, Position> posPerType = new HashMap<Integer, Position>();
			DVTHlUtils.addHighlight(document, 11, HighlightKind.CONSTANT, posPerType);
			DVTHlUtils.addHighlight(document, 34, HighlightKind.CONSTANT, posPerType);
			DVTHlUtils.addHighlight(document, 53, HighlightKind.CONSTANT, posPerType);
			DVTHlUtils.addHighlight(document, 120, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 133, HighlightKind.FIELD, posPerType);
			DVTHlUtils.addHighlight(document, 141, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 149, HighlightKind.METHOD, posPerType);
			DVTHlUtils.addHighlight(document, 178, HighlightKind.FIELD, posPerType);
			DVTHlUtils.addHighlight(document, 394, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 414, HighlightKind.CONSTANT, posPerType);
			DVTHlUtils.addHighlight(document, 431, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 447, HighlightKind.EVENT, posPerType);
			DVTHlUtils.addHighlight(document, 460, HighlightKind.FIELD, posPerType);
			DVTHlUtils.addHighlight(document, 469, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 481, HighlightKind.PORT, posPerType);
			DVTHlUtils.addHighlight(document, 515, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 539, HighlightKind.OUT_PORT, posPerType);
			DVTHlUtils.addHighlight(document, 569, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 695, HighlightKind.METHOD, posPerType);
			DVTHlUtils.addHighlight(document, 704, HighlightKind.ARGUMENT, posPerType);
			DVTHlUtils.addHighlight(document, 724, HighlightKind.TYPE, posPerType);
			DVTHlUtils.addHighlight(document, 781, HighlightKind.FIELD, posPerType);
			DVTHlUtils.addHighlight(document, 790, HighlightKind.ARGUMENT, posPerType);
			DVTHlUtils.addHighlight(document, 817, HighlightKind.OUT_PORT, posPerType);
			DVTHlUtils.addHighlight(document, 842, HighlightKind.PORT, posPerType);
			DVTHlUtils.addHighlight(document, 867, HighlightKind.VARIABLE, posPerType);
			DVTHlUtils.addHighlight(document, 907, HighlightKind.LABEL, posPerType);
			DVTHlUtils.addHighlight(document, 918, HighlightKind.EVENT, posPerType);
			DVTHlUtils.addHighlight(document, 949, HighlightKind.CONSTANT, posPerType);
			// Positions are added only after all of them have been collected, then listeners are
			// notified, then the viewer's cached presentation is invalidated; this order lets the
			// redraw see the complete set.
			DVTHlUtils.addHighlightPositions(document, posPerType.values());	
			DVTHlUtils.fireHighlightChanged(document, null);
			fPreviewViewer.invalidateTextPresentation();	
						
		} catch (Exception e) {
			// Errors such as a position category failure or a null viewer are logged, and the
			// preview then shows the text without semantic highlights.
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * @see IThemePreviewContributor#getLanguage
	 */
	public String getLanguage() {
		// Language identifier this contributor reports to the theme preference machinery.
		return "SLN";
	}

	/**
	 * @see IThemePreviewContributor#getOverlayPreferenceStore
	 */
	public OverlayPreferenceStore getOverlayPreferenceStore() {
		// Always the instance created in the constructor, never a new store.
		return fOverlayStore;
	}

	/**
	 * Returns the plugin-only store, not the combined one the overlay wraps.
	 */
	public IPreferenceStore getPluginPreferenceStore() {
		return fPluginStore;
	}

	public String getPluginId() {
		// Fixed identifier string for this plugin, independent of the preference stores.
		return "ro.evvono.slndt";
	}

	@Override
	public void cancelPreview() {
		// Resets the style held by the shared SLNPluginConfig instance, not just the preview, so
		// any other user of that style also sees the defaults; the overlay store is not touched
		// here.
		SLNPluginConfig.getInstance().getStyle().resetToDefaults();
	}
	
	public Integer getPreviewOrderId() {
		return 4;
	}

	@Override
	public void updateBackground(Color background) {
		// Called possibly before createLanguagePreviewer; with no viewer yet there is nothing to
		// color.
		if(fPreviewViewer == null){
			return;
		}
		
		// The viewer can exist without a text widget, and the color call needs a widget.
		if(fPreviewViewer.getTextWidget() == null){
			return;
		}
		
		DVTColorUtil.INSTANCE.setBackground(fPreviewViewer.getTextWidget(), background, true);
		
	}

	@Override
	public Control getPreviewControl() {
		// Null until createLanguagePreviewer has run; afterwards the control created there.
		return previewControl;
	}

}

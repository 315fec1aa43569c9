/*
 * Builds the syntax-coloring preference page for SLN, whose main job is a read-only preview viewer
 * showing sample SLN code. createPreviewer wires the viewer to the plugin's combined preference
 * store and a source viewer configuration, loads the sample text from a class resource, prepares
 * the document and registers the viewer with ESourcePreviewerUpdater together with the inherited
 * overlay store. A fixed set of semantic highlight positions is then added so the preview also
 * shows semantic colors. performOk persists the plugin preferences before the base class finishes
 * the commit.
 */
package ro.evvono.slndt.ui.preferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.highlight.HighlightKind;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.edt.base.ui.editor.ESourceViewerConfiguration;
import ro.evvono.edt.base.ui.preferences.AbstractSyntaxPage;
import ro.evvono.edt.base.ui.preferences.ESourcePreviewerUpdater;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.ui.editor.SLNDocumentSetupParticipant;

public class SyntaxPage extends AbstractSyntaxPage {

	public SyntaxPage() {
		// The base syntax page receives the SLN plugin configuration, which ties this page to SLN
		// coloring settings.
		super(SLNPluginConfig.getInstance());
	}

	@Override
	public boolean performOk() {
		// Plugin preferences are saved first, and the superclass result is what the dialog gets
		// back.
		SLNDTPlugin.getInstance().savePreferences();
		return super.performOk();
	}
	
	/**
	 * Creates the preview for syntax coloring
	 */
	@Override
	protected Control createPreviewer(Composite parent) {
		// The second constructor argument is null; the same configuration instance is used both to
		// configure the viewer and to register it with the previewer updater.
		ESourceViewerConfiguration configuration = new ESourceViewerConfiguration( SLNPluginConfig.getInstance(), null);
		fPreviewViewer = new DVTPreviewSourceViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		fPreviewViewer.setPreferenceStore(SLNDTPlugin.getInstance().getCombinedPreferenceStore());
		fPreviewViewer.configure(configuration);
		fPreviewViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		// The preview only displays colors, so editing is turned off.
		fPreviewViewer.setEditable(false);
		
		String content = loadPreviewContentFromFile("ColorSettingsPreviewCode.sln");
		IDocument document = new Document( content );
		// The setup participant runs on the document before it is handed to the viewer, so the
		// viewer receives an already prepared document.
		SLNDocumentSetupParticipant docSetup = new SLNDocumentSetupParticipant();
		docSetup.setup(document);
		fPreviewViewer.setDocument(document);
		// The overlay store is inherited from AbstractSyntaxPage and is passed along with the
		// viewer and its configuration.
		ESourcePreviewerUpdater.registerPreviewer(SLNPluginConfig.getInstance(), fPreviewViewer, configuration, fOverlayStore);
		// This must run after fPreviewViewer is assigned and holds the document, because it ends
		// by invalidating that viewer's text presentation.
		addAllSemanticPositions(document);
		
		return fPreviewViewer.getControl();
	}

	/**
	 * Reads a resource resolved relative to this class's package with the platform default
	 * charset, appending '\n' after every line, including the last; since readLine strips
	 * terminators, "a\r\nb" becomes "a\nb\n". If the resource is absent, getResourceAsStream
	 * returns null, the reader constructor throws, the error is logged and an empty string is
	 * returned.
	 */
	private String loadPreviewContentFromFile(String filename) {
		StringBuilder buffer = new StringBuilder(512);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append('\n');
			}
		} catch (Exception e) {
			// Any failure is logged rather than rethrown, so the caller still gets whatever text
			// was read before it.
			DVTLogger.INSTANCE.logError(e);
		}
		return buffer.toString();

	}

	/**
	 * add semantic highlight that you want to see in the preview.
	 */
	private void addAllSemanticPositions(IDocument document) {
		try {
			// Removing and re-adding the category drops positions from an earlier call, so
			// repeated runs do not pile up highlights.
			if (!document.containsPositionCategory("SEMANTIC_HIGHLIGHT")) {
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			} else{
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}
			
			// Positions are collected in this map first and added to the document in one batch
			// below.
			Map<Integer, Position> semanticItems = new HashMap<Integer, Position>();
			// The numbers are fixed literals, not computed from the loaded text; each call pairs
			// one with a HighlightKind.
			DVTHlUtils.addHighlight(document, 11, HighlightKind.CONSTANT, semanticItems);
			DVTHlUtils.addHighlight(document, 34, HighlightKind.CONSTANT, semanticItems);
			DVTHlUtils.addHighlight(document, 53, HighlightKind.CONSTANT, semanticItems);
			DVTHlUtils.addHighlight(document, 120, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 133, HighlightKind.FIELD, semanticItems);
			DVTHlUtils.addHighlight(document, 141, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 149, HighlightKind.METHOD, semanticItems);
			DVTHlUtils.addHighlight(document, 178, HighlightKind.FIELD, semanticItems);
			DVTHlUtils.addHighlight(document, 394, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 414, HighlightKind.CONSTANT, semanticItems);
			DVTHlUtils.addHighlight(document, 431, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 447, HighlightKind.EVENT, semanticItems);
			DVTHlUtils.addHighlight(document, 460, HighlightKind.FIELD, semanticItems);
			DVTHlUtils.addHighlight(document, 469, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 481, HighlightKind.PORT, semanticItems);
			DVTHlUtils.addHighlight(document, 515, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 539, HighlightKind.OUT_PORT, semanticItems);
			DVTHlUtils.addHighlight(document, 569, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 695, HighlightKind.METHOD, semanticItems);
			DVTHlUtils.addHighlight(document, 704, HighlightKind.ARGUMENT, semanticItems);
			DVTHlUtils.addHighlight(document, 724, HighlightKind.TYPE, semanticItems);
			DVTHlUtils.addHighlight(document, 781, HighlightKind.FIELD, semanticItems);
			DVTHlUtils.addHighlight(document, 790, HighlightKind.ARGUMENT, semanticItems);
			DVTHlUtils.addHighlight(document, 817, HighlightKind.OUT_PORT, semanticItems);
			DVTHlUtils.addHighlight(document, 842, HighlightKind.PORT, semanticItems);
			DVTHlUtils.addHighlight(document, 867, HighlightKind.VARIABLE, semanticItems);
			DVTHlUtils.addHighlight(document, 907, HighlightKind.LABEL, semanticItems);
			DVTHlUtils.addHighlight(document, 918, HighlightKind.EVENT, semanticItems);
			DVTHlUtils.addHighlight(document, 949, HighlightKind.CONSTANT, semanticItems);
			// Adding all positions, firing the change with a null argument and invalidating the
			// presentation, in that order, makes the viewer repaint with the new highlights.
			DVTHlUtils.addHighlightPositions(document, semanticItems.values());
			DVTHlUtils.fireHighlightChanged(document, null);
			
			fPreviewViewer.invalidateTextPresentation();
		} catch (Exception e) {
			// Errors are logged and swallowed, so createPreviewer still returns the viewer's
			// control.
			DVTLogger.INSTANCE.logError(e);
		}

	}
	
	
	
}

package ro.evvono.msdldt.ui.editor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.text.Region;
import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.highlight.SemanticHighlightManager;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;

/**
 * The M-SDL presentation reconciler colours an M-SDL document as the language server caches it
 * (LSEditorsManager.updatePresentationReconcilerPositions).
 */
class MSDLSourceViewerConfigurationTest {

	@Test
	void stringLiteralIsColouredAsAString() {
		String text = "scenario car.drive:\n    name: string = \"fast\"\n";
		LSDocument document = new LSDocument(text, "/msdl-presentation/a.sdl");
		new MSDLDocumentSetupParticipant().setup(document);
		MSDLSourceViewerConfiguration configuration = new MSDLSourceViewerConfiguration();
		// The reconciler is built without a viewer and is driven only through cachePresentation
		// below.
		DVTPresentationReconciler reconciler = (DVTPresentationReconciler) configuration.getPresentationReconciler(null);
		MSDLSourceViewerConfiguration.updatePresentationReconciler(reconciler);

		// The region covers the whole document, so the literal on the second line is included.
		reconciler.cachePresentation(new Region(0, document.getLength()), document);

		// Results are cached per file path, the one the document was created with.
		List<StyleRange> ranges = SemanticHighlightManager.CACHED_ALL_HIGHLIGHT_POSITIONS.get(document.getFilePath());
		assertNotNull(ranges);
		int literal = text.indexOf("\"fast\"");
		// The range must start at the opening quote and include both quotes: 6 characters for
		// "fast" in quotes.
		assertTrue(ranges.stream().anyMatch(r -> r.start == literal && r.length == "\"fast\"".length()), ranges.toString());
	}
}

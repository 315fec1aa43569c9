package ro.evvono.vlogdt.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.custom.StyleRange;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.editor.PresentationReconcilerCommon;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * The SystemVerilog editor's presentation reconciler colours a line as its partitions and code
 * scanner find it: the keyword, the string literal and the line comment each take their own
 * highlight colour.
 */
class VlogCodeScannerTest {

	@Test
	void coloursKeywordCommentAndString() {
		IPreferenceStore store = VlogPlugin.getInstance().getLspStore();
		// The three colours differ, so each assertion shows which highlight covered the offset.
		PreferenceConverter.setValue(store, "highlight.keyword.color", new RGB(200, 0, 0));
		PreferenceConverter.setValue(store, "highlight.string.color", new RGB(0, 200, 0));
		PreferenceConverter.setValue(store, "highlight.comment.color", new RGB(0, 0, 200));
		String line = "module m; string s = \"hi\"; // note\n";
		Document document = new Document(line);
		VlogSourceViewerConfiguration configuration = new VlogSourceViewerConfiguration();
		// The comment and the string get their own partitions only once the partitioner is
		// attached to the document.
		configuration.setDocumentPartitioner(document);

		List<StyleRange> ranges = new ArrayList<>();
		((PresentationReconcilerCommon) configuration.getReconciler())
				.computePresentation(new Region(0, line.length()), document).getAllStyleRangeIterator()
				.forEachRemaining(ranges::add);

		assertEquals(new RGB(200, 0, 0), colourAt(ranges, line.indexOf("module")));
		// In SystemVerilog, string is a keyword, so it takes the keyword colour like module.
		assertEquals(new RGB(200, 0, 0), colourAt(ranges, line.indexOf("string")));
		assertEquals(new RGB(0, 200, 0), colourAt(ranges, line.indexOf("\"hi\"")));
		assertEquals(new RGB(0, 0, 200), colourAt(ranges, line.indexOf("note")));
		// The module name m is not a keyword. The test only requires it not to have the keyword
		// colour; null passes.
		assertNotEquals(new RGB(200, 0, 0), colourAt(ranges, line.indexOf("m;")));
	}

	/**
	 * The first range whose [start, start + length) holds the offset. Null if no range covers it
	 * or the range has no foreground.
	 */
	private static RGB colourAt(List<StyleRange> ranges, int offset) {
		return ranges.stream().filter(r -> r.start <= offset && offset < r.start + r.length).findFirst()
				.map(r -> r.foreground == null ? null : r.foreground.getRGB()).orElse(null);
	}
}

/*
 * Sets up a JFace Document the way the SystemVerilog editor does and asks VlogWordFinder for the
 * word and region at an offset.
 */
package ro.evvono.vlogdt.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;

/**
 * The word at the caret, with the text used to look it up, in a document set up as the
 * SystemVerilog editor sets up its own.
 */
class VlogWordFinderTest {

	/** A caret at the start of a word takes the whole word, each of its characters once. */
	@Test
	void caretAtWordStartGivesTheWord() {
		Document document = new Document("assign y = count;\n");
		new VlogDocumentSetupParticipant().setup(document);

		// Offset 11 is the c of count in "assign y = count;", so the region starts at 11 and spans
		// the 5 letters.
		WordAtOffsetInfo info = VlogWordFinder.getInstance().findWordInfo(document, 11);

		assertEquals("count", info.getWord());
		assertEquals(11, info.getRegion().getOffset());
		assertEquals(5, info.getRegion().getLength());
	}
}

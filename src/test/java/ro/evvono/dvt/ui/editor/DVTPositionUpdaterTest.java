/*
 * Checks how DVTPositionUpdater moves a position in the SEMANTIC_HIGHLIGHT category when an edit
 * replaces text strictly inside that position.
 */
package ro.evvono.dvt.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.junit.jupiter.api.Test;

/**
 * A position of the semantic highlight category, updated as the e, PSS and MSDL document setups
 * register it, when the text inside it is edited.
 */
class DVTPositionUpdaterTest {

	@Test
	void editEndingBeforeTheLastCharacterGrowsThePosition() throws Exception {
		Document document = new Document("unit u {\n  x : int;\n};\n");
		// A JFace Document rejects positions in a category that has not been added, so the
		// category is registered first.
		document.addPositionCategory("SEMANTIC_HIGHLIGHT");
		document.addPositionUpdater(new DVTPositionUpdater("SEMANTIC_HIGHLIGHT"));
		// "x : int;"
		Position position = new Position(11, 8);
		document.addPosition("SEMANTIC_HIGHLIGHT", position);

		// "int" becomes "uint", just before the final ';'
		document.replace(15, 3, "uint");

		assertEquals(11, position.getOffset());
		// The offset stays at 11 and the length grows from 8 to 9, so the ';' stays covered.
		assertEquals(9, position.getLength());
		assertEquals("x : uint;", document.get(position.getOffset(), position.getLength()));
	}
}

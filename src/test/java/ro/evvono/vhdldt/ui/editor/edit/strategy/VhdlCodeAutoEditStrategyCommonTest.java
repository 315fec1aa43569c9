package ro.evvono.vhdldt.ui.editor.edit.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.jupiter.api.Test;

import ro.evvono.vhdldt.ui.editor.VhdlSourceViewerConfiguration;

/**
 * The line after an entity instantiation with a generic map and a port map is indented from the
 * line where the instantiation starts.
 */
class VhdlCodeAutoEditStrategyCommonTest {

	@Test
	void instantiationWithGenericAndPortMapStartsAtItsLabelLine() {
		IDocument document = new Document("architecture rtl of top is\nbegin\n    u1 : entity work.foo\n"
				+ "        generic map (W => 8)\n        port map (a => b);\n    x <= y;\nend architecture;\n");
		new VhdlSourceViewerConfiguration(null).setDocumentPartitioner(document);

		assertEquals(2, new VhdlCodeAutoEditStrategyCommon(null, null).adjustIndentLine(document, 4));
	}
}

/*
 * Checks two diff algorithms' full diff between a P document (previous) and its generated document
 * (current). Each changed block should become one PreprocMacro with offsets into the P text and
 * the generated replacement text. The two cases are edge positions: an insertion at offset 0 and
 * an insertion into an empty P text.
 */
package ro.evvono.dvt.model.preproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;

/**
 * The full diff between a P file and its generated file gives one macro per changed block, also
 * when the change is at the first line or the P file has no text.
 */
class PreprocFullDiffTest {

	/**
	 * Wraps both texts in JFace Documents, with the previous one as the P side, and runs the full
	 * diff with a monitor that reports nothing.
	 */
	private static List<PreprocMacro> diff(IDiffAlgorithm algorithm, String previous, String current) throws Exception {
		return algorithm.computeFullDiff(new PreprocDiffWrapper().withPreviousDocument(new Document(previous))
				.withCurrentDocument(new Document(current)), new NullProgressMonitor());
	}

	@Test
	void lineAddedBeforeFirstLineGivesMacro() throws Exception {
		// "a\n" is inserted ahead of "b\nc\n", so the macro is an empty P range at 0..0 whose
		// replacement is "a", without its line break.
		List<PreprocMacro> macros = diff(DifflibDiffAlgorithm.INSTANCE, "b\nc\n", "a\nb\nc\n");

		assertEquals(1, macros.size());
		assertEquals(0, macros.get(0).getPStartOffset());
		assertEquals(0, macros.get(0).getPEndOffset());
		assertEquals("a", macros.get(0).getReplacement());
	}

	@Test
	void lineAddedToEmptyFileGivesMacro() throws Exception {
		// The Google algorithm gets an empty P text, where the only possible offset is 0.
		List<PreprocMacro> macros = diff(GoogleDiffAlgorithm.INSTANCE, "", "a\n");

		assertEquals(1, macros.size());
		assertEquals(0, macros.get(0).getPStartOffset());
		assertEquals("a", macros.get(0).getReplacement());
	}
}

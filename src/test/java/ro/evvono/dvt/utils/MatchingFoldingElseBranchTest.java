package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.text.Document;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.SubType;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition.Type;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

/**
 * Go to matching begin/end from an `endif: the else branch folds (marked ELSEIF, as the
 * preprocessor rule adds them) are skipped and the region reaches back to the `ifdef.
 */
public class MatchingFoldingElseBranchTest {

	@Test
	public void endifMatchesIfdefAcrossElse() throws Exception {
		String text = "`ifdef A\nx\n`else\ny\n`endif\n";
		Document doc = new Document(text);
		String category = DVTDocumentUtilsCommon.FOLDING_POSITION_CATEGORY;
		doc.addPositionCategory(category);
		int ifdef = text.indexOf("ifdef");
		int els = text.indexOf("else");
		int endif = text.indexOf("endif");
		doc.addPosition(category, new DVTFoldingPosition(ifdef, 5, Type.IFDEF, SubType.START));
		// The else carries two positions at one offset: the END closing the ifdef branch and the
		// START opening the else branch, both marked ELSEIF.
		doc.addPosition(category, new DVTFoldingPosition(els, 4, Type.IFDEF, SubType.END, DVTFoldingPosition.ELSEIF));
		doc.addPosition(category, new DVTFoldingPosition(els, 4, Type.IFDEF, SubType.START, DVTFoldingPosition.ELSEIF));
		doc.addPosition(category, new DVTFoldingPosition(endif, 5, Type.IFDEF, SubType.END));

		// The offset lies one character into the word endif, not at its start.
		MatchBeginEndPositionInfo info = DVTDocumentUtilsCommon.findMatchingFolding(endif + 1, doc, VlogWordFinder.getInstance());

		assertEquals(SubType.END, info.getSubType());
		// The region starts at the ifdef, not at the else between them.
		assertEquals(ifdef, info.getRegion().getOffset());
	}
}

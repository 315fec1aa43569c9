/*
 * Turns an action block definition into editor ranges, one for each innermost nested action block
 * rather than one for the whole block. computeRanges walks the block tree through
 * collectLeafBlocks, then passes each leaf to toRange. toRange reads the leaf's offsets against
 * the file's document and drops any leaf whose end does not come after its start.
 */
package ro.evvono.dvt.ls.ai.exploratory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;

public class AIExploratoryActionBlockDefRangeComputer extends IAIExploratoryRangeComputer {

	@Override
	public List<Range> computeRanges(IRfDefElement element, IRfFileDef fileDef) {

		// Any other kind of element yields an empty, unmodifiable list rather than null.
		if (!(element instanceof RfActionBlockDef)) {
			return Collections.emptyList();
		}
		RfActionBlockDef actionBlockDef = (RfActionBlockDef) element;
		List<Range> ranges = new ArrayList<>();
		// Leaves come back depth-first, in the order the children iterate, so the ranges keep that
		// order.
		List<RfActionBlockDef> leafBlocks = collectLeafBlocks(actionBlockDef);
		for (RfActionBlockDef leafBlock : leafBlocks) {
			Range range = toRange(leafBlock, fileDef);
			if (range == null) {
				continue;
			}
			ranges.add(range);
		}
		return ranges;
	}

	private List<RfActionBlockDef> collectLeafBlocks(RfActionBlockDef actionBlockDef) {
		List<RfActionBlockDef> leafBlocks = new ArrayList<>();
		Collection<RfDefElement> children = actionBlockDef.getChildren();
		// A block with null or no children is itself a leaf. A block whose children include no
		// action blocks contributes nothing, not even itself.
		if (children == null || children.isEmpty()) {
			leafBlocks.add(actionBlockDef);
			return leafBlocks;
		}
		for (Iterator<RfDefElement> iterator = children.iterator(); iterator.hasNext();) {
			RfDefElement child = iterator.next();
			if (!(child instanceof RfActionBlockDef)) {
				continue;
			}
			leafBlocks.addAll(collectLeafBlocks((RfActionBlockDef) child));
		}
		return leafBlocks;
	}

	Range toRange(RfActionBlockDef def, IRfFileDef fileDef) {

		int startOffset = def.getStartOffset();
		int endOffset = def.getEndOffset();

		IDocument document = AIUtils.getInstance().getDocument(fileDef);

		Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
		Position endPos = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);

		if (endPos.getLine() < startPos.getLine()
				|| endPos.getLine() == startPos.getLine() && endPos.getCharacter() <= startPos.getCharacter()) {
			// The end does not come after the start; don't add it to the result set.
			return null;
		}

		return new Range(startPos, endPos);
	}
}

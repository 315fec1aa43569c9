/*
 * Gives an instance definition one range that starts at its label, not at its start offset, and
 * runs to one past its end offset. Both offsets become positions in the file's document, and an
 * empty or inverted span yields no range.
 */
package ro.evvono.dvt.ls.ai.exploratory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInstanceDef;

public class AIExploratoryInstanceDefRangeComputer extends IAIExploratoryRangeComputer {

	@Override
	public List<Range> computeRanges(IRfDefElement element, IRfFileDef fileDef) {

		if (!(element instanceof RfInstanceDef)) {
			return Collections.emptyList();
		}
		RfInstanceDef instanceDef = (RfInstanceDef) element;
		// Language server protocol range ends are exclusive, so adding one puts the character at
		// the end offset inside the range; for example, label start 10 and end 24 cover offsets 10
		// up to 25.
		int startOffset = instanceDef.getLabelStartOffset();
		// one past the element's end offset
		int endOffset = instanceDef.getEndOffset() + 1;

		IDocument document = AIUtils.getInstance().getDocument(fileDef);

		Position startPos = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
		Position endPos = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);
		if (endPos.getLine() < startPos.getLine()
				|| endPos.getLine() == startPos.getLine() && endPos.getCharacter() <= startPos.getCharacter()) {
			// The end does not come after the start; don't add it to the result set.
			return Collections.emptyList();
		}

		return Arrays.asList(new Range(startPos, endPos));
	}
}

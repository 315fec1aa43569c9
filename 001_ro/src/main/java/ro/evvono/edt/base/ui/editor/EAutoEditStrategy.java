/*
 * Adds a check to the common auto-edit strategy. When a line break is typed right after a '}' that
 * closes an empty '{}' block, it proposes inserting ';' after that '}'. The proposal is a single
 * LSP TextEdit with an empty range, so applying it is a pure insertion.
 */
package ro.evvono.edt.base.ui.editor;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;

public class EAutoEditStrategy extends EAutoEditStrategyCommon {

	public EAutoEditStrategy(IEPluginConfig pluginConfig,
			ISourceViewer sourceViewer,
			ESourceViewerConfiguration eViewerSourceConfig) {
		super(pluginConfig, sourceViewer, eViewerSourceConfig);
	}

	/**
	 * Returns an edit inserting ';' after the '}' that closes an empty block
	 * "{}", or null when no such edit applies.
	 */
	public List<? extends TextEdit> computeSemicolonEdits(IDocument document,
			DocumentCommand command) {
		String insertText = command.text;
		// The length limit of two admits two-character delimiters such as "\r\n" but excludes
		// longer pasted text.
		if (insertText.length() <= 2 && DVTDocumentCommon.isLineDelimiter(document, insertText)) {
			// The returned array holds the non-whitespace character at index 0 and its offset at
			// index 1, both within the "__e_partitioning" partitions.
			Object[] contentTypeAndOffset = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document,
					command.offset, true, "__e_partitioning");

			char leadingContent = (char) contentTypeAndOffset[0];
			int startOffset = (int) contentTypeAndOffset[1];

			char lastNonSpaceBefore = DVTDocumentUtils.findNextNonWhitespaceChar(document,
					startOffset - 1, "__e_partitioning", false);
			char followingContent = TextUtils.getCharAt(document,
					startOffset + 1);

			// Example: in "a {}" with '}' found at offset 3 and '{' as the previous non-space
			// character, the character at offset 4 is checked; unless it is '}' or ';', ';' is
			// inserted at offset 4. An existing ';' stops the edit, so pressing Enter again adds
			// nothing.
			if (lastNonSpaceBefore == '{'
					&& leadingContent == '}'
					&& followingContent != '}'
					&& followingContent != ';') {

				Position endPos = LSUtils.INSTANCE.convertOffsetToPosition(
						document, startOffset + 1);
				return Collections.singletonList(new TextEdit(new Range(endPos,
						endPos), ";"));
			}
		}
		// Callers get null, not an empty list, when no edit applies.
		return null;
	}
}

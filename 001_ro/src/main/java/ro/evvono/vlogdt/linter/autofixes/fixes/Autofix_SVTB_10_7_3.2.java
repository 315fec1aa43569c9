/*
 * Deletes the delay expressions reported by hits, either alone or together with the action block
 * they begin. Each hit must carry an SVTBIssues as its primary info and must have no reparse info;
 * otherwise it is reported as unfixable. findHashStart walks back from the issue offset to the
 * leading '#' or '##', and that offset selects the enclosing scope element. The kind of action
 * block then decides whether deleteIssueRange removes just the delay and its ';', or applyHits
 * deletes the whole block. A BadLocationException is logged and ends processing of all remaining
 * hits.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.SVTBIssues;

public class Autofix_SVTB_10_7_3 extends VerissimoAutofix {

	public Autofix_SVTB_10_7_3(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile document, IDocument editor) {
		if (hits == null || hits.isEmpty()) {
			return;
		}

		try {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
				if (additionalInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				if (!(additionalInfo.getPrimaryInfo() instanceof SVTBIssues)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				SVTBIssues issue = (SVTBIssues) additionalInfo.getPrimaryInfo();

				// Any reparse info marks the hit unfixable with the macro-call message before any
				// editor offset is read.
				if (issue.getReparseInfo() != null) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("it is used inside a macro call");
					addError(error);
					continue;
				}

				// The scope lookup uses the first '#' rather than the issue offset, so a delay
				// written as '# 5' or '## 5' is located where the delay begins.
				int hashStart = findHashStart(issue, editor);

				// check if parent is action block
				IRfScopeElement element = RfBatchUtils.getScopeElementAt(getRfProject(),
						hit.getSourceFile(), hashStart);
				// Outside an action block only the delay itself is deleted (the else branch). A
				// block definition whose named element is not an RfActionBlock is skipped with
				// neither an edit nor an error.
				if (element instanceof RfActionBlockDef) {
					RfActionBlockDef blockDef = (RfActionBlockDef) element;
					Object namedElement = blockDef.getNamedElement();
					if (!(namedElement instanceof RfActionBlock)) {
						continue;
					}
					RfActionBlock actionBlock = (RfActionBlock) namedElement;

					// With begin/end the block keeps its body, so only the delay is removed.
					if (actionBlock.hasBeginEnd()) {
						// delete issue
						deleteIssueRange(issue, editor, document, hit);
						continue;
					}

					// an 'if' followed by 'else' is unfixable
					if (actionBlock.isIf()) {
						// Reads the first token after the block's end offset. Deleting the whole
						// 'if' would leave a following 'else' without its 'if'.
						Object[] temp = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(editor,
								actionBlock.getEndOffset(), true);
						String nextToken = (String) temp[1];
						if ("else".equals(nextToken)) {
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
					}
					// An always block is never deleted whole; only its delay goes.
					if (actionBlock.isAlways()) {
						// delete issue
						deleteIssueRange(issue, editor, document, hit);
						continue;
					}

					// delete the entire action block
					int start = VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset(actionBlock,
							editor);

					// The text from the start of the block's content up to the first '#' decides
					// whether the delay is the first thing in the block.
					int foreachContentStartLocation = VerissimoAutofixEditsUtils.INSTANCE
							.getContentStartOffsetInsideScope(actionBlock, editor);
					// Example: for a body '#5 x = 1;' the text before '#' is empty, so the whole
					// block goes; for a body 'y = 0; #5 ...' only the delay is removed.
					if (!editor.get(foreachContentStartLocation,
							findHashStart(issue, editor) - foreachContentStartLocation).trim().isEmpty()) {
						// some text between the block content start and the first '#', delete only the delay
						deleteIssueRange(issue, editor, document, hit);
						continue;
					}

					// The block deletion runs from the label start offset found above to the
					// definition's end offset.
					int end = blockDef.getEndOffset();

					addEdit(hit, document, new DeleteEditParameters(this, start, end - start));
				} else {
					deleteIssueRange(issue, editor, document, hit);
				}

			}

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the offset of the first '#' before the delay value. It returns -1 for a null issue,
	 * or the plain issue offset if a read goes out of bounds. When the issue already starts at
	 * '#', one more '#' before it is accepted ('##'); otherwise up to two '#' are searched
	 * backward, skipping whitespace. Example: for '## 5' with the issue at '5', the first search
	 * finds the second '#', the second search finds the first, and that first offset is returned.
	 */
	private int findHashStart(SVTBIssues issue, IDocument editor) {
		if (issue == null) {
			return -1;
		}
		try {
			int start = issue.getOffset();
			if (editor.getChar(start) == '#') {
				// \t#\n# DELAY[]
				int previousHashStart = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(
						editor, start - 1, true);
				if (editor.getChar(previousHashStart) == '#') {
					start = previousHashStart;
				}
			} else {
				// #DELAY
				// check for ## or #
				int hashStart = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(editor,
						start - 1, true);
				if (editor.getChar(hashStart) == '#') {
					start = hashStart;
				}

				// check for ## or #
				hashStart = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(editor,
						start - 1, true);
				if (editor.getChar(hashStart) == '#') {
					start = hashStart;
				}
			}

			return start;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return issue.getOffset();
	}

	/**
	 * Deletes the issue text, any '#' prefix not already inside info, and a following ';'. How
	 * many '#' are looked for depends on info: none if it starts with '##', one if it starts with
	 * '#', and up to two otherwise.
	 */
	private void deleteIssueRange(SVTBIssues issue, IDocument editor, IFile document,
			OVMComplianceCheckHit hit) {
		int start = issue.getOffset();
		String info = issue.getInfo();
		int end = start + info.length();
		// find # start charaters
		if (info.startsWith("##")) {
			// nothing to do
		} else if (info.startsWith("#")) {
			// check if previous char is # and extend selection
			Object[] temp = DVTDocumentUtils.findNonWhitespaceCharAndOffset(editor, start - 1, false, "__vlog_partitioning");
			Character previousChar = (Character) temp[0];
			if (previousChar == '#') {
				start = (Integer) temp[1] - 1;
			}
		} else {
			// check if previous char is # and extend selection
			Object[] temp = DVTDocumentUtils.findNonWhitespaceCharAndOffset(editor, start - 1, false, "__vlog_partitioning");
			Character previousChar = (Character) temp[0];
			if (previousChar == '#') {
				start = (Integer) temp[1] - 1;
				// check another # before
				temp = DVTDocumentUtils.findNonWhitespaceCharAndOffset(editor, start - 1, false, "__vlog_partitioning");
				previousChar = (Character) temp[0];
				if (previousChar == '#') {
					start = (Integer) temp[1] - 1;
				}
			}
		}

		// find semicolon end if any
		Object[] temp = DVTDocumentUtils.findNonWhitespaceCharAndOffset(editor, end, true, "__vlog_partitioning");
		Character nextChar = (Character) temp[0];
		if (nextChar == ';') {
			end = (Integer) temp[1] + 1;
		}
		addEdit(hit, document, new DeleteEditParameters(this, start, end - start));
	}
}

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

/**
 * delete the whole ordered actionBlock as we do not need it anymore
 */
public class Autofix_SVTB_10_7_3 extends VerissimoAutofix {

	public Autofix_SVTB_10_7_3(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	/**
	 * Hits whose info is missing or not an SVTBIssues become UNFIXABLE errors; a
	 * BadLocationException stops the remaining hits of this call, since the try surrounds the
	 * whole loop.
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		try {
			for (OVMComplianceCheckHit hit : hits) {
				VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
				if (autofixInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				Object autofixInfoObj = autofixInfo.getElement();
				if (autofixInfoObj instanceof SVTBIssues) {
					SVTBIssues issue = (SVTBIssues) autofixInfoObj;
					// Text produced by a macro expansion is not edited in place, so such hits are
					// reported with a reason instead.
					if (issue.getReparseInfo() != null) {
						VerissimoAutofixError error = new VerissimoAutofixError(hit,
								VerissimoAutofixErrorType.UNFIXABLE);
						error.setDetail("it is used inside a macro call");
						addError(error);
						continue;
					}
					// determine the start of the action block(#,##,#(,##(,...)
					int startOffset = getHashStartOffset(issue, document);
					// identify the action block
					IRfScopeElement orderedBlock = RfBatchUtils.getFileScope(getRfProject(), hit.getPath(), startOffset);
					if (orderedBlock instanceof RfActionBlockDef) {
						Object namedElement = ((RfActionBlockDef) orderedBlock).getNamedElement();
						if (!(namedElement instanceof RfActionBlock)) {
							// A definition without an RfActionBlock is skipped silently, with no
							// edit and no error.
							continue;
						}
						RfActionBlock actionBlock = (RfActionBlock) namedElement;
						// With begin/end the block keeps its own delimiters, so removing only the
						// hash prefix leaves valid code.
						if (actionBlock.hasBeginEnd()) {
							// we can delete the hash(es) immediately
							deleteIssueText(issue, document, file, hit);
							continue;
						}
						//If the action block belongs to an if, it must not contain an else 
						if (actionBlock.isIf()) {
							int afterIndex = actionBlock.getEndOffset();
							Object[] nextToken = VerissimoAutofixEditsUtils.INSTANCE.getNextTextToken(document,
									afterIndex, true);
							// look if the next token is an else 
							if ("else".equals((String) nextToken[1])) {
								VerissimoAutofixError error = new VerissimoAutofixError(hit,
										VerissimoAutofixErrorType.UNFIXABLE);
								addError(error);
								continue;
							}
						}
						// if the block is always, then we can delete the hash immediately
						if (actionBlock.isAlways()) {
							deleteIssueText(issue, document, file, hit);
							continue;
						}

						int labelStartOffset = VerissimoAutofixEditsUtils.INSTANCE
								.getActionBlockLabelStartOffset(actionBlock, document);

						// check if after the label we can find any non-whitespace character until the start of the
						// hash
						int contentStartOffset = VerissimoAutofixEditsUtils.INSTANCE
								.getContentStartOffsetInsideScope(actionBlock, document);
						int hashOffset = getHashStartOffset(issue, document);
						// Any text between the block content start and the first hash means other
						// statements precede it; deleting the whole block would lose them.
						if (!document.get(contentStartOffset, hashOffset - contentStartOffset).trim().isEmpty()) {
							// the action block contains statements before the hash
							// so only the hash(es) can be deleted
							deleteIssueText(issue, document, file, hit);
							continue;
						}

						// From here the block holds nothing before the hash, so everything from
						// the label start to the block end is deleted in one edit.
						int actionBlockEndOffset = ((RfActionBlockDef) orderedBlock).getEndOffset();
						int deleteLength = actionBlockEndOffset - labelStartOffset;
						addEdit(hit, file, new DeleteEditParameters(this, labelStartOffset, deleteLength));
					} else {
						// When the scope at the hash is not an action block definition, only the
						// hash text is removed.
						deleteIssueText(issue, document, file, hit);
					}

				} else {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * try to identify the hash start offset (#,##,#(,##()
	 */
	private int getHashStartOffset(SVTBIssues issue, IDocument document) {
		// Returns -1 for a null issue; on a bad offset it falls back to the issue's own offset.
		if (issue == null) {
			return -1;
		}
		int offset;
		try {
			offset = issue.getOffset();

			// Walks back over whitespace at most twice, so "# #" or "##" spread with spaces
			// resolves to the first hash.
			if (document.getChar(offset) != '#') {
				// currently we are inside the hash sign(s)
				// try to identify the first hash
				int locationBefore2 = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(
						document, offset - 1, true);
				if (document.getChar(locationBefore2) == '#') {
					//the issue is the second hash sign
					offset = locationBefore2;
				}
				//check whether we have one more hash in front
				int locationBefore3 = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(
						document, offset - 1, true);
				if (document.getChar(locationBefore3) == '#') {
					//the issue is the second hash sign
					offset = locationBefore3;
				}
			} else {
				// look back to see if there is a char separated by whitespace from the issue location
				int locationBefore2 = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(
						document, offset - 1, true);
				if (document.getChar(locationBefore2) == '#') {
					//the issue is the second hash sign
					offset = locationBefore2;
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return issue.getOffset();
		}

		return offset;
	}

	/**
	 * Deletes the hash text, reaching back to earlier hash signs for single-hash or non-hash info,
	 * and forward through a following semicolon.
	 */
	private void deleteIssueText(SVTBIssues issue, IDocument document, IFile file, OVMComplianceCheckHit hit) {
		int offset = issue.getOffset();
		String info = issue.getInfo();
		int length = info.length();
		int endOffset = offset + length;
		//remove the second hash as well
		if (info.startsWith("##")) {
			//do nothing
		} else if (info.startsWith("#")) {
			//look back to see if there is a char separated by whitespace from the issue location
			Object[] nextOffset = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, offset - 1, false,
					"__vlog_partitioning");
			if ((char) nextOffset[0] == '#') {
				//the issue is the second hash sign
				offset = (int) nextOffset[1] - 1;
			}
		} else {
			Object[] nextOffset = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, offset - 1, false,
					"__vlog_partitioning");
			if ((char) nextOffset[0] == '#') {
				//the issue is the second hash sign
				offset = (int) nextOffset[1] - 1;
				//check whether we have one more hash in front
				nextOffset = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, offset - 1, false,
						"__vlog_partitioning");
				if ((char) nextOffset[0] == '#') {
					//the issue is the second hash sign
					offset = (int) nextOffset[1] - 1;
				}

			}
		}

		//look forward to see if there is a semicolon after the issue location
		Object[] nextOffset = DVTDocumentUtils.findNonWhitespaceCharAndOffset(document, endOffset, true,
				"__vlog_partitioning");
		// Including the trailing semicolon avoids leaving an empty statement once the hash
		// expression is gone.
		if ((char) nextOffset[0] == ';') {
			//the semicolon at the end of the statement that ensued
			endOffset = (int) nextOffset[1] + 1;
		}

		// Length is measured from the possibly moved start, so it spans any hashes found backward.
		addEdit(hit, file, new DeleteEditParameters(this, offset, endOffset - offset));
	}
}

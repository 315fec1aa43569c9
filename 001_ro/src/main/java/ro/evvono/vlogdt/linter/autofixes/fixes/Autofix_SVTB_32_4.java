/*
 * Rewrites a flagged if/elsif/else chain into a case(1) statement by queuing text edits against
 * the document. For each hit, the chain arrives as a list of action blocks in source order.
 * case(1) is inserted at the start of the first label's line, and endcase at the line indexed by
 * the last block's end line, both with the first line's indentation. Each branch then has its
 * label turned into a case item (its condition plus a colon, or default:), and its body lines are
 * shifted one tab right. previousBlock carries the prior branch so that a label sharing a line
 * with the prior block's end can be split onto its own line.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;

public class Autofix_SVTB_32_4 extends VerissimoAutofix {
	public Autofix_SVTB_32_4(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		// A null or empty hit list leaves nothing to queue.
		if(hits == null || hits.isEmpty()) {
			return;
		}
		
		for(OVMComplianceCheckHit hit: hits) {
			VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();
			if (info==null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// Only the container is checked to be a List here; each item's type is checked in the
			// branch loop below.
			if(!(info.getElement() instanceof List<?>)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			List<RfActionBlock> blocks = (List<RfActionBlock>) info.getElement();
			// An empty list has no first or last block to anchor case and endcase to.
			if(blocks.isEmpty()) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			RfActionBlock previousBlock = null;
			RfActionBlock firstBlock = blocks.get(0);
			RfActionBlock lastBlock = blocks.get(blocks.size() - 1);
			
			// -1 marks a value that was not computed. A BadLocationException leaves at least one
			// of these at -1, and the check below turns that into an UNFIXABLE error instead of an
			// edit.
			int caseLine = -1;
			int offset = -1;
			int endOffset = -1;
			
			try {
				// caseLine is the line holding the first label, and offset is that line's start.
				// case(1) therefore goes before any leading whitespace, and the indentation is
				// added back from the indentation argument.
				caseLine = document.getLineOfOffset(VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset(firstBlock, document));
				offset = document.getLineOffset(caseLine);
				if(document.getNumberOfLines() < lastBlock.getEndLine() + 1) {
					endOffset = document.getLength();
				} else {
					endOffset = document.getLineOffset(lastBlock.getEndLine());
				}
			} catch(BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}

			if(caseLine == -1 || offset == -1 || endOffset == -1) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			// The first label line's leading whitespace becomes the indent of case and endcase;
			// case items get one extra tab on top of it.
			String indentation = VerissimoAutofixEditsUtils.INSTANCE.getIndentOfLine(caseLine, document);
			
			// Add case statement indented at the same level
			InsertEditParameters insertCaseStart = new InsertEditParameters(this, offset, "case(1)", indentation, "\n");
			addEdit(hit, file, insertCaseStart, true);
			
			// Add endcase statement indented at the same level
			InsertEditParameters insertCaseEnd = new InsertEditParameters(this, endOffset, "endcase", indentation, "\n");
			addEdit(hit, file, insertCaseEnd, true);
			
			// Items are iterated as Object so a non-block entry can be reported; the break
			// abandons this hit's remaining branches.
			for(Object obj: blocks) {
				if(!(obj instanceof RfActionBlock)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					break;
				}
				
				RfActionBlock block = (RfActionBlock) obj;
				int blockLabelOffset = VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset(block, document);
				// firstParenthesesOffset is treated as the position just past the condition's "(":
				// one is subtracted to give the matching search the "(" itself. Label deletions
				// end there, so the "(" is removed too. lastParenthesesOffset is the matching ")",
				// which later becomes the colon.
				int firstParenthesesOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", blockLabelOffset, document.getLength(), true);
				int lastParenthesesOffset = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(document, firstParenthesesOffset - 1, document.getLength());
				
				int blockStartLine = -1;
				int blockStartLineOffset = -1;
				
				try {
					blockStartLine = document.getLineOfOffset(blockLabelOffset);
					blockStartLineOffset = document.getLineOffset(blockStartLine);
				} catch(BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				
				if(blockStartLine == -1 || blockStartLineOffset == -1) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				// This is true when the previous block's end line number equals this label's line
				// index plus one. It is false for the first block, because previousBlock is still
				// null.
				boolean isOnSeparateLine = previousBlock != null && previousBlock.getEndLine() == blockStartLine + 1;
				
				if(block.isIf()) {
					if(isOnSeparateLine) {
						// Remove if label
						DeleteEditParameters deleteIfParameters = new DeleteEditParameters(this, blockLabelOffset, firstParenthesesOffset - blockLabelOffset);
						addEdit(hit, file, deleteIfParameters, true);
					} else {
						// Otherwise, everything from the line start through the "(" is replaced by
						// the case indentation plus one tab, so the line begins with the
						// condition.
						String isOnOwnLineRegex = "\t" + indentation;
						
						// Replace the label with the indentation of a case item
						ReplaceEditParameters replaceLabelAndParenthesesParameters = 
								new ReplaceEditParameters(this, blockStartLineOffset, firstParenthesesOffset - blockStartLineOffset, isOnOwnLineRegex);
						addEdit(hit, file, replaceLabelAndParenthesesParameters, true);
					}

					// Add colon
					ReplaceEditParameters addColonParameters = new ReplaceEditParameters(this, lastParenthesesOffset, 1, ":");
					addEdit(hit, file, addColonParameters, true);
				} else if(block.isElsIf()) {
					if(isOnSeparateLine && previousBlock != null) {
						// Remove elsif label
						DeleteEditParameters deleteElsIfParameters = new DeleteEditParameters(this, blockLabelOffset, firstParenthesesOffset - blockLabelOffset);
						addEdit(hit, file, deleteElsIfParameters, true);
						// Add new line after previous "end"
						ReplaceEditParameters replaceLabelAndParenthesesParameters = 
								new ReplaceEditParameters(this, previousBlock.getEndOffset(), 1, "\n" + "\t" + indentation);
						addEdit(hit, file, replaceLabelAndParenthesesParameters, true);
					} else {
						String isOnOwnLineRegex = "\t" + indentation;
						
						// Replace the label with the indentation of a case item
						ReplaceEditParameters replaceLabelAndParenthesesParameters = 
								new ReplaceEditParameters(this, blockStartLineOffset, firstParenthesesOffset - blockStartLineOffset, isOnOwnLineRegex);
						addEdit(hit, file, replaceLabelAndParenthesesParameters, true);
					}
					
					// Add colon
					ReplaceEditParameters addColonParameters = new ReplaceEditParameters(this, lastParenthesesOffset, 1, ":");
					addEdit(hit, file, addColonParameters, true);
					
					// Body re-indentation must start below the line that holds the "if" of this
					// branch's label, so blockStartLine is moved to that line.
					int ifLabelOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "if", blockLabelOffset, document.getLength(), true);
					int line = -1;
					try {
						line = document.getLineOfOffset(ifLabelOffset);
					} catch(BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
					}
					// Make sure body indentation is fixed for elsif branch as well
					blockStartLine = line;
				} else if(block.isElse()) {
					if(isOnSeparateLine && previousBlock != null) {
						// Add new line after previous "end"
						ReplaceEditParameters replaceLabelAndParenthesesParameters = 
								new ReplaceEditParameters(this, previousBlock.getEndOffset(), 1, "\n" + "\t" + indentation);
						addEdit(hit, file, replaceLabelAndParenthesesParameters, true);
						
						// Replace current "else" by "default"
						ReplaceEditParameters replaceElseParameters = 
								new ReplaceEditParameters(this, blockLabelOffset, 4, "else", "default:", null);
						addEdit(hit, file, replaceElseParameters, true);
					} else {
						// Replaces everything from the line start through the end of "else" (label
						// offset minus line start, plus 4 characters) with the case-item indent
						// and default:.
						ReplaceEditParameters replaceElseParameters = 
								new ReplaceEditParameters(this, blockStartLineOffset, 
										blockLabelOffset - blockStartLineOffset + 4, 
										"\t" + indentation + "default:");
						addEdit(hit, file, replaceElseParameters, true);
					}

				}
				
				// Make sure body of conditional branch is indented by one level
				for(int i = blockStartLine + 1; i < block.getEndLine(); i++) {
					try {
						InsertEditParameters parameters = new InsertEditParameters(this, document.getLineOffset(i), "\t");
						addEdit(hit, file, parameters, true);
					} catch(BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				
				// Remembered so the next branch can test whether its label shares a line with this
				// block's end, and can insert a newline after that end.
				previousBlock = block;
			}
		}
	}

}

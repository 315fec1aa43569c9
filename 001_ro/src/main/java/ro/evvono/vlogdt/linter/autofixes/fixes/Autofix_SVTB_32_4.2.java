/*
 * Rewrites an if / else if / else chain into a case(1) statement. The hit's payload is a list of
 * RfActionBlock, whose first element opens the chain and whose last closes it. The fix inserts
 * case(1) above the first branch and endcase after the last one. For each branch it strips the
 * keyword up to the condition and turns the closing parenthesis into a colon, or turns else into
 * default:, and then indents the branch body by one tab. prevIfBlockFound carries the previous
 * branch into the next iteration, so a branch that starts on the line where the previous one ends
 * can be split onto its own line. All offsets come from the unmodified document.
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

	@SuppressWarnings({ "rawtypes", "deprecation" })
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile ifile, IDocument document) {
		// A missing payload, a payload that is not a List, or an empty list each mark the hit
		// unfixable before any edit is added.
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
			if (additionalInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			if (!(additionalInfo.getObject() instanceof List)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			List listOfBlocks = (List) additionalInfo.getObject();
			if (listOfBlocks.isEmpty()) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			String txtToInsert = "";
			RfActionBlock prevIfBlockFound = null;
			Object first = listOfBlocks.get(0);
			Object last = listOfBlocks.get(listOfBlocks.size() - 1);
			int lineServingAsInsertLine = -1;
			int offsetForCaseInsert = -1;
			int lineForEndcaseInsert = -1;
			try {
				// The insert line is the line holding the first branch's label start, and case(1)
				// goes at the start of that line.
				lineServingAsInsertLine = document.getLineOfOffset(VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset((RfActionBlock) first, document));
				offsetForCaseInsert = document.getLineOffset(lineServingAsInsertLine);
				// The last block's getEndLine value is used directly as a document line index, so
				// endcase goes at the start of the line with that index.
				if (document.getNumberOfLines() < (((RfActionBlock) last).getEndLine() + 1) ) {
					/*
					 * if the if/else statement ends on the last line of the document then just take the document length
					 */
					lineForEndcaseInsert = document.getLength();
				} else {
					lineForEndcaseInsert = document.getLineOffset(((RfActionBlock) last).getEndLine());
				}
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			
			// Any of the three still at -1 means a BadLocationException was logged above, so the
			// hit is reported unfixable.
			if (lineServingAsInsertLine != -1 && offsetForCaseInsert != -1 && lineForEndcaseInsert != -1) {
				
				// The indent of the first branch's line is reused for case(1), for endcase and for
				// every branch head, which gets one extra tab.
				String sameLineIndent = VerissimoAutofixEditsUtils.INSTANCE.getIndentOfLine(lineServingAsInsertLine, document);
				
				addEdit(hit, ifile, new InsertEditParameters(this, 
						offsetForCaseInsert, 
						"case(1)", 
						sameLineIndent, 
						"\n"), true);
				
				addEdit(hit, ifile, new InsertEditParameters(this, 
						lineForEndcaseInsert,
						"endcase", 
						sameLineIndent, 
						"\n"), true);
				
				for (Object block : listOfBlocks) {
					// A non-block element stops the loop. Edits already added for case(1), endcase
					// and earlier branches remain.
					if (!(block instanceof RfActionBlock)) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						break;
					}
					
					RfActionBlock actionBlock = (RfActionBlock) block;
					
					int startBlockOffset = VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset(actionBlock, document);
					
					int startParenthsisOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", startBlockOffset, document.getLength(), true);
					
					// The matching-parenthesis search starts one position before the offset found
					// for '('. Ranges that end at startParenthsisOffset are built on that offset.
					int endParenthsisOffset = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(document, startParenthsisOffset - 1, document.getLength());
					
					int currentActionBlockLine = -1;
					int currentActionBlockOffset = -1;
					
					try {
						currentActionBlockLine = document.getLineOfOffset(startBlockOffset);
						currentActionBlockOffset = document.getLineOffset(currentActionBlockLine);
					} catch (BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
					}
					
					if (currentActionBlockLine == -1 || currentActionBlockOffset == -1) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
					
					boolean ifStartBlockOffsetOnNewLine = true;
					// A branch is treated as sharing a line when the previous branch's end line
					// equals this branch's zero-based line plus one, that is, when it starts on
					// the line where the previous branch ends, as in "end else if".
					if (prevIfBlockFound != null && prevIfBlockFound.getEndLine() == (currentActionBlockLine + 1)) {
						ifStartBlockOffsetOnNewLine = false;
					}
					
					if (actionBlock.isIf()){
						
						// On its own line, everything from the line start up to
						// startParenthsisOffset is replaced by a tab plus the indent. When sharing
						// a line, only the text from the label start up to that offset is deleted.
						if (ifStartBlockOffsetOnNewLine){
							addEdit(hit, ifile, new ReplaceEditParameters(this,
									currentActionBlockOffset,
									(startParenthsisOffset - currentActionBlockOffset), 
									"\t" + sameLineIndent), true);
						} else {
							addEdit(hit, ifile, new DeleteEditParameters(this,
									(startBlockOffset),
									(startParenthsisOffset - startBlockOffset)), true);
						}
						
						// replace ')' with :
						addEdit(hit, ifile, new ReplaceEditParameters(this,
								endParenthsisOffset, 1, ":"), true);
						
					} else if (actionBlock.isElsIf()) {
						
						if (ifStartBlockOffsetOnNewLine){
							addEdit(hit, ifile, new ReplaceEditParameters(this,
									currentActionBlockOffset,
									(startParenthsisOffset - currentActionBlockOffset), 
									"\t" + sameLineIndent), true);
						} else {
							addEdit(hit, ifile, new DeleteEditParameters(this,
									startBlockOffset,
									(startParenthsisOffset - startBlockOffset)), true);
							
							// The character at the previous branch's end offset becomes a newline
							// plus indent, which moves this branch onto its own line.
							addEdit(hit, ifile,
									new ReplaceEditParameters(this, prevIfBlockFound.getEndOffset(), 1, "\n" + "\t" + sameLineIndent), true);
						}
						
						// replace ')' with :
						addEdit(hit, ifile, new ReplaceEditParameters(this,
								endParenthsisOffset, 1, ":"), true);
						
						// find the 'if' following 'else' and continue from its line
						int startIfAfterElseBlockOffset = VerissimoAutofixEditsUtils.INSTANCE.
								getForwardOffsetFor(document, "if", startBlockOffset, document.getLength(), true);
						
						int lineOfStartIf = -1;
						try {
							lineOfStartIf = document.getLineOfOffset(startIfAfterElseBlockOffset);
						} catch (BadLocationException e) {
							DVTLogger.INSTANCE.logError(e);
						}
						
						// The tab loop below starts after the line of that 'if', so the head line
						// is not indented a second time when 'else' and 'if' are on separate
						// lines.
						currentActionBlockLine = lineOfStartIf;
						
					} else if (actionBlock.isElse()) {
						
						if (!ifStartBlockOffsetOnNewLine){
							addEdit(hit, ifile,
									new ReplaceEditParameters(this, prevIfBlockFound.getEndOffset(), 1, "\n" + "\t" + sameLineIndent), true);
							
							// The four characters at the label start, passed as "else", are
							// replaced with default:.
							addEdit(hit, ifile, new ReplaceEditParameters(this,
									startBlockOffset, 4, "else", "default:"), true);
							
						} else {
							// The range runs from the line start through the four characters of
							// else, so the leading whitespace and the keyword become a tab, the
							// indent and default:.
							addEdit(hit, ifile, new ReplaceEditParameters(this,
									currentActionBlockOffset,
									(startBlockOffset - currentActionBlockOffset + 4),
									"\t" + sameLineIndent + "default:"), true);
						}
						
					}
					
					// add tab to lines of action block - skip first line since we already have taken care of it
					for (int l = currentActionBlockLine + 1; l < actionBlock.getEndLine(); l++) {
						try {
							addEdit(hit, ifile,
									new InsertEditParameters(this, document.getLineOffset(l), "\t"), true);
						} catch (BadLocationException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
					
					// Remembered for the next branch's same-line test and for splitting at this
					// branch's end offset.
					prevIfBlockFound = actionBlock;
				}
				
			} else {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
		}
	}

}

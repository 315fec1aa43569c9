/*
 * Turns each lint hit into document edits that put the statement after an 'if' on its own line,
 * indented one level past the line holding the 'if' keyword. applyHits refuses a hit as unfixable
 * unless its autofix info holds an SVTBIssues element with no reparse info and an RfActionBlock
 * parent whose declaration is an RfActionBlockDef. It then picks one of two edit shapes from the
 * gap between the declaration's start line and the issue line. Both shapes take their indentation
 * from indentationFor. The allowLinesWithComments flag is read once in the constructor and is then
 * fixed for every hit.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.SVTBIssues;

/*
 * Moves the single line statement of an 'if' onto its own line, indented relative to the 'if'.
 * 
 * When allowLinesWithComments is set, the whitespace-only lines between the block content start
 * and the statement are also removed.
 */
public class Autofix_SVTB_1_5_2 extends VerissimoAutofix {
	
	/**
	 * Set from the check's "allowLinesWithComments" parameter. Its negation is passed to the
	 * backward non-whitespace search, and when it is true, blank lines before the statement are
	 * also deleted.
	 */
	private boolean allowLinesWithComments;
	
	public Autofix_SVTB_1_5_2(OVMComplianceCheck parentCheck, List<OVMComplianceCheckHit> hits) {
		super(parentCheck, hits);
		
		this.allowLinesWithComments = VerissimoAutofixUtils.getInstance().getBooleanParameter(parentCheck,"allowLinesWithComments");
	}
	
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hitList, IFile file, IDocument doc) {
		if(hitList == null || hitList.isEmpty()) {
			return;
		}
		
		// The loop sits inside the try, so one location or partitioning failure logs the exception
		// and ends the whole run: edits already added for earlier hits stay, and later hits get
		// neither edits nor errors.
		try {
			for(OVMComplianceCheckHit hit : hitList) {
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAutofixInfo();

				if(additionalInfo == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					
					continue;
				}
				
				Object svtbIssuesObj = additionalInfo.getElement();
				
				if(!(svtbIssuesObj instanceof SVTBIssues)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

					continue;
				}
				
				Object scopeObj = additionalInfo.getParentElement();
				
				if(!(scopeObj instanceof RfActionBlock)) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

					continue;
				}
				
				SVTBIssues svtbIssue = (SVTBIssues) svtbIssuesObj;
				
				// Hits whose issue carries reparse info are reported with a "macro call" message
				// instead of being edited.
				if(svtbIssue.getReparseInfo() != null) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit , VerissimoAutofixErrorType.UNFIXABLE);
					error.setMessage("it uses a macro call");
					addError(error);

					continue;
				}

				RfActionBlock scope = (RfActionBlock) scopeObj;
				
				if(scope.getDeclaration() instanceof RfActionBlockDef == false) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					
					continue;
				}
				
				// The issue line is 1-based, because the else branch converts it with ifLastLine -
				// 1 before calling getLineOffset.
				int ifStartLine = scope.getDeclaration().getStartLine();
				int ifLastLine = svtbIssue.getLine();
				
				// The offset of the 'if' found searching backward from the issue selects the line
				// whose indent becomes the base of the new indentation.
				int ifTokenOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "if", 0, svtbIssue.getOffset(), false);
				String indentation = "";
				int insertOffset = -1;
				int removeOffset = -1;
				
				if(ifStartLine + 1 < ifLastLine) {
					//the statement is not on the line right after the 'if' start (potential multiline expression)
					
					//the next offset is after the previous token (skipping the space and comments if needed)
					int nextOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(doc, svtbIssue.getOffset() - 1,
							!allowLinesWithComments) + 1;
					
					int blockContentOffset = VerissimoAutofixEditsUtils.INSTANCE.getContentStartOffsetInsideScope(scope, doc);
					
					// This is the partition type of the previous token's last character, so a
					// token inside a non-default partition, such as a comment, is not treated as
					// code.
					String nextContentType = ((IDocumentExtension3)doc).getContentType("__vlog_partitioning", nextOffset - 1, false);
					
					// Code that ends after the block content start and before the statement means
					// the 'if' and its statement are separated by other statements, so moving text
					// would be unsound.
					if(nextOffset > blockContentOffset && nextContentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
						//looks like we have other code statements between if and the single line statement
						
						VerissimoAutofixError error = new VerissimoAutofixError(hit ,VerissimoAutofixErrorType.UNFIXABLE);
						error.setMessage("other code statements were found between 'if' and the single line statement");
						
						addError(error);
						
						continue;
					}
					
					// The leading newline makes the replacement start a fresh line before the
					// indent.
					indentation = "\n" + indentationFor(doc, scope, ifTokenOffset);
					
					insertOffset = nextOffset;
					removeOffset = svtbIssue.getOffset();
					
					if(removeOffset < 0 || insertOffset < 0) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						
						continue;
					}
					
					// Replaces the whole gap between the previous token and the statement.
					// Example: a previous token ending at offset 40 gives insertOffset 41; with
					// the statement at 50, 9 characters become the newline plus indent.
					ReplaceEditParameters replaceEditParameters = new ReplaceEditParameters(this,
							insertOffset, removeOffset - insertOffset, indentation);
					
					addEdit(hit, file, replaceEditParameters);
					
					if(allowLinesWithComments) {
						//remove the whitespace-only lines between the block content start and the code line
						
						//offset of the line break preceding the code line
						int previousLineOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "\n",
								blockContentOffset, svtbIssue.getOffset() - 1, true, false, false);
						
						int lastPrevOffset;
						
						// Walks backward one line break at a time until it reaches the block
						// content start. Each pair of consecutive breaks bounds one line.
						while(previousLineOffset > blockContentOffset) {
							lastPrevOffset = previousLineOffset;
							
							previousLineOffset = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, "\n", blockContentOffset,
									previousLineOffset - 1, true, false, false);
							
							// When no earlier break exists after the block content start, the
							// search result is not above blockContentOffset, so no line is checked
							// and the loop ends.
							if(previousLineOffset > blockContentOffset) {
								//the offset is valid
								String text = doc.get(previousLineOffset, lastPrevOffset - previousLineOffset + 1);
								
								if(text.trim().isEmpty()) {
									// Deletes the earlier break and the blank line's content but
									// keeps the later break. Example: breaks at 30 and 34 with
									// spaces between give doc.get(30, 5), and the 4 characters
									// from offset 30 are deleted.
									DeleteEditParameters deleteEditParameters = new DeleteEditParameters(this, previousLineOffset, lastPrevOffset - previousLineOffset);
									
									addEdit(hit, file, deleteEditParameters);
								}
							}
						}
					}
				} else {
					// Same or next line: the edit replaces the leading whitespace of the issue
					// line, converted here to a 0-based line. Example: a line starting at offset
					// 100 with its first non-blank at 104 has 4 characters replaced by the indent.
					int offsetOfNextLine = doc.getLineOffset(ifLastLine - 1);

					int offsetOfNextNonWhitespace = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(doc, offsetOfNextLine, false);

					indentation = indentationFor(doc, scope, ifTokenOffset);

					insertOffset = offsetOfNextLine;
					removeOffset = offsetOfNextNonWhitespace;

					// A negative result from the offset helpers is treated as not found.
					if(removeOffset < 0 || insertOffset < 0) {
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));

						continue;
					}

					ReplaceEditParameters replaceEdit = new ReplaceEditParameters(this, insertOffset, removeOffset - insertOffset, indentation);
					addEdit(hit, file, replaceEdit);
				}
			}
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Builds the indent as the indent of the line holding indentationOffset followed by the
	 * scope's block indentation. Example: a line indent of "  " plus a block indent of "  " gives
	 * four spaces. It falls back to a tab when both are empty, and returns "" when the offset lies
	 * outside the document.
	 */
	private String indentationFor(IDocument doc, RfNamedElement scope, int indentationOffset) {
		try {
			int indentationLine = doc.getLineOfOffset(indentationOffset);
			
			String indentationStr = VerissimoAutofixEditsUtils.INSTANCE.getIndentOfLine(indentationLine, doc) + 
					VerissimoAutofixEditsUtils.INSTANCE.getBlockIndentation(doc, scope);
			
			if(indentationStr.isEmpty()) {
				indentationStr = "\t";
			}
			
			return indentationStr;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			
			return "";
		}
	}
}

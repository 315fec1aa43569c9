package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * Autofix that deletes a whole case item, both its values and its body, for each hit. Hits whose
 * text cannot be matched to a plain case item are reported as unfixable, and the document is left
 * unchanged for them.
 */
public class Autofix_SVTB_31_3_2 extends VerissimoAutofix {
	
	public Autofix_SVTB_31_3_2(OVMComplianceCheck complianceCheck, List<OVMComplianceCheckHit> hits) {
		super(complianceCheck, hits);
	}
	
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if(hits == null || hits.isEmpty()) {
			return;
		}
		for(OVMComplianceCheckHit hit : hits) {
			try {
				//get the line offset(start from 0)
				int lineOffset = document.getLineOffset(hit.getLine() - 1);
				//get the scope of the current offset (highlighted by hit)
				RfWNamedElementAndScope scopeInfo = RfUtils.getNamedElementAndScope(RfManager.getInstance().getVlogProject(getProject()), file,
						document, lineOffset, null);
				if(scopeInfo == null) {
					//the hit is not inside body
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				IRfScopeElement scopeElement = scopeInfo.getScope();
				if(!(scopeElement instanceof RfActionBlockDef)) {
					//the hit is not inside body
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				//the scope is an action block, but we need to get the specific action block enclosing the offset
				if(!(((RfActionBlockDef)scopeElement).getNamedElement() instanceof RfActionBlock)) {
					//the hit is not inside body
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				//special case for a case block - we need to find the case item inside the case block in which the current offset belongs to
				RfActionBlock actionBlock = (RfActionBlock)((RfActionBlockDef)scopeElement).getNamedElement();
				// When the scope is the case block itself, the first case item that starts after
				// the hit line is taken. A hit on the "case(...)" line therefore maps to the next
				// item.
				if(actionBlock.isCase()) {
					Collection<RfNamedElement> members = actionBlock.getMembers();
					if(members == null || members.isEmpty()) {
						// An empty case block is skipped without recording an error, unlike the
						// other unfixable paths.
						continue;
					}
					//stays null if no case item follows the hit line
					actionBlock = null;
					for(RfNamedElement member : members) {
						if(!(member instanceof RfActionBlock)) {
							continue;
						}
						if(member.getDeclaration().getStartOffset() > lineOffset) {
							actionBlock = (RfActionBlock) member;
							break;
						}
					}
				} else if(!actionBlock.isCaseItem()) {
					//the hit is not inside case item
					actionBlock = null;
				}
				if(actionBlock == null) {
					//the hit is not inside case item
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				/**
				 * The action block name is case item body, but we also need to check the case item values
				 * Example: 
				 * new_state: begin
				 * 	WAIT: begin
				 *  	leds1 = 2'b00;
				 *  	leds2 = 2'b00;
				 *  end
				 */
				//we continue with offsets calculation starting from action block start offset
				//we expect the action block start offset and end offset to be marking the body of the case item enclosing the hit start offset
				int bodyStart = actionBlock.getStartOffset();
				int bodyEnd = actionBlock.getEndOffset();
				
				//we find next non whitespace character wrapping upside the action block start offset around case item values ':'
				int valuesStartInCaseItem = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(document, bodyStart - 1);
				if(valuesStartInCaseItem == -1) {
					//the hit is not inside case item
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				//at this point we expect that character at the offset found above to be ':'
				if(document.getChar(valuesStartInCaseItem) != ':') {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				//we find the first non whitespace character wrapping upside the ':'
				int maxValueEndOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousNonWhitespaceCharacter(document, valuesStartInCaseItem - 1);
				if(maxValueEndOffset == -1) {
					//the hit is not inside case item
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				// This is made exclusive, so it points one past the last character of the value
				// text. For "WAIT:" it points at ':'.
				maxValueEndOffset ++;
				
				//we expect the maxValueEndOffset to be the end of case item values
				//we find the first whitespace character wrapping upside the maxValueEndOffset
				int valuesStart = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfPreviousWhitespace(document, maxValueEndOffset - 1, true);
				if(valuesStart == -1) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				//do not continue autofix execution if case item uses macro call!!!!!
				String caseItemValues = document.get(valuesStart + 1,
						maxValueEndOffset - valuesStart - 1);
				//the case values from document and case values from the model should be same since 
				//everywhere where macro call is used inside the case item this method will return false
				if(!caseItemValues.equals(actionBlock.getExpression())) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("the case item uses a macro call");
					addError(error);
					continue;
				}
				
				/*
				 * choose the garbage collector for removal at the end, default case
				 */
				//new_state: begin
				//	WAIT: begin
				//  	leds1 = 2'b00;
				//  	leds2 = 2'b00;
				//	end : WAIT  <-autofix garbage collector to be deleted
				//end :: new_state <-autofix garbage collector to be deleted
				
				String dataAfterBodyEnd = document.get(valuesStart,
						bodyEnd - valuesStart);
				// If the body text does not end in ';' or "end", the model's body end stops short
				// of the real statement end. The range is extended by one token, and the fix is
				// allowed only when that token is a macro whose expansion closes the statement.
				if(!(dataAfterBodyEnd.trim().endsWith(";") || dataAfterBodyEnd.trim().endsWith("end"))) {
					//choose the lower offset
					
					//new_state: begin
					//WAIT_ACK: begin
					//	case(done)    <--case item body end 
					//	`FIRST: begin
					//	end
					//	`SECOND: begin
					//	end
					//endcase : WAIT_ACK  <-autofix garbage collector to be deleted
					//end  <--case item body end - INVALID
					//end :: new_state <-autofix garbage collector to be deleted
				
					//first, we need to get next non whitespace character starting from bodyEnd
					int continuationStart = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, bodyEnd);
	
					//find the first whitespace character in continuation
					bodyEnd = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextWhitespace(document, continuationStart);
	
					String nonWhiteSpaceContinuation = document.get(continuationStart, bodyEnd - continuationStart);
					if(nonWhiteSpaceContinuation.startsWith("`")) {
						//to get the name of the macro we need to strip the first character which is "`" symbol
						nonWhiteSpaceContinuation = nonWhiteSpaceContinuation.substring(1);
						
						//get the macro zone associated with the case branch
						VlogMacroZone macroZone = actionBlock.getMacroZone();
						if(macroZone == null) {
							//can't find a macro with the given name, mark the hit as unfixable
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
						
						VlogMacroInfo macroInfo = macroZone.getMacroInfo(nonWhiteSpaceContinuation);
						if(macroInfo == null) {
							//can't find a macro with the given name, mark the hit as unfixable
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
						
						//get the text replacement and if it ends with ; or end then we continue the process
						//otherwise we mark the hit as unfixable
						List<StringReplace> macroReplacement = macroInfo.getMacroText().getReplacement();
						if(macroReplacement == null) {
							//the macro has no replacement text, mark the hit as unfixable
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
						
						boolean replacementEndsWithSemicolon = false;
						// Only one replacement piece needs to end with ';' or "end" for the
						// extension to be accepted. It does not have to be the last piece.
						for(StringReplace macroRepalcement : macroReplacement) {
							if(macroRepalcement.getString().trim().endsWith(";") || macroRepalcement.getString().trim().endsWith("end")) {
								//found a replacement that ends with semicolon or end
								replacementEndsWithSemicolon = true;
								break;
							}
						}
						
						if(!replacementEndsWithSemicolon) {
							//mark the hit as unfixable
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
					} else {
						//mark the hit as unfixable
						addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
						continue;
					}
				}
				
				//grab whitespaces without overlap
				DVTPair<Integer, Integer> result = VerissimoAutofixEditsUtils.INSTANCE
						.getStartAndEndOffsetGrabbingWhitespacesWithoutOverlap(valuesStart, bodyEnd, document);
				valuesStart = result.getKey();
				bodyEnd = result.getValue();
				
				addEdit(hit, file, new DeleteEditParameters(this, valuesStart, bodyEnd - valuesStart));
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

}

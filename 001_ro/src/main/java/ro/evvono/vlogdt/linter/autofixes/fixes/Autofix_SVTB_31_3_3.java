package ro.evvono.vlogdt.linter.autofixes.fixes;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.parser.SVTBIssues;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * Autofix that deletes a loop block, together with its label, for each hit. A for loop is refused
 * when removing it would drop writes to variables declared before the loop.
 */
public class Autofix_SVTB_31_3_3 extends VerissimoAutofix {
	
	public Autofix_SVTB_31_3_3(OVMComplianceCheck complianceCheck, List<OVMComplianceCheckHit> hits) {
		super(complianceCheck, hits);
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if(hits == null || hits.isEmpty()) {
			return;
		}
		for(OVMComplianceCheckHit hit : hits) {
			try {
				// The hit offset comes from the SVTBIssues attached to the hit, not from its line.
				// Hits without that info are skipped silently and no error is recorded.
				VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
				if(autofixInfo == null) {
					//no additional information provided
					continue;
				}
				Object value = autofixInfo.getElement();
				if(!(value instanceof SVTBIssues)) {
					//incorrect value provided
					continue;
				}
				
				//get the offset highlighted by the hit
				int startOffset = ((SVTBIssues)value).getOffset();
				//get the scope of the offset
				RfWNamedElementAndScope scopeInfo = RfUtils.getNamedElementAndScope(RfManager.getInstance().getVlogProject(getProject()), file,
						document, startOffset, null);
				if(scopeInfo == null) {
					//the hit is not inside body
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				IRfScopeElement scopeElement = scopeInfo.getScope();
				RfActionBlock actionBlock;
				if(scopeElement instanceof RfActionBlockDef) {
					// This cast assumes the named element of an RfActionBlockDef is always an
					// RfActionBlock. Any other element type throws ClassCastException, which is
					// not caught here.
					actionBlock = (RfActionBlock) ((RfActionBlockDef) scopeElement).getNamedElement();
					if(actionBlock.isLoop()){
						//we do nothing here
					} else if(actionBlock.getEnclosingScope() instanceof RfActionBlock && ((RfActionBlock)actionBlock.getEnclosingScope()).isLoop()) {
						//we found a loop as enclosing nested loops - we choose the most outside loop
						while(actionBlock.getEnclosingScope() instanceof RfActionBlock && ((RfActionBlock)actionBlock.getEnclosingScope()).isLoop()) {
							actionBlock = (RfActionBlock)actionBlock.getEnclosingScope();
						}
					}
				} else {
					// When the scope is not an action block, the first member action block that
					// starts at or after the hit line's start is used. Any member that is not an action
					// block adds an error, but the scan keeps going.
					Collection<RfNamedElement> members = ((RfDefElement) scopeElement).getNamedElement().getMembers();
					int lineOffset = document.getLineOffset(hit.getLine() - 1);
					actionBlock = null;
					for(RfNamedElement member : members) {
						if(!(member instanceof RfActionBlock)) {
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
						if(member.getDeclaration().getStartOffset() >= lineOffset) {
							actionBlock = (RfActionBlock) member;
							break;
						}
					}
				}
				
				if(actionBlock == null) {
					//scope wasn't found for the given offset
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				//if the action block changes values of variables declared outside the loop
				//we should not apply the autofix
				if(changesVariablesOutsideLoop(hit, value, actionBlock)) {
					VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					error.setDetail("it changes variables declared outside loop statement.");
					addError(error);
					continue;
				}
				
				startOffset = actionBlock.getStartOffset();
				int endOffset = actionBlock.getEndOffset();
				
				// The deletion starts at the label when there is one, while the body checks below
				// use the unlabeled start.
				int startOffsetWithLabel = VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset(actionBlock, document);
				
				//check whether the loop block text ends a statement
				String dataAfterBodyEnd = document.get(startOffset,
						endOffset - startOffset);
				// This mirrors the case-item fix: when the block does not end a statement, the
				// range extends to the next token. Before the macro check, the text including the
				// label is tested again.
				if(!(dataAfterBodyEnd.trim().endsWith(";") || dataAfterBodyEnd.trim().endsWith("end"))) {
					//first, we need to get next non whitespace character starting from bodyEnd
					int nextLexigalStartOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, endOffset);
	
					endOffset = nextLexigalStartOffset;
					//find the first whitespace character in continuation
					endOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextWhitespace(document, endOffset);
	
					dataAfterBodyEnd = document.get(startOffsetWithLabel, endOffset - startOffsetWithLabel);
					
					if(!(dataAfterBodyEnd.trim().endsWith(";") || dataAfterBodyEnd.trim().endsWith("end"))) {
						String nonWhiteSpaceContinuation = document.get(nextLexigalStartOffset, endOffset - nextLexigalStartOffset);
						if(nonWhiteSpaceContinuation.startsWith("`")) {
							//to get the name of the macro we need to strip the first character which is "`" symbol
							nonWhiteSpaceContinuation = nonWhiteSpaceContinuation.substring(1);
							
							//get the macro zone associated with the loop block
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
				}
				
				//grab whitespaces without overlap
				DVTPair<Integer, Integer> result = VerissimoAutofixEditsUtils.INSTANCE
						.getStartAndEndOffsetGrabbingWhitespacesWithoutOverlap(startOffsetWithLabel, endOffset, document);
				startOffsetWithLabel = result.getKey();
				endOffset = result.getValue();
				
				// The edit covers the label, the loop and the adjacent whitespace, as widened by
				// the call above.
				addEdit(hit, file, new DeleteEditParameters(this, startOffsetWithLabel, endOffset - startOffsetWithLabel));
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	/**
	 * Checks whether a for loop changes variables declared outside the loop statement, either
	 * by assignments or by passing them to writable arguments of method calls. Removing such a loop
	 * would change the behavior of the code.
	 * 
	 * @param hit the current hit
	 * @param value the offense information
	 * @param actionBlock the action block we verify
	 * @return true if the action block changes any variables declared outside it
	 */
	private boolean changesVariablesOutsideLoop(OVMComplianceCheckHit hit, Object value, RfActionBlock actionBlock) {
		// Only blocks reported as FOR are analysed. Every other loop kind counts as not changing
		// outer variables and is always deleted.
		if(!IRfActionBlockElement.BlockQualifier.FOR.name().equals(((SVTBIssues)value).getInfo())) {
			//only for loops are checked
			return false;
		}
		
		RfHidHolder hidHolder = actionBlock.getHidHolder();
		if(hidHolder == null) {
			return false;
		}
		Map<?, ?> hidObjectsMap = hidHolder.getHidObjectsMap();
		if(hidObjectsMap == null) {
			return false;
		}
		// The hid objects are looked up by the hit's file path. If none are recorded, the loop
		// counts as having no outside writes.
		ListContainer<IHidObject> hidObjects = (ListContainer<IHidObject>) hidObjectsMap.get(hit.getPath());
		if(hidObjects == null) {
			return false;
		}

		for (IHidObject hidObjectContainer : hidObjects) {
			if(hidObjectContainer instanceof RfHidOperator) {
				boolean changesValue = false;
				RfHidOperator hidOperator = (RfHidOperator) hidObjectContainer;
				// Only assignment, compound, nonblocking and increment or decrement operators
				// write their left value. Other operators are ignored.
				if(hidOperator.isAssignment() || hidOperator.isCompoundAssignment() || hidOperator.isNBAssignment() || hidOperator.isIncrementOrDecrement()) {
					changesValue = true;
				}
				if(!changesValue) {
					continue;
				}
				
				//now we check LHValue and if it is declared outside the loop, then we do not apply autofix
				IHidObject lhValue = hidOperator.getLHValue();
				if(!(lhValue instanceof RfHid)) {
					continue;
				}
				IRfNamedElement element = ((RfHid) lhValue).getElement();
				if(!(element instanceof RfNamedElement)) {
					continue;
				}
				IRfDefElement elementDef = ((RfNamedElement) element).getDeclaration();
				// "Declared outside" means the declaration ends before the loop starts. Variables
				// declared after the loop, or without a declaration, do not count.
				if(elementDef != null && elementDef.getEndOffset() < actionBlock.getStartOffset()) {
					return true;
				}
			} else if(hidObjectContainer instanceof IHid) {
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((IHid) hidObjectContainer);
				if(methodCalls == null || methodCalls.isEmpty()) {
					continue;
				}
				boolean byteChangedInMethod = false;
				//for each method call associated with the current hid object
				for (MethodCall methodCall : methodCalls) {
					// A call with an empty argument map is skipped; later calls, operators and hid
					// objects are still examined.
					if(methodCall.argumentValuesMap == null || methodCall.argumentValuesMap.isEmpty()) {
						continue;
					}
					Set<Map.Entry<IRfFieldElement, Set<IHid>>> entrySet = methodCall.argumentValuesMap.entrySet();
					if(entrySet == null || entrySet.isEmpty()) {
						return false;
					}
					for (Map.Entry<IRfFieldElement, Set<IHid>> entry : entrySet) {
						IRfNamedElement formalElement = entry.getKey();
						if(!(formalElement instanceof RfField)) {
							continue;
						}
						//we check the duty of formal argument
						boolean refDuty = false;
						RfField rfField = (RfField) formalElement;
						
						Set<IHid> valueHidSet = entry.getValue();
						if(valueHidSet == null || valueHidSet.isEmpty()) {
							continue;
						}
						//check whether any actual argument is declared outside the loop
						for (IHid valueHid : valueHidSet) {
							//refDuty: the formal argument is output, inout or non-const ref
							if(isWritable(rfField) || rfField.isInout()) {
								refDuty = true;
							} else {
								continue;
							}
							if(!(valueHid instanceof RfHid)) {
								continue;
							}
							IRfNamedElement element = ((RfHid) valueHid).getElement();
							if(!(element instanceof RfNamedElement)) {
								continue;
							}
							IRfDefElement elementDef = ((RfNamedElement) element).getDeclaration();
							if(elementDef != null && elementDef.getEndOffset() < actionBlock.getStartOffset()) {
								byteChangedInMethod = true;
								break;
							}
						}
						
						// byteChangedInMethod is not reset for each formal. It can still hold true
						// from an earlier formal in the same hid object when combined with refDuty
						// for this formal.
						if(refDuty && byteChangedInMethod) {
							//the call changes a variable declared outside the loop
							return true;
						}
					}
				}
			}
		}
	
		return false;
	}

	/**
	 * Is writable. If the task's formal argument is output or non-const ref then 
	 * we know that the data can be changed by the task, 
	 * foo(output byte a) begin
	 * 	a = 5;
	 * end
	 * 
	 * foo(arg.i);
	 * 
	 * @param rfField the rf field
	 * @return true if the formal argument is output or non-const ref
	 */
	private boolean isWritable(RfField rfField) {
		//output and non-const ref arguments can be written by the callee
		if(rfField.isOutput() || (rfField.isRef() && !rfField.isConstRef())) {
			return true;
		} else {
			return false;
		}
	}

}

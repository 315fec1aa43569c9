/*
 * Deletes a flagged loop. For each hit it resolves the scope at the issue offset and picks the
 * loop action block to remove. It refuses the fix when a FOR loop writes variables declared before
 * the loop, or when the block's end cannot be shown to finish with ';' or 'end'. Otherwise it adds
 * one delete edit from the block's label start to its end, widened by the edit helper. Refusals
 * are reported through addError as UNFIXABLE, while a BadLocationException is only logged, so that
 * hit gets neither an edit nor an error.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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

public class Autofix_SVTB_31_3_3 extends VerissimoAutofix {

	public Autofix_SVTB_31_3_3(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	/**
	 * Each hit is handled on its own, and every continue abandons only the current hit. Null or
	 * empty input produces no edits and no errors.
	 */
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile ifile, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}
		for (OVMComplianceCheckHit hit : hits) {
			try {
				VerissimoAutofixAdditionalInfo additionalInfo = hit.getAdditionalInfo();
				if (additionalInfo == null) {
					continue;
				}
				
				// Only an SVTBIssues payload carries the offset and qualifier text this fix needs.
				// A hit with any other payload, or with no additional info, is skipped without an
				// error.
				Object additionalInfoObj = additionalInfo.getObject();
				if (!(additionalInfoObj instanceof SVTBIssues)) {
					continue;
				}
				
				// Looks up the element and enclosing scope at the issue offset in the current
				// project's model. A null result means nothing is known at that position, so the
				// hit is unfixable.
				RfWNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(
						RfManager.getInstance().getRfProject(getProject()), ifile, document,
						((SVTBIssues) additionalInfoObj).getOffset(), null);
				if (namedElementAndScope == null){
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				IRfScopeElement fScopeElement = namedElementAndScope.getScope();
				RfActionBlock actionBlock = null;
				if (fScopeElement instanceof RfActionBlockDef) {
					actionBlock = (RfActionBlock) ((RfActionBlockDef) fScopeElement).getNamedElement();
					// When the scope's own block is not a loop, the walk climbs through directly
					// enclosing action blocks while they are loops, so the outermost loop of an
					// unbroken loop chain becomes the target. It stops at the first enclosing
					// block that is not a loop; a non-loop block whose parent is not a loop stays
					// the target unchanged.
					if (!actionBlock.isLoop()) {
						while (actionBlock.getEnclosingScope() instanceof RfActionBlock) {
							RfActionBlock enclosingBlock = (RfActionBlock) actionBlock.getEnclosingScope();
							if (enclosingBlock.isLoop()) {
								actionBlock = enclosingBlock;
							} else {
								break;
							}
						}
					}
				} else {
					// Otherwise the scope is treated as a definition; its first action-block
					// member that starts at or after the beginning of the violation line becomes the
					// target. This cast assumes the scope is an RfDefElement.
					Collection<RfNamedElement> namedElementMembers = ((RfDefElement) fScopeElement).getNamedElement().getMembers();
					int offsetOfLineWithNameViolation = document.getLineOffset(hit.getLine() - 1);
					for (RfNamedElement member : namedElementMembers) {
						// Each non-action-block member met before the target adds its own
						// UNFIXABLE error, yet the scan goes on. One hit can therefore collect
						// several errors and still produce an edit.
						if (!(member instanceof RfActionBlock)) {
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
						if (member.getDeclaration().getStartOffset() >= offsetOfLineWithNameViolation) {
							actionBlock = (RfActionBlock) member;
							break;
						}
					}
				}
				
				// Null here means the member scan found no action block starting at or after the
				// violation line.
				if (actionBlock == null) {
					addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
					continue;
				}
				
				/*
				 * if loop block also changes variables declared outside of loop
				 * block then we can't remove the loop. rule will still be
				 * a violation
				 */
				if (changesVariablesOutsideLoop(hit, additionalInfoObj, actionBlock)) {
					VerissimoAutofixError err = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
					err.setMessage("it changes variables declared outside loop statement.");
					addError(err);
					continue;
				}
				
				// These are absolute document offsets. The end offset may be moved below so that
				// it covers a token following the block.
				int actionBlockStartOffset = actionBlock.getStartOffset();
				int actionBlockEndOffset = actionBlock.getEndOffset();
				
				String textAtLoop = document.get(actionBlockStartOffset, actionBlockEndOffset - actionBlockStartOffset);
				
				boolean noSemicolon = false;
				
				// The deletion starts at the label's start offset rather than at the block start,
				// so a label in front of the loop is removed with it.
				int startOffsetOfLabel = VerissimoAutofixEditsUtils.INSTANCE.getActionBlockLabelStartOffset(actionBlock, document);
				
				if (textAtLoop.trim().endsWith(";") || textAtLoop.trim().endsWith("end")) {
					/*
					* if code block in loop block ends with ';' or 'end' we're good
					*/
				} else {
					 /*
					 * if not then we have to check the token following the block, which may be a macro
					 */
					noSemicolon = true;
					// Extends the range over the next token, from the first non-whitespace
					// character after the block to the whitespace after it. Because
					// actionBlockEndOffset is updated before the check, an accepted token is
					// deleted along with the block.
					int textTokenOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextNonWhitespaceCharacter(document, actionBlockEndOffset);
					int textTokenAfterEndOffset = VerissimoAutofixEditsUtils.INSTANCE.getOffsetOfNextWhitespace(document, textTokenOffset);
					actionBlockEndOffset = textTokenAfterEndOffset;
					String textToken = document.get(startOffsetOfLabel, textTokenAfterEndOffset - startOffsetOfLabel);
					/*
					 * if code block in loop block ends with a semicolon
					 * token then we're good
					 */
					if (textToken.trim().endsWith(";") || textToken.trim().endsWith("end")) {
						noSemicolon = false;
					} else {
						// Only the token itself is tested for a leading backtick. A macro call is
						// accepted when any segment of its replacement text, trimmed, ends with
						// ';' or 'end'.
						String tokenTxt = document.get(textTokenOffset, textTokenAfterEndOffset - textTokenOffset);
						if (tokenTxt.startsWith("`")) {
							String macroName = tokenTxt.substring(1);
							VlogMacroZone macroZone = actionBlock.getMacroZone();
							if (macroZone == null) {
								addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
								continue;
							}
							VlogMacroInfo macroInfo = macroZone.getMacroInfo(macroName);
							if (macroInfo == null) {
								addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
								continue;
							}
							List<StringReplace> replacements = macroInfo.getMacroText().getReplacement();
							if (replacements == null) {
								addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
								continue;
							}
							boolean endsWithSemicolon = false;
							for (StringReplace repl : replacements) {
								if (repl.getString().trim().endsWith(";") || repl.getString().trim().endsWith("end")) {
									endsWithSemicolon = true;
									break;
								}
							}
							if (endsWithSemicolon) {
								noSemicolon = false;
							}
						}
						
						// Still true when the token is neither terminated nor a macro with a
						// suitable replacement, so the hit is reported unfixable instead of being
						// deleted.
						if (noSemicolon) {
							addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
							continue;
						}
					}
				}
				// The helper returns the final start and end as a key/value pair, and the delete
				// length is their difference.
				DVTPair<Integer, Integer> startAndEndOffset = VerissimoAutofixEditsUtils.INSTANCE
						.getStartAndEndOffsetGrabbingWhitespacesWithoutOverlap(startOffsetOfLabel, actionBlockEndOffset,
								document);
				
				int startForDeleteOffset = startAndEndOffset.getKey();
				int endOffset = startAndEndOffset.getValue();
				
				addEdit(hit, ifile, new DeleteEditParameters(this, startForDeleteOffset, endOffset - startForDeleteOffset));
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Reports whether the loop writes state declared before it. Only issues whose info text equals
	 * the FOR qualifier name are examined, and a missing hid holder, map or entry for the hit's
	 * hid key answers false. Among the hid objects stored under that key, two cases answer true.
	 * One is an assignment, compound assignment or increment/decrement whose left-hand element is
	 * declared before the block. The other is a method call that binds such an element to an
	 * output, inout or non-const ref formal.
	 */
	@SuppressWarnings("unchecked")
	private boolean changesVariablesOutsideLoop(OVMComplianceCheckHit hit, Object additionalInfoObj,
			RfActionBlock actionBlock) {
		/*
		 * look into assignments and method calls of the loop and check if any of them change variables declared outside of action block
		 */
		String qualifInfo = ((SVTBIssues) additionalInfoObj).getInfo();
		if (!IRfActionBlockElement.BlockQualifier.FOR.name().equals(qualifInfo)){
			return false;
		}
		
		RfHidHolder hidHolder = actionBlock.getHidHolder();
		if (hidHolder == null){
			return false;
		}
		Map hidObjectsMap = hidHolder.getHidObjectsMap();
		if (hidObjectsMap == null){
			return false;
		}
		Object loopConditionHidKey = hit.getHidKey();
		// The map is raw, so its value for the hit's key is cast to a ListContainer of IHidObject.
		ListContainer<IHidObject> hidObjects = (ListContainer<IHidObject>) hidObjectsMap.get(loopConditionHidKey);
		if (hidObjects == null){
			return false;
		}
		for (IHidObject hidObj : hidObjects) {
			if (hidObj instanceof RfHidOperator) {
				RfHidOperator hidOp = (RfHidOperator) hidObj;
				boolean isVariableAssignment = hidOp.isAssignment() || hidOp.isCompoundAssign() || hidOp.isCompoundOperator() || hidOp.isIncrementOrDecrement();
				if (!isVariableAssignment) {
					continue;
				}
				Object lhObj = hidOp.getLHValue();
				if (!(lhObj instanceof RfHid)) {
					continue;
				}
				RfHid rhHid = (RfHid) lhObj;
				IRfNamedElement namedElemnt = rhHid.getElement();
				if (!(namedElemnt instanceof RfNamedElement)) {
					continue;
				}
				IRfDefElement decl = namedElemnt.getDeclaration();
				if (decl == null) {
					continue;
				}
				int declEndOffset = decl.getEndOffset();
				// "Before the block" means the declaration ends before the block starts. For
				// example, a declaration ending at offset 120 with the block starting at offset
				// 200 counts, while a declaration inside the loop ends after the block start and
				// is ignored.
				if (declEndOffset < actionBlock.getStartOffset()) {
					return true;
				}
			} else if (hidObj instanceof IHid) {
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls((IHid) hidObj);
				if (methodCalls != null && !methodCalls.isEmpty()) {
					for (MethodCall call : methodCalls) {
						// A call with no argument map is skipped, and later hid objects and calls
						// are still inspected.
						if (call.argumentValuesMap == null || call.argumentValuesMap.isEmpty()) {
							continue;
						}
						Set<Entry<IRfNamedElement, Set<IHid>>> entrySet = call.argumentValuesMap.entrySet();
						if (entrySet == null || entrySet.isEmpty()) {
							return false;
						}
						for (Entry<IRfNamedElement, Set<IHid>> callPair : entrySet) {
							IRfNamedElement argPointer = callPair.getKey();
							if (!(argPointer instanceof RfField)) {
								continue;
							}
							RfField argFieldPointer = (RfField) argPointer;
							Set<IHid> rhsHids = callPair.getValue();
							if (rhsHids == null || rhsHids.isEmpty()) {
								continue;
							}
							/*
							 * check if method call changes non-const parameters
							 */
							boolean isAssignment = isOutputOrNonConstRef(argFieldPointer) || argFieldPointer.isInout();
							if (!isAssignment) {
								continue;
							}
							boolean isDeclaredOutsideOfLoop = false;
							// One argument expression bound to an element declared before the
							// block is enough. The flag is never reset while scanning this entry.
							for (IHid rhHid : rhsHids) {
								if (!(rhHid instanceof RfHid)) {
									continue;
								}
								RfHid rhHidElem = (RfHid) rhHid;
								IRfNamedElement namedElemnt = rhHidElem.getElement();
								if (!(namedElemnt instanceof RfNamedElement)) {
									continue;
								}
								IRfDefElement decl = namedElemnt.getDeclaration();
								if (decl == null) {
									continue;
								}
								int declEndOffset = decl.getEndOffset();
								if (declEndOffset < actionBlock.getStartOffset()) {
									isDeclaredOutsideOfLoop = true;
								}
							}
							if (isAssignment && isDeclaredOutsideOfLoop) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * A formal can write the caller's variable when it is an output, or a ref without const. Inout
	 * is tested separately by the caller.
	 */
	private boolean isOutputOrNonConstRef(RfField fieldPtr) {
		return fieldPtr.isOutput() || (fieldPtr.isRef() && !fieldPtr.isConstRef());
	}

}

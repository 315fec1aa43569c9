package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Adds braces around the single-statement body reported by the check, for foreach, if/else and
 * operator-introduced statements. Any hit it cannot place an edit for is recorded as UNFIXABLE and
 * skipped.
 */
public class Autofix_SVTB_1_5_1 extends VerissimoAutofix {

	// keywords
	private static final String KEYWORD_FOREACH = "foreach";
	private static final String KEYWORD_IF = "if";
	private static final String KEYWORD_ELSE = "else";

	// ----------------------------------------------
	// Public methods
	// ----------------------------------------------

	public Autofix_SVTB_1_5_1(
			OVMComplianceCheck check,
			List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	// ----------------------------------------------
	// VerissimoAutofix implementation
	// ----------------------------------------------

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		if (hits == null || hits.isEmpty()) {
			return;
		}

		// iterate through hits
		for (OVMComplianceCheckHit hit : hits) {
			// get autofix info
			VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
			if (autofixInfo == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			// the info value should be an SVTBIssues holding the offset and the keyword of the block
			final Object infoValue = autofixInfo.getElement();
			if (!(infoValue instanceof SVTBIssues)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			
			SVTBIssues issueInfo = (SVTBIssues) infoValue;
			ReparseInfo reparseInfo = issueInfo.getReparseInfo();
			// Text that comes from a macro expansion cannot be edited at its source offsets, so
			// the hit is rejected and the macro name is given in the details.
			if (reparseInfo != null) {
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setDetail("it contains a macro call '" + reparseInfo.getLastReparseMacroName() + "'");
				addError(error);
				continue;
			}
			// get the offset from SVTBIssues
			final int offset = issueInfo.getOffset();
			// resolve the element at the given offset
			final IRfScopeElement scopeElement = RfBatchUtils.getFileScope(getRfProject(), hit.getPath(), offset);

			if (scopeElement == null) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			if (!(scopeElement instanceof RfConstraintDef || scopeElement instanceof RfActionBlockDef)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			// This cast is valid because line 93 has already admitted only the two Def types.
			final RfNamedElement namedElement = ((RfDefElement) scopeElement).getNamedElement();
			// now on the constraint definition or task/function
			final String keyword = issueInfo.getInfo();

			if (KEYWORD_FOREACH.equals(keyword)) {
				// handle foreach
				insertBlockBraces(file, document, hit, scopeElement, namedElement);
				// foreach is handled by scanning the text for parentheses, not by visiting
				// operators.
				continue;
			}

			// visit the hid stuff
			namedElement.visitHidObject(null, new IHidVisitor() {
				
				// flag for visit completion
				private boolean done = false;
				
				@Override
				public boolean visit(IHidObject hidObject) {
					// The cast relies on getType restricting the visit to RfHidOperator objects.
					return handleOperator((RfHidOperator) hidObject);
				}
				
				@Override
				public Class<? extends IHidObject> getType() {
					return RfHidOperator.class;
				}
				
				public boolean handleOperator(RfHidOperator operator) {
					// Returning true even when finished keeps the visitor running but makes every
					// later call a no-op.
					if (done) {
						return true;
					}
					
					String operatorText;
					int insertOffset;
					
					// handle "if" or "else"
					if (KEYWORD_IF.equals(keyword) || KEYWORD_ELSE.equals(keyword)) {
						// Only the first if/else operator whose boundaries enclose the hit offset
						// is used. Every other operator is skipped by returning true, which keeps
						// the visit going.
						if (operator.isIfElseStatement() == false || offset < operator.getOpenBoundary() || offset > operator.getCloseBoundary()) {
							return true;
						}
						// get the position of the first ";"
						final int semicolonOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(
								document, ";", offset, document.getLength(), false);
						// The opening brace goes right after the keyword: "if" is two characters
						// and "else" is four. So this offset assumes the hit offset points one
						// character before the end of "if" but at the start of "else".
						insertOffset = offset + (KEYWORD_IF.equals(keyword) ? 1 : 4);
						// create an InsertEditParameters for inserting open block
						InsertEditParameters openBlockEdit = new InsertEditParameters(Autofix_SVTB_1_5_1.this, insertOffset, " {");
						// create an InsertEditParameters for inserting close block
						InsertEditParameters closeBlockEdit = new InsertEditParameters(Autofix_SVTB_1_5_1.this, semicolonOffset, " }");
						// add the edits
						addEdit(hit, file, openBlockEdit, true);
						addEdit(hit, file, closeBlockEdit, true);
						// Set after a single brace pair is added, so later operators in the same
						// visit leave the document alone.
						done = true;
						return true;
					}
					
					// if this is not the operator we are looking for => skip
					if (operator.getOccurrence().getOffset() != offset) {
						return true;
					}
					
					// right-hand values of the operator
					final ListContainer<IHidObject> functionArgs = operator.getRHValues();
					
					if (hasMacroCall(hit, functionArgs)) {
						return true;
					}
					
					// operator text
					operatorText = operator.getOperatorText();
					// compute insert offset, which is the start position of the operator plus the operatorText
					insertOffset = offset + operatorText.length();
					// create an InsertEditParameters for inserting open block
					InsertEditParameters openBlockEdit = new InsertEditParameters(Autofix_SVTB_1_5_1.this, insertOffset, " {");
					// add the open block edit
					addEdit(hit, file, openBlockEdit, true);
					// The search for the enclosing "}" starts from the end of the implementation
					// when there is one, and from the element's end otherwise.
					int indeedEndOffset = namedElement.getEndOffset();
					if (namedElement.getImplementation() != null) {
						indeedEndOffset = namedElement.getImplementation().getEndOffset();
					}

					// look for parent close block offset
					int parentCloseBlockOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "}", indeedEndOffset, document.getLength(), false);
					// look for a new ";" from insertOffset to parentCloseBlockOffset
					int newCloseBlockDefSemicolonOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, ";", insertOffset, parentCloseBlockOffset, false);

					// A ";" found before the parent's closing brace ends the statement, so the
					// closing brace goes there. This path returns without setting done, so a later
					// operator at the same offset could add a second pair.
					if (newCloseBlockDefSemicolonOffset < parentCloseBlockOffset) {
						// if found
						// create InsertEditParameters for inserting a close block
						InsertEditParameters closeBlockEdit = new InsertEditParameters(Autofix_SVTB_1_5_1.this, newCloseBlockDefSemicolonOffset, " }");
						// add the edit
						addEdit(hit, file, closeBlockEdit, true);
						return true;
					}
					
					// otherwise insert the close block at the operator's close boundary
					InsertEditParameters closeBlockEdit = new InsertEditParameters(Autofix_SVTB_1_5_1.this, operator.getCloseBoundary(), " }");
					// add the edit
					addEdit(hit, file, closeBlockEdit, true);
					// done
					done = true;
					return true;
				}
				
				// Walks the operator tree on both sides and reports the first node that came from
				// a macro expansion. Text produced by a macro has no reliable offsets to edit.
				// Only the first such node adds an error, because the search stops at the first
				// reparse info found.
				private boolean hasMacroCall(OVMComplianceCheckHit hit, ListContainer<IHidObject> hidObjects) {
					if (hidObjects == null) {
						return false;
					}
					
					boolean result = false;
					
					for (IHidObject hidObject : hidObjects){
						if (!(hidObject instanceof RfHidOperator) && !(hidObject instanceof RfHid)){
							continue;
						}
						
						final IReparseInfo reparseInfo = hidObject instanceof RfHidOperator ? ((RfHidOperator) hidObject).getReparseInfo() : ((RfHid) hidObject).getReparseInfo();
						if (reparseInfo != null){
							final VerissimoAutofixError error = new VerissimoAutofixError(
									hit,
									VerissimoAutofixErrorType.UNFIXABLE);
							error.setDetail("it contains a macro call '" + reparseInfo.getLastReparseMacroName() + "'");
							addError(error);
							return true;
						}
						
						if (hidObject instanceof RfHidOperator){
							result = result || hasMacroCall(hit, ((RfHidOperator) hidObject).getLHValue());
							result = result || hasMacroCall(hit, ((RfHidOperator) hidObject).getRHValues());
						}
					}
					
					return result;
				}
			});
		}
	}

	// process an error for foreach
	private void insertBlockBraces(IFile file, IDocument document, OVMComplianceCheckHit hit, IRfScopeElement scopeElement, RfNamedElement namedElement) {
		// only task/function definition can be processed
		if (!(scopeElement instanceof RfActionBlockDef)) {
			addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			return;
		}

		// the action block holding the foreach statement
		RfActionBlock actionBlock = (RfActionBlock) namedElement;

		// search for the first "(" related to foreach statement
		int findIndex = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(document, "(", actionBlock.getOffset(), actionBlock.getEndOffset(), true);

		// search for the matching ")"
		int matchedParentheseOffset = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(document, findIndex, actionBlock.getEndOffset());
		// A matching ")" at or beyond the block end means the foreach header is not closed inside
		// the block, so no brace is added.
		if (matchedParentheseOffset >= actionBlock.getEndOffset()) {
			addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			return;
		}
		
		// place open block brace
		addEdit(hit, file, new InsertEditParameters(this, matchedParentheseOffset + 1, " {"), true);
		// place close block brace
		addEdit(hit, file, new InsertEditParameters(this, actionBlock.getEndOffset(), " }"), true);
	}
}

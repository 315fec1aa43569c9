/*
 * Adds a check around a call whose result would otherwise be ignored: the result is tested with
 * "if (!...)" and a `uvm_error macro is issued when it is false. applyHits first finds how the
 * result is used in the enclosing scope. If it is assigned, a check on the target variable is
 * inserted after the statement. If it is passed as an argument, it is moved into a new int
 * variable that is assigned and checked before the statement. Otherwise the call is wrapped in
 * place, or a return statement is split into an assignment, a check and a return. Every generated
 * check carries placeholders that getReplacementText and getInsertText replace with the uvmErrorId
 * and uvmErrorMessage values when the edit text is produced.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.ReplaceEditParameters;
import ro.evvono.vlogdt.linter.autofixes.UserInputAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

/**
 * Autofix whose edits are collected per hit by applyHits and whose final text is produced later
 * through the getReplacementText and getInsertText overrides.
 */
@SuppressWarnings("unused")
public class Autofix_SVTB_15_4_1_1 extends UserInputAutofix {

	/**
	 * Reported when a fix would need a new variable, or would reuse an assignment target, while
	 * allowTempVariableChecking is off.
	 */
	private static final String TEMP_VAR_HINT = "You can set 'allowTempVariableChecking=true' parameter in the ruleset to allow storing results in a temporary variable.\n" + "This will also allow auto-correct to fix this failure";
	/**
	 * Reported by buildInlineFix when ScopeVisitor sees the value taken by a void' cast or inside
	 * an assert scope that tryWrapVoidCast did not match textually.
	 */
	private static final String BAD_FORMATTING_MESSAGE = "Bad formatting of the void' or assert statement";
	/**
	 * Placeholders stay in the edit text until getReplacementText or getInsertText swaps them with
	 * the parameter values, so the edit builders never need those values.
	 */
	private static final String UVM_ERROR_TEMPLATE = "`uvm_error(\\{uvmErrorId\\}, \\{uvmErrorMessage\\})";
	/**
	 * Checked for every hit before any model lookup, so these ruleset settings block all fixes of
	 * this check.
	 */
	private static final String UNFIXABLE_MESSAGE = "Failures are currently not fixable if:\n- checkCondition is set to true;\n- checkFailureMacros is not empty";

	/**
	 * Per-scope counters handed to getNewVariableNameInScope; the map lives as long as this
	 * instance, so it is shared by every temporary variable built across all hits.
	 */
	private Map<RfNamedElement, Map<String, Integer>> nameCounts = new HashMap<RfNamedElement, Map<String, Integer>>();
	private static final Pattern randomizeWithPattern = Pattern.compile("randomizewith");

	// ruleset parameters
	private boolean allowTempVariableChecking;
	/**
	 * When true, every hit is reported with UNFIXABLE_MESSAGE.
	 */
	private boolean checkCondition;
	/**
	 * A non-null, non-empty value also makes every hit unfixable; null and "" both leave fixing
	 * enabled.
	 */
	private String checkFailureMacros;

	/**
	 * The default carries its own double quotes, so it lands in the macro as a quoted string.
	 */
	@AutofixParameter(defaultValue = "\"RANDOMIZE_ERROR\"", description = "Id used for `uvm_error(id, message)", name = "uvmErrorId", guiPrompt = "`uvm_error(id, message) 'id' value:", type = CheckParameterType.STRING)
	public String uvmErrorId;

	/**
	 * As with uvmErrorId, the default includes the quotes the generated macro call needs.
	 */
	@AutofixParameter(defaultValue = "\"Error occurred during randomize call!\"", description = "Message used for `uvm_error(id, message)", name = "uvmErrorMessage", guiPrompt = "`uvm_error(id, message) 'message' value:", type = CheckParameterType.STRING)
	public String uvmErrorMessage;

	/**
	 * Reads the three ruleset settings once, so all hits handled by applyHits see the same values.
	 */
	public Autofix_SVTB_15_4_1_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
		allowTempVariableChecking = VerissimoAutofixUtils.getInstance().getBooleanParameter(check, "allowTempVariableChecking");
		checkCondition = VerissimoAutofixUtils.getInstance().getBooleanParameter(check, "checkCondition");
		checkFailureMacros = VerissimoAutofixUtils.getInstance().getStringParameter(check, "checkFailureMacros");
	}

	/**
	 * Handles each hit on its own and never stops early. An invalid hit adds an error and the loop
	 * moves to the next one. A valid hit routes to exactly one builder: assignment first, then
	 * argument chain, then inline.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile f, IDocument doc){
		// Returns without adding any error when there is nothing to fix.
		if (hits == null || hits.isEmpty()) return;

		for (OVMComplianceCheckHit hit : hits){
			VerissimoAutofixAdditionalInfo autofixInfo = hit.getAutofixInfo();
			// A hit without autofix info has no model element to fix.
			if (autofixInfo == null){
				addError(new VerissimoAutofixError(hit,  VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			Object object = autofixInfo.getElement();
			// The element must be the call hid itself; any other element type is unfixable.
			if (!(object instanceof RfHid)) {
				addError(new VerissimoAutofixError(hit,  VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}
			// Placed before the model lookup so that these settings give their own message instead
			// of a generic unfixable error.
			if (checkCondition || (checkFailureMacros !=null && !checkFailureMacros.isEmpty())) {
				reportUnfixable(hit, UNFIXABLE_MESSAGE);
				continue;
			}

			// firstAccess is cast to RfHidAccessArgs by every builder below, so it is expected to
			// be the call's argument access.
			RfHid hid =(RfHid) object;
			Hid parentHid = hid.getParentHid();
			HidAccess firstAccess = hid.getFirstAccess();

			// Resolves the scope enclosing the call's offset; only definition elements give a
			// named scope to visit and declare into.
			IRfScopeElement scopeElement = RfUtils.getNamedElementAndScope(RfManager.getInstance().getVlogProject(getProject()), f, doc, hid.getOccurrence().getOffset(), null).getScope();
			if (!(scopeElement instanceof RfDefElement)) {
				addError(new VerissimoAutofixError(hit,  VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			// This named element is the scope that gets visited, that supplies unique variable
			// names, and that receives declarations.
			RfNamedElement scope = ((RfDefElement)scopeElement).getNamedElement();

			// call chain where the result of the randomization call is passed as an argument
			List<RfHid> getXCallChain = new ArrayList<RfHid>(2);
			// the ... = result scenario where the result of a randomization call is assigned to a variable
			List<RfHidOperator> operator = new ArrayList<RfHidOperator>(1);

			// Both lists are filled in place by the visitor: operator holds assignments of the
			// result, and getXCallChain holds [call whose arguments contain the result, call used
			// as insertion point].
			findRandomizeAssignments(scope, getXCallChain, operator, hid, hit.getLine());

			// When the result is both assigned and passed on, the assignment case wins, and only
			// the first matching operator is used.
			if (!operator.isEmpty()) {
				// The assignment case reuses the existing left-hand variable, yet it is still
				// gated by allowTempVariableChecking.
				if (!allowTempVariableChecking) {
					reportUnfixable(hit, TEMP_VAR_HINT);
					continue;
				}

				// A null or empty edit list means the target name or the offsets could not be
				// resolved.
				List<EditParameters> edits = buildAssignmentFix(scope, operator.get(0), (RfHidAccessArgs) firstAccess, hid, doc);
				if (edits !=null && !edits.isEmpty()) {
					addEdits(hit, f, edits);
				} else {
					addError(new VerissimoAutofixError(hit,  VerissimoAutofixErrorType.UNFIXABLE));
				}
			} else if (!getXCallChain.isEmpty()) {

				if (!allowTempVariableChecking) {
					reportUnfixable(hit, TEMP_VAR_HINT);
					continue;
				}

				// hid is passed as the builder's parentHid argument, so inside
				// buildTempVariableFix that name refers to the hit's call itself.
				List<EditParameters> edits = buildTempVariableFix(scope, getXCallChain, (RfHidAccessArgs) firstAccess, hid, doc, f);
				if (edits !=null && !edits.isEmpty()) {
					addEdits(hit, f, edits);
				} else {
					addError(new VerissimoAutofixError(hit,  VerissimoAutofixErrorType.UNFIXABLE));
				}
			} else {
				// inline auto fix
				// if a temp variable needs to be created, this can be allowed or not by the allowTempVariableChecking flag
				List<EditParameters> edits = buildInlineFix(scope, (RfHid) parentHid, hid, (RfHidAccessArgs) firstAccess, doc, allowTempVariableChecking, hit);
				if (edits !=null && !edits.isEmpty()) {
					addEdits(hit, f, edits);
				} else if (edits != null && edits.isEmpty()) {
					addError(new VerissimoAutofixError(hit,  VerissimoAutofixErrorType.UNFIXABLE));
				}
			}

		}
	}

	/**
	 * Recursively look for ... = func call or func(..., .., func call);
	 */
	private void findRandomizeAssignments(RfNamedElement scope, List<RfHid> getXCallChain, List<RfHidOperator> operator, RfHid hid, final int line) {
		// Captured as final so the anonymous visitor can compare against it.
		final HidAccess firstAccess = hid.getFirstAccess();

		// Visits every hid object in the scope; each call creates a new visitor, so its sets only
		// cover one hit.
		scope.visitHidObject(null, new IHidVisitor<IHidObject>() {
			// Argument accesses already scanned without a match; they are skipped on later visits.
			Set<IHidObject> seenArgs = new HashSet<IHidObject>();
			// Argument accesses whose values contain the result, directly or through nested calls;
			// a later enclosing call that reaches one of them extends the chain.
			Set<IHidObject> matchedArgs = new HashSet<IHidObject>();

			@Override
			public boolean visit(IHidObject o) {
				// Each argument access of every hid is searched, with the access serving as both
				// the top-level access and the current one.
				if (o instanceof RfHid) {
					ListContainer<HidAccess> accesses = ((RfHid) o).getAccesses();
					if (accesses == null) return true;

					for(HidAccess a : accesses) {
						if (!(a instanceof RfHidAccessArgs)) continue;

						findAssignmentInArgs((RfHid)o, a, a);
					}
				} else if (o instanceof RfHidOperator) {
					// Only assignments can store the result; other operators are ignored but
					// traversal goes on.
					if (!((RfHidOperator) o).isAssignment()) {
						return true;
					}

					// The first right-hand value must be the call, either as its first access or
					// as the hid. The hit's line is also required, so a same-valued call on
					// another line is not taken.
					IHidObject rhValue = ((RfHidOperator) o).getRHValues().get(0);
					if ((rhValue.equals(firstAccess) && ((RfHidOperator) o).getOccurrence().getLine() == line)
							|| rhValue.equals(hid) && ((RfHid) rhValue).getOccurrence().getLine() == line) {
						// Every matching assignment is added; applyHits uses only the first.
						operator.add((RfHidOperator) o);
					}
				}
				return true;
			}

			// op is the hid being visited, a is its top-level access, and arg is the access
			// currently searched, which may lie nested inside a.
			private void findAssignmentInArgs(RfHid op, HidAccess a, HidAccess arg) {
				// A nested access that already matched means op encloses the earlier match. The
				// chain keeps its first element and takes op as the new insertion point, and a is
				// marked so calls further out can chain on it too. The chain is non-empty here
				// because matchedArgs only gains entries after the chain is filled.
				if (matchedArgs.contains(arg)) {
					matchedArgs.add(a);
					RfHid base = getXCallChain.get(0);
					getXCallChain.clear();

					getXCallChain.add(base);
					getXCallChain.add(op);
					return ;
				}
				// Skips accesses already known to hold no match.
				if (seenArgs.contains(arg)) return;

				List<IHidObject> argValues = ((RfHidAccessArgs)arg).getArgumentValues();
				if (argValues == null || argValues.isEmpty()) {
					return ;
				}

				// Only arguments wrapped in an operator are inspected; the result sits in its
				// first right-hand value.
				for(IHidObject hidObject : argValues) {
					if (!(hidObject instanceof RfHidOperator)) continue;

					IHidObject tempVar = ((RfHidOperator) hidObject).getRHValues().get(0);
					// On a match, the owner of arg becomes the call whose argument gets replaced,
					// and op becomes the starting insertion point.
					if (arg.getParentHid() instanceof RfHid &&
							((tempVar.equals(firstAccess) && ((HidAccess)tempVar).getOccurrence().getLine() == line)
							|| tempVar.equals(hid) && ((RfHid) tempVar).getOccurrence().getLine() == line)
							) {
						matchedArgs.add(arg);
						getXCallChain.clear();
						getXCallChain.add((RfHid) arg.getParentHid());
						getXCallChain.add(op);
						return ;
					}

					// A nested call's arguments are searched recursively with the same op and top
					// access, so the match climbs out to op.
					if (tempVar instanceof RfHidAccessArgs) {
						findAssignmentInArgs(op, a, (RfHidAccessArgs) tempVar);
					} else {
						// A plain value marks the whole access as seen while the loop still checks
						// its remaining arguments.
						seenArgs.add(arg);
					}
				}
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});

	}

	/**
	 * builds the edits for the ... = func call scenario
	 */
	private List<EditParameters> buildAssignmentFix(RfNamedElement scope, RfHidOperator operator, RfHidAccessArgs rfHidAccessArgs, RfHid hid, IDocument doc) {
		// Returns null, and so an unfixable error, when there is no operator or its left side has
		// no resolvable name.
		if (operator == null) return null;

		String lhValue = getLhsName(operator);
		if (lhValue == null) return null;

		List<EditParameters> edits = new ArrayList<EditParameters>();
		// Any begin/end edits for the enclosing action block are placed before the check edit.
		List<EditParameters> bbEnds = VerissimoAutofixEditsUtils.INSTANCE.insertBeginEndForActionBlock(scope, doc, this);
		if (bbEnds != null) {
			edits.addAll(bbEnds);
		}

		// The check goes at the statement's ';', found forward from the end of the call (or its
		// with clause). It is indented like the assignment; for example, target ok gives "if
		// (!ok)" plus the macro on the next, deeper line.
		int startOffset = getExpressionEndOffset(rfHidAccessArgs, hid, doc);
		int offset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", startOffset, doc.getLength(), false);

		String indent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(operator.getOpenBoundary(), doc);
		String condition = buildIfNotCheck(lhValue, indent, "");
		edits.add(new InsertEditParameters(this, offset, condition, "\n" + indent, ""));

		return edits;
	}

	/**
	 * builds the edits for the case when a temp variable needs to be declared
	 */
	private List<EditParameters> buildTempVariableFix(RfNamedElement scope, List<RfHid> getXCallChain, RfHidAccess firstAccess, RfHid parentHid, IDocument doc, IFile f) {
		try {
			// hid is the call whose argument holds the result; that argument is rewritten.
			RfHid hid = getXCallChain.get(0);
			String varName = VerissimoAutofixEditsUtils.INSTANCE.getNewVariableNameInScope("randomize_result", scope, nameCounts);
			// A null name ends the fix before any edit is made.
			if (varName == null) {
				return null;
			}

			List<EditParameters> edits = new ArrayList<EditParameters>();
			List<EditParameters> bbEnds = VerissimoAutofixEditsUtils.INSTANCE.insertBeginEndForActionBlock(scope, doc, this);
			if (bbEnds != null && !bbEnds.isEmpty()) edits.addAll(bbEnds);

			// ========== declaration insertion ===========
			int declarationOffset = VerissimoAutofixEditsUtils.INSTANCE.getContentStartOffsetInsideScope(scope, doc);
			String indent = DVTDocumentUtils.getLineIndent(declarationOffset, doc) + "\t";
			InsertEditParameters declarationEdit = new InsertEditParameters(this, declarationOffset, intDeclaration(varName), "\n" + indent, "");
			declarationEdit.setPriority(EditParameters.PRIORITY.VARIABLE_DECLARATION);
			edits.add(declarationEdit);

			// ========== value insertion ===========
			ListContainer<HidAccess> accesses = hid.getAccesses();
			// Returning null here drops the edits built so far, including the declaration.
			if (accesses == null) return null;

			// the first element of the chain will be modified here,
			// the second will be used as an insertion point. it can be equal to the first one!!
			boolean inserted = false;
			// Only the first matching argument is rewritten; the next loop pass returns once an
			// edit is in place.
			for (HidAccess hidAcc : accesses) {
				if (inserted) return edits;
				if (!(hidAcc instanceof RfHidAccessArgs)) continue;

				List<IHidObject> argValues = ((RfHidAccessArgs) hidAcc).getArgumentValues();
				if (argValues == null || argValues.isEmpty()) continue;

				for(IHidObject hidObject : argValues) {
					// this is the designated operator that we want to modify!!!!
					if (!(hidObject instanceof RfHidOperator)) continue;

					IHidObject tempVar = ((RfHidOperator) hidObject).getRHValues().get(0);
					// Looks for the argument whose value is the hit's call, as first access or as
					// the hid.
					if (!tempVar.equals(firstAccess) && !tempVar.equals(parentHid)) continue;

					// The copied text runs from the start of the outermost expression that holds
					// the call to the end of the call or its with clause.
					int s = getStatementStartOffset(tempVar);
					int e = getExpressionEndOffset(tempVar, parentHid, doc);
					String statement = doc.get(s, e - s);

					// The whole argument operator span is replaced by the variable name, so the
					// call now reads the stored result.
					int startReplace = ((RfHidOperator) hidObject).getOpenBoundary();
					int endReplace = ((RfHidOperator) hidObject).getCloseBoundary();
					edits.add(new ReplaceEditParameters(this, startReplace, endReplace - startReplace, varName));

					// By default the assignment goes before the call owning the argument; when the
					// chain's second call differs, it goes before that enclosing call instead.
					int insertOffset = hid.getOccurrence().getOffset();
					RfHid hidCandidate = getXCallChain.get(1);
					if (hidCandidate != null && hidCandidate != hid) insertOffset = hidCandidate.getOccurrence().getOffset();
					// The offset is the end of the statement before the insertion point, so the
					// new lines run before the statement that uses the variable.
					int offset = VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(getRfProject(), f, doc, insertOffset, true);

					// With the name randomize_result and the call text obj.randomize(), this gives
					// "randomize_result = obj.randomize();", and the check is added at the same
					// offset after it in the list.
					String asgnValue = varName + " = " + statement + ";";
					InsertEditParameters editParams = new InsertEditParameters(this, offset, asgnValue, "\n" + indent, "\n" + indent);
					String condition = buildIfNotCheck(varName, indent, "");
					InsertEditParameters editParams1 = new InsertEditParameters(this, offset, condition);
					edits.add(editParams);
					edits.add(editParams1);
					inserted = true;
					break;
				}
			}
			return edits;
		} catch (BadLocationException e1) {
			DVTLogger.INSTANCE.logError(e1);
		}

		return null;
	}

	/**
	 * Called when the result is neither assigned nor passed on. It tries, in order: a textual
	 * void'/assert wrap, a plain in-place wrap when the value is unused, and finally rewriting
	 * "return call;". An empty list means unfixable; null means a reason was already reported or
	 * an exception was logged.
	 */
	private List<EditParameters> buildInlineFix(RfNamedElement scope, RfHid parentHid, RfHid hid
			, RfHidAccessArgs args, IDocument doc, boolean allowTempVariableChecking, OVMComplianceCheckHit hit) {

		try {
		List<EditParameters> finalEdits = new ArrayList<>();

		// An empty list, not null, so applyHits reports the hit as unfixable.
		if (scope == null || hid == null) return finalEdits;

		int hidOffset;
		// Climbs from the parent hid through parent accesses until none is left, ending at the
		// offset of the outermost part of the expression that the wrap has to start from.
		if (parentHid!=null) {
			hidOffset = parentHid.getOccurrence().getOffset();
			HidAccess parentAccess = parentHid.getParentAccess();
			while(parentAccess!=null) {
				hidOffset = parentAccess.getOccurrence().getOffset();
				parentAccess = parentAccess.getParentHid()!=null?parentAccess.getParentHid().getParentAccess():null;
			}
		} else {
			hidOffset = hid.getOccurrence().getOffset();
		}
		int offset = hidOffset;
		// The token before the expression: element 0 is its offset and element 1 its text, as the
		// casts and comparisons below rely on.
		Object[] voidKeywordOffset = VerissimoAutofixEditsUtils.INSTANCE.getPreviousTextToken(doc, offset, true);
		// A recognised void' cast or assert takes priority; its edits are complete on their own.
		if(tryWrapVoidCast(scope, voidKeywordOffset, hidOffset, finalEdits, doc)) return finalEdits;

		// check whether the result is returned or used as a value somewhere deeper into the expression
		ScopeVisitor scopeVisitor = new ScopeVisitor(args);
		// Sets valueUsed when another operator takes the result, and invalidFormatting when a void
		// cast or assert takes it.
		scope.visitHidObject(null, scopeVisitor);

		// the result is used by a void' cast or an assert that was not recognized above
		if (scopeVisitor.invalidFormatting) {
			reportUnfixable(hit, BAD_FORMATTING_MESSAGE);
			return null;
		}

		// A temporary variable is needed when the value is used, or when the expression follows
		// "return".
		boolean allowTempVar = (scopeVisitor.valueUsed || "return".equals(voidKeywordOffset[1]));

		if (!allowTempVar) {
			// we can do the easy fix here!
			// issue might be with bb for case/do-while statement
			if (scope instanceof RfActionBlock && (((RfActionBlock) scope).isCaseItem() || ((RfActionBlock) scope).isDoWhile())) {
				List<EditParameters> bbEnds = VerissimoAutofixEditsUtils.INSTANCE.insertBeginEndForActionBlock(scope, doc, this);
				if (bbEnds != null && !bbEnds.isEmpty()) finalEdits.addAll(bbEnds);

			}

			int endOffset = getExpressionEndOffset(args, hid, doc);
			int insertionOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", endOffset, doc.getLength(), false);

			// The original call text from offset to the end of the call becomes the condition, so
			// "obj.randomize()" turns into "if (!obj.randomize())" with the macro indented one tab
			// deeper on the next line.
			String condition = buildIfNotCheck(doc.get(offset, endOffset - offset), VerissimoAutofixEditsUtils.INSTANCE.getIndent(offset, doc), "");

			finalEdits.add(new ReplaceEditParameters(this, offset, insertionOffset - offset, condition));
		} else {
			// a temp variable is needed, which is only allowed by the allowTempVariableChecking flag
			if (!allowTempVariableChecking) {
				reportUnfixable(hit, TEMP_VAR_HINT);
				return null;
			}

			// Only "return call;" with no other use of the value is fixed; any other used value
			// yields an empty list and so an unfixable error.
			if (!("return".equals(voidKeywordOffset[1]) && !scopeVisitor.valueUsed )) return finalEdits;

			List<EditParameters> bbEnds = VerissimoAutofixEditsUtils.INSTANCE.insertBeginEndForActionBlock(scope, doc, this);
			if (bbEnds != null && !bbEnds.isEmpty()) finalEdits.addAll(bbEnds);

			int declarationOffset = VerissimoAutofixEditsUtils.INSTANCE.getContentStartOffsetInsideScope(scope, doc);
			String varName = VerissimoAutofixEditsUtils.INSTANCE.getNewVariableNameInScope("randomize_result", scope, nameCounts);

			String indent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(declarationOffset, doc) + "\t";
			String prevLine = "\n" + indent;
			InsertEditParameters declarationEdit = new InsertEditParameters(this, declarationOffset, intDeclaration(varName), prevLine, "");
			declarationEdit.setPriority(EditParameters.PRIORITY.VARIABLE_DECLARATION);
			finalEdits.add(declarationEdit);

			// Turns "return" into "<name> =", so "return obj.randomize();" becomes
			// "randomize_result = obj.randomize();".
			int rtnOffset = (int) voidKeywordOffset[0];
			int rtnLen = "return".length();
			finalEdits.add(new ReplaceEditParameters(this, rtnOffset, rtnLen, varName + " ="));

			int endOffset = getExpressionEndOffset(args, hid, doc);
			int insertionOffset = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", endOffset, doc.getLength(), false);
			indent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(hidOffset, doc);

			// Both inserts share the statement-end offset: the check, ending in a newline, comes
			// first in the list, then "return randomize_result;" so the function still returns the
			// value.
			InsertEditParameters conditionEdit = new InsertEditParameters(this, insertionOffset, buildIfNotCheck(varName, indent, "\n"), "\n" + indent, "");
			InsertEditParameters returnEdit = new InsertEditParameters(this, insertionOffset, "return " + varName + ";", indent, "");
			finalEdits.add(conditionEdit);
			finalEdits.add(returnEdit);
		}

		return finalEdits;

	} catch (BadLocationException e) {
		DVTLogger.INSTANCE.logError(e);
	}

	return null;
}

	/**
	 * If an assert or void' construction is used, puts the expression inside an "if (!( ... ))" statement.
	 */
	private boolean tryWrapVoidCast(RfNamedElement scope, Object[] voidKeywordOffset, int hidOffset, List<EditParameters> finalEdits, IDocument doc) {
		// Returns true only when edits were added. The keyword looked for is "assert" inside an
		// RfAssertExpect scope and "void" elsewhere, and the opening may be split over several
		// tokens.
		try {
			String keyword = scope instanceof RfAssertExpect?"assert":"void";
			boolean found = "assert(".equals(voidKeywordOffset[1]) || "void'(".equals(voidKeywordOffset[1]);
			int startReplaceOffset = (int) voidKeywordOffset[0];
			// Despite its name this is the end offset of the token, so replaceLen -
			// startReplaceOffset below gives the length from an earlier token's start.
			int replaceLen = startReplaceOffset + (((String) voidKeywordOffset[1]).length());
			String newValue = scope instanceof RfAssertExpect?"assert(":"void'(";

			if (!found) {
				// Token "'(": the token before it must be the keyword; the replaced text then
				// spans from the keyword to the "(", including any spaces.
				if ("'(".equals(voidKeywordOffset[1])) {
					Object[] previousValues = VerissimoAutofixEditsUtils.INSTANCE.getPreviousTextToken(doc, (int)voidKeywordOffset[0], true);
					if (keyword.equals(previousValues[1])) {
						startReplaceOffset = (int) previousValues[0];
						newValue = doc.get(startReplaceOffset, replaceLen- startReplaceOffset);
						found = true;
					}

				} else if ("(".equals(voidKeywordOffset[1])) {
					Object[] previousValues = VerissimoAutofixEditsUtils.INSTANCE.getPreviousTextToken(doc, (int)voidKeywordOffset[0], true);
					if (keyword.equals(previousValues[1]) || (keyword + "'").equals(previousValues[1])) {
						startReplaceOffset = (int) previousValues[0];
						newValue = doc.get(startReplaceOffset, replaceLen- startReplaceOffset);
						found = true;
					} else if ("'".equals(previousValues[1])) {
						previousValues = VerissimoAutofixEditsUtils.INSTANCE.getPreviousTextToken(doc, (int)previousValues[0], true);
						if ("void".equals(previousValues[1])) {
							startReplaceOffset = (int) previousValues[0];
							newValue = doc.get(startReplaceOffset, replaceLen- startReplaceOffset);
							found = true;
						}
					}
				}
			}

			if (!found) return false;

			addIfNotWrap(newValue, startReplaceOffset, hidOffset, finalEdits, doc);
			return true;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Replaces the given opening text with "if (!" and the end of the statement with the `uvm_error call.
	 */
	private void addIfNotWrap(String newValue, int startReplaceOffset, int hidOffset, List<EditParameters> finalEdits, IDocument doc) {
		// The opening text is replaced with "if (!", and the parenthesis matching that opening is
		// found after it.
		finalEdits.add(new ReplaceEditParameters(this, startReplaceOffset, newValue.length(), "if (!"));
		int closePar = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(doc, startReplaceOffset + newValue.length(), doc.getLength());
		int startMessage = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", closePar, doc.getLength(), false);

		// replaces the text from the closing parenthesis up to the ';' with the error macro
		String indent = VerissimoAutofixEditsUtils.INSTANCE.getIndent(hidOffset, doc);
		// Text from that closing parenthesis to the statement's ';' becomes ")" plus the macro on
		// a new, deeper line, so "void'(x.randomize());" takes the form "if (!x.randomize())"
		// followed by the macro.
		finalEdits.add(new ReplaceEditParameters(this, closePar, startMessage - closePar, ")\n" + indent + "\t" + UVM_ERROR_TEMPLATE));
	}

	/**
	 * resolves the name of the value the operator assigns to
	 */
	private String getLhsName(RfHidOperator operator) {
		// Handles implicit and explicit hids; any other left value gives null, and
		// buildAssignmentFix then gives up.
		IHidObject lhValue = operator.getLHValue();
		if (lhValue instanceof RfHidImplicit) {
			return ((RfHidImplicit)lhValue).getName();
		} else if (lhValue instanceof RfHid) {
			return ((RfHid)operator.getLHValue()).getName();
		}

		return null;
	}

	/**
	 * resolves the start offset of the expression containing the given object, or -1 if it has no parent hid.
	 */
	private int getStatementStartOffset(IHidObject parent) {
		Hid expressionParent = null;
		if (parent instanceof RfHid) {
			expressionParent = ((RfHid) parent).getParentHid();
		} else if (parent instanceof RfHidAccess) {
			expressionParent = ((RfHidAccess)parent).getParentHid();
		}
		if (expressionParent == null) return -1;

		int hidOffset = expressionParent.getOccurrence().getOffset();
		HidAccess parentAccess = expressionParent.getParentAccess();
		while(parentAccess !=null) {
			hidOffset = parentAccess.getOccurrence().getOffset();
			parentAccess = parentAccess.getParentHid()!=null?parentAccess.getParentHid().getParentAccess():null;
		}

		return hidOffset;
	}

	/**
	 * resolves the end offset of the given call: the end of its "with" clause if it has one,
	 * otherwise the closing parenthesis of the arguments or the end of the hid name.
	 */
	private int getExpressionEndOffset(IHidObject parent, RfHid hid, IDocument doc) {
		// When the object is not an argument access, the end is found by searching forward for the
		// hid's name from its occurrence.
		if (!(parent instanceof RfHidAccessArgs)) {
			String pattern = hid.getName();
			return VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, pattern, hid.getOccurrence().getOffset(), doc.getLength(), false);
		}

		HidOperator withClause = (HidOperator) ((RfHidAccessArgs) parent).getWithClause();
		// A with clause extends the call, so its close boundary ends the expression.
		if (withClause != null) {
			return withClause.getCloseBoundary();
		}

		// Otherwise the search goes forward for ")" from the start of the argument access.
		return VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ")", ((RfHidAccessArgs) parent).getOccurrence().getOffset(), doc.getLength(), false);
	}

	/**
	 * Scans a scope for the operator that consumes targetArgs; matching uses identity, not equals.
	 * The results stay in valueUsed and invalidFormatting for buildInlineFix.
	 */
	class ScopeVisitor implements IHidVisitor<IHidObject> {

		boolean valueUsed;
		boolean invalidFormatting;
		RfHidAccessArgs targetArgs;
		RfNamedElement scopeElement;

		public ScopeVisitor(RfHidAccessArgs args) {
			targetArgs = args;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder's scope decides whether a consuming operator sits inside an assert.
			scopeElement = (RfNamedElement) ((RfHidHolder)holder).getScope();
		}

		@Override
		public boolean visit(IHidObject object) {

			if (object instanceof RfHidOperator) {
				// The call is the operator's left value: inside an assert or a void cast this is a
				// formatting problem, otherwise a use of the value.
				if (targetArgs == ((RfHidOperator)object).getLHValue()) {
					// we found the operator who has the value
					if ( (scopeElement instanceof RfAssertExpect) || ((RfHidOperator)object).isVoidCast()
						 ) {
						invalidFormatting = true;
					} else {
						valueUsed = true;
					}
					return true;
				}

				// Operators without right-hand values cannot consume the call.
				if (((RfHidOperator)object).getRHValues() == null) return true;

				IHidObject rhValue = ((RfHidOperator)object).getRHValues().get(0);
				if (targetArgs == rhValue ) {
					IHidObject lhValue = ((RfHidOperator)object).getLHValue();
					// Operators whose left-hand hid has this exact name do not count as a use.
					if (lhValue instanceof RfHid && ((RfHid) lhValue).getName().equals("(-2)")) {
						return true;
					}

					// return statements are not counted as a use of the value
					if (lhValue instanceof RfHidImplicit && ((RfHidOperator)object).isReturnStatement()) {
						return true;
					}

					// we found the operator who uses it
					valueUsed = true;
					return true;
				}
			}

			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

	}

	/**
	 * The temporary variable is always declared as int, for example "int randomize_result;".
	 */
	private String intDeclaration(String varName) {
		return "int " + varName + ";";
	}

	/**
	 * Produces "if (!<condition>)" and, on the next line, indent plus a tab and the macro
	 * template, then postfix; there is no trailing semicolon.
	 */
	private String buildIfNotCheck(String condition, String indent, String postfix) {
		StringBuilder b = new StringBuilder();
		b.append( "if (!").append( condition).append(")").append( "\n")
		.append( indent).append( "\t").append( UVM_ERROR_TEMPLATE).append( postfix);

		return b.toString();
	}

	/**
	 * Same as a plain UNFIXABLE error, but carries a message explaining the reason.
	 */
	private void reportUnfixable(OVMComplianceCheckHit hit, String reason) {
		VerissimoAutofixError error = new VerissimoAutofixError(hit,  VerissimoAutofixErrorType.UNFIXABLE);
		error.setMessage(reason);
		addError(error);
	}

	@Override
	public String getReplacementText(ReplaceEditParameters replaceEditParameters) {
		String replacement = replaceEditParameters.getNewText();
		if (replacement.contains(UVM_ERROR_TEMPLATE)){
			replacement = replacement.replace("\\{uvmErrorId\\}", uvmErrorId);
			replacement = replacement.replace("\\{uvmErrorMessage\\}", uvmErrorMessage);
		}
		return replacement;
	}

	@Override
	public String getInsertText(InsertEditParameters insertEditParameters) {
		String insertion = insertEditParameters.getText();
		if (insertion.contains(UVM_ERROR_TEMPLATE)){
			insertion = insertion.replace("\\{uvmErrorId\\}", uvmErrorId);
			insertion = insertion.replace("\\{uvmErrorMessage\\}", uvmErrorMessage);
		}
		return insertion;
	}
}

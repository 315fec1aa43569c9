/*
 * Wraps constructor calls flagged by Check_SVTB_15_7_1 so that the random state of the current
 * process is saved before the call and restored after it, by queuing SystemVerilog text edits.
 * applyHits handles each flagged function once: FunctionCallsVisitor walks its hid tree and
 * collects the `new`, get_randstate and set_randstate calls with their assignment context, and the
 * calls are then sorted by offset. A `new` call that already has get_randstate just before it and
 * set_randstate just after it is skipped; every other flagged call goes to fixCall. Each scope
 * gets its process and state variables declared once, and later fixes in that scope reuse the
 * names kept in procNames and procRandNames. These maps, like the other fields, keep their
 * contents across all hits handled by one instance.
 */
package ro.evvono.vlogdt.linter.autofixes.fixes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.DeleteEditParameters;
import ro.evvono.vlogdt.linter.autofixes.EditParameters;
import ro.evvono.vlogdt.linter.autofixes.InsertEditParameters;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofix;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixError;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixErrorType;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixEditsUtils;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_7_1;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public class Autofix_SVTB_15_7_1 extends VerissimoAutofix {

	/**
	 * Hits that fixCall has already reported as unfixable, so that each hit gets at most one error
	 * even when several of its calls fail.
	 */
	private Set<OVMComplianceCheckHit> reportedHits = new HashSet<OVMComplianceCheckHit>();
	/**
	 * Functions already processed, so several hits on the same function produce only one set of
	 * edits.
	 */
	private Set<RfNamedElement> visitedFunctions;
	/**
	 * Name of the generated `process` variable for each scope; it is read together with
	 * procRandNames by needsNameAllocation.
	 */
	private Map<RfNamedElement, String> procNames;
	private Map<RfNamedElement, String> procRandNames;
	/**
	 * Counters shared across every getNewVariableNameInScope call, so names allocated for
	 * different calls are built from the same running counts.
	 */
	private Map<RfNamedElement, Map<String, Integer>> nameCounters = new HashMap<RfNamedElement, Map<String, Integer>>();

	/**
	 * Read once from the check parameter "skipXVMMethods" and forwarded to
	 * Check_SVTB_15_7_1.isFlaggedNewCall.
	 */
	private final boolean skipXvmMethods;
	private static final String CONSTRUCTOR_NAME = "new";
	private static final String GET_RANDSTATE_NAME = "get_randstate";
	private static final String SET_RANDSTATE_NAME = "set_randstate";
	private static final String PROC_NAME_PREFIX = "proc";
	private static final String PROC_RAND_NAME_PREFIX = "proc_rand";

	public Autofix_SVTB_15_7_1(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
		visitedFunctions = new HashSet<>();
		procNames = new HashMap<>();
		procRandNames = new HashMap<>();
		this.skipXvmMethods = VerissimoAutofixUtils.getInstance().getBooleanParameter(check, "skipXVMMethods");
	}

	/* 
	 * Contains information about the function call
	 * @lhValue value which is initialized inside the function
	 * @scope scope that contains the function call
	 * @parserPath parser path of the file that contains the function call
	 * @dependentVariables variables which have the value on the right hand side dependent on the field
	 * @hid hid of the function call
	 * @field field associated with the value initialized in the function 	
	 */
	private static class FunctionContextInfo {
		public ParserPath parserPath;
		public IHidObject lhValue;
		public IRfNamedElement scope;
		/**
		 * Filled by the visitor with the text of each assignment target whose right side refers to
		 * field, in the form produced by HidUtils.toString.
		 */
		public Set<String> dependentVariables;
		public RfHid hid;
		/**
		 * Stays null for contexts created from a plain call visit, so only contexts created from
		 * an assignment can collect dependent variables.
		 */
		private RfNamedElement field;

		public FunctionContextInfo(ParserPath parserPath, IRfNamedElement scope, IHidObject lhValue, RfHid hid, RfNamedElement field) {
			this.parserPath = parserPath;
			this.scope = scope;
			this.lhValue = lhValue;
			this.hid = hid;
			this.field = field;
			dependentVariables = new HashSet<>();
		}

		/**
		 * Returns false for a null or empty set; fixCall refuses to move an initializer when this
		 * returns true.
		 */
		public boolean hasDependentVariables() {
			if (dependentVariables == null || dependentVariables.isEmpty()) {
				return false;
			}

			return true;
		}

		/**
		 * Names appear in HashSet iteration order, so their order in the error message is not
		 * fixed.
		 */
		public String joinDependentVariables() {
			return String.join(", ", dependentVariables);
		}
	}

	@Override
	protected void applyHits(List<OVMComplianceCheckHit> hits, IFile file, IDocument document) {
		for (OVMComplianceCheckHit hit : hits) {
			VerissimoAutofixAdditionalInfo info = hit.getAutofixInfo();

			// Only hits on a function can be fixed; any other element gets an UNFIXABLE error.
			if (!(info.getElement() instanceof RfFunction)) {
				addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
				continue;
			}

			RfFunction function = ((RfFunction) info.getElement());
			// Marking the function before its calls are fixed means a later hit on the same
			// function adds neither edits nor errors.
			if (visitedFunctions.contains(function)) {
				continue;
			}
			visitedFunctions.add(function);

			Map<HidOccurrence, FunctionContextInfo> contextByOccurrence = new HashMap<>();
			List<HidOccurrence> occurrences = new ArrayList<>();

			// The visitor fills contextByOccurrence keyed by call occurrence, and the first
			// context recorded for an occurrence is the one kept.
			function.visitHidObject(null, new FunctionCallsVisitor(contextByOccurrence));
			occurrences.addAll(0, contextByOccurrence.keySet());

			// Sorting by offset makes entries i-1 and i+1 the nearest collected calls before and
			// after call i. For example, with get_randstate at 100, new at 120 and set_randstate
			// at 150, the `new` call at index 1 has get_randstate before it and set_randstate
			// after it.
			occurrences.sort((o1, o2) -> o1.getOffset() - o2.getOffset());
			List<? extends IRfNamedElement> argumentsList = function.getArguments();

			for (int i = 0; i < occurrences.size(); ++i) {
				RfHid hidObject = contextByOccurrence.get(occurrences.get(i)).hid;
				IRfNamedElement element = hidObject.getElement();
				if (element == null && !(element instanceof RfFunction)) {
					continue;
				}

				RfFunction foundFunction = (RfFunction) element;

				// Only `new` calls that the check flags are fixed; get_randstate and set_randstate
				// entries serve only as neighbours for the test below.
				if (!Autofix_SVTB_15_7_1.CONSTRUCTOR_NAME.equals(foundFunction.getName())
						|| !Check_SVTB_15_7_1.isFlaggedNewCall(getCheck().getProject(), skipXvmMethods, hidObject, function)) {
					continue;
				}

				RfHid prev = i > 0 ? contextByOccurrence.get(occurrences.get(i - 1)).hid : null;
				RfHid next = i < occurrences.size() - 1 ? contextByOccurrence.get(occurrences.get(i + 1)).hid : null;

				// The call is already bracketed by a save and a restore, so no edit is needed.
				if (prev != null && next != null && Autofix_SVTB_15_7_1.GET_RANDSTATE_NAME.equals(prev.getName())
						&& Autofix_SVTB_15_7_1.SET_RANDSTATE_NAME.equals(next.getName())) {
					continue;
				}

				// Every edit and error for this call is recorded against the current hit.
				fixCall(hit, hidObject, function, argumentsList, contextByOccurrence.get(occurrences.get(i)));

			}

		}
	}

	/**
	 * setScope and setParserPath store the values last given, and each context created afterwards
	 * captures them.
	 */
	class FunctionCallsVisitor implements IHidVisitor<IHidObject> {

		private IRfNamedElement scope;
		private ParserPath parserPath;
		Map<HidOccurrence, FunctionContextInfo> contextByOccurrence;

		public FunctionCallsVisitor(Map<HidOccurrence, FunctionContextInfo> contextByOccurrence) {
			this.contextByOccurrence = contextByOccurrence;
		}

		@Override
		public boolean visit(IHidObject hidObj) {
			switch (hidObj.getHidKind()) {
			// A plain reference to a resolved function named new, get_randstate or set_randstate
			// is recorded with no left value and no field.
			case HID:
				if (!(hidObj instanceof RfHid)
						|| ((RfHid) hidObj).getElement() == null
						|| !(((RfHid) hidObj).getElement() instanceof RfFunction)) {
					break;
				}

				if (!isRandstateCall((RfHid) hidObj)) {
					break;
				}

				// An existing context for the occurrence, possibly one created from an assignment,
				// is never overwritten.
				if (!contextByOccurrence.containsKey(((RfHid) hidObj).getOccurrence())) {
					contextByOccurrence.put(((RfHid) hidObj).getOccurrence(), new FunctionContextInfo(parserPath, scope, null, (RfHid) hidObj, null));
				}

				break;

			// For an assignment, the visitor resolves the field named by the left side, records
			// dependencies on earlier contexts, and registers any randstate-related call on the
			// right side together with that left value.
			case OPERATOR:
				if (!(hidObj instanceof RfHidOperator)) {
					break;
				}

				RfHidOperator operator = (RfHidOperator) hidObj;

				RfNamedElement namedElem = scope instanceof RfNamedElement ? (RfNamedElement) scope : scope.getEnclosingScope(RfNamedElement.class);

				if (operator.getLHValue() == null || namedElem == null) {
					break;
				}

				String lhName = null;

				// The name is taken from the implicit's text, from a Hid's name, or from the
				// parent hid of an access; any other left side is skipped.
				if (operator.getLHValue() instanceof RfHidImplicit) {
					lhName = operator.getLHValue().toString();

				} else if (operator.getLHValue() instanceof Hid && operator.getLHValue() == (Hid) operator.getLHValue()) {
					Hid lhand = (Hid) operator.getLHValue();
					lhName = lhand.getName();

				} else if (operator.getLHValue() instanceof RfHidAccess
						&& (RfHidAccess) operator.getLHValue() == (RfHidAccess) operator.getLHValue()) {

					RfHidAccess lhand = (RfHidAccess) operator.getLHValue();
					if (lhand.getParentHid() != null) {
						lhName = lhand.getParentHid().getName();
					}

				} else {
					break;
				}

				RfField field = null;

				// Scopes are searched from the innermost outward, and the first local RfField with
				// that name wins.
				while (field == null && namedElem != null) {
					field = namedElem.getLocalMember(RfField.class, lhName,
							false);
					namedElem = namedElem.getEnclosingScope();
				}

				if (field == null) {
					break;
				}

				Set<IHid> rhSet = operator.getRHHids(HidFlatteningOption.IMPLICITS_EXCLUDED);

				if (rhSet == null) {
					break;
				}
				for (IHid rhand : rhSet) {
					if (!(rhand instanceof RfHid)) {
						continue;
					}

					// Any context whose field appears on this right side gains the left side as a
					// dependent. For example, `y = x;` after `x = new();` adds y to the context of
					// x.
					for (Map.Entry<HidOccurrence, FunctionContextInfo> entry : contextByOccurrence.entrySet()) {
						if (rhand.getElement() != null && rhand.getElement().equals(entry.getValue().field)) {
							entry.getValue().dependentVariables.add(HidUtils.toString(operator.getLHValue(), false, false));
						}
					}

					// A call on the right side is recorded with the assignment target and its
					// field, unless the occurrence already has a context.
					if (isRandstateCall((RfHid) rhand)) {
						FunctionContextInfo info = new FunctionContextInfo(parserPath, scope, operator.getLHValue(), (RfHid) rhand, field);
						if (!contextByOccurrence.containsKey(((RfHid)rhand).getOccurrence())) {
							contextByOccurrence.put(rhand.getOccurrence(), info);
						}
					}
				}

				break;

			default:
				break;
			}

			return true;
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;

		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

	}

	/**
	 * Returns true only for a hid resolved to a function named set_randstate, get_randstate or
	 * new.
	 */
	private boolean isRandstateCall(RfHid hidObject) {
		IRfNamedElement element = hidObject.getElement();
		if (element == null || !(element instanceof RfFunction)) {
			return false;
		}

		RfFunction function = (RfFunction) element;
		String functionName = function.getName();
		if (!Autofix_SVTB_15_7_1.SET_RANDSTATE_NAME.equals(functionName)
				&& !Autofix_SVTB_15_7_1.GET_RANDSTATE_NAME.equals(functionName)
				&& !Autofix_SVTB_15_7_1.CONSTRUCTOR_NAME.equals(functionName)) {
			return false;
		}
		return true;
	}

	/**
	 * Reports macro-expanded calls as unfixable, finds the text bounds of the call and its left
	 * value, then queues edits in one of two styles.
	 */
	private void fixCall(OVMComplianceCheckHit hit, RfHid hidObject, RfFunction function, List<? extends IRfNamedElement> argumentsList, FunctionContextInfo functionInfo) {
		// A call that comes from a macro expansion carries reparse info; the expanded text cannot
		// be edited in place, so the macro name is reported instead.
		IReparseInfo info = hidObject.getOccurrence().getReparseInfo();
		if (info != null) {
			if (reportedHits.contains(hit))
				return;
			VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
			error.setMessage("function \'" + hidObject.getName() + "\' is called inside macro \'" + info.getLastReparseMacroName() + "\'");
			addError(error);
			reportedHits.add(hit);
			return;
		}

		// Assumes the captured scope is an RfNamedElement.
		RfNamedElement scope = (RfNamedElement) functionInfo.scope;
		// Edits go to the file in which the call was parsed, found from the context's parserPath,
		// rather than to the file passed to applyHits.
		IFile file = VerissimoAutofixUtils.getInstance().toFile(getProject(), functionInfo.parserPath);
		IDocument doc = VerissimoAutofixUtils.getInstance().openDocument(getProject(), functionInfo.parserPath);

		// getLine is one-based while the document line index is zero-based, hence the minus one.
		String indent = VerissimoAutofixEditsUtils.INSTANCE.getIndentOfLine(hidObject.getLine() - 1, doc);

		// end offset of the function call, or the call offset if the closing parenthesis is not found
		int endOffsetOfFunctionCall = -1;
		// The search for the closing parenthesis starts right after the called name and is bounded
		// by the end of the enclosing function.
		if (hidObject.getOffset() + hidObject.getName().length() <= function.getEndOffset()) {
			endOffsetOfFunctionCall = VerissimoAutofixEditsUtils.INSTANCE.getMatchingRightParenthesesOffset(doc, hidObject.getOffset() + hidObject.getName().length(),
					function.getEndOffset());
		}

		if (endOffsetOfFunctionCall == -1) {
			endOffsetOfFunctionCall = hidObject.getOffset();
		}

		// Stays null when the call is not assigned; for a Hid only the bare name is searched.
		String searchedName = null;
		if (functionInfo.lhValue != null) {
			searchedName = functionInfo.lhValue.toString();
			if (functionInfo.lhValue instanceof Hid) {
				searchedName = ((Hid) functionInfo.lhValue).getName();
			}
		}
		// offset of the left hand value, searched backwards from the function call
		int beginOffsetOfLhValue = VerissimoAutofixEditsUtils.INSTANCE.getBackwardOffsetFor(doc, searchedName, 0, endOffsetOfFunctionCall, false);

		// end offset of the last variable declaration in the scope
		int offset = VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfLastVariableDeclarationInScope(scope, doc);

		// When the left side is an RfHidImplicit, the initializer is cut out of its declaration
		// and re-emitted after the scope's declarations between a save and a restore. Otherwise,
		// save and restore lines are inserted around the statement itself.
		if (functionInfo.lhValue != null && functionInfo.lhValue instanceof RfHidImplicit) {

			// Moving the initialization after the declarations would change what the dependent
			// variables see, so the fix is refused.
			if (functionInfo.hasDependentVariables()) {
				if (reportedHits.contains(hit))
					return;
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setMessage("there are variables (" + functionInfo.joinDependentVariables() + ") which depend on the initialization of \'" + functionInfo.lhValue.toString() + "\'");
				addError(error);
				reportedHits.add(hit);
				return;
			}

			// Only when the call's scope is the flagged function itself can the left value collide
			// with one of its arguments.
			if (function.equals(scope) && isNameDeclaredIn(functionInfo.lhValue.toString(), argumentsList)) {
				if (reportedHits.contains(hit))
					return;
				VerissimoAutofixError error = new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE);
				error.setMessage("there is a name collision between variable \'" + functionInfo.lhValue.toString() + "\' and the function argument \'" + functionInfo.lhValue.toString() + "\'");
				addError(error);
				reportedHits.add(hit);
				return;
			}

			// The removed range starts at the "=" that follows the left value and ends at
			// whichever of "," or ";" comes first after the call.
			int beginOffsetOfRhValue = VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, "=", beginOffsetOfLhValue, endOffsetOfFunctionCall, false);
			int endOffset = Math.min(VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ",", endOffsetOfFunctionCall, doc.getLength(), false),
					VerissimoAutofixEditsUtils.INSTANCE.getForwardOffsetFor(doc, ";", endOffsetOfFunctionCall, doc.getLength(), false));

			addEdit(hit, file, new DeleteEditParameters(this, beginOffsetOfRhValue - 1, endOffset - beginOffsetOfRhValue));

			// The text is read from the unedited document, because the deletion above is only
			// queued; on BadLocationException the error is logged and an empty string is used.
			String rhValue = "";
			try {
				rhValue = doc.get(beginOffsetOfRhValue - 1, endOffset - beginOffsetOfRhValue);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}

			String procName, procRandName;

			// The first fix in a scope allocates both names and inserts their declarations with
			// VARIABLE_DECLARATION priority; later fixes reuse the stored names.
			if (needsNameAllocation(scope)) {
				procName = VerissimoAutofixEditsUtils.INSTANCE.getNewVariableNameInScope(Autofix_SVTB_15_7_1.PROC_NAME_PREFIX, scope, nameCounters);
				procNames.put(scope, procName);
				procRandName = VerissimoAutofixEditsUtils.INSTANCE.getNewVariableNameInScope(Autofix_SVTB_15_7_1.PROC_RAND_NAME_PREFIX, scope, nameCounters);
				procRandNames.put(scope, procRandName);

				String text = processDeclaration(procName) + "\n" + indent + randStateDeclaration(procRandName);

				InsertEditParameters insertParams = new InsertEditParameters(this, offset, text, "\n" + indent, null);
				insertParams.setPriority(EditParameters.PRIORITY.VARIABLE_DECLARATION);

				addEdit(hit, file, insertParams);
			} else {
				procName = procNames.get(scope);
				procRandName = procRandNames.get(scope);
			}

			// Save, assignment and restore are queued in that order at the same offset, just after
			// the last variable declaration.
			addEdit(hit, file, new InsertEditParameters(this, offset, getRandstateCode(procName, procRandName), "\n" + indent, null));

			addEdit(hit, file, new InsertEditParameters(this, offset, functionInfo.lhValue.toString() + " " + rhValue + ";", "\n" + indent, null));
			addEdit(hit, file, new InsertEditParameters(this, offset, setRandstateCode(procName, procRandName), "\n" + indent, null));

		} else {

			// Any edits returned by insertBeginEndForActionBlock for the scope are added before
			// the save and restore lines.
			List candidates = VerissimoAutofixEditsUtils.INSTANCE.insertBeginEndForActionBlock(scope, doc, this);

			if (candidates != null) {
				addEdits(hit, file, candidates);
			}

			String procName, procRandName;

			if (needsNameAllocation(scope)) {
				procName = VerissimoAutofixEditsUtils.INSTANCE.getNewVariableNameInScope(Autofix_SVTB_15_7_1.PROC_NAME_PREFIX, scope, nameCounters);
				procNames.put(scope, procName);
				procRandName = VerissimoAutofixEditsUtils.INSTANCE.getNewVariableNameInScope(Autofix_SVTB_15_7_1.PROC_RAND_NAME_PREFIX, scope, nameCounters);
				procRandNames.put(scope, procRandName);

				String text = processDeclaration(procName) + "\n" + indent + randStateDeclaration(procRandName);

				InsertEditParameters insertParams = new InsertEditParameters(this, offset, text, "\n" + indent, null);
				insertParams.setPriority(EditParameters.PRIORITY.VARIABLE_DECLARATION);

				addEdit(hit, file, insertParams);

			} else {
				procName = procNames.get(scope);
				procRandName = procRandNames.get(scope);
			}

			// get offset of the previous statement end offset starting from the begin offset of the lh value
			// (on previous lines)
			int previousEndOffsetOfStatement = VerissimoAutofixEditsUtils.INSTANCE.getEndOffsetOfPreviousStatement(getRfProject(), file, doc, beginOffsetOfLhValue, true);

			// The save is inserted after the end of the statement that precedes the left value,
			// and the restore at the start of the statement that follows the call.
			addEdit(hit, file, new InsertEditParameters(this, previousEndOffsetOfStatement, getRandstateCode(procName, procRandName), "\n" + indent, null));

			int nextEndOffsetOfStatement = VerissimoAutofixEditsUtils.INSTANCE.getStartOffsetOfNextStatement(doc, endOffsetOfFunctionCall);

			addEdit(hit, file, new InsertEditParameters(this, nextEndOffsetOfStatement, setRandstateCode(procName, procRandName), "\n" + indent, null));

		}
	}

	/**
	 * Produces, for example, `process p = process::self();` when given the name p.
	 */
	private String processDeclaration(String procName) {
		return "process " + procName + " = process::self();";
	}

	/**
	 * Declares the string that holds the saved random state.
	 */
	private String randStateDeclaration(String procRandName) {
		return "string " + procRandName + ";";
	}

	/**
	 * The null test skips the save when process::self() yields no process handle. With names p and
	 * r this produces `if (p != null) r = p.get_randstate();`.
	 */
	private String getRandstateCode(String procName, String procRandName) {
		return "if (" + procName + " != null) " + procRandName + " = " + procName + ".get_randstate();";
	}

	/**
	 * Restores from the same string variable that getRandstateCode filled, under the same null
	 * test.
	 */
	private String setRandstateCode(String procName, String procRandName) {
		return "if (" + procName + " != null) " + procName + ".set_randstate(" + procRandName + ");";
	}

	/**
	 * True when either map lacks the scope, so the names and declarations are always created as a
	 * pair.
	 */
	private boolean needsNameAllocation(RfNamedElement scope) {
		if (!procNames.containsKey(scope) || !procRandNames.containsKey(scope)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false for a null or empty list or a null name; otherwise the names are compared
	 * exactly.
	 */
	private boolean isNameDeclaredIn(String lhName, List<? extends IRfNamedElement> argumentsList) {
		if (argumentsList == null || argumentsList.isEmpty() || lhName == null) {
			return false;
		}

		for (IRfNamedElement argument : argumentsList) {
			if (lhName.equals(argument.getName())) {
				return true;
			}
		}

		return false;
	}

}

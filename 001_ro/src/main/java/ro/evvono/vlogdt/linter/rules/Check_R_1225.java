/*
 * Flags multi-bit signals that SystemVerilog reduces to one bit: operands of && and ||, the
 * operand of !, and the condition of if, while and for. runCheck hands a LocalHidOperatorVisitor
 * to the project's hid walk. For each operator hid, the visitor collects the qualifying operands,
 * maps an access back to its parent RfHid, and asks isMultibitSignalInBooleanContext whether the
 * operand still spans more than one bit after its selects. That method sizes the operand through
 * the elaboration manager, peels unpacked array levels and compares the remaining packed bounds.
 * Hits are reported against the visitor's current parser path.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.1.14")
@CheckID("R.1225")
@CheckName("R.1225")
@CheckTitle("Do not allow multi-bit signals in boolean contexts")
@CheckDescription("Instead of letting boolean operations and if expressions reduce a multi-bit signal to a single bit, explicitly compare the multi-bit signal to 0.\n"
        + "The implicit conversion can hide subtle logic bugs.\n\n"
        + "Example:\n" + "allowed:\n" + "logic [3:0] a, b;\n" + "assign out = (a != '0) && (b == '0);\n\n"
        + "not allowed:\n" + "logic [3:0] a, b;\n" + "assign out = a && b;\n" + "while (a) ...\n"
        + "for (..., b, ...) ...\n\n"
        + "Check supports pre-waiving.")
@CheckLabel(labels= {RuleLabel.OPERATOR, RuleLabel.FUNCTIONAL, RuleLabel.SIGNAL, RuleLabel.CONDITIONAL, RuleLabel.COMPARISON})
public class Check_R_1225 extends OVMComplianceCheck {

	// Visitor whose getType names RfHidOperator; visit casts each object to that class. The
	// setters store parserPath and scope, which checkOperator reads, so both must describe the
	// current file and scope before visit is called.
	public class LocalHidOperatorVisitor implements IHidVisitor {
		ParserPath parserPath;
		private IRfNamedElement scope;

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		@Override
		public boolean visit(IHidObject object) {
			return checkOperator((RfHidOperator) object);
		}

		/**
		 * Collects the operands that are evaluated as booleans: both sides for && and ||, only the
		 * left value for !, and only the left value for the if, while and for conditions. Operands
		 * of kinds other than HID or ACCESS, such as nested operators, are not collected. Returns
		 * true on every path, including the early exits.
		 */
		@SuppressWarnings("unlikely-arg-type")
		public boolean checkOperator(RfHidOperator hid) {
			List<IHidObject> hidsToCheck = new ArrayList<IHidObject>();

			/* Earlier exits */
			if (hid.getOperatorText() == null) {
				return true;
			}
			// Operators in files the project classes as OVM files are not checked, and neither are
			// paths waived for this check.
			if (project.isOVMFile(parserPath.path)) {
				return true;
			}
			if (isSkippedPath(parserPath)) {
				return true;
			}

			checkTimeout();

			if (logicalOperators.contains(hid.getOperatorText())) {
				if (hid.getLHValue().getHidKind() == IHidObject.HidKind.HID || hid.getLHValue().getHidKind() == IHidObject.HidKind.ACCESS) {
					hidsToCheck.add(hid.getLHValue());
				}
				// With no right value only the left operand is checked.
				if (hid.getFirstRHValue() != null) {
					if (hid.getFirstRHValue().getHidKind() == IHidObject.HidKind.HID
							|| hid.getFirstRHValue().getHidKind() == IHidObject.HidKind.ACCESS) {
						hidsToCheck.add(hid.getFirstRHValue());
					}
				}
			} else if ("!".equals(hid.getOperatorText())) {
				if (hid.getLHValue().getHidKind() == IHidObject.HidKind.HID || hid.getLHValue().getHidKind() == IHidObject.HidKind.ACCESS) {
					hidsToCheck.add(hid.getLHValue());
				}
			} else if ("if".equals(hid.getOperatorText()) || "while".equals(hid.getOperatorText())
					|| "for".equals(hid.getOperatorText())) {
				if ((hid.getLHValue().getHidKind() == IHidObject.HidKind.HID) || hid.getLHValue().getHidKind() == IHidObject.HidKind.ACCESS) {
					hidsToCheck.add(hid.getLHValue());
				}
			}

			// An RfHidAccess is replaced by its parent hid so that the signal, together with its
			// selects, is sized. An operand that does not lead to an RfHid is dropped.
			for (IHidObject hidObj : hidsToCheck) {
				RfHid rfHid = null;
				if (hidObj instanceof RfHid) {
					rfHid = (RfHid) hidObj;
				} else if (hidObj instanceof RfHidAccess) {
					Hid parentHid = ((RfHidAccess) hidObj).getParentHid();
					if (parentHid instanceof RfHid) {
						rfHid = (RfHid) parentHid;
					}
				}

				/* Check if a Multi-bit is used in boolean context */
				if (rfHid != null && isMultibitSignalInBooleanContext(rfHid, scope)) {
					reportMultibitSignal(rfHid);
				}
			}
			return true;
		}

		/**
		 * Creates a problem report and a corresponding problem marker for a illegal
		 * use of a multibit signal
		 * 
		 * @param hid
		 *            Hid multibit signal illegaly used
		 */
		private void reportMultibitSignal(RfHid hid) {
			// One hit per flagged operand, so `a && b` with both operands multi-bit gives two hits
			// on the same path.
			addHits(parserPath, hid, "Multibit signal '" + HidUtils.toNiceString(hid) + "' used in boolean context!");
		}
	}

	// Operator texts whose two operands are both used as booleans; ! and the statement keywords
	// are tested separately in checkOperator.
	Set<String> logicalOperators = new HashSet<String>(Arrays.asList("&&", "||"));

	// Calls to functions whose getFullName equals one of these strings exactly are never flagged.
	@CheckParameter(name = "skipMethodFullNames", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "uvm_pkg::uvm_report_enabled, uvm_pkg::uvm_hdl_deposit, uvm_pkg::uvm_hdl_force, uvm_pkg::uvm_hdl_release_and_read, uvm_pkg::uvm_hdl_release, uvm_pkg::uvm_hdl_read, uvm_pkg::uvm_hdl_check_path, uvm_pkg::uvm_component.get_first_child, uvm_pkg::uvm_component.get_next_child, uvm_pkg::uvm_component.has_child, uvm_pkg::uvm_pool.exists", description = "Comma separated list of method full names to skip.")
	private HashSet<String> skippedMethodFullNames;

	// Each pattern must match the whole full name, because matches() is used rather than find().
	// So uvm_hdl_.* alone does not match uvm_pkg::uvm_hdl_read, but .*::uvm_hdl_.* does.
	@CheckParameter(name = "skipMethodFullNamePatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of method full name patterns to skip.")
	private HashSet<Pattern> skippedMethodFullNamePatterns;

	/**
	 * Used Constructor
	 * 
	 * @param project
	 *            {@linkplain OVMProject}
	 * @param category
	 *            {@linkplain OVMComplianceCategory}
	 */
	public Check_R_1225(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * The actual algorithms used to detect when a multi-bit signal is used in a
	 * boolean context
	 */
	@Override
	public void runCheck() {
		LocalHidOperatorVisitor visitor = new LocalHidOperatorVisitor();
		// The walk's callbacks reach LocalHidOperatorVisitor.visit, which does all the work.
		project.getRfProject().visitHidObject(null, visitor);

	}

	/**
	 * 
	 * @param hid
	 *            {@linkplain RfHid} object to be checked
	 * @param scope
	 *            {@linkplain IRfNamedElement} scope from which the hid is
	 *            reachable
	 * @return <code>true</code> if the hid, after its selects, still denotes a
	 *         multi-bit signal, <code>false</code> otherwise or if the hid is a
	 *         skipped method or cannot be evaluated
	 */
	private boolean isMultibitSignalInBooleanContext(RfHid hid, IRfNamedElement scope) {
		// Calls of predefined functions are never flagged.
		if (hid.getElement() instanceof RfPredefinedFunction) {
			return false;
		}

		/* Skip configured methods */
		if (hid.getElement() instanceof RfFunction) {
			RfFunction function = (RfFunction) hid.getElement();
			String fullName = function.getFullName();

			// The skip lists are consulted only when the hid's element is an RfFunction.
			if (!skippedMethodFullNames.isEmpty() && skippedMethodFullNames.contains(fullName)) {
				return false;
			}

			if (!skippedMethodFullNamePatterns.isEmpty()) {
				for (Pattern regex : skippedMethodFullNamePatterns) {
					if (regex.matcher(fullName).matches()) {
						return false;
					}
				}

			}

		}

		if (hid.getHidKind() != IHidObject.HidKind.HID && hid.getHidKind() != IHidObject.HidKind.ACCESS) {
			return false;
		}

		ELManager elManager = project.getRfProject().getELManager();
		// Sizing runs on the copy returned by upwardsCopy(true); if no copy can be made the
		// operand is not reported.
		RfHid upwardsCopy = hid.upwardsCopy(true);
		if (upwardsCopy == null) {
			return false;
		}
		// Evaluation uses an empty case-sensitive parameter set in the operand's scope. An empty
		// result from evaluateHidObjectForSize means the size is unknown, and the operand is not
		// reported.
		ELParamValuesHidEvaluator elParamValuesHidEvaluator = ELParamValues.EMPTY_CASE_SENSITIVE
				.createHidEvaluator(scope, null, elManager);
		ELConstants.EvalExceptionZone evalExceptionZone = ELConstants.EvalExceptionZone.RANGE;
		IHidEvaluationGuardian hidEvaluationGuardian = ELUtils.createHidEvaluationGuardian(evalExceptionZone,
				upwardsCopy.getElement(), null, true, elManager);
		ELParamValueScope hidScope = ELUtils.evaluateHidObjectForSize(upwardsCopy, elParamValuesHidEvaluator,
				upwardsCopy.getElement(), hidEvaluationGuardian);
		if (ELUtils.isEmptyScope(hidScope)) {
			return false;
		}

		// Each unpacked array level is replaced by its element type and counted in arrayDepth. A
		// value that is neither an unpacked array nor a VlogBitVector, including a null element
		// type, returns false.
		int arrayDepth = 0;
		DVTNumber number = hidScope.getNumber();
		while (!(number instanceof VlogBitVector)) {
			if (number instanceof DVTUnpackedArray) {
				number = ((DVTUnpackedArray) number).getElementType(elParamValuesHidEvaluator, hidEvaluationGuardian);
				arrayDepth++;
			} else {
				return false;
			}
		}

		boolean foundMultiDim = false;
		VlogBitVector vect = (VlogBitVector) number;
		int[] bounds = vect.getBounds();
		ListContainer<HidAccess> accesses = hid.getAccesses();
		// Only the selects of the first access are used. Selects before index arrayDepth index the
		// unpacked levels already peeled, so counting starts there. Each later non-null select
		// that is not a range or part select fixes one packed dimension, while a part select such
		// as a[3:1] leaves its dimension wide.
		List<IHidObject> selects = accesses == null ? null : accesses.get(0).getSelects();
		int selectsSize = 0;
		if (selects != null) {
			for (int i = arrayDepth; i < selects.size(); i++) {
				IHidObject hidObject = selects.get(i);
				if (hidObject != null && (!HidUtils.isOperator(hidObject)
						|| (!((HidOperator) hidObject).isRangeOrPartSelect()))) {
					selectsSize++;
				}
			}
		}

		// bounds is read as pairs, one per packed dimension, skipping the first selectsSize pairs.
		// A pair is swapped so that l <= h, and l < h means more than one bit. Example: bounds
		// {3,0,7,0} with one bit select starts at index 2, swaps 7,0 to 0,7 and returns true. With
		// two bit selects the loop starts at 4 and returns false, and bounds {0,0} also gives
		// false.
		for (int i = 2 * selectsSize; i < bounds.length; i += 2) {
			int l = bounds[i];
			int h = bounds[i + 1];

			if (l > h) {
				int tmp = l;
				l = h;
				h = tmp;
			}

			if (l < h) {
				foundMultiDim = true;
				break;
			}
		}

		return foundMultiDim;

	}

	private boolean isSkippedPath(ParserPath parserPath) {
		// A path waived for this check skips all its operators.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}

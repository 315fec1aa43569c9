/*
 * Flags assignments, method arguments and port connections whose value comes from the `wrealXState
 * or `wrealZState macro when the target's type is logic or reg. runCheck sends one
 * HidOperatorVisitor over all project hids. Its visit classifies each operator by qualifier and
 * passes matching ones to reportMacroUsage with a label for the message. reportMacroUsage
 * identifies the macro from the right-hand value's reparse information, works out the left-hand
 * type, and adds a hit at the operator's line when both tests pass.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("22.1.1")
@CheckID("R.1122")
@CheckName("R.1122")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.MACRO, RuleLabel.ASSIGNMENT, RuleLabel.AMS, RuleLabel.DESIGN })
@CheckTitle("Do not assign `wrealXState and `wrealZState to logic or reg variables")
@CheckDescription("Using the `wrealXState and `wrealZState macro calls as assingment for a reg or logic variable is not allowed.\n"
		+ "This rule checks simple assignments, method calls for logic or reg arguments and port connections as well.\n\n"
		+ "Example:\n"
		+ "logic lg;\n"
		+ "int var;\n"
		+ "lg = `wrealXState // not allwoed\n"
		+ "var = `wrealXState // allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1122 extends OVMComplianceCheck {

	private final static String LOGIC_TYPE = "logic";
	private final static String REG_TYPE = "reg";

	/**
	 * Constructor
	 */
	public Check_R_1122(OVMProject project, OVMComplianceCategory ruleCategory) {
		super(project, ruleCategory);
	}

	private final HidOperatorVisitor assignmentVisitor = new HidOperatorVisitor(null, false) {
		@Override
		public boolean visit(HidOperator hidOp) {
			// 1. Check waivers
			if (isWaived(parserPath)) {
				return true;
			}

			// 2. Report the macro usage depending on the operator kind
			if (hidOp.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS)
					|| hidOp.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
				reportMacroUsage(hidOp, "assignment");
			} else if (hidOp.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER)) {
				reportMacroUsage(hidOp, "method argument");
			} else if (hidOp.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)) {
				reportMacroUsage(hidOp, "port connection");
			}
			return true;
		}

		private void reportMacroUsage(HidOperator hidOp, String source) {
			// Activate I_004_Call_Statement_Hids ARC
			checkTimeout();

			// Check the right hand value of the operator
			ListContainer rhValues = hidOp.getRHValues();
			if (rhValues == null || rhValues.isEmpty()) {
				return;
			}
			IHidObject firstRHValue = (IHidObject) rhValues.get(0);
			// The value should be a RfHidImplicit of value 0
			if (!(firstRHValue instanceof RfHidImplicit)) {
				return;
			}
			RfHidImplicit hidImplicit = (RfHidImplicit) firstRHValue;
			// The implicit hid must be named "0", and its last reparse element must name one of
			// the two macros; otherwise nothing is reported.
			if (!"0".equals(hidImplicit.getName())) {
				return;
			}
			Object le = hidImplicit.getLastReparseElement();
			if (!(le instanceof ReparseInfo.ReparseElement)) {
				return;
			}
			ReparseInfo.ReparseElement reparseElement = (ReparseInfo.ReparseElement) le;
			if (!"wrealXState".equals(reparseElement.getReparseMacroName())
					&& !"wrealZState".equals(reparseElement.getReparseMacroName())) {
				return;
			}
			IHidObject leftSideValue = hidOp.getLHValue();
			// For an access with arguments the parent hid is used instead, so the type is taken
			// from the accessed object.
			if (leftSideValue instanceof RfHidAccessArgs) {
				leftSideValue = ((RfHidAccessArgs) leftSideValue).getParentHid();
			}
			IRfNamedElement lhType = null;
			// An access gives its associated type, and a plain hid gives its element's associated
			// type. A plain hid whose element has no associated type ends the check, and any other
			// kind of value leaves lhType null.
			if (leftSideValue instanceof RfHidAccess) {
				RfHidAccess hidAccess = (RfHidAccess) leftSideValue;
				lhType = hidAccess.getAssociatedType();
			} else if (leftSideValue instanceof RfHid) {
				RfHid hid = (RfHid) leftSideValue;
				IRfNamedElement el = hid.getElement();
				if (!(el instanceof RfAssociatedType)) {
					return;
				}
				RfAssociatedType assocType = (RfAssociatedType) el;
				lhType = assocType.getAssociatedType();
			}
			// For declaration assignments the operator's resolved type replaces whatever was found
			// above. It becomes null, which ends the check, when SDataUtils reports an undefined
			// data type inside it.
			if (hidOp.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
				ISDataAbstract resolvedType = hidOp.getOperatorResolvedType();
				if (resolvedType == null) {
					return;
				}
				ISDataType lhDataType = SDataUtils.getDataType(resolvedType);
				if (lhDataType == null) {
					return;
				}
				lhType = SDataUtils.getUndefinedDataType(lhDataType) == null ? lhDataType.getType() : null;
			}
			if (lhType == null) {
				return;
			}
			// Types are matched by exact name, so for example int, as in the description, returns
			// here.
			if (!LOGIC_TYPE.equals(lhType.getName()) && !REG_TYPE.equals(lhType.getName())) {
				return;
			}
			// The hit goes on the operator's line, with the macro name and the source label, for
			// example "Illegal usage of `wrealZState macro for port connection!".
			addHit(parserPath, hidOp.getOccurrence().getLine(),
					"Illegal usage of `" + reparseElement.getReparseMacroName() + " macro for " + source +"!", null);

		}

	};

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, this.assignmentVisitor);
	}

	/**
	 * Checks if a parser path is waived
	 * @param parserPath
	 *            The parser path of the element
	 * @return True if the parser path is waived
	 */
	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}

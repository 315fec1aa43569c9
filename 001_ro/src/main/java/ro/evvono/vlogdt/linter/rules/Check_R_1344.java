/*
 * Reports wait and event control operators whose single operand calls a user-defined function.
 * runCheck walks the project's operators and skips waived paths and anything that is not an
 * RfHidOperator marked as a wait or event control. It then passes the left operand to
 * containsFunctionCall. That helper flattens the operand with implicits excluded and looks for a
 * hid bound to an RfFunction that is a function and not predefined. One hit is added per matching
 * operator, worded as either a wait operator or an event operator.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.21")
@CheckID("R.1344")
@CheckName("R.1344")
@CheckLabel(labels = { RuleLabel.PROCEDURAL_STATEMENT,	RuleLabel.METHOD,
		RuleLabel.WAIT, RuleLabel.EVENT_CONTROL })
@CheckTitle("Do not call functions in wait or event control statements")
@CheckDescription("This check flags any wait/event control operator that contains a user defined function call.\n" +
"For functions in wait expressions or event controls the LRM only defines a few conditions when the expression " +
"must be evaluated to see if the result has changed.\nThis can lead to unexpected behavior.\n" +
"Predefined functions are not flagged.\n\n" +
"Examples:\n\n" +
"wait(foo()); \t\t\t// not allowed\n" +
"@(foo());     \t\t// not allowed\n" +
"wait(array.size()) \t// allowed\n\n" +
"Check supports pre-waiving.")
public class Check_R_1344 extends OVMComplianceCheck {
	
	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator operator) {
				// isPathWaived treats a null parserPath as waived, so such operators are passed
				// over.
				if (isPathWaived(parserPath)) {
					return true;
				}
				// Polled before the type filters, so the timeout is checked for every non-waived
				// operator visited.
				checkTimeout();
				if (!(operator instanceof RfHidOperator)) {
					return true;
				}
				// The wait flag is read from the generic operator, but the event control flag
				// exists only on the RfHidOperator view. That is why the instanceof test above
				// must come first.
				if (!operator.isWaitEventControl() && !((RfHidOperator)operator).isVlogEventControl()) {
					return true;
				}
				IHidObject leftValue = operator.getLHValue();
				ListContainer<IHidObject> rightValues = operator.getRHValues();
				// Only a left value with no right values is examined. Operators that have right
				// values fall through to the final return without a hit.
				if (leftValue != null && rightValues == null) {
					// we have a unary operator
					if (containsFunctionCall(leftValue)) {
						// The wait test decides the wording, so an operator that is both a wait
						// and an event control is reported as a wait operator.
						addHit(parserPath, operator.getOccurrence(), (operator.isWaitEventControl()? "Wait operator '"
										: "Event operator '")
								+ HidUtils.toNiceString(operator)
								+ "' contains a function call!");
					}
					return true;
				}
				return true;
			}
			
			// every RfHid of the flattened expression is inspected
			private boolean containsFunctionCall(IHidObject expression) {
				// The whole operand is flattened, so every hid inside it is scanned, not only the
				// top-level one.
				Set<IHid> flat = HidUtils.flattenToHids(expression, HidFlatteningOption.IMPLICITS_EXCLUDED);
				for (IHid obj : flat) {
					// The first RfHid that is a user defined function reports true; any other
					// hid is skipped and the scan goes on.
					if (obj instanceof RfHid) {
						IRfNamedElement element = ((RfHid) obj).getElement();
						// isFunction narrows the RfFunction elements, and isPredefined keeps
						// built-ins such as array.size() from being reported, as the description
						// allows.
						if (element instanceof RfFunction
								&& ((RfFunction) element).isFunction()
								&& !((RfFunction) element).isPredefined()) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}
	

	/********************************************************************************
	 * INTERNAL METHODS.
	 * 
	 ********************************************************************************/

	public boolean isPathWaived(ParserPath parserPath) {
		// With no path there is nothing to match waivers against, so the operator is skipped.
		if(parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
	
	public Check_R_1344(OVMProject project,OVMComplianceCategory category) {
		super(project,category);
	}

}

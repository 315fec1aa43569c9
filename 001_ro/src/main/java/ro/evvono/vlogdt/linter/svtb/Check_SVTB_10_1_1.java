/*
 * Reports arithmetic operators produced by macro expansion when one of their operands is itself an
 * arithmetic operator. runCheck walks every RfHidOperator in the project with
 * LocalHidOperatorVisitor. checkOperator filters out operators that have no text, are hidden, are
 * not arithmetic, have no reparse info or sit on a waived path, then passes each operator-typed
 * operand to checkOperandPair. That method follows operands that share the parent's reparse info
 * downward and calls addHit with the macro name for pairs that isSafeCombination does not accept.
 * Waiver lookups and hits use the path last passed to setParserPath.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion(value = "20.1.34")
@CheckID(value = "SVTB.10.1.1")
@CheckName(value = "SVTB.10.1.1")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.MACRO, RuleLabel.PARENTHESIS })
@CheckTitle(value = "Macros used in arithmetic expressions must be enclosed in parenthesis")
@CheckDescription(value = "Macros containing arithmetic expressions must be enclosed in parenthesis when they are used "
		+ "or their value must contain surrounding parenthesis.\n" 
		+ "This will ensure that the intended order of operations is preserved "
		+ "when the macro is pre-processed and its value is replaced in the source file as it is.\n"
		+ "If parenthesis are missing the order of operations might change the end result of the expression.\n" 
		+ "\nExamples:\n\n" 
		+ "`define op1 2 - 1\n\n" 
		+ "class my_class;\n"
		+ "\tinteger a;\n\n" 
		+ "\tfunction void foo()\n" 
		+ "\t\ta = 3 - `op1; // not allowed\n"
		+ "\t\ta = 4 - (3 - `op1); // not allowed\n" 
		+ "\t\ta = 4 - 3 - (`op1); // allowed\n" 
		+ "\tendfunction\n" 
		+ "endclass\n\n" 
		+ "Check supports pre-waiving.")
public class Check_SVTB_10_1_1 extends OVMComplianceCheck {

	// getType limits visits to RfHidOperator nodes, which is what makes the cast in visit hold.
	public class LocalHidOperatorVisitor implements IHidVisitor {
		
	    /**
	     * File of the node being visited; it is used both for the waiver lookup and as the
	     * location of each hit.
	     */
	    ParserPath path;
		@Override
		public void setParserPath(ParserPath path) {
		    this.path=path;
		}

	
		/**
		 * Returns true on every path; any reporting happens through addHit inside
		 * checkOperandPair.
		 */
		public boolean checkOperator(RfHidOperator hidOperator) {
			if (hidOperator.getOperatorText() == null) {
				return true;
			}
			
			// skip hidden operators
			if (hidOperator.isHidden()) { 
			    return true;
			}

			// skip operations that are not arithmetic
			if (!hidOperator.isArithmetic()) {
				return true;
			}
			// only operations coming from a reparse (macro expansion) are checked
			if (hidOperator.getReparseInfo() == null) {
				return true;
			}
			

			// extract the first operand
			IHidObject lh = hidOperator.getLHValue();
			if(lh == null) {
				return true;
			}
			
			// The waiver lookup comes after the cheap filters, so it only runs for operators that
			// could produce a hit.
			if(Check_SVTB_10_1_1.this.isWaived(path)){
				return true;
			}
			
			Check_SVTB_10_1_1.this.checkTimeout();
		    
			// extract the second operand, right side operand
			ListContainer<? extends IHidObject> right = hidOperator.getRHValues();
			// Only operators with exactly one right-hand value are checked; an empty or
			// multi-value right side is skipped.
			if(right == null || right.size()!= 1) {
				return true;
			}
			IHidObject rh = right.get(0);
			if(rh == null) {
				return true;
			}
			if (!(lh instanceof RfHidOperator) && !(rh instanceof RfHidOperator)){
				return true;
			}	

			// Both sides are checked independently, so one operator can produce a hit for each
			// side.
			if (lh instanceof RfHidOperator) {
				checkOperandPair((RfHidOperator) lh, hidOperator);
			}
			if (rh instanceof RfHidOperator) {
				checkOperandPair((RfHidOperator) rh, hidOperator);
			}
			return true;
		}

		/**
		 * An operand with no reparse info is reported against the parent's last macro name. An
		 * operand from a different reparse is reported only when both infos are ReparseInfo and
		 * the parent's reparse stack holds every entry of the operand's stack. An operand with the
		 * same reparse info came from the same expansion and is not reported itself; instead its
		 * own operator sides are checked recursively against it.
		 */
		private void checkOperandPair(RfHidOperator operand, RfHidOperator hidOperator) {
			if(!operand.isArithmetic()) {
				return;
			}
			// skip combinations of operators that are allowed without parenthesis
			if(isSafeCombination(operand, hidOperator)){
				return;
			}
			if (operand.getReparseInfo() == null) {
				addHit(path, operand.getOccurrence(),"Macro `" + hidOperator.getReparseInfo().getLastReparseMacroName()  
						+ " contains arithmetic operations not enclosed in parenthesis, the expression using the macro might not have the intended result!");
				return;
			} else if (!(operand.getReparseInfo().equals(hidOperator.getReparseInfo()))) {
				// report the error only if the reparse stack of the operation contains the reparse stack of the operand
				IReparseInfo operatorReparseInfo = hidOperator.getReparseInfo();
				IReparseInfo operandReparseInfo = operand.getReparseInfo();
				if(operatorReparseInfo instanceof ReparseInfo && operandReparseInfo instanceof ReparseInfo) {
					// containsAll compares the entries as sets, ignoring their order and repeats.
					if(Arrays.asList(((ReparseInfo)operatorReparseInfo).getReparseStack()).
							containsAll(Arrays.asList(((ReparseInfo)operandReparseInfo).getReparseStack()))) {
						addHit(path, operand.getOccurrence(),"Macro `" + hidOperator.getReparseInfo().getLastReparseMacroName()  
								+ " contains arithmetic operations not enclosed in parenthesis, the expression using the macro might not have the intended result!");
					} 
				}
				return;
			} else {
				// now check sides of the operand
				IHidObject lh = operand.getLHValue();
				if(lh instanceof RfHidOperator) {
					checkOperandPair((RfHidOperator)lh, operand);
				}
				ListContainer<? extends IHidObject> right = operand.getRHValues();
				if(right !=null && right.size() == 1 && right.get(0) instanceof RfHidOperator) {
					checkOperandPair((RfHidOperator)right.get(0), operand);
				}
			}
		}

		/**
		 * Accepts a plus under a plus, a plus under a minus, and three pairings decided by
		 * operator type codes; any other pair, including a minus under a minus, is unsafe.
		 */
		private boolean isSafeCombination(RfHidOperator operand, RfHidOperator hidOperator) {
			
			if(hidOperator.isPlus()) { 
				if(operand.isPlus()) {
					return true;
				}
			} else if(hidOperator.isMinus()) {
				if(operand.isPlus()) {
					return true;
				}
			} else if(hidOperator.getOperatorType() == 462) {
				if(operand.getOperatorType() == 462) {
					return true;
				}
			} else if(hidOperator.getOperatorType() == 463) {
				// A parent with code 463 accepts only an operand with code 462, while a 462 parent
				// is not listed as accepting 463.
				if(operand.getOperatorType() == 462) {
					return true;
				}
			} else if(hidOperator.getOperatorType() == 506) {
				if(operand.getOperatorType() == 506) {
					return true;
				}
			}
			return false;
		}


		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return checkOperator((RfHidOperator) hidObject);
		}
	}

	public Check_SVTB_10_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		// Each run builds a new visitor, so its path starts unset until the traversal calls
		// setParserPath.
		rfProject.visitHidObject(null, new LocalHidOperatorVisitor());
	}

	// Uses the project waivers for this check; the visitor calls it before doing any further work.
	protected boolean isWaived(ParserPath p) {
		return project.getProjectWaivers().isPathWaived(p, this);
	}

}

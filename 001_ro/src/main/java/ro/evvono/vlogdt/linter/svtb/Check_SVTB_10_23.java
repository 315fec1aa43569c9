/*
 * Reports a useless increment or decrement in SystemVerilog code by walking every operator in the
 * project with a visitor. For each return statement or assignment, collectIncrementedHids gathers
 * the identifiers in the right-hand value into the shared incrementedHids map, with true marking
 * an operand of a postfix increment or decrement. A return reports each marked identifier whose
 * element sits inside a function. An assignment reports each marked identifier whose name matches
 * the assigned identifier. Waived paths are skipped before any work is done.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * SVTB.10.23: Check that increment / decrement operators are not used in a useless manner
 */
@CheckVersion("20.1.44")
@CheckID("SVTB.10.23")
@CheckName("SVTB.10.23")
@CheckLabel(labels ={RuleLabel.OPERATOR,RuleLabel.PERFORMANCE})
@CheckTitle("Values should not be uselessly incremented or decremented")
@CheckDescription("This rule checks if values are uselessly incremented or decremented.\n" + 
		"Examples:\n" +
		"i = i++; // NOT ALLOWED\n" +
		"return x++; // ALLOWED iff skipStaticStorageVariables\n" +
		"i++; // ALLOWED\n" +
		"return ++x; // ALLOWED\n\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_10_23 extends OVMComplianceCheck {

	// Read only in the return-statement branch. When true, a postfix operand whose element reports
	// isStorageStatic() is not reported there.
	@CheckParameter(defaultValue = "false", description = "When true, static storage variables in return statements are skipped by this rule.", 
					name = "skipStaticStorageVariables", required = CheckParameterRequired.OPTIONAL, type =  CheckParameterType.BOOLEAN)
	private boolean skipStaticStorageVariables;
	
	
	// Scratch state shared by the visitor and collectIncrementedHids. It maps each collected
	// identifier to whether it is a postfix operand. It is cleared before every collection so
	// entries never carry over from an earlier operator, which also means only one collection may
	// run at a time.
	private Map<RfHid, Boolean> incrementedHids = new HashMap<RfHid, Boolean>();
	
	public Check_SVTB_10_23(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, operatorVisitor);
	}

	private final HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(null, false) {

		/**
		 * this is called for each operator
		 */
		@Override
		public boolean visit(HidOperator operator) {
			// The path is read once so that the waiver test and every hit for this operator use
			// the same path.
			ParserPath path = parserPath;
			if (isPathWaived(path)) {
				return true;
			}
			checkTimeout();
			
			if (operator instanceof RfHidOperator) {
				RfHidOperator rfOperator = (RfHidOperator) operator;
				
				// This branch and the assignment branch below are separate ifs, not if/else, so an
				// operator for which both tests hold is examined twice.
				if (rfOperator.isReturnStatement()) {
					
					incrementedHids.clear();
					collectIncrementedHids(rfOperator.getRHValues().get(0));
									
					for (Map.Entry<RfHid, Boolean> entry : incrementedHids.entrySet()) {
						IRfNamedElement element = entry.getKey().getElement();
						if (element != null) {
							// Only identifiers declared inside a function are reported, so a
							// variable whose element has no enclosing function passes even when
							// postfix-incremented in a return.
							RfFunction function = element.getEnclosingScope(RfFunction.class);
							if (function != null) {
								// The element is reported unless the parameter is on and its
								// storage is static. For example, with the parameter false every
								// marked entry is reported; with it true a static variable is left
								// alone.
								if (!skipStaticStorageVariables || !element.isStorageStatic()) {
									if (entry.getValue()){
										addHit(path, operator.getOccurrence().getLine(),
												new StringBuilder(String.valueOf(HidUtils.toNiceString(entry.getKey()))).append(" uselessly incremented! ").toString(), null);
									}
								}
							}
						}
					}
				} 
				
				// Only a plain identifier on the left side can match. The first right-hand value
				// is searched, guarded against a null or empty list.
				if (rfOperator.isAssignment()){
					incrementedHids.clear();
					if (rfOperator.getLHValue() instanceof RfHid) {
						RfHid lhHid = (RfHid) rfOperator.getLHValue();
						if (rfOperator.getRHValues() != null && !rfOperator.getRHValues().isEmpty()) {
							collectIncrementedHids(rfOperator.getRHValues().get(0));
							for (Map.Entry<RfHid, Boolean> entry : incrementedHids.entrySet()) {
								IRfNamedElement element = entry.getKey().getElement();
								if (element != null) {
									if (entry.getValue()){
										// The names are compared rather than the objects, because
										// the two sides of i = i++ are distinct identifier
										// occurrences. Tracing that case, i on the right is marked
										// true, its name equals the left's, and one hit is added.
										if (entry.getKey().getName().equals(lhHid.getName())){
											addHit(path, operator.getOccurrence().getLine(),
													new StringBuilder(String.valueOf(entry.getKey().getName())).append(" uselessly incremented! ").toString(), null);
										}
									}
								}
							}

						}
					}	
				}
			}

			return true;
		}

	};
	
	// Recursively records every identifier in an expression tree with false. The operand of a
	// postfix increment or decrement is recorded with true instead, and recursion stops there. A
	// prefix form such as ++x falls through, so its operand is recorded with false and never
	// reported.
	void collectIncrementedHids(IHidObject hidObject) {
		if (hidObject instanceof RfHid) {
			incrementedHids.put((RfHid) hidObject, false);
		}

		if (hidObject instanceof RfHidOperator){
			RfHidOperator operator = (RfHidOperator) hidObject;
			if (operator.isIncrementOrDecrement()){
				RfHid lhHid= null;
				if (operator.getLHValue() instanceof RfHid){
					lhHid = (RfHid) operator.getLHValue();
					// a postfix operator: the operand comes before the operator
					if (lhHid.getOccurrence().getOffset() < operator.getOccurrence().getOffset()){
						incrementedHids.put(lhHid, true);
						return;
					} 
				} 
			} 
			// Any other operator is descended into: its left value first, then each right value,
			// skipping a null left value or list.
			IHidObject lh = operator.getLHValue();
			if (lh != null){
				collectIncrementedHids(lh);
			}
			ListContainer<IHidObject> rh = operator.getRHValues();
			if (rh != null){
				for (IHidObject hid:rh){
					collectIncrementedHids(hid);
				}		
			}
		}
	}

	/**
	 * checks if the current path is waived or not
	 * 
	 * @return true if the current path is missing or waived, false otherwise
	 */
	public boolean isPathWaived(ParserPath path) {
		// A missing path counts as waived, so visit skips the operator instead of reporting a hit
		// without a location.
		if (path == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}

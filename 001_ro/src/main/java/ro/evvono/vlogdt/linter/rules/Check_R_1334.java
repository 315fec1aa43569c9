/*
 * Flags range elements inside a set whose left bound is greater than its right bound, such as
 * [15:0] in an inside list. runCheck walks the project's HID operators with an anonymous visitor.
 * For each model operator that is an inside set on a path that is not waived, it takes every
 * right-hand value that is a range and resolves both bounds to text. It parses the bounds as
 * decimal integers and reports a hit when the high bound is below the low bound.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Checks that in range expressions the lower bound is lower than higher bound.
 * 
 */
@CheckVersion("24.1.19")
@CheckID("R.1334")
@CheckName("R.1334")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.RANGE })
@CheckTitle("Inside ranges must be [low:high]")
@CheckDescription("" + 
		"If the bound to the left of the colon is greater than the bound to the right, the range is empty and contains no values.\n" + 
		"\n" + 
		"Example:\n" + 
		"foo inside {[0:7]};   // allowed\n" + 
		"foo2 inside {[15:0]}; // not allowed\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_R_1334 extends OVMComplianceCheck {

	public Check_R_1334(OVMProject project, OVMComplianceCategory categ) {
		super(project, categ);
	}
	
	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator op) {
				// Only the model operator type has the range and qualifier accessors used below.
				// Every skip path returns true, the same value a completed visit returns.
				if (!(op instanceof RfHidOperator))
					return true;
				
				checkTimeout();
				
				if (!op.isInsideSet())
					return true;
				// The waiver test uses the visitor's current parser path, so a waived path skips
				// the whole set rather than single ranges.
				if (isWaived(parserPath))
					return true;
				
				// An element that is not a plain range is skipped, and the scan goes on with the
				// later ranges of the same set.
				for (IHidObject exp: op.getRHValues()) {
					if (!(exp instanceof RfHidOperator))
						continue;
					if (!((RfHidOperator)exp).isRangeOrPartSelect())
						continue;
					// get bounds
					IHidObject lho;
					String lBoundStr = null;
					String hBoundStr = null;
					lho = ((RfHidOperator)exp).getLHValue();
					// Only the first right-hand value of the range is taken as the high bound; for
					// [0:7], lho is 0 and rho is 7.
					IHidObject rho = ((RfHidOperator)exp).getRHValues().get(0);
					
					// A bound is compared only when it is an implicit literal or a parameter with
					// an initial value; any other expression skips this range.
					if (lho instanceof RfHidImplicit) {
						lBoundStr = ((RfHidImplicit)lho).getName();
					} else if (lho instanceof RfHid) {
						IRfNamedElement lElem = ((RfHid)lho).getElement();
						if (!(lElem instanceof RfField) || !((RfField)lElem).isParameter())
							continue;
						// For a parameter bound the text of its initial value is compared, so a
						// parameter initialised to 15 gives "15". A field that is not a parameter
						// skips the range.
						lBoundStr = ((RfField)lElem).getInitialValue(false); 
					} else
						continue;
					
					if (rho instanceof RfHidImplicit) {
						hBoundStr = ((RfHidImplicit)rho).getName();
					} else if (rho instanceof RfHid) {
						IRfNamedElement lElem = ((RfHid)rho).getElement();
						if (!(lElem instanceof RfField) || !((RfField)lElem).isParameter())
							continue;
						hBoundStr = ((RfField)lElem).getInitialValue(false); 
					} else
						continue;
					int lBound, hBound;
					// Integer.parseInt takes only plain decimal text with an optional sign. A null
					// string, a sized or based literal, or an expression in a parameter's initial
					// value throws, and the range is skipped without a hit.
					try {
						lBound = Integer.parseInt(lBoundStr);
						hBound = Integer.parseInt(hBoundStr);
					} catch (Exception e) {
						continue;
					}
					
					// Equal bounds such as [3:3] are not reported. For [15:0], hBound 0 is below
					// lBound 15, so the hit is added.
					if (hBound < lBound)
						addHits(parserPath, (RfHidOperator)exp, ((RfHidOperator)exp).getQualifiers(),
								"Inside range '" + exp.toString() + "' must be [low_bound:high_bound]!");
				}
				
				return true;
			}
		});
	}

	private boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived( parserPath, this);
	}

}

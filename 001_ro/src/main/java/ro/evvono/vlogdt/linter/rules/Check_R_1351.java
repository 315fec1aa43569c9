/*
 * Reports each cross coverpoint that crosses at least one real-valued item. For each covergroup
 * that has coverpoints and is not path-waived, only the cross entries are examined, and only when
 * the cross expression is a ',' operator whose right-hand values are the crossed items. Each item
 * is reduced to its base hid and resolved to an element. A field is judged by the name of its
 * resolved type against LintUtils.REAL_TYPES. A crossed coverpoint is judged by its own
 * expression, either a field in the same way or an operator by its resolved type category.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataTypeCategory;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.22")
@CheckID("R.1351")
@CheckName("R.1351")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE,
		       RuleLabel.COVERPOINT })
@CheckTitle("Do not cross real coverpoints")
@CheckDescription("This rule checks that there are is no cross coverage specified between coverage points that cover real expressions " +
		  "as not all simulators support this.\n" +
		  "\n" +
		  "Examples:\n" +
		  "\n" +
		  "real x, y;\n" +
		  "bit[0:7] a, b;\n" +
		  "covergroup cg;\n" +
		  "  real1 : coverpoint x;\n" +
		  "  real2 : coverpoint y;\n" +
		  "\n" +
		  "  bit1 : coverpoint a;\n" +
		  "  bit2 : coverpoint b;\n" +
		  "\n" +
		  "  cross real1, real2;  // not allowed\n" +
		  "\n" +
		  "  cross bit1, bit2;  // allowed\n" +
		  "endgroup\n" +
		  "\n" +
		  "Check supports pre-waiving.")
public class Check_R_1351 extends OVMComplianceCheck {

	public Check_R_1351(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	public void runCheck() {	
		
		for (RfNamedElement covergroup : project.getAllCovergroups()) {
			List coverpoints = covergroup.getCoverpointsWithPrefix("", 2, 1);
			// Covergroups without coverpoints are skipped before the timeout check and the waiver
			// lookup, so they cost neither.
			if (coverpoints == null || coverpoints.isEmpty()) continue; 
			
			// The timeout is checked once per covergroup, before its waiver is looked up.
			checkTimeout();
			
			// Check path waiver to skip covergroup
			if (project.getProjectWaivers().isPathWaived(covergroup.getDeclaration().getParserPath(), this))
				continue;
			
			// The raw list is cast element by element, so any entry that is not an RfCoverpoint
			// would fail here with a ClassCastException.
			for (RfCoverpoint c : (List<RfCoverpoint>)coverpoints) {
				if (!(c instanceof RfCovercross))
					continue;
				
				IHidObject h = c.getExpression();
				// A cross whose expression is null, is not an operator, or is an operator with
				// text other than ',' yields no hit.
				if (h == null || !(h instanceof RfHidOperator) || !((RfHidOperator)h).getOperatorText().equals(","))
					continue;
				
				ListContainer list = ((RfHidOperator)h).getRHValues();
				if (list == null || list.isEmpty())
					continue;
				
				for (IHidObject rh : (ListContainer<IHidObject>)list) {
					
					if (rh == null)
						continue;
					
					// An access hid is replaced by its parent hid, so the element looked up is the
					// one behind the accessed name.
					if (rh instanceof RfHidAccess)
						rh = ((RfHidAccess)rh).getParentHid();
					
					if (!(rh instanceof RfHid)) 
						continue;
					
					IRfNamedElement elem = ((RfHid)rh).getElement();
					if (elem == null) 
						continue;
					
					if (elem instanceof RfField) {
						// A type that does not resolve (null) or whose name is not in REAL_TYPES
						// lets the loop go on to the next crossed item.
						RfNamedElement t = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)(RfField)elem);
						if (t != null && LintUtils.REAL_TYPES.contains(t.getName())) {
							addHit(c, "Cross containing real expression " + 
									((RfNamedElement)elem).getName() + "!");
							// Leaving the item loop after the first hit gives one hit per cross,
							// even when several crossed items are real.
							break;
						}
					}
					
					// When a coverpoint label is crossed, its own expression decides. The message
					// uses the label, not the variable: for "real1 : coverpoint x" with real x,
					// crossing real1 reports "Cross containing real expression real1!".
					if (elem instanceof RfCoverpoint) {
						IHidObject eh = ((RfCoverpoint)elem).getExpression();
						// A labelled coverpoint with no expression skips only this item; the other
						// crossed items are still examined.
						if (eh == null)
							continue;
						
						if (eh instanceof RfHidAccess)
							eh = ((RfHidAccess)eh).getParentHid();
						
						if (eh instanceof RfHid) {
							IRfNamedElement e = ((RfHid)eh).getElement();
							if (e instanceof RfField) {
								RfNamedElement t = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)(RfField)e);
								if (t != null && LintUtils.REAL_TYPES.contains(t.getName())) {
									addHit(c, "Cross containing real expression " + 
											((RfNamedElement)elem).getName() + "!");
									break;
								}
							}
						}
						
						// An operator expression is judged only when its resolved type is an
						// SDataVariable whose operand category is REAL or SHORTREAL; any other
						// category produces no hit.
						if (eh instanceof RfHidOperator) {
							ISDataAbstract dt = ((RfHidOperator)eh).getOperatorResolvedType();
							if (dt instanceof SDataVariable) {
								SDataTypeCategory t = SDataAbstracts.getOperandCategory(dt);
								if (t.equals(SDataTypeCategory.REAL) ||
									t.equals(SDataTypeCategory.SHORTREAL)) {
									addHit(c, "Cross containing real expression " + 
											((RfNamedElement)elem).getName() + "!");
									break;
								}
							}
						}
					}
				}
			}
		}
	}
}

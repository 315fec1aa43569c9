/*
 * Reports bin values in real coverpoints that are not range selects. For each covergroup that has
 * coverpoints and is not path-waived, runCheck decides from a coverpoint's expression whether to
 * skip it. Otherwise it walks the coverpoint with a BinsDeclarationVisitor carrying the
 * coverpoint's name. The visitor looks at covergroup range lists and reports every element that is
 * not a range or part select operator.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.2.23")
@CheckID("R.1353")
@CheckName("R.1353")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE,
               RuleLabel.COVERPOINT,
               RuleLabel.RANGE })
@CheckTitle("Bins in real coverpoints must contain only range values")
@CheckDescription("This rule checks that values of bins in real coverpoints are only defined as ranges using range selects as not all simulators support this.\n" +
          "\n" +
          "real x;\n" +
          "covergroup cg;\n" +
          "  real1 : coverpoint x {\n" +
          "    bins b1 = {1, 2, 3};         // not allowed\n" +
          "    bins b2 = {[0:7], [10:17]};  // allowed\n" +
          "  }\n" +
          "endgroup\n" +
          "\n" +
          "Check supports pre-waiving.")
public class Check_R_1353 extends OVMComplianceCheck {

	public Check_R_1353(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement covergroup : project.getAllCovergroups()) {
			List coverpoints = covergroup.getCoverpointsWithPrefix("", 2, 1);
			if (coverpoints == null || coverpoints.isEmpty()) continue;
			checkTimeout();

			// Check path waiver to skip covergroup
			if (project.getProjectWaivers().isPathWaived(covergroup.getDeclaration().getParserPath(), this))
				continue;
			
			// A coverpoint is skipped only when its expression is shown to be non-real. Its bins
			// are still checked when the type cannot be determined: when the element is neither a
			// field nor a function, when the operator type is not an SDataVariable, or when the
			// expression is some other kind of hid.
			for(RfCoverpoint c : (List<RfCoverpoint>)coverpoints){
				IHidObject h = c.getExpression();
				// A coverpoint without an expression has no type to judge and is skipped.
				if (h == null) continue;
				
				// coverpoint expression - might refer to real variables 
				
				if (h instanceof RfHidAccess)
					h = ((RfHidAccess)h).getParentHid();
				
				if (h instanceof RfHid) {
					IRfNamedElement elem = ((RfHid)h).getElement();
					if (elem instanceof RfField || elem instanceof RfFunction) {
						// Fields and functions are both cast through RfAssociatedType. A type that
						// does not resolve (null) counts as non-real and skips the coverpoint.
						RfNamedElement t = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)(RfAssociatedType)elem);
						 if (t == null || !LintUtils.REAL_TYPES.contains(t.getName())) 
							 continue;
					}
				}
				
				else if (h instanceof RfHidOperator) {
					ISDataAbstract dt = ((RfHidOperator)h).getOperatorResolvedType();
					if (dt instanceof SDataVariable) {
						SDataTypeCategory t = SDataAbstracts.getOperandCategory(dt);
						 // Only the REAL and SHORTREAL categories let an operator expression go on
						 // to the bins check.
						 if (!t.equals(SDataTypeCategory.REAL) && !t.equals(SDataTypeCategory.SHORTREAL)) 
							 continue;
					}
				}
				
				// The coverpoint's name is captured now because the visitor puts it into every
				// message it reports.
				c.visitHidObject(null, new BinsDeclarationVisitor(((RfNamedElement)c).getName()));
		    }
		}
	}
	
	public class BinsDeclarationVisitor implements IHidVisitor {
		/**
		 * Set through setParserPath and used as the location of each hit; it stays null until that
		 * call.
		 */
		private ParserPath parserPath;
		private String coverpointName;
	
		public BinsDeclarationVisitor(String coverpointName) {
			this.coverpointName = coverpointName;
		}
	
		public boolean visitRangeList(RfHidOperator hid){
			// Operators other than covergroup range lists are let through without checks.
			if (!hid.isCovergroupRangeList()) return true;
			
			ListContainer hh = hid.getRHValues();
			if (hh == null || hh.isEmpty()) {
				return true;
			}
			
			for (IHidObject obj : (ListContainer<IHidObject>)hh) {
				// Each offending element gives its own hit, placed at the occurrence of the whole
				// range list. In the rule's example, bins b1 = {1, 2, 3} gives three hits, while
				// {[0:7], [10:17]} gives none.
				if (!(obj instanceof RfHidOperator) || !((RfHidOperator)obj).isRangeOrPartSelect()) {
					HidOperatorOccurrence ho = hid.getOccurrence();
					// If the list has no occurrence, the method returns at once, so no later
					// element of that list is reported either.
					if (ho == null) return true;
					
					addHit(parserPath, ho, "Value '" + HidUtils.toNiceString(obj) + 
							"' in real coverpoint '" + coverpointName + "' is not a range select!");
				}
			}
			
			return true;
		}
	
		@Override
		public Class<RfHidOperator> getType() {
			// Declares RfHidOperator as the visited type; visit casts each object on that basis
			// without checking.
			return RfHidOperator.class;
		}
		
		@Override
		public void setParserPath(ParserPath path) {
			parserPath = path;
		}
	
		@Override
		public boolean visit(IHidObject obj) {
			return visitRangeList((RfHidOperator) obj);
		}	
	}
}

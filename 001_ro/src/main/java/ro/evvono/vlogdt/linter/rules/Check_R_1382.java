/*
 * Reports print calls on variables whose class is the configured base class or one of its
 * descendants, unless an enclosing conditional block calls the report-enabled function. The
 * constructor picks UVM or OVM function names from the project's library kind. runCheck resolves
 * the base class once and walks all hids with an anonymous visitor that tracks the current scope
 * and parser path. Each matching print call is then tested by isGuarded, which climbs the
 * enclosing scopes. Hids in files whose path is pre-waived are skipped.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("25.1.7")
@CheckID("R.1382")
@CheckName("R.1382")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.OBJECT, RuleLabel.VERIFICATION })
@CheckTitle("Object printing should be guarded with a verbosity check")
@CheckDescription(
		"This rule checks that all calls of the xvm_pkg::xvm_object.print method are guarded by a verbosity check of xvm_report_enabled.\n" +
		"This way all object printing is dependent on the desired verbosity.\n\n" + 
		"Example:\n\n" + 
		"xvm_object myObj;\n" + 
		"myObj.print();\t// not allowed\n" + 
		"if (xvm_report_enabled(XVM_DEBUG, XVM_INFO, \"id\"))\n" + 
		"  myObj.print();\t// allowed\n\n" + 
		"Check supports pre-waiving.")
public class Check_R_1382 extends OVMComplianceCheck {
	// These names stay null when the library kind is neither 1 nor 2; String.equals(null) is then
	// false, so no print call matches and nothing is reported.
	private String reportEnabledFunction;
	private String reportEnabledName;
	private String printFunction;

	@CheckParameter(name = "baseClass", type = CheckParameterType.STRING, 
					defaultValue = "xvm_pkg::xvm_object", 
					required = CheckParameterRequired.OPTIONAL, 
					description	= "Base class for which the extending classes should not call the print method without a verbosity check.")
	protected String baseClass;

	public Check_R_1382(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

		// 2 selects the UVM names, 1 the OVM names
		if (project.getLibraryKind() == 2) {
			reportEnabledFunction = "uvm_pkg::uvm_report_enabled";
			reportEnabledName = "uvm_report_enabled";
			printFunction = "uvm_pkg::uvm_object.print";
		} else if (project.getLibraryKind() == 1) {
			reportEnabledFunction = "ovm_pkg::ovm_report_enabled";
			reportEnabledName = "ovm_report_enabled";
			printFunction = "ovm_pkg::ovm_object.print";
		}
	}

	@Override
	public void runCheck() {
		// Resolved once per run and shared by every visited hid for the ancestor test.
		RfClass xvmObjectClass = project.getRfProject().getClass(baseClass, true);
		project.getRfProject().visitHidObject(null, new IHidVisitor() {
			// checkHid reads scope and parserPath, so the walker must call setScope and
			// setParserPath before each visit.
			RfNamedElement scope;
			ParserPath parserPath;

			@Override
			public void setScope(IRfNamedElement scope) {
				this.scope = (RfNamedElement) scope;
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			@Override
			public Class<RfHid> getType() {
				return RfHid.class;
			}

			@Override
			public boolean visit(IHidObject hid) {
				return checkHid((RfHid) hid);
			}

			public boolean checkHid(RfHid hid) {
				checkTimeout();
				// True here means the scope's file path is pre-waived, so its hids are passed
				// over.
				if (isFileInScope(scope.getFile())) {
					return true;
				}

				IRfNamedElement element = hid.getElement();
				if (element == null || !(element instanceof RfFunction)) {
					return true;
				}

				// Only the library's own print method matches, compared by exact full name.
				if (!((RfFunction) element).getFullName().equals(printFunction)) {
					return true;
				}

				// The call must go through a member access such as obj.print(); a print call with
				// no parent hid is not reported.
				HidAccess prevAccess = hid.getParentAccess();
				if (prevAccess == null || prevAccess.getParentHid() == null) {
					return true;
				}
				Hid parentHid = prevAccess.getParentHid();
				if (!(parentHid instanceof RfHid)) {
					return true;
				}

				IRfNamedElement parentElement = parentHid.getElement();

				if (!(parentElement instanceof RfAssociatedType)) {
					return true;
				}

				// The variable's associated type is resolved to its definition; only class
				// definitions continue.
				RfNamedElement refTypeDef = LintUtils.resolveAssociatedElement((RfAssociatedType) parentElement);

				if (!(refTypeDef instanceof RfClass)) {
					return true;
				}

				// Matches the base class itself as well as any class that has it as an ancestor.
				if (!refTypeDef.equals(xvmObjectClass) && !LintUtils.hasAncestor((RfClass) refTypeDef, xvmObjectClass)) {
					return true;
				}

				// The guard search starts from the visitor's current scope and climbs outward.
				if (isGuarded(this.scope)) {
					return true;
				}

				addHits(parserPath, hid, "Printing of object " + ((RfNamedElement) parentElement).getName()
						+ " is not guarded by a verbosity check!");
				
				return true;
			}
		});
	}

	// Walks up the enclosing scopes looking for a condition that calls the report-enabled function
	private boolean isGuarded(RfNamedElement scope) {
		// Climbs to the outermost scope, so a guard at any enclosing level counts; only
		// conditional action blocks are examined.
		while (scope != null) {
			if (scope instanceof RfActionBlock) {
				if (((RfActionBlock) scope).isConditional()) {
					IHidObject cond = ((RfActionBlock) scope).getConditionalBlockExpression();
					if (cond != null) {
						// A hid resolved to a function matches only by full name; a hid whose
						// element is not a function falls back to a match on its simple name.
						var uniqueHids = HidUtils.flattenToUniqueHids(cond, HidFlatteningOption.NONE_EXCLUDED);
						for (IHid hid : uniqueHids) {
							if (!(hid instanceof RfHid)) {
								continue;
							}
							IRfNamedElement element = ((RfHid) hid).getElement();
							if (element != null && element instanceof RfFunction) {
								if (((RfFunction) element).getFullName().equals(reportEnabledFunction)) {
									return true;
								} else {
									continue;
								}
							}
							if (hid.getName().equals(reportEnabledName)) {
								return true;
							}
						}
					} else {
						// With no parsed condition, the raw expression text is searched, so any
						// text containing the name counts as a guard.
						if (((RfActionBlock) scope).getExpression().contains(reportEnabledName)) {
							return true;
						}
					}
				}
			}
			scope = scope.getEnclosingScope();
		}
		return false;
	}
	
    private boolean isFileInScope(RfFileDef fileInScope) {
    	// A file that is not known is treated as not waived, so its hids are still checked.
    	if (fileInScope == null) {
    		return false;
    	}
    	
        return project.getProjectWaivers().isPathWaived(fileInScope.getParserPath(), this);
    }
}

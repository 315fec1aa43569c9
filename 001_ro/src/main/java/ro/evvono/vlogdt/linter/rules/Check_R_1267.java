/*
 * Reports calls to uvm_config_db set made from classes that descend from the project's component
 * class but neither from its test class nor pass the sequence test done through LintUtils.
 * runCheck returns early when the project model or the test class is missing, and otherwise sends
 * a LocalHidVisitor over every hierarchical identifier in the project. For each identifier
 * resolving to a function, the visitor checks waivers, matches the function's full name, climbs
 * from the holder's scope to the enclosing class, and records a hit at parserPath. The visitor
 * returns true on every path, including after a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.26")
@CheckID("R.1267")
@CheckName("R.1267")
@CheckTitle("Configuration database \"set\" operations should be done only in tests and virtual sequences")
@CheckDescription("The test component shall be used to define which sequence to run, and defines the configuration and parameters to customize the environment.\n"
		+ "Do not call 'uvm_config_db::set' in other components except for tests and virtual sequences.\n\n"
		+ "Examples:\n\n"
		+ "class my_test1 extends uvm_test;\n"
		+ "	virtual function void build_phase(uvm_phase phase);\n"
		+ "		super.build_phase(phase);\n"
		+ "		uvm_config_db#(example_config)::set(this, \"\", \"cfg\", value); // allowed\n"
		+ "	endfunction\n"
		+ "endclass\n\n"
		+ "class my_env extends uvm_env;\n"
		+ "	virtual function void build_phase(uvm_phase phase);\n"
		+ "		super.build_phase(phase);\n"
		+ "		uvm_config_db#(example_config)::set(this, \"\", \"cfg\", value); // not allowed\n"
		+ "	endfunction\n"
		+ "endclass\n\n"
		+ "Check supports pre-waiving.")

@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.CONFIG_DB, RuleLabel.TEST, RuleLabel.VIRTUAL_SEQUENCE,
		RuleLabel.VERIFICATION })
public class Check_R_1267 extends OVMComplianceCheck {

	// Compared with RfFunction.getFullName, which separates class and method with a dot rather
	// than the :: used in the rule text.
	private static final String BANNED_SET_METHOD = "uvm_pkg::uvm_config_db.set";

	public Check_R_1267(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject prj = project.getRfProject();
		// A missing RfProject or test class ends the check with no hits.
		if (prj == null || project.testClass == null) {
			return;
		}

		prj.visitHidObject(prj, new LocalHidVisitor());
	}

	private final class LocalHidVisitor extends RfHidVisitor {
		@Override
		public boolean visit(IHidObject i) {
			return checkHid((RfHid) i);
		}

		/**
		 * Filters run in a fixed order: element kind, waiver, function name, then scope and class
		 * hierarchy lookups, each returning true as soon as it fails.
		 */
		public boolean checkHid(RfHid h) {
			if (h == null) {
				return true;
			}

			// check that the base element of the HID is a function
			if (!(h.getElement() instanceof RfFunction)) {
				return true;
			}

			RfFunction fun = (RfFunction) h.getElement();

			// check waivers
			if (isWaived(parserPath)) {
				return true;
			}

			checkTimeout();

			// check function name
			if (!fun.getFullName().equals(BANNED_SET_METHOD)) {
				return true;
			}

			// get parent component of the HID
			IRfScopeElement se = ((HidHolder) holder).getScope();

			if (se == null) {
				return true;
			}

			// Climbs from that scope to the nearest enclosing class, so a call inside a method of
			// my_env gives my_env; a call outside any class yields null and passes.
			RfClass rfc = se.getEnclosingScope(RfClass.class);

			if (rfc == null) {
				return true;
			}

			// only components are checked; tests and virtual sequences are allowed
			if (!LintUtils.hasAncestor(rfc, project.componentClass)) {
				return true;
			}

			// Example: a class such as the description's my_env, descending from componentClass
			// but not testClass and failing the sequence test, gets one hit naming that class.
			if (!(LintUtils.hasAncestor(rfc, project.testClass)
					|| LintUtils.isParentSpecializedWithout(rfc, project.sequenceClass, project.sequenceItemClass))) {
				addHits(parserPath, h, "'uvm_config_db::set' called in component:'"
						+ ((RfNamedElement) rfc).getName()
						+ "' which is not a test nor a virtual sequence!");
			}

			return true;
		}
	}

	// Called by LocalHidVisitor with parserPath.
	public boolean isWaived(ParserPath declaration) {
		return project.getProjectWaivers().isPathWaived(declaration, this);
	}
}

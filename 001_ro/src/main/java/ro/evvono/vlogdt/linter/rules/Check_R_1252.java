/*
 * Checks that uvm_config_db::set calls made inside testbench top modules pass the string literal
 * "uvm_test_top" as their inst_name argument. runCheck takes the elements returned by
 * LintUtils.findRunTestClasses, skips anything that is not a module or whose declaration path is
 * waived, and walks each module with a ModuleVisitor. The visitor narrows the visited objects to
 * resolved function calls and matches the full name of set. It then reads each call's argument map
 * and reports the call when the inst_name argument is anything other than that exact literal. A
 * project with no top module gets a single hit instead.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.23")
@CheckID("R.1252")
@CheckName("R.1252")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.TOP_MODULE, RuleLabel.VERIFICATION, RuleLabel.CONFIG_DB })
@CheckTitle("Testbench top module must call uvm_config_db::set with \"uvm_test_top\" as scope")
@CheckDescription("This rule checks if the tesbench top module calls uvm_config_db::set with \"uvm_test_top\" as scope\n\n"
		+ "Examples:\n" + "\n" + "module example_top module; // allowed\n" + "  function example_function()\n"
		+ "    uvm_config_db#(example_class)::set(component_class, \"uvm_test_top\", \"cfg\", example_object);\n"
		+ "  endfunction\n" + "endclass\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1252 extends OVMComplianceCheck {

	public Check_R_1252(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Set<RfNamedElement> topModules = LintUtils.findRunTestClasses(project);
		if (topModules == null || topModules.isEmpty()) {
			// Reported with a null macro info, since there is no element to attach the hit to.
			addMacroHit((VlogMacroInfo) null, "There is no top module!");
			return;
		}

		for (RfNamedElement module : topModules) {
			// Other kinds of element in the set are ignored; the instanceof test also excludes
			// null.
			if (module == null || !(module instanceof RfModule)) {
				continue;
			}
			// Pre-waiving: the module's declaration path is checked against the project waivers
			// before any traversal.
			if (project.getProjectWaivers().isPathWaived(module.getDeclaration().getParserPath(), this)) {
				continue;
			}

			module.visitHidObject(null, new ModuleVisitor((RfModule) module));
		}

	}

	// Keeps the module for the message and the parser path most recently handed over by the
	// traversal, which is where hits are placed.
	private final class ModuleVisitor implements IHidVisitor<IHidObject> {

		private ParserPath parserPath;
		private RfModule module;

		/**
		 * Called by the traversal; addHits uses the stored path for any hit found afterwards.
		 */
		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		public ModuleVisitor(RfModule module) {
			this.module = module;
		}

		/**
		 * Returns true for every object so the walk covers the whole module body.
		 */
		@Override
		public boolean visit(IHidObject obj) {
			checkTimeout();

			if (!(obj instanceof RfHid)) {
				return true;
			}

			RfHid hid = (RfHid) obj;

			if (!hid.isMethodCall(false)) {
				return true;
			}

			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}

			return checkUvmTestTopScope(hid);
		}

		@SuppressWarnings("unchecked")
		private boolean checkUvmTestTopScope(RfHid hid) {
			// Only calls whose resolved full name is exactly this string are checked; any other
			// function call is passed over.
			if (!"uvm_pkg::uvm_config_db.set".equals(LintUtils.getElementFullName(hid))) {
				return true;
			}

			// A single hid may yield several MethodCall entries; each one is checked on its own.
			for (MethodCall methodCall : MethodCallUtils.getMethodCalls(hid)) {
				@SuppressWarnings("rawtypes")
				Map argumentValuesMap = methodCall.argumentValuesMapRaw;

				if (argumentValuesMap == null || argumentValuesMap.isEmpty()) {
					continue;
				}

				@SuppressWarnings("rawtypes")
				Iterator it = argumentValuesMap.entrySet().iterator();
				while (it.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) it.next();
					IRfNamedElement param = (IRfNamedElement) entry.getKey();
					// Only the formal named inst_name is inspected, wherever it sits in the
					// argument list.
					if (!(param instanceof RfField) || !param.getName().equals("inst_name")) {
						continue;
					}

					IHidObject argValue = (IHidObject) entry.getValue();

					// Compared with the quotes included; a null value, a non-literal argument such
					// as a variable, or any other string literal is reported.
					if (argValue == null || !(argValue instanceof RfHidImplicit)
							|| !((RfHidImplicit) argValue).isStringLiteral()
							|| !"\"uvm_test_top\"".equals(((RfHidImplicit) argValue).getName())) {
						addHits(parserPath, hid,
								"Function 'uvm_pkg::uvm_config_db.set' in top module "
										+ this.module.getName()
										+ " must be called with 'uvm_test_top' as scope!");
					}
				}
			}

			return true;
		}

		/**
		 * Asks the traversal for every hid object; the filtering is done in visit.
		 */
		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}
}

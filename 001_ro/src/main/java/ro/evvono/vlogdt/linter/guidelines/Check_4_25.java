/*
 * Flags configuration set calls whose context argument is the literal null. For each call handed
 * to onConfigCall, it finds the called function's argument whose name starts with cntxt. It then
 * reads the raw value bound to that argument in each MethodCall of the list, and adds hits when
 * that value is an implicit hid marked as literal null.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("18.1.23")
@CheckID("XVM.4.25")
@CheckName("XVM.4.25")
@CheckLabel(labels = {RuleLabel.CONFIG_DB, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION})
@CheckTitle("Do not use 'null' for context when setting configuration properties")
@CheckDescription(""
		+ "Do not use 'null' for context when setting configuration properties. To set in the global context use uvm_root::get() instead.\n\n"
		+ "Examples:\n"
		+ "uvm_config_db #()::set(null, \"instance\", \"field\", object); // Not allowed\n"
		+ "uvm_config_db #()::set(uvm_root::get(), \"instance\", \"field\", object); // Allowed\n\n"
		+ "Check supports pre-waiving."
		)
public class Check_4_25 extends AbstractSetConfigurationFunctionCheck {
	private static final String contextArgName = "cntxt";

	public Check_4_25(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// Sets the inherited reportSetCalls flag to true in the constructor.
		reportSetCalls = true;
	}

	@Override
	protected void onConfigCall(List<MethodCall> contexts, RfHid hid, ParserPath path) {
		if (hid.isMethodCall(false) == false) {
			return;
		}

		// The cast treats the hid's element as an RfFunction; a function with no argument prefixed
		// cntxt produces no hits.
		RfField contextArg = ((RfFunction) hid.getElement()).getArgumentWithPrefix(contextArgName, 1);
		if (contextArg == null) {
			return;
		}

		// Each MethodCall in the list is checked on its own, so several null contexts for one hid
		// lead to several addHits calls.
		for (MethodCall context : contexts) {
			IHidObject contextValue = MethodCallUtils.getActualPartRaw(
					context.argumentValuesMapRaw.get(contextArg),
					HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);

			// Only an implicit value can be a literal null; a variable or call passed as context
			// is not flagged, even if it holds null at run time.
			if (HidUtils.isHidImplicit(contextValue) == false) {
				continue;
			}

			if (((RfHidImplicit) contextValue).isLiteralNull()) {
				addHits(
						path,
						hid,
						new StringBuilder().append("'null' is used for context in method '").append(((RfNamedElement) hid.getElement()).getFullName()).append("'!").toString());
			}
		}
	}
}

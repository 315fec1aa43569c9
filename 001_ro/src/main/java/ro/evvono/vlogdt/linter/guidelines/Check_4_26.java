/*
 * Flags configuration set calls whose instance-name argument is the bare wildcard string. For each
 * call handed to onConfigCall, it finds the called function's argument whose name starts with
 * inst_name. It then reads the raw value bound to that argument in each MethodCall of the list,
 * and adds hits when that value is an implicit hid whose name is exactly the quoted asterisk.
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
@CheckID("XVM.4.26")
@CheckName("XVM.4.26")
@CheckLabel(labels = {RuleLabel.CONFIG_DB, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION})
@CheckTitle("Do not use wildcard for instance name when setting configuration properties")
@CheckDescription(""
		+ "Do not use wildcard for instance name when setting configuration properties.\n\n"
		+ "Examples:\n"
		+ "uvm_config_db #()::set(uvm_root::get(), \"*\", \"field\", object); // Not allowed\n"
		+ "uvm_config_db #()::set(uvm_root::get(), \"instance\", \"field\", object); // Allowed\n\n"
		+ "Check supports pre-waiving."
		)
public class Check_4_26 extends AbstractSetConfigurationFunctionCheck {
	private static final String instNameArgName = "inst_name";

	public Check_4_26(OVMProject project, OVMComplianceCategory category) {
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
		// inst_name produces no hits.
		RfField instNameArg = ((RfFunction) hid.getElement()).getArgumentWithPrefix(instNameArgName, 1);
		if (instNameArg == null) {
			return;
		}

		// Each MethodCall in the list is checked on its own, so several wildcard values for one
		// hid lead to several addHits calls.
		for (MethodCall context : contexts) {
			IHidObject instNameValue = MethodCallUtils.getActualPartRaw(
					context.argumentValuesMapRaw.get(instNameArg),
					HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER);

			// Only an implicit value is compared, so a variable or expression that holds a
			// wildcard at run time is not flagged.
			if (HidUtils.isHidImplicit(instNameValue) == false) {
				continue;
			}

			// The implicit value's name includes its quotes, so only the exact string "*" matches;
			// patterns such as "*.env" or "top*" are not flagged.
			if ("\"*\"".equals(((RfHidImplicit) instNameValue).getName())) {
				addHits(
						path,
						hid,
						new StringBuilder().append("Wildcard is used for instance name in method '").append(((RfNamedElement) hid.getElement()).getFullName()).append("'!").toString());
			}
		}
	}
}

/*
 * Reports string field names passed to uvm_config_db set and get calls that do not fit the
 * namePattern parameter, but only when the call's specialization parameter is a class that the
 * inherited isValidConfigClass accepts. runCheck first runs the inherited check, then walks every
 * hid object in the project with an anonymous visitor. For each hid that resolves to one of the
 * two functions, the visitor checks the specialization parameters, then the field_name argument of
 * each resolved call. Each path through checkHid returns true.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.23")
@CheckID("R.1241")
@CheckName("R.1241")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.FIELD, RuleLabel.CONFIG_DB, RuleLabel.CONFIG_OBJECT, RuleLabel.VERIFICATION })
@CheckTitle("When referencing config objects using the uvm_config_db the field name should match a naming pattern")
@CheckDescription("This rule will check that all uvm_pkg::uvm_config_db.set and uvm_pkg::uvm_config_db.get calls have field names that match <namePattern>.\n"
		+ "\n"
		+ "Examples when namePattern is '.*_config':\n"
		+ "\n"
		+ "uvm_pkg::uvm_config_db#(example_config)::set(this, \"\", \"cfg\", value);        // not allowed\n"
		+ "uvm_pkg::uvm_config_db#(example_config)::get(this, \"\", \"cfg_config\", value); // allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_R_1241 extends AbstractConfigClassCheck {

	// The match uses matches(), so the whole unquoted name must fit: with the default .*_config,
	// "cfg_config" passes and "cfg" gets a hit.
	@CheckParameter(name = "namePattern", type = CheckParameterType.REGEX, required = CheckParameterRequired.OPTIONAL,
			description = "All field names should match this pattern.",
			defaultValue = ".*_config")
	private Pattern fieldNamePattern;

	public Check_R_1241(OVMProject proj, OVMComplianceCategory category) {
		super(proj, category);
	}

	@Override
	public void runCheck() {
		// Runs before the walk; isValidConfigClass, used below, comes from the same base class.
		super.runCheck();

		RfHidVisitor v = new RfHidVisitor() {

			@Override
			public boolean visit(IHidObject hidObj) {
				return checkHid((RfHid) hidObj);
			}

			public boolean checkHid(RfHid hid) {
				// Hids inside the methodology library's own files are never reported; the path is
				// normalized before the lookup.
				if (project.isOVMFile(LintUtils.normalizePath(parserPath.path))) {
					return true;
				}
				IRfNamedElement elem = hid.getElement();
				if ((elem != null) && (elem instanceof RfFunction)) {
					if (isIgnoredPath(parserPath)) {
						return true;
					}
					checkTimeout();
					// Compared by full name, so a set or get function declared in any other class
					// is not checked.
					if ("uvm_pkg::uvm_config_db.set".equals(((RfFunction) elem).getFullName()) || "uvm_pkg::uvm_config_db.get".equals(((RfFunction) elem).getFullName())) {
						// The parent access gives the type the call is made through, the
						// specialized uvm_config_db#(T); without it the parameter cannot be
						// checked and the hid is skipped.
						HidAccess access = hid.getParentAccess();
						if (access == null) {
							return true;
						}
						IRfNamedElement accType = access.getAssociatedType();
						if ((accType != null) && (accType instanceof RfSpecializedClass)) {
							// The call is checked only if at least one elaborated parameter value
							// names a class that isValidConfigClass accepts: for
							// uvm_config_db#(example_config), example_config must be accepted,
							// while a parameter that names no RfClass is passed over.
							Map<?, IELParamValue> valuesMap = ((RfSpecializedClass) accType).getLocalElabConstantValues();
							if ((valuesMap == null) || (valuesMap.isEmpty())) {
								return true;
							}
							boolean found = false;
							for (IELParamValue param : valuesMap.values()) {
								if (param == null) {
									continue;
								}
								IRfNamedElement paramCls = param.getNamedElement();
								if ((paramCls != null) && (paramCls instanceof RfClass)) {
									if (isValidConfigClass((RfClass) paramCls)) {
										found = true;
										break;
									}
								}
							}
							if (!found) {
								return true;
							}
						} else {
							return true;
						}

						// Each MethodCall maps the formal arguments (field elements) to the actual
						// argument values in argumentValuesMapRaw.
						List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);
						if ((calls == null) || (calls.isEmpty())) {
							return true;
						}

						for (MethodCall methCall : calls) {
							if (methCall.argumentValuesMapRaw == null) {
								continue;
							}
							for (Map.Entry<?, ?> arg : methCall.argumentValuesMapRaw.entrySet()) {
								// Only the formal argument named field_name is inspected; the
								// context, instance name and value arguments are ignored.
								if (!"field_name".equals(((IRfFieldElement) arg.getKey()).getName())) {
									continue;
								}
								// Only argument values that are RfHidImplicit are checked; any
								// other kind of value is not reported.
								if ((arg.getValue() != null) && (arg.getValue() instanceof RfHidImplicit)) {
									RfHidImplicit hidImpl = (RfHidImplicit) arg.getValue();
									if (hidImpl == null) {
										continue;
									}
									// Quotes are stripped before matching, while the message keeps
									// the name as written, quotes included.
									if (!fieldNamePattern.matcher(unquote(hidImpl.getName())).matches()) {
										addHits(parserPath, hid, "Field name " + hidImpl.getName() + " should match '" + fieldNamePattern.pattern() + "' when calling '"
												+ LintUtils.getElementName((IHid) hid) + "'!");
									}
								}
							}
						}
					}
				}
				return true;
			}
		};
		// Starts the walk over all hid objects of the project, with null as the first argument.
		project.getRfProject().visitHidObject(null, v);
	}
}

/*
 * Flags configuration get and set calls whose instance-name or field-name argument contains
 * whitespace. The constructor turns on both inherited report flags, and onConfigCall receives the
 * matched calls at one hierarchical reference along with its parser path. For each call it reads
 * the argument text, either from an implicit reference's name or from a string field's initial
 * value, and records a hit at the call's occurrence when any whitespace character appears.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("18.1.42")
@CheckID("XVM.4.27")
@CheckName("XVM.4.27")
@CheckLabel(labels = { RuleLabel.CONFIG_DB, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION })
@CheckTitle("Do not use whitespaces for instance name or field name parameters when setting or getting configuration properties")
@CheckDescription("Do not use whitespaces for instance name or field name parameters when setting or getting configuration properties.\n"
		+ "\n" + "Examples:\n"
		+ "uvm_config_db #()::set(uvm_root::get(), \"instance name\", \"field name\", object); // Not allowed\n"
		+ "uvm_config_db #()::set(uvm_root::get(), \"instance_name\", \"field_name\", object); // Allowed\n" + "\n"
		+ "Check supports pre-waiving.")

public class Check_4_27 extends AbstractSetConfigurationFunctionCheck {

	// A single-character class, so find() succeeds on any one space, tab or newline anywhere in
	// the text.
	private static final Pattern whitespacePattern = Pattern.compile("\\s");

	public Check_4_27(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		reportGetCalls = true;
		reportSetCalls = true;
	}

	@Override
	protected void onConfigCall(List<MethodCall> methodCalls, RfHid rfHid, ParserPath path) {

		// Nothing is checked unless the reference is a method call.
		if (!rfHid.isMethodCall(false))
			return;

		for (MethodCall methodCall : methodCalls) {
			// Maps each formal parameter of the call to the argument object passed for it.
			Set<Entry<IRfFieldElement, IHidObject>> paramsMap = methodCall.argumentValuesMapRaw.entrySet();
			for (Entry<IRfFieldElement, IHidObject> paramEntry : paramsMap) {
				IRfNamedElement paramKey = paramEntry.getKey();
				// Parameters are matched by name, so arguments to any other parameter are skipped.
				if (!"inst_name".equals(paramKey.getName()) && !"field_name".equals(paramKey.getName()))
					continue;

				IHidObject paramValue = paramEntry.getValue();
				String strValue = null;
				if (paramValue instanceof RfHidImplicit) {
					strValue = ((RfHidImplicit) paramValue).getName();
				} else if (paramValue instanceof RfHid) {
					// only string fields carry an initial value worth checking
					IRfNamedElement value = ((RfHid) paramValue).getElement();
					if (!(value instanceof RfField))
						continue;
					// A type alias is resolved one level, so a field typed through an alias of
					// string still qualifies.
					IRfNamedElement fieldType = ((RfField) value).getAssociatedType();
					if (fieldType instanceof RfTypeAlias) {
						fieldType = ((RfTypeAlias) fieldType).getTranslatedType();
					}
					if (!(fieldType instanceof RfStringType)) {
						continue;
					}

					// A field with no initial value gives null and is skipped below.
					strValue = ((RfField) value).getInitialValue(false);
				} else
					continue;

				// For example, "instance name" contains a space, so find() is true and a hit is
				// added, while "instance_name" passes.
				if (strValue != null && whitespacePattern.matcher(strValue).find()) {
					if ("inst_name".equals(paramKey.getName())) {
						addHit(path, methodCall.occurrence,
								"Whitespace is used for instance name parameter inside method '"
										+ ((RfNamedElement) rfHid.getElement()).getName() + "'!");
					} else {
						addHit(path, methodCall.occurrence,
								"Whitespace is used for field name parameter inside method '"
										+ ((RfNamedElement) rfHid.getElement()).getName() + "'!");
					}
					// Stops checking this call's other parameters, so each call gets at most one
					// hit; the outer loop still moves on to the next call.
					break;
				}
			}
		}

	}

}

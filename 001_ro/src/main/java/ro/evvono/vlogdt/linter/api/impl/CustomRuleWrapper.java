/*
 * Adapts an ICustomRule written in Java to the OVMComplianceCheck machinery. The constructor
 * stores the rule's metadata and property definitions, copies the configured property values into
 * the inherited rulesetValues map, and creates a Linter bound to this wrapper. runCheck hands that
 * linter to the rule, and the package-private onElement and addHitAtPath expose the project and
 * hit recording within the package. The remaining methods describe the rule's parameters for
 * documentation, XML and about views, built from the CustomRuleProperty annotations.
 */
package ro.evvono.vlogdt.linter.api.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.api.ICustomRule;
import ro.evvono.vlogdt.linter.api.ILinter;
import ro.evvono.vlogdt.linter.api.annotations.CustomRuleProperty;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Wrapper for compliance rules implemented in Java.
 */
public class CustomRuleWrapper extends OVMComplianceCheck {

	private final ICustomRule rule;
	private final ILinter linter;
	private final CustomRuleProperty[] properties;
	private final String id;
	private final String name;
	private final String title;
	private final String description;
	private final String severity;
	private final String message;

	public CustomRuleWrapper(OVMProject project, OVMComplianceCategory category, ICustomRule rule, String id,
			CheckStatus status, String name, String title, String description, String severity, String message,
			Map<String, String> properties, CustomRuleProperty[] props) {
		super(project, category, status, name, title, description, severity, null, message);
		this.rule = rule;
		// The values are copied into rulesetValues after super returns; getParameterDetails and
		// getAboutInfo read that map to tell which properties the ruleset set.
		this.rulesetValues.putAll(properties);
		this.properties = props;
		this.id = id;
		this.name = name;
		this.title = title;
		this.description = description;
		this.severity = severity;
		this.message = message;
		// The Linter is created after every field is set, since it is given this wrapper.
		this.linter = new Linter(this);
	}

	@Override
	public String getCheckId() {
		return id;
	}

	@Override
	public String getAnnotatedName() {
		return name;
	}

	@Override
	public String getAnnotatedDescription() {
		return message;
	}

	@Override
	public String getAnnotatedTitle() {
		return title;
	}

	@Override
	public String getAnnotatedVersionName(Map<String, String> defaultProperties) {
		return description;
	}

	@Override
	public String getAnnotatedVersion() {
		return severity;
	}

	@Override
	public void runCheck() {
		rule.run(linter);
	}

	OVMProject onElement() {
		return this.project;
	}

	/**
	 * Adds a hit at the given hierarchy path and line; an empty or "none" path is reported as "none" at line 0.
	 * 
	 * @param hierarchyPath
	 *            the path which will have a hit added
	 * @param line
	 *            the hit's line number
	 * @param message
	 *            the message
	 * @param reparseInfo
	 *            the reparse information of the hit
	 * @param status
	 *            the hit's status
	 */
	void addHitAtPath(String hierarchyPath, int line, String message, ReparseInfo reparseInfo, CheckStatus status) {
		// A path that is only whitespace, or "none" after trimming, is treated the same as null,
		// and its line is forced to 0.
		if (hierarchyPath == null || hierarchyPath.trim().isEmpty() || hierarchyPath.trim().equals("none")) {
			hierarchyPath = "none";
			line = 0;
		}
		
		ParserPath path = new ParserPath(hierarchyPath);
		this.addHit(path, line, message, reparseInfo, false, status);
	}

	@Override
	public boolean hasParameterField(String key) {
		// Every key is reported as a parameter field, whether or not a CustomRuleProperty defines
		// it.
		return true;
	}

	@Override
	public String describeParameters(ParametersDescriptionParser action) {
		StringBuilder result = new StringBuilder();
		// Each property is formatted by the helper that matches the action, with the negated
		// required flag as the last argument. Both XML actions use formatParameterXml, and any
		// other action adds nothing.
		for (final CustomRuleProperty property : properties) {
			if (action == ParametersDescriptionParser.RULEPOOL_DOC) {
				result.append(this.formatRulepoolParameter(property.key(), property.value(), property.description(), !property.required()));
			} else if (action == ParametersDescriptionParser.RULESET_DOC) {
				result.append(this.formatRulesetParameter(property.key(), property.value(), property.description(), !property.required()));
			} else if (action == ParametersDescriptionParser.RULEPOOL_XML) {
				result.append(this.formatParameterXml(property.key(), property.value(), property.description(), !property.required()));
			} else if (action == ParametersDescriptionParser.RULESET_XML) {
				result.append(this.formatParameterXml(property.key(), property.value(), property.description(), !property.required()));
			}
		}
		// Only XML output is trimmed of leading and trailing whitespace; the documentation forms
		// are returned as built.
		if (action == ParametersDescriptionParser.RULEPOOL_XML || action == ParametersDescriptionParser.RULESET_XML) {
			return result.toString().trim();
		}
		return result.toString();
	}

	@Override
	public List<Object> getParameterDetails() {
		List<Object> list = new ArrayList<Object>();

		for (final CustomRuleProperty property : properties) {
			Map<String, String> map = new HashMap<String, String>();
			String defaultValueStr = property.value() != null ? property.value() : "";
			String descriptionStr = property.description() != null ? property.description() : "";
			String stateStr = property.required() ? "mandatory" : "optional";
			// For example, a property dumpTo that is not required, with description D, becomes
			// "dumpTo : [optional] D"; a null description leaves "dumpTo : [optional] ".
			descriptionStr = property.key() + " : [" + stateStr + "] " + descriptionStr;
			map.put("name", property.key());
			map.put("defaultValue", defaultValueStr);
			map.put("description", descriptionStr);
			// rulesetOverriden is "true" only when the ruleset supplied a value for this key.
			map.put("rulesetOverriden", rulesetValues.containsKey(property.key()) ? "true" : "false");
			list.add(map);
		}

		return list;
	}

	/**
	 * Maps each defined property key to its property.
	 */
	public Map<String, CustomRuleProperty> reportTimeouts() {
		Map<String, CustomRuleProperty> map = new HashMap<String, CustomRuleProperty>();
		for (final CustomRuleProperty property : properties) {
			// With duplicate keys, the later property in the array replaces the earlier one.
			map.put(property.key(), property);
		}
		return map;
	}

	@Override
	public Map<String, Object> getAboutInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The regex folds any case of OVM or UVM, and upper-case XVM, to "xvm", so "UVM_Check" and
		// "ovm_Check" compare equal as "xvm_Check".
		String regex = "[oO][vV][mM]|[uU][vV][mM]|XVM";
		map.put("hasName", name.replaceAll(regex, "xvm").equals(getAnnotatedName().replaceAll(regex, "xvm")) ? "false"
				: "true");
		map.put("hasTitle", title.replaceAll(regex, "xvm").equals(getAnnotatedTitle().replaceAll(regex, "xvm")) ? "false"
				: "true");
		map.put("hasDescription", message.replaceAll(regex, "xvm")
				.equals(getAnnotatedDescription().replaceAll(regex, "xvm")) ? "false" : "true");

		// Severity counts as set only when a status exists and differs from the default status.
		map.put("hasSeverity", getStatus() == null || getStatus().equals(getDefaultStatus()) ? "false" : "true");
		map.put("isAutoCorrectEnabled", isAutoCorrectEnabled() ? "true" : "false");
		Map<String, String> props = this.getRulesetValues();
		List<Map<String, String>> nameValues = new ArrayList<Map<String, String>>();
		Map<String, CustomRuleProperty> timeouts = reportTimeouts();
		for (Map.Entry<String, String> entry : props.entrySet()) {
			HashMap<String, String> nameValue = new HashMap<String, String>();
			nameValue.put("name", entry.getKey());
			nameValue.put("value", entry.getValue());
			CustomRuleProperty prop = timeouts.get(entry.getKey());
			// Ruleset values whose key has no matching CustomRuleProperty are left out of the
			// properties list, and the nameValue map built for them is dropped.
			if (prop == null) {
				continue;
			}

			String str = prop.description() != null ? prop.description() : "";
			String state = prop.required() ? "mandatory" : "optional";
			nameValue.put("description", prop.key() + " : [" + state + "] " + str);
			nameValues.add(nameValue);
		}
		map.put("properties", nameValues);
		return map;
	}
}

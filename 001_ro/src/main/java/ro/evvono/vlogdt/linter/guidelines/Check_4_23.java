/*
 * Flags literal field names passed to set-style configuration calls when they contain a
 * slash-delimited regex or a wildcard character. The base class hands each configuration call site
 * to onConfigCall. onConfigCall extracts the field_name argument and, for calls named set or
 * listed in setConfigFunctions, passes its literal text to checkFieldName.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

//@formatter:off
@CheckVersion ("18.1.8")
@CheckID ("XVM.4.23")
@CheckName("XVM.4.23")
@CheckLabel(labels = { RuleLabel.PERFORMANCE, RuleLabel.NAME, RuleLabel.FIELD, RuleLabel.CONFIG_DB, RuleLabel.VERIFICATION })
@CheckTitle ("Do not use wildcards or regex for field names when setting configuration properties")
@CheckDescription ("Up until UVM-1.1d, using wildcards or regex for specifying field names can lead to a significant overhead because the lookup is linear instead of logarithmic."
		+ "\nThe performance is also affected by the extra overhead of regular expressions."
		+ "\n\nImplementation details:"
		+ "\nOnly the field name passed by literal value is checked." 
		+ "\n\nCheck supports pre-waiving.")
//@formatter:on
public class Check_4_23 extends AbstractSetConfigurationFunctionCheck
{
	// Matches greedily from the first slash to the last, so "a/b/c/" reports /b/c/.
	private static final Pattern REGEX_PATTERN = Pattern.compile("/.*/");
	// Any one of { } * + ? | ^ $ counts as a wildcard; a dot alone is not flagged.
	private static final Pattern WILDCARD_PATTERN = Pattern.compile("[\\{\\}\\*\\+\\?\\|\\^\\$]");

	public Check_4_23(OVMProject project, OVMComplianceCategory category)
	{
		super(project, category);
		reportSetCalls = true;
	}

	public void checkFieldName(String s, RfHid i, ParserPath path)
	{
		if (s == null)
		{
			return;
		}

		Matcher m = REGEX_PATTERN.matcher(s);

		// The regex test runs first and returns on a find, so at most one hit is added per field
		// name; "cfg*" has no slash pair and reports wildcard '*'.
		if (m.find())
		{
			String sg = m.group();
			addHits(path, i, "Regex '" + sg + "' is used for field name in method '" + ((RfNamedElement) i.getElement()).getName() + "'!");
			return;
		}

		m = WILDCARD_PATTERN.matcher(s);

		if (m.find())
		{
			String sg = m.group();
			addHits(path, i, "Wildcard '" + sg + "' is used for field name in method '" + ((RfNamedElement) i.getElement()).getName() + "'!");
			return;
		}
	}

	@Override
	protected void onConfigCall(List<MethodCall> list, RfHid i, ParserPath path)
	{
		for (MethodCall j : list)
		{
			if (j == null)
			{
				continue;
			}

			Map<?, ?> argumentValuesMapRaw = j.argumentValuesMapRaw;

			if (argumentValuesMapRaw == null)
			{
				continue;
			}

			IHidObject fieldName = null;

			// There is no break, so if several arguments are named field_name, the last one seen
			// wins.
			for (Map.Entry<?, ?> e : argumentValuesMapRaw.entrySet())
			{
				String k = ((IRfNamedElement) e.getKey()).getName();
				if (!"field_name".equals(k))
				{
					continue;
				}

				fieldName = (IHidObject) e.getValue();
			}

			if (fieldName == null)
			{
				continue;
			}

			// The function name comes from the call-site identifier i, not from the MethodCall, so
			// every call in list is judged by the same name.
			String functionName = i.getName();

			if (functionName == null)
			{
				continue;
			}

			if ("set".equals(functionName) || setConfigFunctions.contains(functionName))
			{
				// Field names that are not implicit values, such as variables, are not checked.
				if (fieldName instanceof RfHidImplicit)
				{
					RfHidImplicit hidImplicit = (RfHidImplicit) fieldName;
					checkFieldName(hidImplicit.getName(), i, path);
				}
			}
		}
	}
}

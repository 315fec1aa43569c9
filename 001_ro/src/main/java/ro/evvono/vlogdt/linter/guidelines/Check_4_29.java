/*
 * Flags calls to a fixed set of UVM functions whose pattern argument gets a string literal, or a
 * constant string field, that fails to compile as a Java regular expression. runCheck walks the
 * project's HIDs and first filters each one by waivers. getRegexArgName then uses the method name
 * and owner type to pick the argument that carries the pattern. reportInvalidRegex reads that
 * argument in each call, rewrites it with toRegexPattern and tests it with isValidRegex, adding
 * one hit per invalid value. methodInfos is filled once in the constructor and only read
 * afterwards.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("21.1.14")
@CheckID("XVM.4.29")
@CheckName(value = "XVM.4.29")
@CheckLabel(labels = {RuleLabel.ARGUMENT, RuleLabel.METHOD, RuleLabel.VERIFICATION})
@CheckTitle("Regular expressions should be syntactically valid")
@CheckDescription("This check fails when regular expression parameters from uvm functions are "
		+ "passed an invalid regular expression as a string literal or a constant string.\n"
		+ "\n"
		+ "The following methods are checked:\n"
		+ "* uvm_pkg::uvm_re_match()\n"
		+ "* uvm_pkg::uvm_is_match()\n"
		+ "* uvm_pkg::uvm_reg_block::find_block()\n"
		+ "* uvm_pkg::uvm_reg_block::find_blocks()\n"
		+ "* uvm_pkg::uvm_config_db::set()\n"
		+ "* uvm_pkg::uvm_config_db::get()\n"
		+ "* uvm_pkg::uvm_cmdline_processor::get_arg_matches()\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_4_29 extends OVMComplianceCheck {

	// Pairs the owner type that must qualify a checked method with the name of the formal argument
	// holding the pattern. A null owner means the method is checked only when the call has no
	// resolvable owner.
	private static final class MethodInfo {

		public String ownerName;
		public String argName;

		public MethodInfo(String ownerName, String argName) {
			this.ownerName = ownerName;
			this.argName = argName;
		}
	}

	// Marks both ends of the rewritten pattern text; a value that already starts and ends with
	// this character passes through toRegexPattern unchanged.
	private static final char	regexDelimiter		= 0x2f;
	// Applied both before rewriting and before compiling: a 2041-character literal makes
	// toRegexPattern return null, which isValidRegex reports as invalid, so a hit is added.
	private static final int	MAX_REGEX_LENGTH	= 2040;
	private static final int	initialCapacity		= 7;

	// Keyed by bare method name, so there is one entry per name; the owner in each entry is what
	// tells uvm_config_db::set apart from other methods named set.
	private Map<String, MethodInfo> methodInfos = new HashMap<>(initialCapacity);

	public Check_4_29(OVMProject scheck, OVMComplianceCategory category) {
		super(scheck, category);

		// get and set share the same owner and argument, so both directions of config_db access
		// are checked on inst_name.
		methodInfos.put("uvm_re_match", new MethodInfo(null, "re"));
		methodInfos.put("find_blocks", new MethodInfo("uvm_reg_block", "name"));
		methodInfos.put("find_block", new MethodInfo("uvm_reg_block", "name"));
		methodInfos.put("set", new MethodInfo("uvm_config_db", "inst_name"));
		methodInfos.put("get", new MethodInfo("uvm_config_db", "inst_name"));
		methodInfos.put("uvm_is_match", new MethodInfo(null, "expr"));
		methodInfos.put("get_arg_matches", new MethodInfo("uvm_cmdline_processor", "match"));
	}

	@Override
	public void runCheck() {
		RfHidVisitor visitor = new RfHidVisitor() {
			@Override
			public boolean visit(IHidObject hidObject) {
				// The cast assumes each object handed to this visitor is an RfHid; any other kind
				// would throw ClassCastException.
				return visitHid((RfHid) hidObject);
			}

			public boolean visitHid(RfHid rfHid) {
				checkTimeout();
				// The location is taken once per HID and used both for the waiver test and for
				// every hit reported from this HID.
				ParserPath hidLocation = parserPath;
				// Waived and OVM-file locations still return true, so the walk continues past
				// them.
				if (isWaived(hidLocation)) {
					return true;
				}

				String argName = getRegexArgName(rfHid);
				if (argName == null) {
					return true;
				}
				reportInvalidRegex(hidLocation, rfHid, argName);

				// Always true: the walk never stops early, whatever was found.
				return true;
			}
		};

		// Results come back only through the addHit calls made inside the visitor.
		project.getRfProject().visitHidObject(null, visitor);
	}

	// True when the project waivers cover this location for this check, or when the project treats
	// the location's file as an OVM file.
	private boolean isWaived(ParserPath hidLocation) {
		boolean waived;
		if (this.project.getProjectWaivers().isPathWaived(hidLocation, this) ||
				this.project.isOVMFile(hidLocation.path)) {
			waived = true;
		} else {
			waived = false;
		}

		return waived;
	}

	/**
	 * Returns null if the method call is not to be checked.
	 */
	private String getRegexArgName(RfHid rfHid) {
		// Only calls that resolve to a function are considered; an unresolved element fails
		// instanceof and yields null.
		IRfNamedElement method = rfHid.getElement();
		if (!(method instanceof RfFunction))
			return null;

		String methodName = method.getName();
		if (!methodInfos.containsKey(methodName))
			return null;
		MethodInfo minfo = methodInfos.get(methodName);

		String ownerTypeName = null;
		// For a member access, the owner comes from the access's associated type; if that type
		// cannot be resolved, the call is skipped rather than matched by name alone.
		HidAccess acc = rfHid.getParentAccess();
		if (acc != null) {
			IRfNamedElement ownerType = acc.getAssociatedType();
			if (ownerType == null)
				return null;
			ownerTypeName = ownerType.getName();
		} else {
			// With no access, the owner comes from the parent HID's name (as in
			// uvm_config_db::set); with neither, ownerTypeName stays null.
			Hid parentHid = rfHid.getParentHid();
			if (parentHid != null) {
				ownerTypeName = parentHid.getName();
			}
		}

		// A null owner passes this test, so an unqualified set(...) is checked by name alone. A
		// qualified uvm_re_match is rejected, because its expected owner is null and equals(null)
		// is false. Example: uvm_config_db::set resolves the owner uvm_config_db, matches, and
		// yields inst_name.
		if ((ownerTypeName != null) && (!ownerTypeName.equals(minfo.ownerName)))
			return null;
		return minfo.argName;
	}

	private void reportInvalidRegex(ParserPath hidLocation, RfHid rfHid, String argName) {
		if ((hidLocation == null) ||
				(rfHid == null) ||
				(argName == null)) {
			return;
		}

		// Retrieve list of all method calls for this HID.
		List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);
		if (methodCalls.isEmpty()) {
			return;
		}

		// Verify all calls.
		for (MethodCall methodCall : methodCalls) {
			// Check all arguments in this call.
			if (methodCall.argumentValuesMapRaw == null) {
				// A call without an argument map ends the whole method, so later calls in
				// methodCalls are not examined either.
				return;
			}

			// Arguments are matched by the formal argument's name, not by position.
			for (Map.Entry<IRfFieldElement, IHidObject> arg : methodCall.argumentValuesMapRaw.entrySet()) {
				IRfNamedElement name = arg.getKey();
				if ((name == null) || !argName.equals(name.getName())) {
					continue;
				}
				String regexString = null;
				IHidObject hidObj = arg.getValue();

				// The name of an implicit HID is used directly as the pattern text.
				if (hidObj instanceof RfHidImplicit) {
					RfHidImplicit implHid = (RfHidImplicit) hidObj;
					regexString = implHid.getName();
				} else if (hidObj instanceof RfHid) {
					RfHid rfHidObj = (RfHid) hidObj;
					// Only a constant field contributes, through its initial value; a non-const
					// field or any other element leaves regexString null and the argument is
					// skipped.
					if ((rfHidObj.getElement() instanceof RfField) &&
							(((RfField) rfHidObj.getElement()).isConst())) {
						RfField rfField = (RfField) rfHidObj.getElement();
						regexString = rfField.getInitialValue(false);
					}
				}
				if (regexString != null) {
					// The value is rewritten before compiling, so a wildcard such as a*b is tested
					// in its anchored regex form.
					if (!isValidRegex(toRegexPattern(regexString))) {
						addHit(hidLocation, methodCall.occurrence, "Regular expression '"
								+ regexString + "' in argument is invalid!");
					}
				}
				// At most one argument per call is examined, because each entry in methodInfos
				// names a single pattern argument.
				break;
			}
		}
	}

	/**
	 * Converts a wildcard expression into a regex text delimited by <CODE>regexDelimiter</CODE>.
	 * Expressions already delimited by <CODE>regexDelimiter</CODE> are returned unchanged.
	 *
	 * @return the regex text, an empty string for an empty expression or a lone delimiter,
	 * 			or null when the expression is too long
	 */
	private String toRegexPattern(String strInitialValue) {
		if (strInitialValue == null) {
			return null;
		}

		int cInit = strInitialValue.length();

		if (cInit > MAX_REGEX_LENGTH) {
			return null;
		}

		// An empty value or a lone delimiter yields an empty string rather than a delimited pair
		// of anchors.
		if ((cInit == 0) ||
				((cInit == 1) && strInitialValue.charAt(0) == regexDelimiter)) {
			return "";
		}

		char[] carray = strInitialValue.toCharArray();
		// Needs at least two characters, since a single delimiter was handled above; text wrapped
		// in delimiters is taken as already being a regex.
		if ((carray[0] == regexDelimiter) &&
				(carray[cInit - 1] == regexDelimiter)) {
			return strInitialValue;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(regexDelimiter);
		// A leading ^ is not added twice: it is skipped here and later copied unchanged by the
		// loop.
		if (carray[0] != '^') {
			sb.append('^');
		}
		// Example: a.b* becomes the delimiter, then ^a\.b.*$, then the delimiter. The dot is
		// escaped, the star becomes .*, and both anchors are added.
		for (char c : carray) {
			switch (c) {
			// ?, + and * act as wildcards. The dot, parentheses and brackets are escaped so they
			// stay literal. Any other character, including regex syntax such as { or |, is copied
			// unchanged and can still fail to compile.
			case '?':
				sb.append(".");
				break;
			case '+':
				sb.append(".");
				sb.append('+');
				break;
			case '*':
				sb.append(".");
				sb.append('*');
				break;
			case '.':
				sb.append("\\");
				sb.append('.');
				break;
			case '(':
				sb.append("\\");
				sb.append('(');
				break;
			case ')':
				sb.append("\\");
				sb.append(')');
				break;
			case '[':
				sb.append("\\");
				sb.append('[');
				break;
			case ']':
				sb.append("\\");
				sb.append(']');
				break;
			default: // use unchanged
				sb.append(c);
				break;
			}
		}
		// $ is added only when the last original character is not already $.
		if (carray[cInit - 1] != '$') {
			sb.append('$');
		}
		sb.append(regexDelimiter);

		return sb.toString();

	}

	private boolean isValidRegex(String valueText) {
		// Null, as returned for a value that is too long, counts as invalid.
		if (valueText == null) {
			return false;
		}

		int length = valueText.length();

		if (length > MAX_REGEX_LENGTH) {
			return false;
		}

		// One pair of outer parentheses is removed before compiling, so (abc) is compiled as abc;
		// a lone ( or ) is left in place.
		if ((length > 1) &&
				(valueText.charAt(0) == '(') &&
				(valueText.charAt(length - 1) == ')')) {
			// Strip the enclosing parentheses.
			valueText = valueText.substring(1, length - 1);
		}

		try {
			// Validity follows java.util.regex syntax; the compiled pattern itself is discarded.
			Pattern.compile(valueText);
		} catch (PatternSyntaxException excep) {
			return false;
		}

		return true;
	}

}

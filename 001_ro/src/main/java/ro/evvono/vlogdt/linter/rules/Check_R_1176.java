/*
 * Reports calls to banned methods (by default get_full_name, get_name and get_type_name), and
 * `$sformatf` calls whose format string contains %m, when they appear inside a report macro. The
 * constructor fills the set of report macro names once. runCheck then walks the project's hid
 * objects with an anonymous visitor. The visitor drops hids in library files and waived paths. It
 * then requires the element to be a qualifying function and the macro taken from the hid's reparse
 * stack to be in that set. Last, it applies either the format-string test or the calling-class
 * test.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("22.1.32")
@CheckID("R.1176")
@CheckName("R.1176")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.MACRO, RuleLabel.REPORTING_MACRO, RuleLabel.FORMAT_SPECIFIER})
@CheckTitle("Do not use get_name() methods or %m with XVM report macros")
@CheckDescription("Do not use the XVM get_name() methods or $sformatf with a format string containing %m with XVM report macros as the report macros automatically print the full hierarchy.\n\n" +
		"Examples:\n" +
		"`uvm_info(get_full_name(), \"some info message\", UVM_LOW) // not allowed\n" +
		"`uvm_info(\"ID\", $sformatf(\"some message %m\", obj), UVM_LOW) // not allowed\n" +
		"`uvm_info(\"ID\", $sformatf(\"some message \"), UVM_LOW) // allowed\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1176 extends OVMComplianceCheck {

	// Name compared with each called function to choose the format-string branch instead of the
	// banned-method branch.
	private static final String sformatFunctionName = "$sformatf";

	// Filled from the check parameter. Names are matched exactly and case-sensitively against the
	// called function's name through Set.contains.
	@CheckParameter(name = "bannedMethods",
			required = CheckParameterRequired.OPTIONAL,
			description = "Comma separated list of banned methods names.",
			type = CheckParameterType.CSL_STRING,
			defaultValue = "get_full_name, get_name, get_type_name")
	protected Set<String> bannedMethods;

	// Entries carry a leading backtick, because the macro name read from the reparse stack gets
	// one prepended before the lookup.
	private HashSet<String> allowedMacros = new HashSet<>();

	// Used with String.matches, so it must match the whole name. It needs a non-% character before
	// %m or %M, which keeps an escaped "%%m" out. For example "some message %m" matches and "some
	// message %%m" does not.
	private static String percentMPattern = ".*[^%]%[mM].*";

	public Check_R_1176(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// Library kind 2 takes the UVM report macro names plus the four *_begin variants; any
		// other kind takes only the OVM report macro names.
		if (this.project.getLibraryKind() == 2) {
			allowedMacros.addAll(XVMMacros.UVM_REPORT_MACRO_NAMES);
			allowedMacros.add("`uvm_info_begin");
			allowedMacros.add("`uvm_warning_begin");
			allowedMacros.add("`uvm_error_begin");
			allowedMacros.add("`uvm_fatal_begin");
		} else {
			allowedMacros.addAll(XVMMacros.OVM_REPORT_MACRO_NAMES);
		}
	}

	@Override
	public void runCheck() {
		// The scope field keeps whatever setScope last received. checkHid reads it to find the
		// class that makes a banned call.
		RfHidVisitor visitor = new RfHidVisitor() {

			IRfNamedElement scope;

			@Override
			public void setScope(IRfNamedElement scope) {
				this.scope = scope;
			}


			public boolean checkHid(RfHid hid) {
				// parserPath is the path of the file being visited; hits inside the library's own
				// files are never reported.
				String fileName = LintUtils.getFileName(parserPath.path);
				if (project.isOVMFile(fileName)) {
					return true;
				}

				if (isWaived(parserPath)) {
					return true;
				}

				IRfNamedElement element = hid.getElement();

				// The null test is redundant with instanceof; only function references go on, and
				// every other element falls through unchanged.
				if (element != null && element instanceof RfFunction) {
					checkTimeout();

					// Returns early for any function that is neither `$sformatf` nor banned,
					// before the reparse and macro lookups.
					if(!sformatFunctionName.equals(((RfFunction) element).getName()) &&
							!bannedMethods.contains(((RfFunction) element).getName())){
						return true;
					}

					HidOccurrence occurence = hid.getOccurrence();
					if (occurence == null)
						return true;
					IReparseInfo reparseInfo = hid.getReparseInfo();

					// Without a ReparseInfo there is no macro name to test, so the hid is skipped.
					if (reparseInfo == null || !(reparseInfo instanceof ReparseInfo))
						return true;

					ReparseInfo.ReparseElement[] reparseStack = ((ReparseInfo) reparseInfo)
                            .getReparseStack();

					if (reparseStack == null || reparseStack.length == 0)
						return true;

					if (reparseStack[0] == null || reparseStack[0].getReparseMacroName() == null)
						return true;

					// Reparse names have no backtick. For example "uvm_info_begin" becomes
					// "`uvm_info_begin", as stored in allowedMacros.
					String macroName = "`" + reparseStack[0].getReparseMacroName();

					if (!allowedMacros.contains(macroName)) {
						return true;
					}

					if(((RfFunction) element).getName().equals(sformatFunctionName)){

						// Each call's raw argument map is inspected, but only its first entry. No
						// hit is possible when no calls are found.
						List<MethodCall> methodCalls =  MethodCallUtils.getMethodCalls(hid);
						if(methodCalls == null || methodCalls.isEmpty())
							return true;
						for(MethodCall methodCall : methodCalls){
							Map argumentValuesMap = methodCall.argumentValuesMapRaw;
							if(argumentValuesMap != null && !argumentValuesMap.isEmpty()) {
								Map.Entry pair = (Map.Entry) argumentValuesMap.entrySet().iterator().next();
								// A hit needs the predefined format_string field as the key and an
								// RfHidImplicit value whose name matches percentMPattern.
								if(pair.getKey() instanceof RfPredefinedField && ((IRfFieldElement)pair.getKey()).getName().equals("format_string") &&
										pair.getValue()!= null && pair.getValue() instanceof RfHidImplicit && ((RfHidImplicit)pair.getValue()).getName().matches(percentMPattern)){
									// One hit for each matching call, placed on the line of the
									// hid occurrence.
									addHit(parserPath, occurence.getLine(), "Do not use '$sformatf(\"%m\")' in the parameters of " + macroName + "!", null);
								}

							}
						}
					}
					else{

						Hid parentHid = hid.getParentHid();

						// Calls qualified by an object other than "this", such as obj.get_name(),
						// are skipped; unqualified calls and this-qualified calls go on.
						if (parentHid != null && !"this".equals(parentHid.getName())) {
							return true;
						}
						RfClass methodCallClass = element.getEnclosingScope(RfClass.class);
						RfClass scopeClass = scope.getEnclosingScope(RfClass.class);


						// Reported when the method's class is a library element, or when
						// LintUtils.hasAncestor holds for the calling scope's class and the
						// method's class.
						if ((methodCallClass != null && project.isOVMElement((RfNamedElement) methodCallClass)) ||
								LintUtils.hasAncestor(scopeClass,methodCallClass)) {
							addHit(parserPath, occurence.getLine(), "Do not use '"+((RfNamedElement) element).getName()+"()' in the parameters of "+ macroName + "!", null);
						}
					}
					return true;
				}

				return true;
			}

			@Override
			public boolean visit(IHidObject hidObject) {
				return checkHid((RfHid) hidObject);
			}
		};

		// Drives the whole check; hits are added as the visitor walks each hid object.
		project.getRfProject().visitHidObject(null, visitor);
	}

	private boolean isWaived(ParserPath path) {
		// Waivers are looked up per file path for this check.
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
